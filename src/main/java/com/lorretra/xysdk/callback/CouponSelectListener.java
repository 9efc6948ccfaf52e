package com.lorretra.xysdk.callback;

import com.lorretra.xysdk.bean.CouponBaseBean;

/**
 * Told which coupon the user picked; null means none.
 */
public interface CouponSelectListener {
    /**
     * Implementations must accept null; that is how "no coupon" arrives.
     */
    void onCouponSelect(CouponBaseBean coupon);
}
