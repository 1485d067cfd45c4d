/*
 * Links the toolbar's capture button to picture capture on the playback fragment's selected
 * window. The constructor takes the host activity and window group from the fragment before init
 * runs and the listener is bound.
 */
package com.pelnezo.ivms8700.playback;

import com.pelnezo.ivms8700.component.play.PlayAction;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

public class PlaybackCaptureController extends PlayAction{
	
	private PlaybackFragment playbackFragment;
	
	private Toolbar toolbar;
	
	public PlaybackCaptureController(PlaybackFragment fragment, Toolbar toolbar) {
		playbackFragment = fragment;
		context = this.playbackFragment.getHostActivity();
		this.toolbar = toolbar;
		
		windowGroup = this.playbackFragment.getWindowGroupController().getWindowGroup();
		
		bindCaptureAction();
	}
	
	private void bindCaptureAction(){
		super.init();
		Toolbar.ToolbarActionListener listener = new Toolbar.ToolbarActionListener() {
			@Override
			public void onAction(Toolbar.ActionImageButton view) {
				if(view.getItemData().getItem() == Toolbar.ToolbarItem.CAPTURE_PIC){
					window = playbackFragment.getPlayWindow();
					// Stores the selected window in the inherited window field, and returns
					// without capturing when there is no window or it is not PLAYING.
					if(window==null || PlayWindow.PlayState.PLAYING != window.getPlayState()){
						return;
					}
					capturePicture(false);
				}
			}
		};
		toolbar.setActionListener(listener);
	}
}
