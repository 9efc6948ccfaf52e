package com.lorretra.xysdk.tools;

import android.os.Handler;
import android.os.Looper;

import com.lorretra.xysdk.core.AccountApi;

/**
 * Polls the status of an order once a second on a background thread. The listener hears, on the
 * main thread, onSuccess once the order is paid, or onTimeout after MAX_POLLS tries.
 */
public class FragmentSwitcher {
    private static final int MAX_POLLS = 60;
    private static final long INTERVAL = 1000;

    private final String orderNo;
    private final String appId;
    private final boolean untilPaid;
    private FragmentChangeListener listener;

    public interface FragmentChangeListener {
        void onSuccess();

        void onTimeout();
    }

    /**
     * @param appId     the app id the order was placed with
     * @param untilPaid true: poll until paid or the limit; false: ask once
     */
    public FragmentSwitcher(String orderNo, String appId, boolean untilPaid) {
        this.orderNo = orderNo;
        this.appId = appId;
        this.untilPaid = untilPaid;
    }

    public void setListener(FragmentChangeListener listener) {
        this.listener = listener;
    }

    public void start() {
        AccountApi.execute(new Runnable() {
            @Override
            public void run() {
                // At most 60 checks, about a minute plus request time.
                int polls = untilPaid ? MAX_POLLS : 1;
                boolean paid = false;
                for (int i = 0; i < polls && !paid; i++) {
                    paid = isPaid();
                    // A paid result skips the sleep; the last unpaid check still waits a second
                    // before onTimeout.
                    if (!paid) {
                        try {
                            Thread.sleep(INTERVAL);
                        } catch (InterruptedException e) {
                            // When interrupted, neither callback fires.
                            return;
                        }
                    }
                }
                final boolean success = paid;
                // Callbacks run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // setListener must have been called before polling ends.
                            listener.onSuccess();
                        } else {
                            listener.onTimeout();
                        }
                    }
                });
            }
        });
    }

    private boolean isPaid() {
        try {
            // optBoolean gives false when "paid" is missing.
            return AccountApi.post("orderstatus", "orderno", orderNo, "orderappid", appId).optBoolean("paid");
        } catch (Exception e) {
            // Any request or parse error counts as unpaid, and polling goes on.
            return false;
        }
    }
}
