/*
 * Shows short toasts centred on the screen, from given text or from a string resource found by
 * name.
 */
package com.lorretra.xysdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short tips shown in the middle of the screen.
 */
public class TipsUtils {

    public static void showCenterTipsById(Context context, String name) {
        // A name missing from the host package gives id 0, and getString then throws
        // Resources.NotFoundException.
        showCenterTips(context, StringUtils.getString(context, name));
    }

    public static void showCenterTips(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
