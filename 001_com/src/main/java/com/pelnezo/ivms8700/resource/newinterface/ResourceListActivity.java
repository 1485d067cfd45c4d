/*
 * Shows a drill-down list of resource nodes in one container. It starts from a root
 * ResourceNodeFragment and pushes a new fragment onto the back stack whenever a local broadcast
 * asks to open a sub-resource; a second broadcast pops back. The add and remove handlers keep the
 * breadcrumb list pathNames in step with stackDepth. openCamera turns a chosen node into a Camera
 * and starts the activity that cameraActivity returns.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ResourceListActivity extends BaseFragmentActivity {
	private ResourceNodeFragment currentFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private ResourceNodeFragment rootFragment;
	/**
	 * Breadcrumb of node names. Its first entries come from the root fragment, and each later
	 * entry belongs to one pushed fragment.
	 */
	private List<String> pathNames = new ArrayList<String>();

	/**
	 * Counts pushed fragments. At 0, the next push rebuilds pathNames from the root fragment's
	 * names.
	 */
	private int stackDepth = 0;

	private String subResourceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_resource);
		// One receiver handles both actions; onReceive tells them apart by the action string.
		LocalBroadcastManager.getInstance(this).registerReceiver(resourceReceiver, new IntentFilter(
				"com.pelnezo.ivms8700.resource_frag_add"));
		LocalBroadcastManager.getInstance(this).registerReceiver(resourceReceiver, new IntentFilter(
				"com.pelnezo.ivms8700.resource_frag_remove"));

		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		rootFragment = new ResourceNodeFragment();

		transaction.add(R.id.lin_resource_list, rootFragment);
		transaction.commit();

	}

	private BroadcastReceiver resourceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (StringUtil.isBlank(intent.getAction())) {
					return;
				}

				if (intent.getAction().equals("com.pelnezo.ivms8700.resource_frag_add")) {

					currentFragment = new ResourceNodeFragment();
					subResourceName = "";
					// With a SubResource extra the new fragment gets viewType 7. If the extra is
					// missing or null, the fragment keeps its defaults and an empty name is
					// pushed.
					if (intent.hasExtra("SubResource")) {
						SubResourceNodeBean subResource = (SubResourceNodeBean) intent
								.getSerializableExtra("SubResource");
						currentFragment.viewType = 7;
						if (subResource != null) {
							currentFragment.setNodeId(subResource.getId());
							currentFragment.setNodeType(subResource
									.getNodeType());
							subResourceName = subResource.getName();
						}
					}
					if (stackDepth == 0) {
						pathNames.clear();
						pathNames.addAll(rootFragment.getPathNames());
					}
					// Example: root names [A]; opening B gives [A, B] at depth 1, opening C gives
					// [A, B, C] at depth 2, and a remove returns to [A, B] at depth 1.
					pathNames.add(subResourceName); // path
					currentFragment.setPathNames(pathNames);

					transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.lin_resource_list,
							currentFragment);
					transaction.addToBackStack(null);
					try {
						transaction.commit();
					} catch (IllegalStateException e) {
						pathNames.remove(pathNames.size() - 1);
						throw e;
					}
					stackDepth++;
				} else if (intent
						.getAction()
						.equals("com.pelnezo.ivms8700.resource_frag_remove")) {
					// popBackStack is asynchronous, but the breadcrumb is trimmed at once. On an
					// empty list, remove(-1) throws; the outer catch prints it and stackDepth
					// stays unchanged.
					fragmentManager.popBackStack();
					pathNames.remove(pathNames.size() - 1);
					stackDepth--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** 打开监控点的实况（ResourceHomeActivity 的回放页打开回放） */
	public void openCamera(SubResourceNodeBean node) {
		// Only the fields listed here are copied from the node. Type, GroupID, CollectedFlag, the
		// FishEye fields and windowIndex keep their defaults.
		Camera camera = new Camera();
		camera.setID(node.getID());
		camera.setName(node.getName());
		camera.setSysCode(node.getSysCode());
		camera.setIsOnline(node.getIsOnline());
		camera.setUserCapability(node.getUserCapability());
		camera.setCascadeFlag(node.getCascadeFlag());
		camera.setEzvizCameraId(node.getEzvizCameraId());
		camera.setEzvizDevice(node.isEzvizDevice());
		startActivity(new Intent(this, cameraActivity(camera)).putExtra("Camera", camera));
	}

	/**
	 * Picks the activity that opens a camera; this class always returns LiveActivity, and a
	 * subclass can override the choice.
	 */
	protected Class<?> cameraActivity(Camera camera) {
		return LiveActivity.class;
	}

	@Override
	public void onDestroy() {
		try {
			if (resourceReceiver != null) {
				// The field is nulled after unregistering, so a second onDestroy skips the call; a
				// failure is logged and destruction continues.
				LocalBroadcastManager.getInstance(this).unregisterReceiver(resourceReceiver);
				resourceReceiver = null;
			}
		} catch (Exception e) {
			Logger2.log("ResourceListActivity", "unregisterReceiver is fail");
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
