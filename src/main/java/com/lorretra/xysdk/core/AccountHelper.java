/*
 * Holds the logged-in account's state in static fields that AccountApi's parsers fill on its
 * background threads and the pages read. Public fields are set directly; the lists behind
 * accessors are replaced whole by their setters, and the coupon list is also appended to by
 * AccountApi.getCoupons for later pages. reset restores every field to its starting value and is
 * called by SdkConfig.syncBaseInfo before each new login and by SdkConfig.logout.
 */
package com.lorretra.xysdk.core;

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the logged-in account, filled by AccountApi. Amounts are in cents.
 * The monthly rebate applies when monthRebateState is 0 and monthRebateRatio is 0 or more.
 */
public class AccountHelper {
    /**
     * A String, not an int; it is "0" at start, after reset, and when an answer lacks "viplevel".
     */
    public static String vipLevel = "0";
    public static int balance;
    public static int monthRebateState;
    public static int monthRebateRatio;
    public static List<RebateResultBean.Stage> rebateStages = new ArrayList<>();
    public static boolean festivalRebateInvalid;
    public static boolean phoneBound;

    /**
     * Starts true and is set true again by reset and by AccountApi.bindPhone;
     * AccountApi.getAccountInfo clears it once the account info is stored.
     */
    private static boolean needUpdateAccount = true;
    private static boolean reloadBill;
    private static List<CouponBaseBean> couponsList;
    private static List<LevelListResultBean.PrivilegesInfo> privilegesList;
    private static List<LevelListResultBean.LevelInfo> levelList;

    public static boolean isFestivalRebateInvalid() {
        return festivalRebateInvalid;
    }

    /** True until the account info was loaded after the login. */
    public static boolean needUpdateAccount() {
        return needUpdateAccount;
    }

    public static void setNeedUpdateAccount(boolean need) {
        needUpdateAccount = need;
    }

    public static boolean isReloadBill() {
        return reloadBill;
    }

    public static void setReloadBill(boolean reload) {
        reloadBill = reload;
    }

    /** Null until the coupons were loaded. */
    public static List<CouponBaseBean> getCouponsList() {
        return couponsList;
    }

    /**
     * Passing null, as requestTicket and requestAllTicket do, makes the next getCoupons call
     * replace the list instead of appending to it.
     */
    public static void setCouponsList(List<CouponBaseBean> list) {
        couponsList = list;
    }

    public static List<LevelListResultBean.PrivilegesInfo> getPrivilegesList() {
        return privilegesList;
    }

    public static void setPrivilegesList(List<LevelListResultBean.PrivilegesInfo> list) {
        privilegesList = list;
    }

    /** Indexed by VIP level. */
    public static List<LevelListResultBean.LevelInfo> getLevelList() {
        return levelList;
    }

    public static void setLevelList(List<LevelListResultBean.LevelInfo> list) {
        levelList = list;
    }

    /** Called on logout. */
    public static void reset() {
        vipLevel = "0";
        balance = 0;
        monthRebateState = 0;
        monthRebateRatio = 0;
        rebateStages = new ArrayList<>();
        festivalRebateInvalid = false;
        phoneBound = false;
        needUpdateAccount = true;
        reloadBill = false;
        couponsList = null;
        privilegesList = null;
        levelList = null;
    }
}
