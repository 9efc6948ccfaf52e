package com.lorretra.xysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.SdkDialog;

/**
 * What a game calls: init once, then login, showUserCenter and pay. The login result reaches the
 * game through the LoginCallback (200 logged in, LOGOUT logged out), the payment status through
 * the PayCallbackListener given to pay (202 paid, 203 outside payment started, 204 nothing done,
 * 205 error).
 */
public class XYSDK {
    public static final int LOGIN_SUCCESS = 200;
    public static final int LOGOUT = 201;

    /**
     * @param baseUrl the server's address, e.g. "http://host:port"; the API is baseUrl + "/api"
     */
    public static void init(Context context, String appId, String appSecret, String channel, String baseUrl) {
        // Only the application context is kept, so this static field does not hold the caller's
        // activity alive.
        SdkConfig.appContext = context.getApplicationContext();
        SdkConfig.appInfo = new SdkConfig.AppInfo(appId, appSecret);
        SdkConfig.channel = channel;
        // hostChannel starts out equal to channel.
        SdkConfig.hostChannel = channel;
        SdkConfig.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        SdkConfig.thirdPartyLoginUrl = SdkConfig.baseUrl + "/api";
    }

    /** Opens the login page. */
    public static void login(Activity activity) {
        SdkConfig.activity = activity;
        activity.startActivity(new Intent(activity, LoginDialog.class));
    }

    public static void login(Activity activity, SdkConfig.LoginCallback callback) {
        // The callback stays in SdkConfig, so later calls to login(Activity) report to it as well.
        SdkConfig.loginCallback = callback;
        login(activity);
    }

    /**
     * Opens the user center; link names a page to open at once (e.g. "VIP Fragment"), or null.
     */
    public static void showUserCenter(Activity activity, String link) {
        SdkConfig.activity = activity;
        Intent intent = new Intent(activity, SdkDialog.class);
        intent.putExtra("page", "user_center");
        intent.putExtra("link", link);
        activity.startActivity(intent);
    }

    /** Opens the payment page for the product (amount in cents). */
    public static void pay(Activity activity, PaymentInfo info, SdkConfig.PayCallbackListener listener) {
        SdkConfig.activity = activity;
        // Kept in static fields: a second pay call replaces the info and listener of the first.
        SdkConfig.paymentInfo = info;
        SdkConfig.payCallbackListener = listener;
        Intent intent = new Intent(activity, SdkDialog.class);
        intent.putExtra("page", "pay");
        activity.startActivity(intent);
    }

    public static boolean checkLoginStatus() {
        // A null or empty token both count as logged out.
        return !TextUtils.isEmpty(SdkConfig.token);
    }

    /** Forgets the login and tells the game (LOGOUT). */
    public static void logoutAccount(Context context, String reason) {
        Log.i("XYSDK", "logout: " + reason);
        // The login state is forgotten before the game hears LOGOUT.
        SdkConfig.logout();
        SdkConfig.onLoginCallback(LOGOUT);
    }
}
