package com.lorretra.xysdk.dialog;

/**
 * Outcome of a web payment page (PayWebFragment).
 */
public class PayResult {

    /**
     * Set on PayWebFragment; hears the page's result or its cancellation.
     */
    public interface PayResultListener {
        void onSuccess();

        void onFailure();
    }
}
