/*
 * Drives the visitor screens end to end through the JobSupport helpers: a typed visit code brings
 * up the visitor dialog and a check-in, and the quick register form is submitted once empty, once
 * filled in and once with a host name changed after lookup. Work that ends in a dialog or a toast
 * is awaited with waitFor, using a poll built by dialog() or toast(). The first test types the
 * same code twice and expects the second lookup to carry identity 1, which the first check-in
 * stored.
 */
package com.pelnezo.ivms8700.guest;

import static com.pelnezo.ivms8700.door.JobSupport.open;
import static com.pelnezo.ivms8700.door.JobSupport.show;
import static com.pelnezo.ivms8700.door.JobSupport.texts;
import static com.pelnezo.ivms8700.door.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.door.JobSupport;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoParam;
import com.pelnezo.ivms8700.widget.DepartmentListDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GuestJobsTest extends JobSupport {
    /**
     * Builds a poll condition for waitFor that holds once the latest Robolectric dialog is of the
     * given type and is showing. A null latest dialog gives false through isInstance, so the poll
     * just keeps waiting.
     */
    private static Callable<Boolean> dialog(final Class<? extends Dialog> type) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        };
    }

    /** A typed visit code → visitor info dialog → check-in accepted by the server. */
    @Test
    public void visitCodeShowsVisitorThenChecksIn() throws Exception {
        Activity scan = open(GuestQrcodeScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuestQrcodeScanActivity.class));
        EditText code = (EditText) scan.findViewById(R.id.visit_code_edit);
        code.setText("246810");
        // Only an Enter key-up event is sent on the code field, with no button tap; the test
        // expects that event alone to start the lookup.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(dialog(VisitorInfoDialog.class));
        Dialog info = ShadowDialog.getLatestDialog();
        show("访客信息", info.getWindow().getDecorView());
        assertTrue(texts(info.getWindow().getDecorView()).contains("张三"));
        info.findViewById(R.id.visit_info_register).performClick();
        waitFor(toast(scan.getString(R.string.visitor_regist_success)));
        // Drains the main looper so that a dismissal posted along with the success toast has run
        // before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());
        // the server keeps the booked identity (1): the code shows the visitor with it again
        code.setText("246810");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(dialog(VisitorInfoDialog.class));
        // Reads the private visitorInfo field by reflection from the dialog object held in info,
        // and expects the identity stored by the first check-in.
        assertEquals(1, ((VisitorInfoParam) ReflectionHelpers.getField(info, "visitorInfo")).getVisitorIdentityID());
    }

    /**
     * Each form row has the same inner value id, so the row is found by its own id first and then
     * its value EditText inside it.
     */
    private static EditText field(Activity a, int item) {
        return (EditText) a.findViewById(item).findViewById(R.id.guest_quick_register_edit_item_value);
    }

    /** Quick register: a missing field is refused; host department looked up and chosen, times picked, submitted. */
    @Test
    public void quickRegisterRefusesMissingFieldThenRegisters() throws Exception {
        Activity reg = open(GuestQuickRegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuestQuickRegisterActivity.class));
        // Submitting the empty form is refused at once with a toast, before any request, so the
        // toast is read without waiting.
        reg.findViewById(R.id.title_txt_right).performClick();
        assertEquals(reg.getString(R.string.guest_text_not_completely_input), ShadowToast.getTextOfLatestToast());

        field(reg, R.id.item_name).setText("赵六");
        field(reg, R.id.item_phone).setText("13800000003");
        ((EditText) reg.findViewById(R.id.car_num_edit)).setText("b12345");
        EditText master = field(reg, R.id.item_master_name);
        master.setText("李明");
        // The search editor action on the host name field starts the host lookup, which answers
        // with a department list dialog.
        master.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(dialog(DepartmentListDialog.class));
        Dialog departments = ShadowDialog.getLatestDialog();
        show("被访人部门", departments.getWindow().getDecorView());
        // Confirms without choosing a row; the test expects the department field to hold the
        // department the lookup returned.
        departments.findViewById(R.id.confirm).performClick();
        assertEquals("行政部", field(reg, R.id.item_master_department).getText().toString());

        // Each time field opens a picker dialog, and its OK button accepts the default time, so
        // both start and end get a value.
        for (int item : new int[]{R.id.item_start_time, R.id.item_end_time}) {
            field(reg, item).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.guest_time_ok).performClick();
        }
        show("快速登记", reg.getWindow().getDecorView());
        reg.findViewById(R.id.title_txt_right).performClick();
        waitFor(toast(reg.getString(R.string.visitor_regist_success)));
        // the reply's callback finishes the screen on its own thread, right after posting the toast
        waitFor(reg::isFinishing);
    }

    /** Quick register: the host name edited after a lookup no longer carries the looked-up host. */
    @Test
    public void quickRegisterRefusesHostNameEditedAfterLookup() throws Exception {
        Activity reg = open(GuestQuickRegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuestQuickRegisterActivity.class));
        field(reg, R.id.item_name).setText("赵六");
        field(reg, R.id.item_phone).setText("13800000003");
        EditText master = field(reg, R.id.item_master_name);
        master.setText("李明");
        master.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(dialog(DepartmentListDialog.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Changing the name after the lookup makes the submit fail with the host error toast,
        // shown at once with no request sent.
        master.setText("王五");
        for (int item : new int[]{R.id.item_start_time, R.id.item_end_time}) {
            field(reg, item).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.guest_time_ok).performClick();
        }
        reg.findViewById(R.id.title_txt_right).performClick();
        assertEquals(reg.getString(R.string.guest_text_master_error), ShadowToast.getTextOfLatestToast());
    }
}
