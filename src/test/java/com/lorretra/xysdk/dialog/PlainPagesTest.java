/*
 * Exercises the simpler pages reached from the user center: password change, identity
 * verification, phone change, messages and events. openPage logs in with the given phone, opens
 * the user center and waits until the masked phone shows. It then clicks one entry and returns the
 * view of the fragment now in the container. submit fills two text fields and clicks that page's
 * submit button. Outcomes are read from the page's result text or from its lists once the server
 * has answered.
 */
package com.lorretra.xysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.R;
import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.view.BindPhoneActivity;
import com.lorretra.xysdk.view.IDActivity;
import com.lorretra.xysdk.view.SdkDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlainPagesTest extends SdkTestBase {

    /** Logs in, opens the user center and clicks one of its entries; returns the page's view. */
    private View openPage(String phone, int entry) {
        login(phone, "123456");
        SdkDialog a = UserCenterFragmentTest.open(null);
        // The masked phone appears only after the account answer has been bound, so the entry is
        // clicked on a loaded page.
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_phone)).getText().toString().contains("****"));
        a.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the fragment transaction run, so that top returns the newly opened
        // page.
        return ((PagedFragment) UserCenterFragmentTest.top(a)).getView();
    }

    private void submit(View page, int first, String a, int second, String b) {
        ((TextView) page.findViewById(first)).setText(a);
        ((TextView) page.findViewById(second)).setText(b);
        page.findViewById(R.id.btn_submit).performClick();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        View page = openPage("13800138000", R.id.ll_change_pwd);
        submit(page, R.id.et_old_password, "000000", R.id.et_new_password, "654321");
        // A wrong old password leaves the password unchanged, so the correct one still works on
        // the next submit.
        waitFor(() -> "原密码错误".equals(text(page, R.id.tv_result)));
        submit(page, R.id.et_old_password, "123456", R.id.et_new_password, "654321");
        waitFor(() -> "密码修改成功".equals(text(page, R.id.tv_result)));
        // Logging in with the new password checks that the change reached the server.
        login("13800138000", "654321");
    }

    @Test
    public void authRecordsAValidIdNumberAlsoDuringLogin() {
        server.addAccount("authuser", "123456", "13900000001", 0, 0);
        View page = openPage("13900000001", R.id.ll_auth);
        // The newly added account has not verified its identity yet.
        assertTrue(SdkConfig.needVerifyId());
        // A five-digit number is refused with the format error. The next try, 18 characters ending
        // in X, is accepted.
        submit(page, R.id.et_real_name, "李四", R.id.et_id_number, "12345");
        waitFor(() -> "身份证号码格式错误".equals(text(page, R.id.tv_result)));
        submit(page, R.id.et_real_name, "李四", R.id.et_id_number, "11010119900101123X");
        // On success the flag clears and the page closes.
        waitFor(() -> !SdkConfig.needVerifyId() && !page.isShown());

        server.addAccount("iduser", "123456", "13900000002", 0, 0);
        login("iduser", "123456");
        int[] code = {0};
        // During login, verification reports through the login callback, and 200 is the success
        // code awaited here.
        SdkConfig.loginCallback = c -> code[0] = c;
        IDActivity id = Robolectric.buildActivity(IDActivity.class).setup().get();
        // IDActivity is not a fragment page, so the root view of its submit button serves as the
        // page for submit.
        submit(id.findViewById(R.id.btn_submit).getRootView(), R.id.et_real_name, "王五", R.id.et_id_number, "110101199202023456");
        waitFor(() -> code[0] == 200);
        assertTrue(id.isFinishing());
        assertFalse(SdkConfig.needVerifyId());
    }

    @Test
    public void phoneMessagesAndEventsShowTheServerData() {
        View phone = openPage("13800138000", R.id.ll_change_phone);
        assertTrue(text(phone, R.id.tv_phone).endsWith("13800138000"));
        phone.findViewById(R.id.btn_change_phone).performClick();
        // The change button starts BindPhoneActivity from the dialog with the action extra set to
        // Account.
        Intent bind = shadowOf((SdkDialog) phone.getContext()).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("Account", bind.getStringExtra("action"));

        View messages = openPage("13800138000", R.id.ll_msg);
        // The server's seeded data holds two messages and two events. Both lists fill in after
        // their requests return.
        waitFor(() -> ((LinearLayout) messages.findViewById(R.id.ll_messages)).getChildCount() == 2);

        View events = openPage("13800138000", R.id.ll_event);
        RecyclerView list = events.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("周末充值返利", text(list.getChildAt(0), R.id.tv_title));
        // Each event date is a range with year/month/day on both sides.
        assertTrue(text(list.getChildAt(0), R.id.tv_date).matches("\\d{4}/\\d\\d/\\d\\d - \\d{4}/\\d\\d/\\d\\d"));
    }
}
