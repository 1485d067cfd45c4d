/*
 * The default refresh of OnSearchListener calls openPlaybackSearch, so refreshing such a
 * RefreshableFragment opens the playback search.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import com.pelnezo.ivms8700.resource.newinterface.fragment.RefreshableFragment;

/**
 * 回放检索入口：标题栏编辑图标（refresh）打开回放检索页
 */
public interface PlaybackSearchEntry {
	interface OnSearchListener extends RefreshableFragment {
		void openPlaybackSearch();

		@Override
		default void refresh() {
			openPlaybackSearch();
		}
	}
}
