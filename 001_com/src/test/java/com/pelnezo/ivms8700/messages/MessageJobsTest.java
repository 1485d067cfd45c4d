/*
 * Logs in fresh before each test, then opens the message centre, the detail screens and alarm
 * playback under Robolectric. It checks what these screens show and what the server keeps. Screens
 * fill from the server in the background, so every check polls. waitShown lays out the whole
 * window before reading its texts, and page narrows those texts to the centre's current ViewPager
 * fragment. Detail tests start with a Message extra that carries only an id and open a second copy
 * of the screen to confirm that a change persisted. Two shadows are installed, one for the video
 * surface and one for the SDK-sandbox check.
 */
package com.pelnezo.ivms8700.messages;

import static com.pelnezo.ivms8700.AppStart.click;
import static com.pelnezo.ivms8700.AppStart.follow;
import static com.pelnezo.ivms8700.AppStart.loginFresh;
import static com.pelnezo.ivms8700.AppStart.show;
import static com.pelnezo.ivms8700.AppStart.start;
import static com.pelnezo.ivms8700.AppStart.texts;
import static com.pelnezo.ivms8700.AppStart.type;
import static com.pelnezo.ivms8700.AppStart.waitFor;
import static com.pelnezo.ivms8700.door.JobSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnezo.ivms8700.AppStart;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.ServerTest;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.msgnew.MsgDetailHomeActivity;
import com.pelnezo.ivms8700.playback.VideoTestBase;
import com.pelnezo.ivms8700.messages.msgnew.MsgDetailNewActivity;
import com.pelnezo.ivms8700.messages.msgnew.MsgImagesViewActivity;
import com.pelnezo.ivms8700.messages.msgnew.palyback.MsgPlayBackActivity;
import com.pelnezo.ivms8700.widget.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 1-5 of the message centre against the platform server stand-in, after a login as the user does it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoTestBase.ShownSurface.class, MessageJobsTest.NoSandboxActivities.class})
public class MessageJobsTest extends ServerTest {
    /** The detail home embeds its pages with LocalActivityManager; Robolectric's package manager can't answer the SDK-sandbox check. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always returns false, so every intent the detail home passes to LocalActivityManager
            // is treated as an ordinary activity.
            return false;
        }
    }

    // Application context, used here only to build the intents that start screens.
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void login() throws Exception {
        // Runs before every test, so each test begins with a new session on this server's port.
        loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD);
    }

    // The Message carries nothing but its ID; the texts the tests later expect come from the
    // server for that id.
    private static Intent withMessage(Intent i, String id) {
        Message m = new Message();
        m.setID(id);
        return i.putExtra("Message", m);
    }

    /** The texts shown once the screen is laid out (list rows exist only after a layout pass). */
    private static List<String> shown(Activity a) {
        View d = a.getWindow().getDecorView();
        // Measures the decor view at exactly 1080 by 1920 and lays it out at that size on every
        // call, so rows that adapters added since the last pass exist before texts reads them.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
        return texts(a);
    }

