package com.lorretra.xysdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorretra.xysdk.view.WebActivity;
import com.pingplusplus.android.PaymentActivity;

/**
 * Builds or starts the activities the SDK hands over to: the web page, the H5 charge page, the
 * app-payment activity and the market app's pages.
 */
public class IntentFactory {

    /**
     * The H5 charge page. It answers through setResult with the extra "pay_result"
     * ("success" or "cancel").
     *
     * @param payload the charge page URL from the server
     * @param payFrom where the payment was started (SdkConfig.payFrom); the page URL already
     *                carries what the server needs, so it is not sent
     */
    public static Intent getH5ChargeWebIntent(Context context, String payload, String payFrom) {
        // No NEW_TASK flag is set, so this must be started from an activity, for a result.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", payload);
        intent.putExtra("pay", true);
        return intent;
    }

    /**
     * The app-payment activity with the charge JSON; it answers through setResult with the extra
     * "pay_result".
     */
    public static Intent getPingPPIntent(Context context, String chargeJson) {
        // Start it with startActivityForResult to receive "pay_result".
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, chargeJson);
        return intent;
    }

    /**
     * Opens a page of the market app, e.g. "coupons" or "vip"; only called inside the market app, so
     * the page is its own (not another store's market:// handler).
     */
    public static void startMarketPageView(Activity activity, String page) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page));
        // Restricted to this app's own handler. If there is none, the exception is logged and
        // nothing opens.
        intent.setPackage(activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the url in the SDK's web page. The caller passes the application context, so the
     * activity starts in a new task.
     */
    public static void startDefWebView(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a non-activity context needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
