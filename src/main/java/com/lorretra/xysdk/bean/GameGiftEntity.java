/*
 * Holds no fields of its own. NameBean reads one gift from a JSON object and keeps every value as
 * text.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONObject;

/**
 * The gifts of a game.
 */
public class GameGiftEntity {
    public static class NameBean {
        private String name;
        private String giftId;
        private String game_name;
        private String date;
        private String content;
        private String method;
        private String icon;
        private String code;

        /**
         * Each field reads the key of the same spelling, mixed styles included ("giftId" but
         * "game_name"). A missing key yields an empty string, never null.
         */
        public NameBean(JSONObject o) {
            name = o.optString("name");
            giftId = o.optString("giftId");
            game_name = o.optString("game_name");
            // date stays the text the server sent; nothing here parses or checks it.
            date = o.optString("date");
            content = o.optString("content");
            method = o.optString("method");
            icon = o.optString("icon");
            code = o.optString("code");
        }

        public String getName() {
            return name;
        }

        public String getGiftId() {
            return giftId;
        }

        public String getGame_name() {
            return game_name;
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

        public String getIcon() {
            return icon;
        }

        public String getCode() {
            return code;
        }
    }
}
