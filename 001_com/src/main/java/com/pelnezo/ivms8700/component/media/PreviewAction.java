/*
 * Click action that starts playback on a SurfaceView through one of two PlayerManager instances.
 * When the decode preference is on, it only shows a not-supported toast.
 */
package com.pelnezo.ivms8700.component.media;

import android.view.SurfaceView;
import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.action.ClickAction;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.config.AppPreferences;

public class PreviewAction extends ClickAction {
	private SurfaceView surfaceView;
	private boolean useRecord = false;
	private PreviewListener listener;
	
	public PreviewAction(SurfaceView surfaceView, boolean useRecord, PreviewListener listener) {
		this.surfaceView = surfaceView;
		this.useRecord = useRecord;
		this.listener = listener;
	}
	
	@Override
	public boolean execute() {
		if(AppPreferences.getInstance().isDecode()){
			Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.decode_not_support, Toast.LENGTH_SHORT).show();
		} else {
			// With useRecord set, the main instance plays and its boolean result goes to the
			// listener. Otherwise the preview instance plays, its result is dropped and the
			// listener is never called.
			if (useRecord) {
				boolean result = PlayerManager.getInstance().play(surfaceView);
				if (listener != null) {
					listener.onResult(result);
				}
			} else {
				PlayerManager.getPreviewInstance().play(surfaceView);
			}
		}
		return false;
	}
	
	public interface PreviewListener {
		public void onResult(boolean is);
	}
}
