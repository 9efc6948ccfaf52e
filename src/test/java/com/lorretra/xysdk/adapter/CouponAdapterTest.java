/*
 * Checks that `CouponAdapter` binds ticket rows built from JSON and sets the horizontal edge
 * margins. Three tickets go into a horizontal `RecyclerView`. The test then reads the second row's
 * texts and all three rows' layout margins, resolving resource ids by name through
 * `ResourceUtils`.
 */
package com.lorretra.xysdk.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.tools.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CouponAdapterTest {

    /**
     * `org.json` reads the lenient literals below, with unquoted keys and single-quoted strings,
     * so the tests can write tickets compactly.
     */
    private LevelListResultBean.TicketInfo ticket(String json) throws Exception {
        return new LevelListResultBean.TicketInfo(new JSONObject(json));
    }

    @Test
    public void rowsFromAddAllAreBoundWithEdgeMargins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        CouponAdapter adapter = new CouponAdapter(context, 0);
        list.setAdapter(adapter);
        // A discount ticket and two coupons are added. Only the second row's texts are asserted,
        // while the margins are checked on all three.
        adapter.addAll(Arrays.asList(
                ticket("{category:'discount',rate:85,overamount:0,type:0,count:1}"),
                ticket("{category:'coupon',reduceamount:1000,overamount:5000,type:1,count:2}"),
                ticket("{category:'coupon',reduceamount:500,overamount:0,type:0,count:3}")));

        assertEquals(3, list.getChildCount());
        TextView number = list.getChildAt(1).findViewById(ResourceUtils.getWidgetId(context, "tv_number"));
        TextView over = list.getChildAt(1).findViewById(ResourceUtils.getWidgetId(context, "tv_over"));
        TextView count = list.getChildAt(1).findViewById(ResourceUtils.getWidgetId(context, "tv_count"));
        // The second ticket has `reduceamount` 1000 and `overamount` 5000, and the rows are
        // expected to show "10" and a threshold of 50, so amounts are stored at 100 times the
        // shown value. `count` 2 appears as the monthly count.
        assertEquals("10", number.getText().toString());
        assertEquals("满50可用", over.getText().toString());
        assertEquals("每月2张", count.getText().toString());

        int wide = context.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(context, "xy_new1600_common_padding_24"));
        int narrow = context.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(context, "xy_new1600_common_padding_12"));
        RecyclerView.LayoutParams first = (RecyclerView.LayoutParams) list.getChildAt(0).getLayoutParams();
        RecyclerView.LayoutParams middle = (RecyclerView.LayoutParams) list.getChildAt(1).getLayoutParams();
        RecyclerView.LayoutParams last = (RecyclerView.LayoutParams) list.getChildAt(2).getLayoutParams();
        // The first row has the wide gap on its left and none on its right. A middle row gets only
        // the narrow gap on its left, and the last row adds the wide gap on its right.
        assertEquals(wide, first.leftMargin);
        assertEquals(0, first.rightMargin);
        assertEquals(narrow, middle.leftMargin);
        assertEquals(wide, last.rightMargin);
    }
}
