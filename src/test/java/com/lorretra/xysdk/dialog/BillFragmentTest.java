/*
 * Checks the three bill tabs of the user center against the stub server's data. `open` logs in,
 * opens `SdkDialog` on its user-center page, taps the bill entry and waits for the pager. `tab`
 * then selects a tab and waits until that tab's list holds server rows. The tests read row texts
 * and colours, toggle the detail area, rebind a recycled row, and reload the list through
 * `AccountHelper`'s reload flag.
 */
package com.lorretra.xysdk.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.R;
import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.adapter.XybBillAdapter;
import com.lorretra.xysdk.bean.XybBillBean;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.view.SdkDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BillFragmentTest extends SdkTestBase {
    /**
     * The controller is kept so a test can take the activity through pause and resume, which
     * triggers the bill reload.
     */
    private ActivityController<SdkDialog> controller;
    private SdkDialog activity;

    private RecyclerView open(int tab) {
        login("13800138000", "123456");
        controller = Robolectric.buildActivity(SdkDialog.class, new Intent(RuntimeEnvironment.getApplication(), SdkDialog.class)
                .putExtra("page", "user_center")).setup();
        activity = controller.get();
        // `performClick` returns true only when a click listener was called, so this keeps
        // retrying until the user center has wired up its bill entry.
        waitFor(() -> activity.findViewById(R.id.ll_bill).performClick());
        waitFor(() -> activity.findViewById(R.id.view_pager) != null);
        return tab(tab);
    }

    /** The list of one tab, once the server's rows are in it. */
    private RecyclerView tab(int tab) {
        // Index 0, 1 and 2 select the pay, xyb and point tabs, in that order.
        activity.findViewById(new int[]{R.id.tv_tab_pay, R.id.tv_tab_xyb, R.id.tv_tab_point}[tab]).performClick();
        // This is the tag `FragmentPagerAdapter` gives its pages: "android:switcher:", the pager
        // id and the item id, which by default is the position.
        String tag = "android:switcher:" + R.id.view_pager + ":" + tab;
        // The fragment is null until the pager creates it, so that check comes first. A list with
        // at least one child means the server's rows have been bound.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((RecyclerView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rv_list)).getChildCount() > 0);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rv_list);
    }

    private static TextView text(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private static int color(String hex) {
        // Adds full alpha to a six-digit RGB value so it can be compared with
        // `getCurrentTextColor`. For example, "E64340" becomes 0xFFE64340. That number does not
        // fit in an int, so it is parsed as a long and the cast wraps it to the negative int the
        // view returns.
        return (int) Long.parseLong("FF" + hex, 16);
    }

    @Test
    public void payBillShowsChannelAndExpandsOnTap() {
        RecyclerView list = open(0);
        assertEquals("月卡", text(list, 0, R.id.tv_bill_name).getText().toString());
        assertEquals("￥30", text(list, 0, R.id.tv_bill_value).getText().toString());
        assertEquals("支付宝支付", text(list, 0, R.id.tv_pay_type).getText().toString());
        View details = list.getChildAt(0).findViewById(R.id.rl_content_bottom);
        // The detail area starts hidden, and each tap on the row toggles it.
        assertEquals(View.GONE, details.getVisibility());
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        list.getChildAt(0).performClick();
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void xybBillTitleComesFromSubjectOrCategory() throws Exception {
        RecyclerView list = open(1);
        assertEquals("购买：元宝礼包", text(list, 0, R.id.tv_bill_name).getText().toString());
        // The colour follows the amount's sign. This first bill is a spend and shows red, while
        // the rebate below shows "+5" in green.
        assertEquals(color("E64340"), text(list, 0, R.id.tv_bill_value).getCurrentTextColor());
        assertEquals("充值返利", text(list, 1, R.id.tv_bill_name).getText().toString());
        assertEquals("+5", text(list, 1, R.id.tv_bill_value).getText().toString());
        assertEquals(color("0DC5A0"), text(list, 1, R.id.tv_bill_value).getCurrentTextColor());
        assertEquals("充值", text(list, 2, R.id.tv_bill_name).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rl_content_bottom).getVisibility());
        assertEquals("星云币ID:XYB20240101000002", text(list, 0, R.id.tv_bill_id).getText().toString());

        // the row, recycled for a bill without details, keeps none of the old ones
        XybBillAdapter adapter = (XybBillAdapter) list.getAdapter();
        // Bill 1 is replaced by one with empty `info` and bound into row 0's holder, the way a
        // recycled view is reused. The asserts then require the detail fields to be cleared rather
        // than keep row 0's earlier number and id.
        adapter.getLstData().set(1, new XybBillBean(new JSONObject("{totalAmount:'+1',billCategory:'retroactive',info:''}")));
        adapter.onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        assertEquals("", text(list, 0, R.id.tv_bill_number).getText().toString());
        assertEquals("", text(list, 0, R.id.tv_bill_id).getText().toString());
    }

    @Test
    public void pointChangeShowsSignAndColour() {
        RecyclerView list = open(2);
        assertEquals("每日签到", text(list, 0, R.id.tv_name).getText().toString());
        assertEquals("+10", text(list, 0, R.id.tv_bill_value).getText().toString());
        assertEquals(color("FF8A00"), text(list, 0, R.id.tv_bill_value).getCurrentTextColor());
        assertEquals("-100", text(list, 1, R.id.tv_bill_value).getText().toString());
        assertEquals(color("0DC5A0"), text(list, 1, R.id.tv_bill_value).getCurrentTextColor());
    }

    @Test
    public void balancePaymentShowsAfterTheReloadFlag() throws Exception {
        RecyclerView list = open(1);
        // A balance payment (paymode 0) of amount 1000 goes straight to the server, and `rc` 0 in
        // the reply marks success.
        assertEquals(0, AccountApi.post("pay", "paymode", "0", "amount", "1000", "productname", "元宝").getInt("rc"));
        // The reload flag, followed by pause and resume, makes the open list fetch again. The new
        // bill is expected on top, raising the count from 3 to 4.
        AccountHelper.setReloadBill(true);
        controller.pause().resume();
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("购买：元宝", text(list, 0, R.id.tv_bill_name).getText().toString());
        assertEquals("-8.5", text(list, 0, R.id.tv_bill_value).getText().toString());
    }
}
