/*
 * Tests BindPhoneActivity, the phone and SMS-code screen reached from the user center, from
 * registration in the login dialog, from third-party sign-in and from guest play. The static
 * helpers start each activity from the intent the app started, checking its target class first.
 * They also find a TextView by its text in the last shown dialog and advance the main looper's
 * clock. sendCode and submit type into the screen, click, and wait for the expected dialog text.
 * Each test then checks the final state on the test server or in SdkConfig, and some follow the
 * flow into the next activity.
 */
package com.lorretra.xysdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.R;
import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.SdkPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import signin.SignInService;

public class BindPhoneActivityTest extends SdkTestBase {

    static Intent next() {
        // Pops the next activity the application was asked to start, or null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once when the app started a different activity from the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static BindPhoneActivity bind() {
        return start(BindPhoneActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("action", "Account"));
    }

    static TextView find(View v, String text) {
        // Searches depth-first for a TextView whose whole text equals the given text, returning
        // the first match or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The text on the dialog shown last, or null when it does not show it. */
    static TextView shown(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so a dismissed dialog with the same text is
        // not found.
        return d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
    }

    static void idle(long millis) {
        // Advances the main looper's clock, which runs delayed posts such as countdown ticks and
        // delayed closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Types the phone and asks for the code; answerEnsure clicks that answer of EnsureDialog. */
    void sendCode(BindPhoneActivity a, String phone, String answerEnsure) {
        type(a, R.id.xysdk_user_register_phone, phone);
        a.findViewById(R.id.xysdk_resend_btn).performClick();
        // When the phone already belongs to an account, a choice dialog comes up before the SMS is
        // sent, and the given answer is clicked on it.
        if (answerEnsure != null) {
            waitFor(() -> shown(answerEnsure) != null);
            shown(answerEnsure).performClick();
        }
        // Returns once the SMS-sent dialog is showing.
        waitFor(() -> shown("短信发送成功") != null);
    }

    void submit(BindPhoneActivity a, String code, String expected) {
        type(a, R.id.xysdk_user_register_code, code);
        a.findViewById(R.id.xysdk_user_next).performClick();
        waitFor(() -> shown(expected) != null);
    }

    @Test
    public void bindingFromTheUserCenterShowsTheNewPhone() {
        login("xytest01", "123456");
        SdkConfig.loginFinished = true; // the game was told of the login
        Intent centerIntent = new Intent(RuntimeEnvironment.getApplication(), SdkDialog.class).putExtra("page", "user_center");
        SdkDialog center = start(SdkDialog.class, centerIntent);
        // the entry has its listener once the account info has arrived
        waitFor(() -> center.findViewById(R.id.ll_change_phone).performClick());
        center.findViewById(R.id.btn_change_phone).performClick();
        BindPhoneActivity a = start(BindPhoneActivity.class, next());

        sendCode(a, "13900001111", null);
        TextView resend = a.findViewById(R.id.xysdk_resend_btn);
        // One second after sending, the button shows 58s left and refuses clicks.
        idle(1000);
        assertEquals("已发送(58s)", resend.getText().toString());
        assertFalse(resend.isClickable());
        submit(a, server.lastSms("13900001111"), "绑定成功");
        // The success closes the screen after a delay, which 1.5 s covers. The toast then shows
        // the reward for binding.
        idle(1500);
        assertEquals("绑定手机 +50 积分 +20 经验", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The bind sends a Refresh broadcast. Once the user goes back, the center shows the new
        // phone masked.
        assertEquals("Refresh", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals("13900001111", server.phoneOf("xytest01"));
        // After the full minute the countdown ends and the button text resets.
        idle(60000);
        assertEquals("重新发送", resend.getText().toString());

        center.onBackPressed();
        waitFor(() -> ((TextView) center.findViewById(R.id.tv_phone)).getText().toString().equals("139****1111"));
    }

    @Test
    public void registeringFromLoginDialogThenLoggingIn() {
        LoginDialog login = LoginDialogTest.open();
        type(login, R.id.et_account, "xynew001");
        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.btn_register).performClick();
        BindPhoneActivity a = start(BindPhoneActivity.class, next());
        // The username typed in the login dialog carries over to the registration screen.
        assertEquals("用户名：xynew001", ((TextView) a.findViewById(R.id.tv_username)).getText().toString());

        sendCode(a, "13900002222", null);
        submit(a, server.lastSms("13900002222"), "注册成功");
        idle(1500);
        // After registering, the login dialog opens again with the new account already filled in.
        LoginDialog again = start(LoginDialog.class, next());
        assertEquals("xynew001", LoginDialogTest.text(again, R.id.et_account));
        int[] code = {0};
        SdkConfig.loginCallback = c -> code[0] = c;
        LoginDialogTest.login(again, "xynew001", "abc123");
        waitFor(() -> code[0] == 200);
        // After logging in with the username, SdkConfig.account holds the phone bound at
        // registration.
        assertEquals("13900002222", SdkConfig.account);
    }

    @Test
    public void thirdPartyLoginNeedsTheSignInThenAPhoneOnce() {
        SignInService.signIn(null, null);
        LoginDialog login = LoginDialogTest.open();
        login.findViewById(R.id.btn_login_qq).performClick();
        // With no sign-in, the QQ button only shows a tip and starts no activity.
        assertEquals("请先登录QQ或微信", LoginDialogTest.text(login, R.id.tv_tips));
        assertNull(next());

        SignInService.signIn("qq-token", "qq-openid");
        login.findViewById(R.id.btn_login_qq).performClick();
        waitFor(login::isFinishing);
        // A first sign-in for this open id needs a phone, so the login dialog closes and the bind
        // screen opens.
        BindPhoneActivity a = start(BindPhoneActivity.class, next());
        int[] code = {0};
        SdkConfig.loginCallback = c -> code[0] = c;
        // This phone belongs to the seeded account. Declining to set a password keeps the password
        // row hidden, and the code logs into that account, xydemo01.
        sendCode(a, "13800138000", "暂不设置");
        assertEquals(View.GONE, a.findViewById(R.id.xysdk_pwd_rl).getVisibility());
        submit(a, server.lastSms("13800138000"), "登录成功，欢迎 13800138000");
        idle(1500);
        assertEquals(200, code[0]);
        assertEquals("xydemo01", SdkConfig.userName);
        assertTrue(SdkConfig.thirdPartyLogin);

        // The open id is now tied to the account, so the next QQ login completes without opening
        // the bind screen.
        XYSDK.logoutAccount(a, "test");
        LoginDialog again = LoginDialogTest.open();
        again.findViewById(R.id.btn_login_qq).performClick();
        waitFor(() -> code[0] == 200 && again.isFinishing());
        assertNull(next());
        assertEquals("xydemo01", SdkConfig.userName);

        // a new open id with the phone of an account: a typed password becomes the account's, an empty box none
        server.addAccount("xyother", "123456", "13900005555", 0, 0);
        SignInService.signIn("wx-token", "wx-openid");
        LoginDialog wx = LoginDialogTest.open();
        wx.findViewById(R.id.btn_login_wx).performClick();
        waitFor(wx::isFinishing);
        a = start(BindPhoneActivity.class, next());
        sendCode(a, "13900005555", "设置密码");
        type(a, R.id.xysdk_set_pwd_se, "newpass");
        submit(a, server.lastSms("13900005555"), "登录成功，欢迎 13900005555");
        // The typed password has replaced xyother's. The earlier account, bound without a typed
        // password, still logs in with 123456.
        login("xyother", "newpass");
        login("13800138000", "123456");
    }

    @Test
    public void guestPlayBindsOrReturnsToQuickPlay() {
        LoginDialog login = LoginDialogTest.open();
        login.findViewById(R.id.btn_quick_play).performClick();
        waitFor(login::isFinishing);
        // Guest play opens QuickPlayActivity with generated guest credentials.
        QuickPlayActivity quick = start(QuickPlayActivity.class, next());
        String account = LoginDialogTest.text(quick, R.id.tv_account);
        String password = LoginDialogTest.text(quick, R.id.tv_password);
        assertTrue(account.startsWith("账号：guest"));
        quick.findViewById(R.id.btn_bind_phone).performClick();
        BindPhoneActivity a = start(BindPhoneActivity.class, next());
        // Leaving the bind screen returns to QuickPlayActivity with the same guest account and
        // password.
        a.findViewById(R.id.xysdk_user_register_out).performClick();
        quick = start(QuickPlayActivity.class, next());
        assertEquals(account, LoginDialogTest.text(quick, R.id.tv_account));
        assertEquals(password, LoginDialogTest.text(quick, R.id.tv_password));

        quick.findViewById(R.id.btn_bind_phone).performClick();
        a = start(BindPhoneActivity.class, next());
        sendCode(a, "13900003333", null);
        submit(a, server.lastSms("13900003333"), "绑定成功");
        idle(1500);
        // After binding, the guest flow goes on to identity verification, and the server holds the
        // phone on the guest account.
        assertEquals(IDActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("13900003333", server.phoneOf(SdkConfig.userName));
    }

    @Test
    public void malformedPhoneOrEmptyCodeIsRefusedBeforeAnyRequest() {
        BindPhoneActivity a = bind();
        // Ten digits are refused with the format message before any request is sent, since the
        // dialog shows without waiting. An empty code is refused the same way.
        type(a, R.id.xysdk_user_register_phone, "1380013800");
        a.findViewById(R.id.xysdk_resend_btn).performClick();
        assertTrue(shown("手机号格式输入错误") != null);
        a.findViewById(R.id.xysdk_user_next).performClick();
        assertTrue(shown("验证码不能为空") != null);
    }

    @Test
    public void wrongSmsCodeIsRefusedAndTheSixthTryIsTooMany() {
        login("xytest01", "123456");
        BindPhoneActivity a = bind();
        sendCode(a, "13900004444", null);
        // Picks a code that differs from the one sent.
        String wrong = server.lastSms("13900004444").equals("000000") ? "111111" : "000000";
        // Five wrong codes are refused one by one. The sixth try is refused as too many even with
        // the right code, and no phone is bound.
        for (int i = 0; i < 5; i++) {
            submit(a, wrong, "短信验证错误");
            idle(1500);
        }
        submit(a, server.lastSms("13900004444"), "登录次数过多，请稍后再试");
        assertNull(server.phoneOf("xytest01"));
    }

    @Test
    public void phoneOfAnotherAccountIsAskedAboutThenRefused() {
        login("xytest01", "123456");
        BindPhoneActivity a = bind();
        // Binding a phone that belongs to another account first asks about a password. Choosing to
        // set one shows the password row, but the server still refuses the bind.
        sendCode(a, "13800138000", "设置密码");
        assertEquals(View.VISIBLE, a.findViewById(R.id.xysdk_pwd_rl).getVisibility());
        type(a, R.id.xysdk_set_pwd_se, "newpass");
        submit(a, server.lastSms("13800138000"), "该手机号已绑定其他账号");
        assertNull(server.phoneOf("xytest01"));
    }
}
