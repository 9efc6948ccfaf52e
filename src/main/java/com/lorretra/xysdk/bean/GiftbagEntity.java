/*
 * Reads the user's gift bags from the "usergifts" array into UsergiftsBean objects, in the order
 * sent. A missing array gives an empty list, never null.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift bags of the user. A gift with an empty code is not claimed yet.
 */
public class GiftbagEntity {
    private List<UsergiftsBean> usergifts;

    public GiftbagEntity(JSONObject o) {
        usergifts = new ArrayList<>();
        JSONArray usergiftsArray = o.optJSONArray("usergifts");
        if (usergiftsArray != null) {
            for (int i = 0; i < usergiftsArray.length(); i++) {
                usergifts.add(new UsergiftsBean(usergiftsArray.optJSONObject(i)));
            }
        }
    }

    public List<UsergiftsBean> getUsergifts() {
        return usergifts;
    }

    public static class UsergiftsBean {
        private String giftId;
        private String icon;
        private String giftsName;
        private String date;
        private String content;
        private String method;
        private String code;

        /**
         * Every value stays a string. A missing "code" key also becomes an empty string, which
         * under the rule above reads as a gift not yet claimed.
         */
        public UsergiftsBean(JSONObject o) {
            giftId = o.optString("giftId");
            icon = o.optString("icon");
            giftsName = o.optString("giftsName");
            date = o.optString("date");
            // content and method are display text kept as sent; nothing here parses them.
            content = o.optString("content");
            method = o.optString("method");
            code = o.optString("code");
        }

        public String getGiftId() {
            return giftId;
        }

        public String getIcon() {
            return icon;
        }

        public String getGiftsName() {
            return giftsName;
        }

        public String getDate() {
            return date;
        }

        public String getContent() {
            return content;
        }

        public String getMethod() {
            return method;
        }

        public String getCode() {
            return code;
        }
    }
}
