/*
 * Keeps login state in the private SharedPreferences file "xysdk". The remembered accounts are one
 * JSON array string, rewritten whole on each call to setAccountOrder with the newest first; the
 * auto-login type, the third-party type and the per-type tokens and open ids are plain strings.
 * Every write goes through apply, so it is saved in the background. SdkConfig.appContext must be
 * set before any call.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorretra.xysdk.core.SdkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login settings kept in the SharedPreferences "xysdk": the remembered accounts (newest first,
 * with the MD5 of the password), the auto-login type and the third-party sign-in tokens.
 */
public class SdkPrefs {
    public static final String DEFAULT_LOGIN_TYPE = "account";
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_WX = "wx";

    private static final String PREFS_NAME = "xysdk";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_AUTO_LOGIN = "auto_login_type";
    private static final String KEY_THIRD_PARTY_TYPE = "third_party_login_type";

    /** Token and open id of the current QQ/WeChat sign-in. */
    public static String thirdPartyToken;
    public static String thirdPartyOpenId;

    private static SharedPreferences prefs() {
        return SdkConfig.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Puts the account first in the remembered list (removing an older entry of it).
     */
    public static void setAccountOrder(String account, String md5Pwd) {
        // The new entry goes in first, then the old ones except any with the same account, e.g.
        // stored [A, B] with account B gives [B, A].
        JSONArray list = new JSONArray();
        try {
            list.put(new JSONObject().put("account", account).put("password", md5Pwd));
            JSONArray old = new JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < old.length(); i++) {
                if (!old.getJSONObject(i).optString("account").equals(account)) {
                    list.put(old.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            // If the stored text does not parse, the write below still runs, so the list then
            // holds only the entries gathered before the error.
            e.printStackTrace();
        }
        prefs().edit().putString(KEY_ACCOUNTS, list.toString()).apply();
    }

    /** The account that logged in last, or "". */
    public static String getLastAccount() {
        try {
            JSONArray list = new JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"));
            // An empty or unreadable list gives "" rather than null.
            return list.length() == 0 ? "" : list.getJSONObject(0).optString("account");
        } catch (JSONException e) {
            return "";
        }
    }

    public static void setAccountAutoLogin() {
        prefs().edit().putString(KEY_AUTO_LOGIN, DEFAULT_LOGIN_TYPE).apply();
    }

    public static void setQQAutoLogin() {
        prefs().edit().putString(KEY_AUTO_LOGIN, LOGIN_TYPE_QQ).apply();
    }

    public static void setWXAutoLogin() {
        prefs().edit().putString(KEY_AUTO_LOGIN, LOGIN_TYPE_WX).apply();
    }

    public static void setThirdPartyLoginType(String type) {
        prefs().edit().putString(KEY_THIRD_PARTY_TYPE, type).apply();
    }

    public static void setThirdPartyToken(String type, String token) {
        thirdPartyToken = token;
        // Stored under a key built from the type, e.g. "token_qq" for type "qq"; the static field
        // holds the same value in memory.
        prefs().edit().putString("token_" + type, token).apply();
    }

    public static void setThirdPartyOpenId(String type, String openId) {
        thirdPartyOpenId = openId;
        prefs().edit().putString("openid_" + type, openId).apply();
    }
}
