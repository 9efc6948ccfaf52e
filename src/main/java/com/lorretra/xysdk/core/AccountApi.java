package com.lorretra.xysdk.core;

import android.os.Handler;
import android.text.TextUtils;

import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.bean.GiftResultCode;
import com.lorretra.xysdk.bean.GiftbagEntity;
import com.lorretra.xysdk.bean.HomeBannerBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.bean.PayBillBean;
import com.lorretra.xysdk.bean.PointBillResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.bean.TicketResult;
import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.bean.XybBillBean;
import com.lorretra.xysdk.callback.ApiCallback;
import com.lorretra.xysdk.tools.CommonUtils;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.NameValuePair;
import com.lorretra.xysdk.tools.RequestParam;
import com.lorretra.xysdk.tools.SdkPrefs;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls to the SDK's server. A request is a signed form POST to SdkConfig.baseUrl + "/api"
 * and the answer is JSON {"rc":int,"msg":String,...}. Every call runs on a background thread,
 * stores what the pages read from AccountHelper/SdkConfig, then calls back on that thread:
 * onSuccess, or onFailure(rc, msg) (404 for a network failure, 4 when the login is no longer valid).
 */
public class AccountApi {
    public static final int RC_OK = 0;
    public static final int RC_LOGIN_INVALID = 4;
    public static final int RC_NETWORK = 404;

    /**
     * A cached pool creates threads as calls arrive and reuses idle ones, so concurrent calls
     * never wait on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xysdk-api");
            // Daemon threads do not keep the process alive for a call still in flight.
            t.setDaemon(true);
            return t;
        }
    });

    /** Runs the task on the API's background threads. */
    public static void execute(Runnable task) {
        // Nothing is returned; results reach the caller only through its callback or handler.
        EXECUTOR.execute(task);
    }

