package com.lorretra.xysdk.listener;

/**
 * Called when a timed tip has been dismissed.
 */
public interface TipsFinishedListener {
    void onTipsFinished();
}
