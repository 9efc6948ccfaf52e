/*
 * Drives the payment page that `XYSDK.pay` opens. `openPay` logs in, calls `pay` from a bare game
 * activity with `statuses::add` as the callback, builds the `SdkDialog` from the intent started
 * for result, and waits until loading ends and the coupon line is filled. The tests cover balance
 * pay, recharge, coupon choice, the app channel through `PaymentActivity`, H5 through
 * `WebActivity`, the in-page web cashier, polling and refusals. Reported statuses are checked
 * after the dialog is destroyed.
 */
package com.lorretra.xysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.view.SdkDialog;
import com.lorretra.xysdk.view.WebActivity;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class PayFragment2Test extends SdkTestBase {
    private ActivityController<SdkDialog> controller;
    private SdkDialog activity;
    /**
     * Collects every status passed to the pay callback. The asserts expect exactly one entry,
     * present once the dialog is destroyed.
     */
    private final List<Integer> statuses = new ArrayList<>();

    private <T extends View> T view(String id) {
        return activity.findViewById(ResourceUtils.getWidgetId(activity, id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void openPay(String account, int amount) {
        login(account, "123456");
        openPay(amount);
        // The wait for the rebate row is skipped for accounts whose names start with "xytest".
        if (!account.startsWith("xytest")) {
            waitFor(() -> view("tv_rebate").isShown());
        }
    }

    private void openPay(int amount) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentInfo info = new PaymentInfo();
        info.setAmount(amount);
        info.setProductName("元宝礼包");
        info.setRoleName("星云君");
        XYSDK.pay(game, info, statuses::add);
        // `pay` starts the dialog for a result, so the intent is taken from the started-for-result
        // queue.
        controller = Robolectric.buildActivity(SdkDialog.class, shadowOf(game).getNextStartedActivityForResult().intent).setup();
        activity = controller.get();
        // The loading view hidden and a non-empty coupon line together mark the page as ready.
        waitFor(() -> !view("loading_view").isShown() && text("tv_coupon_info").length() > 0);
    }

    @Test
    public void balancePayShowsResultAndReportsStatus() {
        openPay("13800138000", 1000);
        assertEquals("138****8000", text("tv_account"));
        assertEquals("100", text("tv_amount"));
        view("pay_action_xyb").performClick();
        // With balance pay chosen, coupons are unavailable, so 1000 (10.00) pays only the 8.5
        // discount: 10 × 0.85 = 8.5.
        assertEquals("暂不可用", text("tv_coupon_info"));
        assertEquals("￥8.5", text("tv_pay_value"));
        view("btn_pay").performClick();
        waitFor(() -> view("tv_price") != null);
        assertEquals("￥8.5", text("tv_price"));
        assertEquals("角色名称：星云君", text("tv_name"));
        assertEquals("商品名称：元宝礼包", text("tv_product"));
        view("btn_done").performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Closing the result page reports status 202, and only once.
        assertEquals(List.of(202), statuses);
    }

    @Test
    public void tooSmallBalanceOffersRecharge() throws Exception {
        server.addAccount("xytest", "123456", null, 0, 0);
        openPay("xytest", 1000);
        assertEquals("xytest", text("tv_account"));
        view("pay_action_xyb").performClick();
        assertTrue(view("tv_remaining_info").isShown());
        assertFalse(view("btn_pay").isEnabled());
        // a top-up paid through an outside channel; the recharge page reads the new balance
        AccountApi.post("pay", "paymode", "4", "amount", "2000", "custominfo", "recharge_rebate");
        server.markPaid(server.lastOrderNo());
        view("btn_recharge").performClick();
        waitFor(() -> view("scroll_view") != null && view("scroll_view").isShown());
        activity.onBackPressed();
        assertFalse(view("tv_remaining_info").isShown());
        assertTrue(view("btn_pay").isEnabled());
    }

    @Test
    public void bestCouponWithRebate() {
        openPay("13800138000", 10000);
        // 10000 is 100.00. The 8.5 rebate and the 8.5 coupon both apply: 100 × 0.85 × 0.85 =
        // 72.25, so 27.75 is saved.
        assertEquals("8.5折", text("tv_rebate"));
        assertEquals("已使用8.5折券", text("tv_coupon_info"));
        assertEquals("￥72.25", text("tv_pay_value"));
        assertEquals("-27.75", text("tv_reduce"));
    }

    @Test
    public void pickCouponInList() {
        openPay("13800138000", 5000);
        assertEquals("已使用10元可拆分代金券", text("tv_coupon_info"));
        view("container_coupons_info").performClick();
        waitFor(() -> view("ll_coupons") != null && ((ViewGroup) view("ll_coupons")).getChildCount() == 4);
        ViewGroup rows = view("ll_coupons");
        assertEquals("8.5折", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getText().toString());
        // The list has four rows. The third is the 5-off coupon, usable from 30.
        assertEquals("满30元可用", ((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(1)).getText().toString());
        rows.getChildAt(2).performClick();
        // The row tap posts its update to the main looper, so the looper is run before the texts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已使用满30减5", text("tv_coupon_info"));
        // The expected 37.5 matches 50 at the 8.5 rebate (42.5) less the coupon's 5.
        assertEquals("￥37.5", text("tv_pay_value"));
    }

    @Test
    public void appChannelAnswersUnpaid() {
        openPay("13800138000", 1000);
        ShadowActivity shadow = shadowOf(activity);
        view("pay_action_wechat").performClick();
        view("btn_pay").performClick();
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        Activity channel = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // The channel activity's result is handed back to the pay page as if the user had returned
        // from it. The page treats it as cancelled: it shows the cancel toast, resets the coupon
        // choice and, on destroy, reports 203.
        shadow.receiveResult(intent, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text("tv_coupon_info").equals("不使用优惠券"));
        controller.pause().stop().destroy();
        assertEquals(List.of(203), statuses);
    }

    @Test
    public void nextPageReadsTheServersBalanceAndCoupons() {
        openPay("13800138000", 1000);
        assertEquals("已使用10元可拆分代金券", text("tv_coupon_info"));
        ShadowActivity shadow = shadowOf(activity);
        view("pay_action_wechat").performClick();
        view("btn_pay").performClick();
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        view("pay_action_xyb").performClick();
        view("btn_pay").performClick();
        waitFor(() -> view("tv_price") != null);
        openPay(1000);
        // The second page reads its figures from the server. The balance is 100 less the 8.5 paid,
        // and the best coupon offered has changed.
        assertEquals("91.5", text("tv_amount"));
        assertEquals("已使用8.5折券", text("tv_coupon_info"));
    }

    @Test
    public void h5PayOpensTheWebActivity() {
        openPay("13800138000", 1000);
        ShadowActivity shadow = shadowOf(activity);
        view("pay_action_wx_h5").performClick();
        view("btn_pay").performClick();
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // H5 pay opens `WebActivity` with a URL built from the server address and the order the
        // pay request just created.
        assertEquals(server.baseUrl() + "/h5pay?order=" + server.lastOrderNo(), intent.getStringExtra("url"));
    }

    @Test
    public void refusalsEndInTheirTips() {
        server.setPayNeedsRealName(true);
        openPay("xytest01", 1000);
        view("pay_action_wechat").performClick();
        view("btn_pay").performClick();
        // With real-name required, this account's order is refused with the unauthenticated tip.
        // Stopping the server then turns the next try into the network-error tip, and only 205 is
        // reported.
        waitFor(() -> StringUtils.getString(activity, "xy_tips_unauthenticated_never_pay").equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        view("btn_pay").performClick();
        waitFor(() -> StringUtils.getString(activity, "xy_tips_network_error").equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().stop().destroy();
        assertEquals(List.of(205), statuses);
    }

    @Test
    public void asyncBalancePayIsPolledToTheResult() {
        // In async mode the balance payment does not finish in its first reply, and the page polls
        // until it reaches the success result.
        server.setAsyncBalancePay(true);
        openPay("13800138000", 1000);
        view("pay_action_xyb").performClick();
        view("btn_pay").performClick();
        waitFor(() -> view("tv_price") != null);
        assertEquals("支付成功", text("tv_result"));
    }

    @Test
    public void webCashierReportsThroughItsListener() {
        server.setWebPay(true);
        openPay("13800138000", 1000);
        view("pay_action_ali").performClick();
        Supplier<PayWebFragment> page = () -> (PayWebFragment) activity.getSupportFragmentManager().findFragmentByTag("pay_web");
        view("btn_pay").performClick();
        waitFor(() -> page.get() != null);
        WebView web = page.get().getView().findViewById(ResourceUtils.getWidgetId(activity, "web_view"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/h5pay?order=" + server.lastOrderNo(), url);
        // The cashier's `WebViewClient` is fed its own URL with `pay_result=fail` appended. The
        // fragment closes and the coupon choice resets, while a second order ending in
        // `pay_result=success` leads to the result page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&pay_result=fail");
        waitFor(() -> page.get() == null);
        waitFor(() -> text("tv_coupon_info").equals("不使用优惠券"));

        view("btn_pay").performClick();
        waitFor(() -> page.get() != null);
        web = page.get().getView().findViewById(ResourceUtils.getWidgetId(activity, "web_view"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl() + "&pay_result=success");
        waitFor(() -> view("tv_price") != null);
        assertEquals("支付成功", text("tv_result"));
    }
}
