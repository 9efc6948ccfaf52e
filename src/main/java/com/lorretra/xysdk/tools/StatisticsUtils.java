package com.lorretra.xysdk.tools;

import android.content.Context;

import com.lorretra.xysdk.core.AccountApi;

/**
 * Reports user events to the server without waiting for (or minding) the answer.
 */
public class StatisticsUtils {

    /** A click: module (page), event code, extra. */
    public static void clickStatistics(Context context, String module, String event, String extra) {
        report("click", module, event, extra);
    }

    /** A page shown, with the page it was opened from. */
    public static void detailStatistics(Context context, String module, String parent) {
        // The parent page is sent as "extra", and the event is empty.
        report("detail", module, "", parent);
    }

    /** A login of the given kind. */
    public static void loginStatistics(Context context, String event, String module) {
        // Here the event comes before the module, the reverse of clickStatistics.
        report("login", module, event, "");
    }

    private static void report(final String type, final String module, final String event, final String extra) {
        // Sent on AccountApi's executor, so a caller on the UI thread does not wait. Failures are
        // dropped and never retried.
        AccountApi.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountApi.post("statistics", "type", type, "module", module, "event", event, "extra", extra);
                } catch (Exception e) {
                    // statistics are best effort
                }
            }
        });
    }
}