    /**
     * Sends one request and returns the answer (on the calling thread). The params are action,
     * appid, channel, token (when logged in), the given key/value pairs and sign.
     */
    public static JSONObject post(String action, String... keyValues) throws Exception {
        // Order matters: sign is computed over every param added before it, so it must be added
        // last. A param added after it is not covered.
        List<RequestParam> params = new ArrayList<>();
        params.add(new NameValuePair("action", action));
        params.add(new NameValuePair("appid", SdkConfig.appInfo.getAppid()));
        params.add(new NameValuePair("channel", SdkConfig.channel));
        // Left out when the token is null or "", so calls made before login send no token at all.
        if (!TextUtils.isEmpty(SdkConfig.token)) {
            params.add(new NameValuePair("token", SdkConfig.token));
        }
        // keyValues must come in key/value pairs. An odd length throws
        // ArrayIndexOutOfBoundsException, which Call reports as RC_NETWORK.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new NameValuePair(keyValues[i], keyValues[i + 1]));
        }
        params.add(new NameValuePair("sign", CommonUtils.getContentSignature(params, SdkConfig.appInfo.getAppsecret())));
        // An answer that is not JSON throws here, so it is reported like a network failure.
        return new JSONObject(HttpUtils.requestHttp(new URI(SdkConfig.baseUrl + "/api"), params));
    }

    /**
     * One callback-style call: posts, and on rc 0 turns the answer into the result with parse.
     */
    private abstract static class Call<T> implements Runnable {
        private final ApiCallback<T> callback;
        private final String action;
        private final String[] keyValues;

        Call(ApiCallback<T> callback, String action, String... keyValues) {
            this.callback = callback;
            this.action = action;
            this.keyValues = keyValues;
        }

        abstract T parse(JSONObject o) throws JSONException;

        @Override
        public void run() {
            JSONObject answer;
            try {
                // Any exception from post, a malformed answer included, ends as RC_NETWORK, never
                // as a parse error.
                answer = post(action, keyValues);
            } catch (Exception e) {
                callback.onFailure(RC_NETWORK, "网络连接失败");
                return;
            }
            // A missing rc reads as -100 and so counts as a failure.
            int rc = answer.optInt("rc", -100);
            if (rc != RC_OK) {
                callback.onFailure(rc, answer.optString("msg"));
                return;
            }
            T result;
            try {
                // Only getJSONArray/getJSONObject-style parses throw. They report -100 "数据错误";
                // opt-based parses never reach this path.
                result = parse(answer);
            } catch (JSONException e) {
                callback.onFailure(-100, "数据错误");
                return;
            }
            // parse has already written its shared state on this worker thread, so the callback
            // sees AccountHelper and SdkConfig updated.
            callback.onSuccess(result);
        }
    }

    // ---- login ----

    /** Logs in with the account name (or phone) and the plain password; fills SdkConfig. */
    public static void login(String account, String password, ApiCallback<JSONObject> callback) {
        // The password is hashed with 32-char MD5 before it is sent; this call does not send the
        // plain text.
        execute(new Call<JSONObject>(callback, "login", "account", account, "password", CommonUtils.get32MD5Str(password)) {
            @Override
            JSONObject parse(JSONObject o) {
                return loggedIn(o);
            }
        });
    }

    /** Quick play: the server makes a new guest account; its plain password is the answer's "password". */
    public static void guestLogin(ApiCallback<JSONObject> callback) {
        execute(new Call<JSONObject>(callback, "guestlogin") {
            @Override
            JSONObject parse(JSONObject o) {
                return loggedIn(o);
            }
        });
    }

    /** QQ / WeChat login of an open id the server already knows; rc 12 when it wants a phone first. */
    public static void thirdPartyLogin(String loginType, ApiCallback<JSONObject> callback) {
        // The token and openid are read from SdkPrefs when the call is built, that is when it is
        // queued, not when it runs.
        execute(new Call<JSONObject>(callback, "thirdpartylogin", "accesstoken", SdkPrefs.thirdPartyToken,
                "openid", SdkPrefs.thirdPartyOpenId, "thirdlogintype", loginType) {
            @Override
            JSONObject parse(JSONObject o) {
                return loggedIn(o);
            }
        });
    }

    private static JSONObject loggedIn(JSONObject o) {
        // syncBaseInfo resets AccountHelper first, so coupons, levels and rebates of the previous
        // account are dropped.
        SdkConfig.syncBaseInfo(o);
        return o;
    }

    // ---- account ----

    public static void getAccountInfo(ApiCallback<AccountResultBean> callback) {
        execute(new Call<AccountResultBean>(callback, "getaccountinfo") {
            @Override
            AccountResultBean parse(JSONObject o) {
                // Overwrites the login's values without a reset, so coupons and level lists
                // already loaded stay.
                SdkConfig.userName = o.optString("username");
                SdkConfig.phone = o.optString("phone");
                SdkConfig.account = o.optString("account");
                SdkConfig.realNameVerified = o.optBoolean("verified");
                // Stays "0" when the answer has no viplevel.
                AccountHelper.vipLevel = o.optString("viplevel", "0");
                AccountHelper.balance = o.optInt("balance");
                // Cleared only on rc 0. bindPhone sets it again so the page reloads the account.
                AccountHelper.setNeedUpdateAccount(false);
                return new AccountResultBean();
            }
        });
    }

    /** Both passwords plain. */
    public static void changePassword(String oldPassword, String newPassword, ApiCallback<JSONObject> callback) {
        execute(new Call<JSONObject>(callback, "changepassword", "oldpassword", CommonUtils.get32MD5Str(oldPassword),
                "newpassword", CommonUtils.get32MD5Str(newPassword)) {
            @Override
            JSONObject parse(JSONObject o) {
                return o;
            }
        });
    }

    /** Records the real name; rc 8 for a malformed id number, 9 when already recorded. */
    public static void submitRealName(String name, String idNumber, ApiCallback<JSONObject> callback) {
        execute(new Call<JSONObject>(callback, "realname", "name", name, "idnumber", idNumber) {
            @Override
            JSONObject parse(JSONObject o) {
                // Set only on rc 0. Failures such as 8 or 9 leave the flag as it was.
                SdkConfig.realNameVerified = true;
                return o;
            }
        });
    }

    // ---- home page, coupons, VIP ----

    public static void getHomeBanner(ApiCallback<HomeBannerBean> callback) {
        execute(new Call<HomeBannerBean>(callback, "homebanner") {
            @Override
            HomeBannerBean parse(JSONObject o) {
                return new HomeBannerBean(o);
            }
        });
    }

    /** Fills AccountHelper.getCouponsList() (replaced from start 0, appended after). */
    public static void getCoupons(final int start, int pageSize, ApiCallback<CouponOwnedInfo> callback) {
        execute(new Call<CouponOwnedInfo>(callback, "coupons", "start", String.valueOf(start), "pagesize", String.valueOf(pageSize)) {
            @Override
            CouponOwnedInfo parse(JSONObject o) {
                CouponOwnedInfo info = new CouponOwnedInfo(o);
                // A null list is replaced even when start is not 0, so a later page never appends
                // to null. Example: start 0 gives 20 coupons, then start 20 appends 20 more for
                // 40.
                if (start == 0 || AccountHelper.getCouponsList() == null) {
                    AccountHelper.setCouponsList(info.getList());
                } else {
                    AccountHelper.getCouponsList().addAll(info.getList());
                }
                return info;
            }
        });
    }

    /** The share of the price paid, in percent (85 means 8.5折); 0 for none. */
    public static void getInternalRebate(ApiCallback<Double> callback) {
        execute(new Call<Double>(callback, "internalrebate") {
            @Override
            Double parse(JSONObject o) {
                // A missing rebate reads as 0, the "none" value.
                return o.optDouble("rebate", 0);
            }
        });
    }

    /** Fills AccountHelper.rebateStages and the festival flag. */
    public static void getRechargeRebate(ApiCallback<RebateResultBean> callback) {
        execute(new Call<RebateResultBean>(callback, "rechargerebate") {
            @Override
            RebateResultBean parse(JSONObject o) {
                RebateResultBean rebate = new RebateResultBean(o);
                AccountHelper.rebateStages = rebate.getStages();
                AccountHelper.festivalRebateInvalid = rebate.isFestivalRebateInvalid();
                return rebate;
            }
        });
    }

    /** Fills AccountHelper: vipLevel, monthly rebate, balance, rebate stages and the festival flag. */
    public static void getLevelInfo(ApiCallback<LevelResultBean> callback) {
        execute(new Call<LevelResultBean>(callback, "levelinfo") {
            @Override
            LevelResultBean parse(JSONObject o) {
                LevelResultBean level = new LevelResultBean(o);
                // The level and rebate fields share one answer object, so the same object is
                // parsed by both beans.
                RebateResultBean rebate = new RebateResultBean(o);
                AccountHelper.vipLevel = level.getViplevel();
                AccountHelper.monthRebateState = level.getMonthRebateState();
                AccountHelper.monthRebateRatio = level.getMonthRebateRatio();
                // Read from the raw answer; LevelResultBean does not carry it.
                AccountHelper.balance = o.optInt("balance");
                AccountHelper.rebateStages = rebate.getStages();
                AccountHelper.festivalRebateInvalid = rebate.isFestivalRebateInvalid();
                return level;
            }
        });
    }

    /** The VIP level groups, privileges and levels; fills the lists of AccountHelper. */
    public static void getLevelList(ApiCallback<LevelListResultBean> callback) {
        execute(new Call<LevelListResultBean>(callback, "levellist") {
            @Override
            LevelListResultBean parse(JSONObject o) {
                LevelListResultBean list = new LevelListResultBean(o);
                AccountHelper.setPrivilegesList(list.getPrivileges());
                AccountHelper.setLevelList(list.getLevels());
                return list;
            }
        });
    }

    // ---- gifts and tickets ----

    /** The gifts of this game and the ones taken (code non-empty). */
    public static void getGifts(ApiCallback<GiftbagEntity> callback) {
        execute(new Call<GiftbagEntity>(callback, "gifts") {
            @Override
            GiftbagEntity parse(JSONObject o) {
                return new GiftbagEntity(o);
            }
        });
    }

    /** Takes every ticket of the game as coupons. */
    public static void requestAllTicket(String appId, ApiCallback<TicketResult> callback) {
        execute(new Call<TicketResult>(callback, "allticket", "gameappid", appId) {
            @Override
            TicketResult parse(JSONObject o) {
                // A taken ticket changes the coupons. null makes the next getCoupons load the list
                // afresh, whatever its start.
                AccountHelper.setCouponsList(null);
                return new TicketResult(o);
            }
        });
    }

    public static void requestTicket(String ticketId, String appId, ApiCallback<TicketResult> callback) {
        execute(new Call<TicketResult>(callback, "ticket", "ticketid", ticketId, "gameappid", appId) {
            @Override
            TicketResult parse(JSONObject o) {
                AccountHelper.setCouponsList(null);
                return new TicketResult(o);
            }
        });
    }

    /** Takes every gift of the game; the captcha text must match the image of captchaToken. */
    public static void requestAllGiftCode(String gameId, String captchaInput, String captchaToken, String gameForm, String appId,
                                          ApiCallback<GiftResultCode.CodeBean> callback) {
        execute(new Call<GiftResultCode.CodeBean>(callback, "allgiftcode", "gameid", gameId, "captcha", captchaInput,
                "captchatoken", captchaToken, "gameform", gameForm, "gameappid", appId) {
            @Override
            GiftResultCode.CodeBean parse(JSONObject o) {
                return new GiftResultCode.CodeBean(o);
            }
        });
    }

    /** Takes one gift (GiftCodeDialog passes the gift id as gameId). */
    public static void requestGiftCode(String gameId, String captchaInput, String captchaToken, String appId,
                                       ApiCallback<GiftResultCode.CodeBean> callback) {
        // The server key is "giftid", but the value is the parameter named gameId.
        execute(new Call<GiftResultCode.CodeBean>(callback, "giftcode", "giftid", gameId, "captcha", captchaInput,
                "captchatoken", captchaToken, "gameappid", appId) {
            @Override
            GiftResultCode.CodeBean parse(JSONObject o) {
                return new GiftResultCode.CodeBean(o);
            }
        });
    }

    /** The URL of the captcha image the server draws for this token. */
    public static String getImageCaptcha(String token) {
        return SdkConfig.baseUrl + "/captcha?token=" + token;
    }

    // ---- events, messages, bills ----

    public static void getEvents(ApiCallback<WelfareActivityBean> callback) {
        execute(new Call<WelfareActivityBean>(callback, "events") {
            @Override
            WelfareActivityBean parse(JSONObject o) {
                return new WelfareActivityBean(o);
            }
        });
    }

    /** The answer's "list" holds the messages: id, title, content, time (epoch seconds). */
    public static void getMessages(ApiCallback<JSONArray> callback) {
        execute(new Call<JSONArray>(callback, "messages") {
            @Override
            JSONArray parse(JSONObject o) {
                // May be null when the answer has no "list"; onSuccess then receives null.
                return o.optJSONArray("list");
            }
        });
    }

    public static void getPayBills(int start, int pageSize, ApiCallback<List<PayBillBean>> callback) {
        execute(new Call<List<PayBillBean>>(callback, "paybills", "start", String.valueOf(start), "pagesize", String.valueOf(pageSize)) {
            @Override
            List<PayBillBean> parse(JSONObject o) throws JSONException {
                List<PayBillBean> list = new ArrayList<>();
                // Unlike getEvents, a missing "list" throws and is reported as -100 "数据错误".
                JSONArray array = o.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new PayBillBean(array.getJSONObject(i)));
                }
                return list;
            }
        });
    }

    public static void getXybBills(int start, int pageSize, ApiCallback<List<XybBillBean>> callback) {
        execute(new Call<List<XybBillBean>>(callback, "xybbills", "start", String.valueOf(start), "pagesize", String.valueOf(pageSize)) {
            @Override
            List<XybBillBean> parse(JSONObject o) throws JSONException {
                List<XybBillBean> list = new ArrayList<>();
                JSONArray array = o.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new XybBillBean(array.getJSONObject(i)));
                }
                return list;
            }
        });
    }

    public static void getPointBills(int start, int pageSize, ApiCallback<PointBillResultBean> callback) {
        execute(new Call<PointBillResultBean>(callback, "pointbills", "start", String.valueOf(start), "pagesize", String.valueOf(pageSize)) {
            @Override
            PointBillResultBean parse(JSONObject o) {
                return new PointBillResultBean(o);
            }
        });
    }

    // ---- Handler calls of BindPhoneActivity ----

    /**
     * One Handler-style call: posts, then sends the handler okWhat (obj = the answer text) on rc 0,
     * the rc itself when it is one of passedCodes, -100 for another rc, 404 for a network failure.
     */
    private static class HandlerCall implements Runnable {
        private final Handler handler;
        private final int okWhat;
        private final int[] passedCodes;
        private final String action;
        private final String[] keyValues;

        HandlerCall(Handler handler, int okWhat, int[] passedCodes, String action, String... keyValues) {
            this.handler = handler;
            this.okWhat = okWhat;
            this.passedCodes = passedCodes;
            this.action = action;
            this.keyValues = keyValues;
        }

        /**
         * Hook for subclasses: picks the what for rc 0 and may record state from the answer.
         */
        int okWhat(JSONObject answer) {
            return okWhat;
        }

        int failWhat(int rc) {
            for (int code : passedCodes) {
                if (code == rc) {
                    return rc;
                }
            }
            // Any rc outside passedCodes collapses to -100, the same what as an answer with no rc.
            return -100;
        }

        @Override
        public void run() {
            JSONObject answer;
            try {
                answer = post(action, keyValues);
            } catch (Exception e) {
                // No obj is sent here; only failures with an answer carry its text.
                handler.sendMessage(handler.obtainMessage(RC_NETWORK));
                return;
            }
            int rc = answer.optInt("rc", -100);
            // rc 0 always goes through okWhat, so subclass overrides run only on success.
            int what = rc == RC_OK ? okWhat(answer) : failWhat(rc);
            // obj is the answer text for failures too, so the handler can read its "msg".
            handler.sendMessage(handler.obtainMessage(what, answer.toString()));
        }
    }

    /** action is "check_account". 0 when the phone has no account yet, 98 when it has one. */
    public static void checkBindAccount(Handler handler, String action, String phone) {
        // -2, -5 and -7 reach the handler as their own what; other failures become -100.
        execute(new HandlerCall(handler, 0, new int[]{-2, -5, -7}, action, "phone", phone) {
            @Override
            int okWhat(JSONObject answer) {
                // Example: exists 1 gives 98; 0 or a missing value gives 0.
                return answer.optInt("exists") == 1 ? 98 : 0;
            }
        });
    }

    /** smode: "1" register, "4" bind, "5" third-party login. 153 when the SMS was sent. */
    public static void sendSms(Handler handler, String phone, String smode) {
        execute(new HandlerCall(handler, 153, new int[]{-2, -5, -7}, "sendsms", "phone", phone, "smode", smode));
    }

    /** password is plain. 0 when registered. */
    public static void registerAccount(Handler handler, String userName, String phone, String smsCode, String password) {
        execute(new HandlerCall(handler, 0, new int[]{-3, -8, -20}, "register", "username", userName, "phone", phone,
                "smscode", smsCode, "password", CommonUtils.get32MD5Str(password)));
    }

    /**
     * Binds the phone to the logged-in account; a non-empty (plain) password becomes the new
     * password. 0 with obj = the answer JSON (bindphonepoints, bindphoneexperience); -4 also when
     * the login is no longer valid.
     */
    public static void bindPhone(Handler handler, String phone, String smsCode, String password) {
        // An empty password is sent as "", not as the MD5 of an empty string.
        String md5Password = TextUtils.isEmpty(password) ? "" : CommonUtils.get32MD5Str(password);
        execute(new HandlerCall(handler, 0, new int[]{-4, -5, -8, -11}, "bindphone", "phone", phone, "smscode", smsCode,
                "password", md5Password) {
            @Override
            int okWhat(JSONObject answer) {
                // The next account page reloads the account to pick up the bound phone.
                AccountHelper.setNeedUpdateAccount(true);
                return 0;
            }

            @Override
            int failWhat(int rc) {
                // rc 4 reports as -4, the same what as rc -4, so the handler cannot tell them
                // apart.
                return rc == RC_LOGIN_INVALID ? -4 : super.failWhat(rc);
            }
        });
    }
}
