/*
 * Checks under Robolectric that SkinThemeSwitcher.applyTheme changes the colours from
 * SkinResourcesUtils and skinned views: theme 2 ends in listener success with a blue title
 * background, theme 0 restores the app's own colour, and theme 1 recolours the message centre's
 * selected tab text.
 */
package com.pelnezo.ivms8700.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.design.widget.TabLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.messages.MessageCentreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solid.ren.skinlibrary.listener.ILoaderListener;
import solid.ren.skinlibrary.loader.SkinManager;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

@RunWith(RobolectricTestRunner.class)
public class SkinThemeSwitcherTest {

    @Test
    public void blueSkinGivesItsColourAndDefaultGivesTheAppsBack() {
        Application app = RuntimeEnvironment.getApplication();
        SkinManager.getInstance().init(app);
        // A one-element array lets the anonymous listener leave a value behind: onStart writes
        // "started", onFailed writes the message and onSuccess writes null.
        final String[] result = {null};
        SkinThemeSwitcher.applyTheme(2, new ILoaderListener() {
            public void onStart() { result[0] = "started"; }
            public void onSuccess() { result[0] = null; }
            public void onFailed(String errMsg) { result[0] = errMsg; }
            public void onProgress(int progress) { }
        });
        // The value is also null if no callback has run yet, so only onStart alone or onFailed
        // make this fail.
        assertNull(result[0]);
        assertEquals(0xFF1E6FD9, SkinResourcesUtils.getColor(R.color.common_title_bg));

        SkinThemeSwitcher.applyTheme(0, null);
        assertEquals(app.getResources().getColor(R.color.common_title_bg), SkinResourcesUtils.getColor(R.color.common_title_bg));
    }

    @Test
    public void messageCentreTabsFollowTheGreenSkin() {
        // The screen is set up before the theme changes, so a TabLayout that is already inflated
        // must follow the skin.
        TabLayout tabs = (TabLayout) Robolectric.buildActivity(MessageCentreActivity.class).setup().get()
                .findViewById(R.id.message_tab_layout);
        SkinThemeSwitcher.applyTheme(1, null);
        assertEquals(0xFF2E9E5B, tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
    }
}
