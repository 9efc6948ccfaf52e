package com.lorretra.xysdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts of a game.
 */
public class GameGiftEntity {
    private List<NameBean> list;

    public GameGiftEntity(JSONObject o) {
        list = new ArrayList<>();
        JSONArray listArray = o.optJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                list.add(new NameBean(listArray.optJSONObject(i)));
            }
        }
    }

    public List<NameBean> getList() {
        return list;
    }

    public static class NameBean {
        private String name;
        private String giftId;
        private String game_name;
        private String date;
        private String content;
        private String method;
        private String icon;
        private String code;

        public NameBean(JSONObject o) {
            name = o.optString("name");
            giftId = o.optString("giftId");
            game_name = o.optString("game_name");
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
