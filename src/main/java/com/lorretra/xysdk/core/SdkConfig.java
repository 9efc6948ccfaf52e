package com.lorretra.xysdk.core;

import android.app.Activity;
import android.content.Context;

import com.lorretra.xysdk.PaymentInfo;

import org.json.JSONObject;

/**
 * Settings given to XYSDK.init and the state of the login.
 *
 * syncBaseInfo reads these keys of the login answer:
 * "username" (userName), "phone" (phone), "account" (account and accountName), "token" (token),
 * "viplevel" (AccountHelper.vipLevel, a String), "balance" (AccountHelper.balance, int cents),
 * "verified" (realNameVerified, boolean). "password" is read by the caller itself (BindPhoneActivity).
 */
public class SdkConfig {
    public static Context appContext;
    /** The activity the SDK currently shows its pages over. */
    public static Activity activity;

    public static AppInfo appInfo;
    public static String channel;
    public static String hostChannel;
    /** The server's base URL, a setting given to XYSDK.init. */
    public static String baseUrl;
    public static String thirdPartyLoginUrl;

    public static boolean payEnabled = true;
    public static boolean xybPayEnabled = true;
    public static boolean couponEnabled = true;
    public static boolean rebateEnabled = true;
    public static int couponPage = 20;

    public static PaymentInfo paymentInfo;
    public static PayCallbackListener payCallbackListener;
    public static String payFrom = "sdk";
    public static LoginCallback loginCallback;

    public static String token;
    public static String userName;
    public static String phone;
    public static String account;
    public static String accountName;
    public static boolean realNameVerified;
    public static boolean loginFinished;
    public static boolean thirdPartyLogin;

    public static class AppInfo {
        private String appid;
        private String appsecret;

        public AppInfo(String appid, String appsecret) {
            this.appid = appid;
            this.appsecret = appsecret;
        }

        public String getAppid() {
            return appid;
        }

        public String getAppsecret() {
            return appsecret;
        }
    }

    public interface PayCallbackListener {
        void onPayFinished(int status);
    }

    public interface LoginCallback {
        void onLogin(int code);
    }

    /** A new login: the previous account's state goes. */
    public static void syncBaseInfo(JSONObject o) {
        // Reset first. Running it after the assignments below would wipe the vipLevel and balance
        // just read.
        AccountHelper.reset();
        // Stays false until onLoginCallback(200) runs for this login.
        loginFinished = false;
        userName = o.optString("username");
        phone = o.optString("phone");
        account = o.optString("account");
        // accountName starts equal to account.
        accountName = account;
        // A missing token gives "", which post treats as logged out and so sends no token.
        token = o.optString("token");
        realNameVerified = o.optBoolean("verified");
        AccountHelper.vipLevel = o.optString("viplevel", "0");
        AccountHelper.balance = o.optInt("balance");
    }

    /** Code 200 means logged in. */
    public static void onLoginCallback(int code) {
        // Other codes leave loginFinished as it is, false after syncBaseInfo.
        if (code == 200) {
            loginFinished = true;
        }
        // loginCallback may be unset; the login state above is updated either way.
        if (loginCallback != null) {
            loginCallback.onLogin(code);
        }
    }

    public static boolean needVerifyId() {
        return !realNameVerified;
    }

    public static boolean isShowBindPhoneDialog() {
        // null and "" both mean no phone is bound.
        return phone == null || phone.isEmpty();
    }

    /** Forgets the logged-in account (also the account state in AccountHelper). */
    public static void logout() {
        token = null;
        userName = null;
        phone = null;
        account = null;
        accountName = null;
        realNameVerified = false;
        loginFinished = false;
        thirdPartyLogin = false;
        // Logout clears both SdkConfig and AccountHelper.
        AccountHelper.reset();
    }
}
