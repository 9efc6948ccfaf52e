package com.lorretra.xysdk.tools;

import android.os.Handler;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.AccountHelper;

import org.json.JSONObject;

/**
 * Places an order on the server and tells the handler what to do next (msg.what):
 * 2003 paid with the balance, 2030 order settled later (obj {"orderno":...}, poll it),
 * 2002 app payment (obj = the charge JSON), 1989 H5 payment (obj = the page URL),
 * 2000 Alipay and 2001 WeChat web cashier (obj = the page URL),
 * 2029 refused (obj = the server's message), -18 real name needed, 3030 coupon unusable,
 * 3003 other server error, 3001 network failure.
 */
public class PaymentTask {
    private Handler handler;

    public PaymentTask(Handler handler) {
        this.handler = handler;
    }

    public void doPay(int payMode, PaymentInfo info) {
        doPay(payMode, info, "0");
    }

    /**
     * payMode: 0 balance, 2 Alipay, 3 WeChat H5, 4 WeChat app. couponId "0" for none.
     */
    public void doPay(final int payMode, final PaymentInfo info, final String couponId) {
        // The request runs off the calling thread. The caller learns the result only through a
        // handler message.
        AccountApi.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = AccountApi.post("pay", "paymode", String.valueOf(payMode), "couponid", couponId,
                            "amount", String.valueOf(info.getAmount()), "productname", info.getProductName(),
                            "productbody", info.getProductBody(), "tradeno", info.getTradeno(),
                            "roleid", info.getRoleId(), "rolename", info.getRoleName(), "rolelevel", info.getRoleLevel(),
                            "serverid", info.getServerId(), "servername", info.getServerName(),
                            "viplevel", info.getVipLevel(), "custominfo", info.getCustomInfo(),
                            "customappid", info.getCustomAppId());
                } catch (Exception e) {
                    // Any exception from the request or from reading the answer is reported as
                    // 3001.
                    handler.sendEmptyMessage(3001);
                    return;
                }
                // An answer without "rc" reads as -100, which ends in 3003.
                int rc = answer.optInt("rc", -100);
                if (rc == 0) {
                    // The order changes the balance and the coupons on the server: the pages reload them.
                    AccountHelper.setNeedUpdateAccount(true);
                    AccountHelper.setCouponsList(null);
                    // The order of these checks decides the message when an answer carries several
                    // keys: async, then charge, payurl, webpay. An answer with none of them means
                    // it was paid from the balance.
                    if (answer.optBoolean("async")) {
                        // quote() escapes the order number, so obj stays valid JSON, e.g.
                        // {"orderno":"A1"}.
                        handler.sendMessage(handler.obtainMessage(2030, "{\"orderno\":" + JSONObject.quote(answer.optString("orderno")) + "}"));
                    } else if (answer.has("charge")) {
                        handler.sendMessage(handler.obtainMessage(2002, answer.optJSONObject("charge").toString()));
                    } else if (answer.has("payurl")) {
                        handler.sendMessage(handler.obtainMessage(1989, answer.optString("payurl")));
                    } else if (answer.has("webpay")) {
                        // Only payMode 2 maps a web cashier to 2000 (Alipay); every other mode
                        // gives 2001.
                        handler.sendMessage(handler.obtainMessage(payMode == 2 ? 2000 : 2001, answer.optString("webpay")));
                    } else {
                        handler.sendEmptyMessage(2003);
                    }
                } else if (rc == 2029) {
                    handler.sendMessage(handler.obtainMessage(2029, answer.optString("msg")));
                } else if (rc == -18 || rc == 3030) {
                    // The server code is passed on unchanged as msg.what.
                    handler.sendEmptyMessage(rc);
                } else {
                    handler.sendEmptyMessage(3003);
                }
            }
        });
    }
}
