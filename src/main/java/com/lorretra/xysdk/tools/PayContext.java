package com.lorretra.xysdk.tools;

/**
 * State of the payment page shared with other pages.
 */
public class PayContext {
    /** Id of the coupon chosen on the payment page, "0" for none. */
    public static String selectedCouponId = "0";
}
