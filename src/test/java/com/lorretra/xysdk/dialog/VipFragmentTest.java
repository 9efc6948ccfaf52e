/*
 * Checks the VIP page. The group carousel opens on the user's own group, and each group card says
 * whether the user has passed, is in or has not reached that group. The privilege tiles and coupon
 * rows follow the group on show. locks turns each tile's name colour into + or -, so one string
 * compares the lock state of all tiles.
 */
package com.lorretra.xysdk.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.SdkTestBase;
import com.lorretra.xysdk.view.SdkDialog;
import com.lorretra.xysdk.view.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class VipFragmentTest extends SdkTestBase {

    private int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private String text(View parent, String name) {
        return ((TextView) parent.findViewById(id(name))).getText().toString();
    }

    /** Name colour of each privilege tile: #99000000 unlocked, #4D000000 locked. */
    private String locks(RecyclerView functions) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < functions.getChildCount(); i++) {
            // Only 0x99000000 counts as unlocked; any other colour gives -.
            s.append(((TextView) functions.getChildAt(i).findViewById(id("tv_name"))).getCurrentTextColor() == 0x99000000 ? "+" : "-");
        }
        return s.toString();
    }

    @Test
    public void showsGroupsFromTheUsersLevelWithItsPrivileges() {
        login("13800138000", "123456");
        Activity activity = Robolectric.buildActivity(SdkDialog.class, new Intent(RuntimeEnvironment.getApplication(), SdkDialog.class)
                .putExtra("page", "user_center")).setup().get();
        // Clicks the VIP entry once it has a listener, then waits until the privilege tiles are
        // laid out.
        waitFor(() -> activity.findViewById(id("ll_vip")).performClick());
        waitFor(() -> activity.findViewById(id("rv_function")) != null && ((RecyclerView) activity.findViewById(id("rv_function"))).getChildCount() > 0);

        RecyclerView functions = activity.findViewById(id("rv_function"));
        DiscreteScrollView groups = activity.findViewById(id("rv_list"));
        assertEquals("当前等级：VIP5", text((View) groups.getParent(), "tv_vip_level"));
        assertEquals(6, groups.getChildCount());
        // VIP5 falls in the group labelled VIP 4-7, the third card, so the carousel starts at
        // index 2.
        assertEquals(2, groups.getCurrentItem());
        assertEquals("VIP 4-7", text(groups.getChildAt(2), "tv_tag"));
        assertEquals("当前等级", text(groups.getChildAt(2), "tv_description"));
        assertEquals("已超越", text(groups.getChildAt(1), "tv_description"));
        assertEquals("未达成", text(groups.getChildAt(5), "tv_description"));
        // privileges need levels 1,1,1,4,4,8,8,12
        assertEquals("+++++---", locks(functions));
        RecyclerView coupons = activity.findViewById(id("rv_coupons"));
        assertEquals(3, coupons.getChildCount());
        assertEquals("每周2张", text(coupons.getChildAt(1), "tv_count"));

        // a higher group shows what its top level unlocks
        groups.smoothScrollToPosition(3);
        // Group 3's top level is at least 8 but below 12, so seven tiles open and only the
        // level-12 tile stays locked.
        assertEquals("+++++++-", locks(functions));
        groups.smoothScrollToPosition(0);
        // Group 0 shows every tile locked and lists no coupons.
        assertEquals("--------", locks(functions));
        assertEquals(0, coupons.getChildCount());
    }
}
