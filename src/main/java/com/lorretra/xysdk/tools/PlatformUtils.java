package com.lorretra.xysdk.tools;

import android.content.res.Configuration;

import com.lorretra.xysdk.core.SdkConfig;

public class PlatformUtils {

    /**
     * True unless the screen is large or extra large (a tablet).
     */
    public static boolean platformIsPhone() {
        // SdkConfig.appContext must be set before this is called. An undefined size (0) counts as
        // a phone.
        int size = SdkConfig.appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
