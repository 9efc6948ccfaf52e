package com.lorretra.xysdk.bean;

import org.json.JSONObject;

/**
 * The answer to a gift code request.
 */
public class GiftResultCode {

    /** code is the gift code, empty when none was given; msg is shown to the user. */
    public static class CodeBean {
        private String msg;
        private String code;

        /**
         * A missing code gives "", which reads the same as no code given.
         */
        public CodeBean(JSONObject o) {
            msg = o.optString("msg");
            code = o.optString("code");
        }

        public String getMsg() {
            return msg;
        }

        public String getCode() {
            return code;
        }
    }
}
