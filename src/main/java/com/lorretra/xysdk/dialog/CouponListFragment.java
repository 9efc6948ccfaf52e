/*
 * Loads the coupons with AccountApi.getCoupons and caches the list. showCoupons rebuilds one
 * hand-made row per coupon in couponsLayout after a load, after a failure, and from updateData
 * when the host changes the price or ticket id through the setters. Only when selectListener is
 * set is there a leading "no coupon" row, and the usable rows are clickable. A click hands the
 * coupon, null for none, to the listener and hides the page.
 */
package com.lorretra.xysdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.adapter.GiftAdapter;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.callback.CouponSelectListener;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.utils.StringUtils;
import com.lorretra.xysdk.utils.TipsUtils;

import java.util.List;

/**
 * 优惠券: the user's coupons, loaded from the server. Opened from the payment page (a select
 * listener is set) a usable coupon, or "不使用优惠券", can be picked: the listener is told and the
 * page hides. The coupon with id ticketId (-1 = none) is marked as chosen; a reduce coupon is
 * usable when productPrice (cents) reaches its threshold.
 */
public class CouponListFragment extends PagedFragment {
    private View backButton;
    private View emptyView;
    private LinearLayout couponsLayout;
    /**
     * Null until the first successful load; a failed load leaves it as it was, so showCoupons may
     * show only the empty text.
     */
    private List<CouponBaseBean> coupons;
    private CouponSelectListener selectListener;
    /**
     * With the default -1, no row is marked as chosen unless a coupon's id is -1.
     */
    private int ticketId = -1;
    private int productPrice;

    public CouponListFragment() {
    }

    /**
     * These values are not in the arguments bundle, so a fragment the framework re-creates through
     * the empty constructor starts with ticketId -1 and price 0.
     */
    public CouponListFragment(int couponId, int productPrice) {
        this.ticketId = couponId;
        this.productPrice = productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public void setSelectListener(CouponSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * @param ticketId the chosen coupon's id, -1 for none
     */
    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_page_coupon_list");
    }

    @Override
    protected String logTag() {
        return CouponListFragment.class.getName();
    }

    @Override
    protected void initView(View rootView) {
        backButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        emptyView = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_empty"));
        couponsLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_coupons"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(CouponListFragment.this);
            }
        });
    }

    @Override
    protected void loadData() {
        final Activity activity = getActivity();
        // Asks with 0 and the page size from SdkConfig; no further page is requested.
        AccountApi.getCoupons(0, SdkConfig.couponPage, new ApiCallback<CouponOwnedInfo>() {
            @Override
            public void onSuccess(final CouponOwnedInfo result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before the isAdded check, so a later updateData can still show
                        // the list.
                        coupons = result.getList();
                        if (!isAdded()) return;
                        showCoupons();
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsUtils.showCenterTips(activity, msg);
                        if (!isAdded()) return;
                        showCoupons();
                    }
                });
            }
        });
    }

    @Override
    public void updateData() {
        // getView() is null before onCreateView, and the host may call this at any time, so rows
        // are built only once views exist.
        if (isAdded() && getView() != null) {
            showCoupons();
        }
    }

    private void showCoupons() {
        // Cleared first so repeated calls rebuild the rows instead of adding duplicates.
        couponsLayout.removeAllViews();
        if (coupons == null || coupons.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (selectListener != null) {
            // This row is always usable and passes a null coupon, so the listener learns that no
            // coupon is chosen.
            addRow(StringUtils.getString(context, "xy_tips_no_use_coupon"), true, null);
        }
        // After a failed first load only the "no coupon" row, if any, remains.
        if (coupons == null) return;
        for (CouponBaseBean coupon : coupons) {
            String mark = "";
            // Usability only matters when a coupon is being picked for a price.
            boolean usable = selectListener == null || isUsable(coupon);
            // The chosen mark wins over the unusable one: a chosen coupon whose threshold the
            // price no longer reaches shows as chosen but is greyed and not clickable.
            if (coupon.getId() == ticketId) {
                mark = StringUtils.getString(context, "xy_page_coupon_selected");
            } else if (!usable) {
                mark = StringUtils.getString(context, "xy_page_coupon_unusable");
            }
            addRow(mark, usable, coupon);
        }
    }

    /**
     * A coupon's row shows its value and condition as GiftAdapter words them, then the mark; the
     * "no coupon" row (coupon null) shows the mark alone.
     */
    private void addRow(String mark, boolean usable, final CouponBaseBean coupon) {
        LinearLayout row = new LinearLayout(context);
        // 12 dp in pixels, e.g. density 2.0 gives 24 px, used for the row padding and the gap
        // after each text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // Four texts: value, condition, the third (filled by updateValueAndConditions and then
        // replaced by the end date text) and the mark.
        TextView[] texts = new TextView[4];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = new TextView(context);
            texts[i].setPadding(0, 0, padding, 0);
            texts[i].setTextColor(usable ? 0xFF333333 : 0xFF999999);
            row.addView(texts[i]);
        }
        if (coupon != null) {
            GiftAdapter.updateValueAndConditions(texts[0], texts[1], texts[2], coupon);
            texts[2].setText(GiftAdapter.getTime(coupon.getEnddate(), context));
        }
        texts[3].setText(mark);
        // Unusable rows and rows shown without a select listener get no click handler.
        if (selectListener != null && usable) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectListener.onCouponSelect(coupon);
                    fragmentChangeListener.onFragmentHide(CouponListFragment.this);
                }
            });
        }
        couponsLayout.addView(row);
    }

    /**
     * A locked coupon is never usable; a coupon other than a discount one needs the price to reach
     * its threshold.
     */
    private boolean isUsable(CouponBaseBean coupon) {
        // Seconds are compared: with a locktime of 1000 and a current time of 999.5 s, the
        // division gives 999, so the coupon is still locked.
        if (coupon.getLocktime() > System.currentTimeMillis() / 1000) {
            return false;
        }
        // E.g. a price of 500 cents against a threshold of 600 makes a reduce coupon unusable,
        // while a discount coupon skips the threshold.
        return CouponBaseBean.CATEGORY_DISCOUNT.equals(coupon.getCategory()) || productPrice >= coupon.getOveramount();
    }
}
