/*
 * A RecyclerArrayAdapter that shows each camera as a row with its name, a type icon and a
 * radio-style check image. OnCreateViewHolder goes through the public newViewHolder, and
 * CameraViewHolder finds its views once and restyles them on every bind.
 */
package com.pelnezo.ivms8700.map.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.GPSCameraDetail;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class CameraAdapter extends RecyclerArrayAdapter<GPSCameraDetail.Camera> {


    public CameraAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return newViewHolder(parent, viewType);
    }
    public CameraViewHolder newViewHolder(ViewGroup parent, int viewType){

        return new CameraViewHolder(parent);
    }

    public class CameraViewHolder extends BaseViewHolder<GPSCameraDetail.Camera> {

    	private TextView nameView;
    	private ImageView iconView; 
    	private RelativeLayout itemLayout;
    	private ImageView buttonView;

    	public CameraViewHolder(ViewGroup itemView) {
			super(itemView, R.layout.item_map_select_camera_item);
			
			this.nameView = $(R.id.camera_name);
	    	this.iconView = $(R.id.camera_icon);
	    	this.itemLayout = $(R.id.camera_item);
	    	this.buttonView = $(R.id.camera_button);
		}

		@Override
		public void setData(GPSCameraDetail.Camera data) {
			super.setData(data);
			nameView.setText(data.getName());
			// Only an isOnline value of exactly 1 counts as online; any other value dims the row
			// to 60% opacity.
			float alpha = 1 == data.getIsOnline() ? 1F : 0.6F;
			itemLayout.setAlpha(alpha);
			// A cascadeFlag of 1 picks img_video_cas; any other value shows img_video.
			int iconId = data.getCascadeFlag() == 1 ? R.drawable.img_video_cas :
				R.drawable.img_video;
			iconView.setImageResource(iconId);
			// The radio image reflects isCheck, so the selection shows only after the list is
			// rebound.
			int buttonId = 
					data.isCheck() ? R.drawable.radio_custom_selected :
						R.drawable.radio_custom_unselected;
			buttonView.setImageResource(buttonId);
		}
    	
    }
}
