/*
 * Drives the top-up page of the SDK dialog under Robolectric. Most tests log in, open the user
 * center, click the pay entry and wait for the price list, then read tier prices, rebate lines and
 * balances straight from the views. The adapter test sets the static rebate fields of
 * AccountHelper by hand and asks RechargeAmountAdapter for rates and coin text without any page.
 * The payment test goes through the confirm page. It then plays the payment channel itself: it
 * builds PaymentActivity from the intent the page started and hands that activity's result back to
 * the dialog.
 */
package com.lorretra.xysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.adapter.RechargeAmountAdapter;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.PayPriceItemView;
import com.lorretra.xysdk.view.SdkDialog;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PayFragmentTest extends SdkTestBase {
    /**
     * Set by openTopUp. The view helpers look up ids in this activity, so a test must open the
     * page before it calls them.
     */
    private SdkDialog activity;

    private <T extends View> T view(String id) {
        // Resolves the id by name through ResourceUtils, not through R, and searches the current
        // activity. The result is null while the view is not yet in the layout.
        return activity.findViewById(ResourceUtils.getWidgetId(activity, id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private PayPriceItemView item(int n) {
        // Tiers are numbered from 1 in their view ids. In the stage test the sixth item takes a
        // typed amount in its second child.
        return view("pay_item_" + n);
    }

    private void openTopUp(String account) {
        login(account, "123456");
        activity = Robolectric.buildActivity(SdkDialog.class, new Intent(RuntimeEnvironment.getApplication(), SdkDialog.class)
                .putExtra("page", "user_center")).setup().get();
        // performClick returns true only once ll_pay has a click listener, so this condition holds
        // when the user center has wired up the entry.
        waitFor(() -> view("ll_pay").performClick());
        // The price list counts as loaded when its scroll view exists and is shown. Before that,
        // view returns null, so the null check comes first.
        waitFor(() -> view("scroll_view") != null && view("scroll_view").isShown());
    }

    @Test
    public void loadShowsTiersTabsAndBalance() {
        openTopUp("xytest01");
        // For this account the first tier costs 1 and is flagged as the first-payment offer.
        assertEquals(1, (int) item(1).getPrice());
        assertTrue(item(1).isFirstPaid());
        assertEquals(20, (int) item(2).getPrice());
        assertEquals(View.VISIBLE, view("ll_tab").getVisibility());
        assertTrue(text("tv_tips").startsWith("充值越多"));
        assertEquals("0", text("tv_xyb_amount"));
    }

    @Test
    public void stageRebatesPerTierAndMonthlyTab() {
        openTopUp("13800138000");
        // This account shows a balance of 100 and five fixed tiers. Each tier's rebate line is
        // read from its last child.
        assertEquals("100", text("tv_xyb_amount"));
        assertEquals(Arrays.asList(20, 100, 300, 500, 2000), Arrays.asList((int) item(1).getPrice(), (int) item(2).getPrice(),
                (int) item(3).getPrice(), (int) item(4).getPrice(), (int) item(5).getPrice()));
        assertEquals("返利+5%", rebateLine(item(1)));
        assertEquals("返利+10%", rebateLine(item(2)));
        assertEquals("返利+30%", rebateLine(item(5)));
        ((TextView) item(6).getChildAt(1)).setText("3");
        ((TextView) item(6).getChildAt(1)).setText("345");
        assertEquals("返利+10%", rebateLine(item(6)));
        // The monthly tab switches the rebate mode, and tier 1 then shows the monthly ratio of 9%
        // instead of its 5% stage rate.
        view("tv_tab_month").performClick();
        assertEquals("返利+9%", rebateLine(item(1)));
        assertTrue(text("tv_tips").contains("VIP5"));
        ((TextView) item(6).getChildAt(1)).setText("100000");
        view("tv_tab_xyb").performClick();
        assertTrue(item(6).isChecked());
        assertEquals("返利+30%", rebateLine(item(6)));
    }

    @Test
    public void adapterRebateRules() throws Exception {
        // Two stages: 0 to 10000 at 5%, and 10000 to 50000 at 10%. The expected results put 99 in
        // the first stage and 100 in the second, so the amount is compared at a hundred times its
        // value. 600 gives 60000, past the last maxmoney, and still expects the last stage's 10%.
        AccountHelper.rebateStages = new RebateResultBean(new JSONObject("{stages:[{minmoney:0,maxmoney:10000,rebateratio:5},"
                + "{minmoney:10000,maxmoney:50000,rebateratio:10}]}")).getStages();
        RechargeAmountAdapter adapter = new RechargeAmountAdapter(Arrays.asList(99, 100), RuntimeEnvironment.getApplication());
        assertEquals(5, adapter.getRebateRate(99), 0);
        assertEquals(10, adapter.getRebateRate(100), 0);
        assertEquals(10, adapter.getRebateRate(600), 0);
        // With a rate of 10 and an amount of 100, the expected text is 110 coins: the amount plus
        // its 10% rebate.
        assertEquals("110星云币", adapter.getAvailableCoin(10, 100));
        // These rebate settings are static fields on AccountHelper. Once festivalRebateInvalid is
        // set, the stage mode gives 0 for 100.
        AccountHelper.festivalRebateInvalid = true;
        assertEquals(0, adapter.getRebateRate(100), 0);
        // In mode 1 the rate comes from monthRebateRatio. Setting monthRebateState to 1 brings
        // that rate to 0.
        adapter.setRebateMode(1);
        AccountHelper.monthRebateRatio = 9;
        assertEquals(9, adapter.getRebateRate(100), 0);
        AccountHelper.monthRebateState = 1;
        assertEquals(0, adapter.getRebateRate(100), 0);
    }

    private String rebateLine(PayPriceItemView item) {
        // The rebate text is taken from the item's last child, however many children the item has.
        return ((TextView) item.getChildAt(item.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void confirmAndPayThroughTheChannel() {
        openTopUp("13800138000");
        item(2).performClick();
        view("tv_ensure").performClick();
        // Idling the main looper runs the posted page switch, so the confirm page's fields are
        // filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("充值金额：100元", text("tv_amount"));
        // Tier 2 is 100 yuan at a 10% rebate, so the confirm page offers 110 coins.
        assertEquals("可得：110星云币", text("tv_coin"));

        // PaymentActivity.nextResult is not set at this point, and the expected toast is the
        // cancel message.
        pay(false);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());

        // back, another tier while the page reloads: the order is the one the confirm page shows
        activity.onBackPressed();
        item(5).performClick();
        view("tv_ensure").performClick();
        // Waits a fixed time rather than for a view, because the reload sends two requests in a
        // row.
        settle();
        // The tier picked while the page was reloading stays checked afterwards.
        assertTrue(item(5).isChecked());
        PaymentActivity.nextResult = "success";
        // 2000 yuan at 30% gives 2600 coins. Added to the 100 already held, that is the 2700
        // awaited next.
        pay(true);
        waitFor(() -> "2700".equals(text("tv_xyb_amount")));
        // leaving while the page reloads
        activity.onBackPressed();
        // The two backs leave the page while its reload is still in flight. settle then lets the
        // late answers arrive with no page left to update them.
        activity.onBackPressed();
        settle();
    }

    /** Lets the page's requests finish (a reload makes two in a row). */
    private void settle() {
        // Waits on the wall clock through waitFor, so the page's requests get 500 ms to finish.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Pays with the checked method; paid: the channel confirms the order to the server first. */
    private void pay(boolean paid) {
        ShadowActivity shadow = shadowOf(activity);
        view("btn_pay").performClick();
        // The page starts the channel for a result. This waits until that start has been recorded.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        if (paid) {
            // The order is marked paid before the result is delivered, because on return the page
            // checks the order with the server.
            server.markPaid(server.lastOrderNo());
        }
        Activity channel = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // Delivers the channel's result code and intent to the dialog as if the channel had
        // finished.
        shadow.receiveResult(intent, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
