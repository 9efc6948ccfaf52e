/*
 * Parses the VIP tables: the three top-level arrays become the groups, privileges and levels
 * lists, each kept in the order sent. A list is empty, never null, when its key is missing.
 * LevelGroupInfo parses its own weekly and monthly TicketInfo lists the same way. Scalar fields
 * use the opt readers, so a missing int reads 0 and a missing string reads "". LevelGroupInfo and
 * TicketInfo are Serializable and their lists are ArrayLists, so a group can travel whole, tickets
 * included, through an Intent or Bundle; the outer bean, PrivilegesInfo and LevelInfo cannot.
 */
package com.lorretra.xysdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The VIP tables: level groups, privileges and the levels (indexed by level).
 */
public class LevelListResultBean {
    private List<LevelGroupInfo> groups;
    private List<PrivilegesInfo> privileges;
    private List<LevelInfo> levels;

    public LevelListResultBean(JSONObject o) {
        groups = new ArrayList<>();
        JSONArray groupsArray = o.optJSONArray("groups");
        if (groupsArray != null) {
            for (int i = 0; i < groupsArray.length(); i++) {
                groups.add(new LevelGroupInfo(groupsArray.optJSONObject(i)));
            }
        }
        privileges = new ArrayList<>();
        JSONArray privilegesArray = o.optJSONArray("privileges");
        if (privilegesArray != null) {
            for (int i = 0; i < privilegesArray.length(); i++) {
                privileges.add(new PrivilegesInfo(privilegesArray.optJSONObject(i)));
            }
        }
        // Order matters here: a level's number is its index in this list, so entry 0 is VIP0.
        // LevelAdapter recovers that number through indexOf, so the entries must stay in the order
        // sent.
        levels = new ArrayList<>();
        JSONArray levelsArray = o.optJSONArray("levels");
        if (levelsArray != null) {
            for (int i = 0; i < levelsArray.length(); i++) {
                levels.add(new LevelInfo(levelsArray.optJSONObject(i)));
            }
        }
    }

    public List<LevelGroupInfo> getGroups() {
        return groups;
    }

    public List<PrivilegesInfo> getPrivileges() {
        return privileges;
    }

    public List<LevelInfo> getLevels() {
        return levels;
    }

    /** groupui is 1-based into ViewConstant.VIP_INFO. */
    public static class LevelGroupInfo implements Serializable {
        /**
         * levelstart and levelend bound the group's level range. They are taken as sent, with no
         * check that start is not above end.
         */
        private int levelstart;
        private int levelend;
        private int groupui;
        private String title;
        /**
         * ticket_week and ticket_month are plain strings kept beside the parsed week_tickets and
         * month_tickets lists; nothing here ties the strings to the lists.
         */
        private String ticket_week;
        private String ticket_month;
        private List<TicketInfo> week_tickets;
        private List<TicketInfo> month_tickets;

        public LevelGroupInfo(JSONObject o) {
            levelstart = o.optInt("levelstart");
            levelend = o.optInt("levelend");
            groupui = o.optInt("groupui");
            title = o.optString("title");
            ticket_week = o.optString("ticket_week");
            ticket_month = o.optString("ticket_month");
            // The lists are created before parsing, so a group without tickets gets empty lists.
            // Their ArrayList type is what keeps a group serializable.
            week_tickets = new ArrayList<>();
            JSONArray week_ticketsArray = o.optJSONArray("week_tickets");
            if (week_ticketsArray != null) {
                for (int i = 0; i < week_ticketsArray.length(); i++) {
                    week_tickets.add(new TicketInfo(week_ticketsArray.optJSONObject(i)));
                }
            }
            month_tickets = new ArrayList<>();
            JSONArray month_ticketsArray = o.optJSONArray("month_tickets");
            if (month_ticketsArray != null) {
                for (int i = 0; i < month_ticketsArray.length(); i++) {
                    month_tickets.add(new TicketInfo(month_ticketsArray.optJSONObject(i)));
                }
            }
        }

        public int getLevelstart() {
            return levelstart;
        }

        public int getLevelend() {
            return levelend;
        }

        public int getGroupui() {
            return groupui;
        }

        public String getTitle() {
            return title;
        }

        public String getTicket_week() {
            return ticket_week;
        }

        public String getTicket_month() {
            return ticket_month;
        }

        public List<TicketInfo> getWeek_tickets() {
            return week_tickets;
        }

        public List<TicketInfo> getMonth_tickets() {
            return month_tickets;
        }
    }

    /** level is the lowest VIP level (a number) that has the feature. */
    public static class PrivilegesInfo {
        private int feature;
        /**
         * Kept as the raw string even though it holds a number, so callers must parse it before
         * comparing levels. A missing key gives "", which Integer.parseInt rejects.
         */
        private String level;
        private String imageurl;

        public PrivilegesInfo(JSONObject o) {
            feature = o.optInt("feature");
            level = o.optString("level");
            imageurl = o.optString("imageurl");
        }

        public int getFeature() {
            return feature;
        }

        public String getLevel() {
            return level;
        }

        public String getImageurl() {
            return imageurl;
        }
    }

    /** monthrechargerebate is in percent; the list is indexed by level. */
    public static class LevelInfo {
        /**
         * A missing key reads 0, and the level then shows "+0%" in LevelAdapter.
         */
        private int monthrechargerebate;

        public LevelInfo(JSONObject o) {
            monthrechargerebate = o.optInt("monthrechargerebate");
        }

        public int getMonthrechargerebate() {
            return monthrechargerebate;
        }
    }

    /** category "discount" (rate in percent) or "coupon" (amounts in cents); type 0 is weekly. */
    public static class TicketInfo implements Serializable {
        private String category;
        private int rate;
        private int reduceamount;
        private int overamount;
        private int type;
        /**
         * count falls back to 0 when the key is absent, the same as the other ints here.
         */
        private int count;

        public TicketInfo(JSONObject o) {
            category = o.optString("category");
            rate = o.optInt("rate");
            reduceamount = o.optInt("reduceamount");
            overamount = o.optInt("overamount");
            type = o.optInt("type");
            count = o.optInt("count");
        }

        public String getCategory() {
            return category;
        }

        public int getRate() {
            return rate;
        }

        public int getReduceamount() {
            return reduceamount;
        }

        public int getOveramount() {
            return overamount;
        }

        public int getType() {
            return type;
        }

        public int getCount() {
            return count;
        }
    }
}
