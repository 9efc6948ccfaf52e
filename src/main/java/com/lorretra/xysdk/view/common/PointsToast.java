package com.lorretra.xysdk.view.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, also for the points and experience a task earned.
 */
public class PointsToast {

    /**
     * Every toast here is short, the points overload included.
     */
    public static void XYToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows for example "绑定手机 +10 积分 +20 经验".
     */
    public static void XYToast(Context context, String title, int points, int experience, int x) {
        XYToast(context, title + " +" + points + " 积分 +" + experience + " 经验");
    }
}
