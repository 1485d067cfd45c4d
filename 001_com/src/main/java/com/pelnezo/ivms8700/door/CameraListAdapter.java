/*
 * Binds a list of cameras to rows that show a name, an online status and an icon, with an action
 * menu that is expanded under at most one row at a time. The adapter-wide selectedPosition and
 * menuExpanded fields decide which row shows its menu, and every row's click listener reads and
 * changes them. Each row's preview and playback buttons share a CameraClickListener. It parses the
 * camera's capability string once. When the action is allowed, it logs an analytics event and
 * starts the live view or playback activity with the camera as an extra.
 */
package com.pelnezo.ivms8700.door;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.playback.EzvizPlayBackActivity;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CameraListAdapter extends BaseAdapter{
	private Activity activity;
	private List<Camera> cameras = new ArrayList<Camera>();
	/**
	 * Starts true, so the first row tapped opens its menu at once. With selectedPosition at -1, no
	 * row shows a menu until a tap.
	 */
	private boolean menuExpanded = true;
	private int selectedPosition = -1;
	
	public CameraListAdapter(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * A null list is ignored and the previous list stays. The list is kept by reference, and this
	 * method does not call notifyDataSetChanged.
	 */
	public void setCameras(List<Camera> cameras) {
		if(cameras != null) {
			this.cameras = cameras;
		}
	}

	@Override
	public int getCount() {
		return cameras != null ? cameras.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return getCamera(position);
	}
	
	public Camera getCamera(int position) {
		return cameras != null ? cameras.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		CameraViewHolder viewHolder;
		if(view == null) {
			viewHolder = new CameraViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.pelnezo_door_detail_item, null);  
			viewHolder.nameView = (TextView)view.findViewById(R.id.tv_name);
			viewHolder.detailView = (TextView)view.findViewById(R.id.tv_detail);
			viewHolder.iconView = (ImageView)view.findViewById(R.id.img_icon);
			viewHolder.menuView = view.findViewById(R.id.lin_menu);
			viewHolder.dividerView = (ImageView)view.findViewById(R.id.iv_divider);
			view.setTag(viewHolder);
		}else {
			viewHolder = (CameraViewHolder)view.getTag();
		}
		
		// Recycled views keep the visibility of the row they last showed, so both views are reset
		// on every bind. The divider is hidden exactly when the menu is shown.
		viewHolder.menuView.setVisibility((selectedPosition == position && menuExpanded) ? View.VISIBLE:View.GONE);
		viewHolder.dividerView.setVisibility(selectedPosition == position && menuExpanded ? View.GONE : View.VISIBLE);
		
		final Camera camera = getCamera(position);
		// The listener below uses this holder of the view being bound.
		final CameraViewHolder capturedHolder = viewHolder;
		if(camera != null)
		{
			if(!StringUtil.isBlank(camera.getName())) {
				viewHolder.nameView.setText(camera.getName());
			}
			else {
				viewHolder.nameView.setText("");
			}
			
			// Any value other than 1 is shown as offline. For example, 2 shows status_outline.
			switch(camera.getIsOnline())
			{
				case 0:
					viewHolder.detailView.setText(R.string.status_outline);
					break;
				case 1:
					viewHolder.detailView.setText(R.string.status_online);
					break;
				default:
					viewHolder.detailView.setText(R.string.status_outline);
					break;
					
			}
			
			viewHolder.iconView.setImageResource(R.drawable.camera_list_box_camera); 
			// Only 0 dims the icon. A value such as 2 shows offline text but keeps the icon fully
			// opaque.
			if(camera.getIsOnline() == 0) {
				viewHolder.iconView.setAlpha(100);
			}else {
				viewHolder.iconView.setAlpha(255);
			}
			
			bindActionButtons(view, camera);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View lin_menu = v.findViewById(R.id.lin_menu);
					// A second tap on the selected row toggles only this row's views in place. A
					// tap on another row selects it, expands its menu and rebinds all rows, which
					// collapses the menu of the row selected before.
					if(selectedPosition == position)
					{
						menuExpanded = menuExpanded ? false: true;
						lin_menu.setVisibility(menuExpanded ? View.VISIBLE : View.GONE);
						capturedHolder.dividerView.setVisibility(menuExpanded ? View.GONE : View.VISIBLE);
						v.invalidate();
						selectedPosition = position;
					}else {
						selectedPosition = position;
						menuExpanded = true;
						notifyDataSetChanged();
					}				
					// The preview and playback buttons get their listener on every bind and again
					// here, after a row tap, bound to this row's camera.
					bindActionButtons(v, camera);
				}
			});
		}		
		
		return view;
	}
	
	private void bindActionButtons(View view, Camera camera) {
		
		if(view != null) {
			View btnPreview = view.findViewById(R.id.btn_perview);
			View btnPlayback = view.findViewById(R.id.btn_playback);
			CameraClickListener clickListener = new CameraClickListener(camera);
			btnPreview.setOnClickListener(clickListener);
			btnPlayback.setOnClickListener(clickListener);
			
		}
		
	}
	
	/**
	 * Ezviz devices use their own playback activity. Both activities get the camera under the key
	 * "Camera".
	 */
	protected void startPlayback(Camera camera) {
		if (camera == null) {
			ToastUtil.showToast(activity, R.string.txtExceptionOper);
			return;
		}
		Class<?> cls = camera.isEzvizDevice() ? EzvizPlayBackActivity.class : PlayBackActivity.class;
		Intent intent = new Intent(activity, cls);
		intent.putExtra("Camera", camera);
		activity.startActivity(intent);
	}
	
	/**
	 * Open live view
	 */
	protected void startPreview(Camera camera) {
		if (camera == null) {
			ToastUtil.showToast(activity, R.string.txtExceptionOper);
			return;
		}
		
		Intent intent = new Intent(activity, LiveActivity.class);
		// The live view is opened with the LiveInOne flag set to true, next to the camera.
		intent.putExtra("LiveInOne", true);
		intent.putExtra("Camera", camera);
		activity.startActivity(intent);
		
	}
	
	
	private class CameraViewHolder {
		 TextView nameView;
		 TextView detailView;
		 ImageView iconView;
		 ImageView dividerView;
		 View menuView;
	}
	
	
	
	/**
	 * A fresh listener is created on each bind and row tap, so the permissions always match the camera it
	 * was built with.
	 */
	class CameraClickListener implements View.OnClickListener {
		Camera camera;
		boolean previewAllowed = false;
		boolean playbackAllowed = false;
		
		public CameraClickListener(Camera camera) {
			this.camera = camera;
			parseCapabilities(camera);
		}
		
		/**
		 * The string is either a single token or a comma-separated list. "1" grants preview, "2"
		 * grants playback, and other tokens are ignored. Tokens are not trimmed, so "1, 2" grants
		 * only preview. A blank string leaves both permissions false.
		 */
		private void parseCapabilities(Camera camera) {
			String cap = camera.getUserCapability();
			if(!StringUtil.isBlank(cap)) {
				
				if(cap.indexOf(",") == -1) {
					if(cap.equals("1")) {
						previewAllowed = true;
					}else if (cap.equals("2")) {
						playbackAllowed = true;
					}
				}else {
					String[] caps = cap.split(",");
					for (String s : caps) {
						if(s.equals("1")) 
							previewAllowed = true;
						else if(s.equals("2"))
							playbackAllowed = true;
					}
				}

			}
		}

		@Override
		public void onClick(View v) {
			// One listener serves both buttons, so the action is chosen by the id of the view that
			// was clicked.
			switch(v.getId())
			{
			case R.id.btn_playback:
				if(playbackAllowed) {
					HashMap<String, String> playbackMap = new HashMap<>();
					// Each event carries the client version under platform_version.
					playbackMap.put("platform_version", AppConfig.clientVersion);
					MobclickAgent.onEvent(activity, "playback", playbackMap);
					CameraListAdapter.this.startPlayback(camera);
				}else {
					ToastUtil.showToast(activity, R.string.no_permission);
				}
				
				break;
				
			case R.id.btn_perview:
				if(previewAllowed) {
					HashMap<String, String> perviewMap = new HashMap<>();
					perviewMap.put("platform_version", AppConfig.clientVersion);
					MobclickAgent.onEvent(activity, "preview", perviewMap);
					CameraListAdapter.this.startPreview(camera);
				}else {
					ToastUtil.showToast(activity, R.string.no_permission);
				}
					
				break;
			}
		}
		
	}


}
