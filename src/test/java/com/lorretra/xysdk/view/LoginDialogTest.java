package com.lorretra.xysdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorretra.xysdk.R;
import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.SdkPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginDialogTest extends SdkTestBase {

    static LoginDialog open() {
        return Robolectric.buildActivity(LoginDialog.class, new Intent(RuntimeEnvironment.getApplication(), LoginDialog.class)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void login(LoginDialog dialog, String account, String password) {
        ((TextView) dialog.findViewById(R.id.et_account)).setText(account);
        ((TextView) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void rightPasswordLogsInAndTheUserCenterShowsTheAccount() {
        int[] code = {0};
        SdkConfig.loginCallback = c -> code[0] = c;
        LoginDialog dialog = open();
        login(dialog, "xydemo01", "123456");
        waitFor(dialog::isFinishing);
        assertEquals(XYSDK.LOGIN_SUCCESS, code[0]);
        assertEquals("xydemo01", SdkPrefs.getLastAccount());

        XYSDK.showUserCenter(dialog, null);
        Activity center = Robolectric.buildActivity(SdkDialog.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
        waitFor(() -> text(center, R.id.tv_phone).equals("138****8000"));
        assertEquals("xydemo01", text(center, R.id.tv_user_name));
        assertEquals("VIP5", text(center, R.id.tv_vip));
    }

    @Test
    public void wrongOrMissingPasswordShowsTheReasonAndStays() {
        LoginDialog dialog = open();
        login(dialog, "xydemo01", "");
        assertEquals("请输入密码", text(dialog, R.id.tv_tips));
        login(dialog, "xydemo01", "654321");
        waitFor(() -> text(dialog, R.id.tv_tips).equals("账号或密码错误"));
        assertFalse(dialog.isFinishing());
        assertFalse(XYSDK.checkLoginStatus());
    }
}
