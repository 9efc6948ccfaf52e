/*
 * Turns a server answer's "list" array into Info entries, each with a title, an image URL and
 * start and end times read with opt getters, so missing keys give empty strings or 0 rather than
 * exceptions.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The events (福利活动). Dates are epoch seconds.
 */
public class WelfareActivityBean {
    private List<Info> list;

    public WelfareActivityBean(JSONObject o) {
        // The list is created before parsing, so a missing or non-array "list" leaves it empty,
        // and getList never returns null.
        list = new ArrayList<>();
        JSONArray listArray = o.optJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                list.add(new Info(listArray.optJSONObject(i)));
            }
        }
    }

    public List<Info> getList() {
        return list;
    }

    public static class Info {
        private String title;
        private String imageUrl;
        private long startdate;
        private long enddate;

        public Info(JSONObject o) {
            title = o.optString("title");
            imageUrl = o.optString("imageUrl");
            // optLong gives 0 when the key is absent or not a number.
            startdate = o.optLong("startdate");
            enddate = o.optLong("enddate");
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public long getStartdate() {
            return startdate;
        }

        public long getEnddate() {
            return enddate;
        }
    }
}
