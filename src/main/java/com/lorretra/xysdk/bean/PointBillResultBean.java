/*
 * Reads the "list" array into Record objects in the order sent. An absent array leaves an empty
 * list, never null.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The points bill. createtime is epoch seconds; changepoints is e.g. "20" or "-20".
 */
public class PointBillResultBean {
    private List<Record> list;

    public PointBillResultBean(JSONObject o) {
        list = new ArrayList<>();
        JSONArray listArray = o.optJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                list.add(new Record(listArray.optJSONObject(i)));
            }
        }
    }

    public List<Record> getList() {
        return list;
    }

    public static class Record {
        private String eventtype;
        /**
         * In seconds, so Java millisecond APIs need it times 1000; for example, 1000 becomes
         * 1000000 ms. A missing key reads 0.
         */
        private long createtime;
        private String changepoints;

        public Record(JSONObject o) {
            eventtype = o.optString("eventtype");
            createtime = o.optLong("createtime");
            // The sign is part of the text, so a caller needs no separate income/expense flag; a
            // missing key gives "".
            changepoints = o.optString("changepoints");
        }

        public String getEventtype() {
            return eventtype;
        }

        public long getCreatetime() {
            return createtime;
        }

        public String getChangepoints() {
            return changepoints;
        }

        /**
         * The only field a caller can change after parsing.
         */
        public void setChangepoints(String changepoints) {
            this.changepoints = changepoints;
        }
    }
}
