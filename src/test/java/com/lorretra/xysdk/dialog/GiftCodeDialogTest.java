/*
 * Tests each factory of `GiftCodeDialog` against the stub server: taking all tickets, taking all
 * gifts, claiming one gift, showing a received gift, and taking one ticket. Each dialog is shown
 * on a bare `FragmentActivity`. The test waits until it is resumed, taps submit and waits for the
 * expected toast. Captcha answers come from the server, looked up by the token the dialog keeps in
 * its private `captchaCode` field.
 */
package com.lorretra.xysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.server.StubServer;
import com.lorretra.xysdk.tools.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

public class GiftCodeDialogTest extends SdkTestBase {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and a fresh
     * `fired` flag.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * A one-element array lets the listener lambdas record that they were called.
     */
    private final boolean[] fired = new boolean[1];

    /**
     * The cast is unchecked: it returns whatever view type the caller expects, looked up by
     * resource name.
     */
    private <T> T view(GiftCodeDialog dialog, String id) {
        return (T) dialog.getView().findViewById(ResourceUtils.getWidgetId(activity, id));
    }

    private String text(GiftCodeDialog dialog, String id) {
        return this.<TextView>view(dialog, id).getText().toString();
    }

    private void clickAndWaitForTip(GiftCodeDialog dialog, String tip) {
        // Clearing the toasts first stops an earlier toast with the same text from satisfying the
        // wait.
        ShadowToast.reset();
        this.<TextView>view(dialog, "btn_submit").performClick();
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the server's captcha image and types the text the server drew into it. */
    private void typeCaptcha(GiftCodeDialog dialog) {
        ImageView image = view(dialog, "iv_captcha");
        waitFor(() -> image.getDrawable() != null);
        // The private token is read by reflection, and the server maps it to the text it drew in
        // the image.
        String token = ReflectionHelpers.getField(dialog, "captchaCode");
        this.<EditText>view(dialog, "et_code").setText(server.captchaText(token));
    }

    private String clipboard() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    @Test
    public void allTicketsOfTheGameAreTaken() {
        login("13800138000", "123456");
        GiftCodeDialog dialog = GiftCodeDialog.newTicketGetAllInstance(activity, "星云仙侠", "", "2", StubServer.APP_ID, "test");
        dialog.setOnTicketGetListener(() -> fired[0] = true);
        waitFor(dialog::isResumed);
        // The "2" passed to the factory is the count shown in this line.
        assertEquals("本游戏共有2张代金券可领取", text(dialog, "tv_date"));

        clickAndWaitForTip(dialog, "已领取2张优惠券");
        // After a success the dialog dismisses itself, having called the ticket listener.
        waitFor(() -> !dialog.isAdded());
        assertTrue(fired[0]);

        // closed while the request is on its way
        GiftCodeDialog closed = GiftCodeDialog.newTicketGetAllInstance(activity, "星云仙侠", "", "2", StubServer.APP_ID, "test");
        waitFor(closed::isResumed);
        // `hold` makes the server keep the allticket request waiting, so the dialog is dismissed
        // before its answer arrives. The test then expects `release` to return null once that late
        // answer has been let through to the closed dialog.
        CountDownLatch hold = server.hold("allticket");
        this.<TextView>view(closed, "btn_submit").performClick();
        closed.dismiss();
        waitFor(() -> !closed.isAdded());
        assertNull(release(hold));
    }

    @Test
    public void allGiftsOfTheGameNeedTheCaptcha() {
        login("13800138000", "123456");
        GiftCodeDialog dialog = GiftCodeDialog.newGetAllGiftInstance(activity, "星云仙侠", StubServer.APP_ID, "1", "3", "", StubServer.APP_ID, "test", true);
        dialog.setOnGetAllGiftListener(() -> fired[0] = true);
        waitFor(dialog::isResumed);
        assertEquals("本游戏共有3个礼包可领取", text(dialog, "tv_date"));

        // Submitting without a captcha is refused by the server, and the listener is not called.
        clickAndWaitForTip(dialog, "验证码错误，请重试");
        assertFalse(fired[0]);
        typeCaptcha(dialog);
        // The tip reports how many gifts the server granted, which is not the count announced
        // above.
        clickAndWaitForTip(dialog, "已领取2个礼包");
        assertTrue(fired[0]);
    }

    @Test
    public void oneGiftIsClaimedWithTheCaptchaThenCopied() {
        String[] received = new String[1];
        GiftCodeDialog dialog = GiftCodeDialog.newGiftInstance(activity, "新手礼包", "101", "星云仙侠", "2030-01-01", "元宝x100",
                "兑换", "", StubServer.APP_ID, "", true, "test");
        dialog.setOnBtnClickListener(code -> received[0] = code);
        waitFor(dialog::isResumed);
        assertEquals("星云仙侠 — 新手礼包", text(dialog, "tv_name"));
        // When no one is logged in, the claim stops at the login tip. An empty captcha then gets
        // its own tip, distinct from a wrong one.
        clickAndWaitForTip(dialog, "请先登录");

        login("13800138000", "123456");
        clickAndWaitForTip(dialog, "请输入图形验证码");
        this.<EditText>view(dialog, "et_code").setText("x");
        clickAndWaitForTip(dialog, "验证码错误，请重试");
        // After the wrong captcha the button listener has been called with an empty code.
        assertEquals("", received[0]);

        typeCaptcha(dialog);
        this.<TextView>view(dialog, "btn_submit").performClick();
        // A successful claim puts the code into `et_code`, disables that field and turns the
        // submit button into a copy button.
        waitFor(() -> "复制礼包码".equals(text(dialog, "btn_submit")));
        EditText code = view(dialog, "et_code");
        assertTrue(code.getText().toString().startsWith("G101-"));
        assertEquals(code.getText().toString(), received[0]);
        assertFalse(code.isEnabled());

        clickAndWaitForTip(dialog, "复制成功");
        assertEquals(received[0], clipboard());

        // The boolean in this position is false here, where the earlier dialogs pass true, and the
        // claim stops at the download tip.
        GiftCodeDialog notDownloaded = GiftCodeDialog.newGiftInstance(activity, "VIP专属礼包", "102", "星云仙侠", "2030-01-01", "",
                "", "", StubServer.APP_ID, "", false, "test");
        waitFor(notDownloaded::isResumed);
        this.<EditText>view(notDownloaded, "et_code").setText("1234");
        clickAndWaitForTip(notDownloaded, "请先下载游戏再领取");
    }

    @Test
    public void receivedGiftShowsItsCodeInWhiteMode() {
        // A code is passed in and a final true is added, so the dialog opens already claimed in
        // white mode. The field is locked, the title takes the title colour, and submit copies the
        // given code.
        GiftCodeDialog dialog = GiftCodeDialog.newGiftInstance(activity, "新手礼包", "101", "星云仙侠", "2030-01-01", "元宝x100",
                "兑换", "", StubServer.APP_ID, "G101-ABCD", true, "test", true);
        waitFor(dialog::isResumed);
        assertEquals("有效期至：2030-01-01", text(dialog, "tv_date"));
        assertFalse(this.<EditText>view(dialog, "et_code").isEnabled());
        assertEquals(activity.getResources().getColor(ResourceUtils.getColorID(activity, "xysdk_title_color")),
                this.<TextView>view(dialog, "tv_name").getCurrentTextColor());

        clickAndWaitForTip(dialog, "复制成功");
        assertEquals("G101-ABCD", clipboard());
    }

    @Test
    public void oneTicketIsTakenOnce() {
        login("13800138000", "123456");
        // The name is split at the hyphen, into the title and the content line.
        GiftCodeDialog dialog = GiftCodeDialog.newTicketInstance(activity, "新手9折券-全场9折", "201", "星云仙侠", "", "", "1700000000",
                "", "0", "满0元可用", "1", "", StubServer.APP_ID, true, "test");
        dialog.setOnTicketGetListener(() -> fired[0] = true);
        waitFor(dialog::isResumed);
        assertEquals("新手9折券", text(dialog, "tv_name"));
        assertEquals("全场9折", text(dialog, "tv_content"));

        clickAndWaitForTip(dialog, "领取成功");
        waitFor(() -> fired[0] && !dialog.isAdded());

        GiftCodeDialog got = GiftCodeDialog.newTicketInstance(activity, "新手9折券", "201", "星云仙侠", "", "", "1700000000",
                "", "1", "", "1", "", StubServer.APP_ID, true, "test");
        waitFor(got::isResumed);
        assertEquals("已领取", text(got, "btn_submit"));
    }
}
