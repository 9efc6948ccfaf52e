package com.lorretra.xysdk.view.common;

import android.os.CountDownTimer;

/**
 * A countdown: onTick every interval, onFinish at the end, both left to the subclass.
 */
public abstract class CountDownBase extends CountDownTimer {

    /**
     * Both values are in milliseconds, as CountDownTimer takes them; nothing counts until start()
     * is called.
     */
    public CountDownBase(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
