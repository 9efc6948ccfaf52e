/*
 * Tests the privilege detail dialog opened from the VIP page. open logs in, goes from the user
 * center to the VIP page, optionally scrolls the group carousel, clicks one privilege tile and
 * returns the view of the fragment tagged common_vip. The tests check the coupon, rebate and
 * customer-service variants of that dialog. The last test judges whether the QR image is blurred
 * by scanning one row of its pixels.
 */
package com.lorretra.xysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.view.SdkDialog;
import com.lorretra.xysdk.view.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VipBenefitDialogTest extends SdkTestBase {

    private int id(String name) {
        // Resolves ids by name at run time from the application's resources.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private String text(View parent, String name) {
        return ((TextView) parent.findViewById(id(name))).getText().toString();
    }

    private int rows(View parent, String name) {
        // Counts the rows laid out as child views, not the adapter's items.
        return ((RecyclerView) parent.findViewById(id(name))).getChildCount();
    }

    /** Opens the VIP page as the given user, shows group (or the user's own if -1) and taps the privilege. */
    private View open(String phone, int group, int feature) {
        login(phone, "123456");
        FragmentActivity activity = Robolectric.buildActivity(SdkDialog.class, new Intent(RuntimeEnvironment.getApplication(), SdkDialog.class)
                .putExtra("page", "user_center")).setup().get();
        // performClick returns true only once the VIP entry has a listener, so the click happens
        // after the user center has loaded.
        waitFor(() -> activity.findViewById(id("ll_vip")).performClick());
        waitFor(() -> activity.findViewById(id("rv_function")) != null && rows(activity.getWindow().getDecorView(), "rv_function") > 0);
        // A negative group keeps the carousel on the user's own group. The tile clicked next is at
        // index numberOfTrailingZeros(feature): 2 is tile 1, 4 tile 2, 8 tile 3 and 128 tile 7.
        if (group >= 0) {
            ((DiscreteScrollView) activity.findViewById(id("rv_list"))).smoothScrollToPosition(group);
        }
        ((RecyclerView) activity.findViewById(id("rv_function"))).getChildAt(Integer.numberOfTrailingZeros(feature)).performClick();
        // The dialog is added as a fragment tagged common_vip, and its view is returned once that
        // fragment is found.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("common_vip") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("common_vip");
        return dialog.getView();
    }

    @Test
    public void couponsAndGiftsListTheGroupsTicketsAboveLevelZero() {
        server.addAccount("vip0", "123456", "13900000000", 0, 0);
        // Level 0 gets no coupon privilege, so the content says so and the list is empty.
        View dialog = open("13900000000", -1, 2);
        assertEquals("优惠券 VIP0", text(dialog, "tv_title"));
        assertEquals("VIP0 不享受优惠券权益", text(dialog, "tv_content"));
        assertEquals(0, rows(dialog, "rcv_coupons"));

        dialog = open("13800138000", -1, 2);
        assertEquals("优惠券 VIP5", text(dialog, "tv_title"));
        // For VIP5, the detail title names VIP8 as the level for more coupons.
        assertTrue(text(dialog, "tv_detail_title").endsWith(",升级到VIP8可领取更多优惠券"));
        assertEquals(2, rows(dialog, "rcv_coupons"));
        // Tile 3 (feature 8) lists one ticket, where tile 1 listed two.
        dialog = open("13800138000", -1, 8);
        assertEquals(1, rows(dialog, "rcv_coupons"));
    }

    @Test
    public void rebateShowsTheLevelTableOfTheShownLevel() {
        View dialog = open("13800138000", -1, 4);
        assertEquals("充值返利 VIP5", text(dialog, "tv_title"));
        assertEquals("+9%", text(dialog, "tv_plus"));
        assertTrue(text(dialog, "tv_detail_title").endsWith("返利最高可达20%"));
        RecyclerView table = dialog.findViewById(id("rcv_detail"));
        // Seven rows show for the user's own group, and the seventh is VIP6 at +10%.
        assertEquals(7, table.getChildCount());
        assertEquals("VIP6", text(table.getChildAt(6), "tv_level"));
        assertEquals("+10%", text(table.getChildAt(6), "tv_rebate"));

        // Group 3 starts at VIP7 and shows six rows. Group 5 shows none.
        table = open("13800138000", 3, 4).findViewById(id("rcv_detail"));
        assertEquals(6, table.getChildCount());
        assertEquals("VIP7", text(table.getChildAt(0), "tv_level"));
        assertEquals(0, rows(open("13800138000", 5, 4), "rcv_detail"));
    }

    private Bitmap qr(View dialog) {
        ImageView qr = dialog.findViewById(id("iv_qr"));
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) qr.getDrawable()).getBitmap();
    }

    /**
     * An image counts as sharp when every pixel on its middle row is pure black or pure white. A
     * blur leaves grey values in between.
     */
    private boolean sharp(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x++) {
            // Masking with 0xffffff drops the alpha byte, so only the colour is compared.
            int c = b.getPixel(x, b.getHeight() / 2) & 0xffffff;
            if (c != 0 && c != 0xffffff) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void serviceQrIsBlurredBelowTheRequiredLevel() {
        View dialog = open("13800138000", -1, 128);
        assertEquals("VIP12及以上用户专享", text(dialog, "tv_qq"));
        // Below VIP12 the QR is blurred. The account at level 12 added next gets a sharp one.
        assertFalse(sharp(qr(dialog)));

        server.addAccount("vip12", "123456", "13900000012", 12, 0);
        dialog = open("13900000012", -1, 128);
        assertEquals("扫码添加企业微信专属客服", text(dialog, "tv_qq"));
        assertTrue(sharp(qr(dialog)));
    }
}
