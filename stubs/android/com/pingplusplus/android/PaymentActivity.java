/*
 * Stand-in for the activity of the outside app-payment SDK (Ping++), which no registry serves
 * here. It pays nothing: it answers "cancel" (unpaid) at once, unless a test has set nextResult
 * to another answer ("success", "fail", "invalid").
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    public static String nextResult = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The charge in EXTRA_CHARGE is never read, unlike Ping++, which uses it to start the
        // payment.
        Intent result = new Intent();
        result.putExtra("pay_result", nextResult);
        setResult(RESULT_OK, result);
        finish();
    }
}
