package com.lorretra.xysdk.bean;

import org.json.JSONObject;

/**
 * A coupon the user owns. Amounts are in cents, rate is in percent (85 is 8.5折), locktime is
 * epoch seconds (the coupon cannot be used before it).
 */
public class CouponBaseBean {
    /** 折扣券: the price times rate/100. */
    public static final String CATEGORY_DISCOUNT = "discount";
    /** 满减券: reduceamount off when the price reaches overamount; the payment page and the list name it two ways. */
    public static final String CATEGORY_REDUCE = "coupon";
    /**
     * Same value as CATEGORY_REDUCE, so a check against either matches the same coupons.
     */
    public static final String CATEGORY_COUPON = "coupon";

    private int id;
    private String category;
    private int rate;
    private int reduceamount;
    private int overamount;
    private int mreduceamount;
    private long locktime;
    private long enddate;

    /**
     * Missing keys give 0 for numbers and "" for category, never null. A null object throws.
     */
    public CouponBaseBean(JSONObject o) {
        id = o.optInt("id");
        category = o.optString("category");
        rate = o.optInt("rate");
        reduceamount = o.optInt("reduceamount");
        overamount = o.optInt("overamount");
        mreduceamount = o.optInt("mreduceamount");
        // Epoch seconds; multiply by 1000 before comparing with System.currentTimeMillis().
        locktime = o.optLong("locktime");
        enddate = o.optLong("enddate");
    }

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public int getRate() {
        return rate;
    }

    public int getReduceamount() {
        return reduceamount;
    }

    public int getOveramount() {
        return overamount;
    }

    public int getMreduceamount() {
        return mreduceamount;
    }

    public long getLocktime() {
        return locktime;
    }

    public long getEnddate() {
        return enddate;
    }
}