    private static void waitShown(final Activity a, final String text) throws Exception {
        // Each poll repeats the layout pass and checks for the exact text among everything on
        // screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(a).contains(text);
            }
        });
    }

    /** The texts of the message centre's current tab page. */
    private static List<String> page(Activity centre) {
        // shown is called only for its layout pass and its result is dropped; texts are then
        // gathered from the current fragment's view alone, so other tabs and the search bar don't
        // count.
        shown(centre);
        List<String> out = new ArrayList<String>();
        collect(((MessagePagerAdapter) ((ViewPager) centre.findViewById(R.id.message_list_viewpager)).getAdapter())
                .getCurrentFragment().getView(), out);
        return out;
    }

    // Depth-first walk that records each TextView's text in child order, including buttons and
    // edit fields since they are TextViews; views that are neither TextView nor ViewGroup add
    // nothing.
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void centreListsVideoMessagesAndSearchesOnServer() throws Exception {
        final Activity centre = start(new Intent(app, MessageCentreActivity.class)).get();
        // One message name showing means the first page has loaded; the current tab must then list
        // the video-message cameras and type but not the other message's name.
        waitShown(centre, "巡逻车1号");
        show("消息中心", centre);
        assertTrue(page(centre).containsAll(Arrays.asList("东门枪机", "大厅球机", "移动侦测")));
        assertFalse(page(centre).contains("一号楼东门"));
        // Loading must broadcast the unread-refresh action with is_show_dots false; because the
        // default passed is true, a broadcast without the extra does not count.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.pelnezo.ivms8700.msg_unred_refresh".equals(i.getAction()) && !i.getBooleanExtra("is_show_dots", true)));

        // Typing the term and tapping the search icon sends the search; the wait ends when the
        // first camera drops out of the page, and the matching rows are checked after that.
        type(centre, R.id.message_search_edit, "遮挡");
        click(centre, R.id.message_search_image);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !page(centre).contains("东门枪机");
            }
        });
        assertTrue(page(centre).containsAll(Arrays.asList("大厅球机", "视频遮挡")));
    }

    @Test
    public void legacyDetailVerifiesEventAndServerKeepsIt() throws Exception {
        // Message 1002 in the legacy detail must show its event text and a picture count of one.
        Activity detail = start(withMessage(new Intent(app, MessageDetailActivity.class), "1002")).get();
        waitShown(detail, "门被外力开启");
        assertTrue(shown(detail).contains(detail.getString(R.string.msg_img_count, 1)));
        // Sending a confirmation note must switch the state label to msg_state_1.
        type(detail, R.id.msg_detail_queren_edt, "已到现场确认");
        click(detail, R.id.msg_detail_queren_send);
        waitShown(detail, detail.getString(R.string.msg_state_1));
        show("消息详情（已验证）", detail);

        // A second, new detail screen for the same id must show both the note and the state, so
        // they were stored on the server.
        Activity again = start(withMessage(new Intent(app, MessageDetailActivity.class), "1002")).get();
        waitShown(again, "已到现场确认");
        assertTrue(shown(again).contains(again.getString(R.string.msg_state_1)));
    }

    @Test
    public void detailHomeMarksHandledAndCommentsAreKept() throws Exception {
        final Activity home = start(withMessage(new Intent(app, MsgDetailHomeActivity.class), "1001")).get();
        // The home for message 1001 opens with one comment; marking it through the confirm dialog
        // must change the label to msg_mark_undone.
        waitShown(home, home.getString(R.string.msg_comments, 1));
        click(home, R.id.mark_msg);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitShown(home, home.getString(R.string.msg_mark_undone));

        click(home, R.id.add_comment);
        // The comment text is set straight on the dialog's field and confirmed, after which the
        // count must read 3.
        Dialog comment = ShadowDialog.getLatestDialog();
        ((TextView) comment.findViewById(R.id.tv_content)).setText("安排复查");
        comment.findViewById(R.id.confirm_btn).performClick();
        waitShown(home, home.getString(R.string.msg_comments, 3));
        show("消息详情首页", home);

        // A fresh home for the same id must show both the mark label and the count of 3.
        Activity again = start(withMessage(new Intent(app, MsgDetailHomeActivity.class), "1001")).get();
        waitShown(again, again.getString(R.string.msg_mark_undone));
        waitShown(again, again.getString(R.string.msg_comments, 3));
    }

    @Test
    public void alarmDetailShowsLinksAndOpensPictureViewer() throws Exception {
        Activity detail = start(withMessage(new Intent(app, MsgDetailNewActivity.class), "1001")).get();
        // A record count of 2 means the links have loaded; the same screen must also show a
        // picture count of 2 and both linked camera names.
        waitShown(detail, detail.getString(R.string.msg_record_count, 2));
        assertTrue(shown(detail).containsAll(Arrays.asList(detail.getString(R.string.msg_img_count, 2), "东门枪机", "大厅球机")));
        GridView pictures = (GridView) detail.findViewById(R.id.gridView_imgs);
        // Clicking position 1 must open the picture viewer with both pictures, positioned at index
        // 1; the grid's children exist because shown already laid the screen out.
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        ViewPager viewer = (ViewPager) follow(MsgImagesViewActivity.class).get().findViewById(R.id.images_viewpager);
        assertEquals(2, viewer.getAdapter().getCount());
        assertEquals(1, viewer.getCurrentItem());
    }

    @Test
    public void alarmRecordingPlaysBack() throws Exception {
        Activity detail = start(withMessage(new Intent(app, MsgDetailNewActivity.class), "1001")).get();
        waitShown(detail, detail.getString(R.string.msg_record_count, 2));
        GridView videos = (GridView) detail.findViewById(R.id.gridView_video);
        // Item 0 of the video grid opens MsgPlayBackActivity, and the test polls its player until
        // the state is PLAYING.
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        ActivityController<Activity> screen = follow(MsgPlayBackActivity.class);
        final MsgPlayBackActivity playback = (MsgPlayBackActivity) screen.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return playback.getPlayer().getPlayState() == PlayWindow.PlayState.PLAYING;
            }
        });
        show("报警录像回放", playback);
        // The screen is taken through pause, stop and destroy to end its lifecycle inside the
        // test.
        screen.pause().stop().destroy();
    }

    @Test
    public void localSearchOpensTheTappedMessage() throws Exception {
        // below 2.6 the search filters the loaded list on the phone
        String version = AppConfig.clientVersion;
        // The saved value is put back in finally, because AppConfig's static field outlives the
        // test.
        AppConfig.clientVersion = "2.5";
        try {
            final Activity centre = start(new Intent(app, MessageCentreActivity.class)).get();
            waitShown(centre, "巡逻车1号");
            // No search tap follows: typing alone must filter the loaded list and hide the first
            // camera.
            type(centre, R.id.message_search_edit, "遮挡");
            assertFalse(page(centre).contains("东门枪机"));
            View row = find(((MessagePagerAdapter) ((ViewPager) centre.findViewById(R.id.message_list_viewpager)).getAdapter())
                    .getCurrentFragment().getView(), "视频遮挡");
            // find returns the text view itself, so the loop climbs parents until one has a click
            // listener; clicking that row must start an intent for message 1004.
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("1004", ((Message) open.getSerializableExtra("Message")).getID());
        } finally {
            AppConfig.clientVersion = version;
        }
    }
}
