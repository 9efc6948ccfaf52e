/*
 * Stand-in for the SDK's own server (accounts, gifts, VIP levels, bills and payments behind
 * SdkConfig.baseUrl). JDK only. It keeps its state in memory, checks what it is sent and answers
 * with the result codes the SDK handles. POST /api takes the form params of core.AccountApi
 * (action, appid, channel, token, sign, ...) and answers JSON {"rc":int,"msg":String,...} whose
 * keys are the ones the beans read; dispatch() lists every action.
 *
 * Run alone:  java stubs/server/com/lorretra/xysdk/server/StubServer.java 18080
 * In a test:  StubServer s = StubServer.start(0); ... s.baseUrl() ... s.stop();
 */
package com.lorretra.xysdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String APP_ID = "10001";
    public static final String APP_SECRET = "xysdk-demo-secret";
    public static final String PRODUCT_LINK_URL = "xysdk://monthlycard";

    private static final int[][] VIP_GROUPS = {{1, 0, 0}, {2, 1, 3}, {3, 4, 7}, {4, 8, 11}, {5, 12, 15}, {6, 16, 16}};
    // feature -> VIP level it needs
    private static final int[][] PRIVILEGES = {{1, 1}, {2, 1}, {4, 1}, {8, 4}, {16, 4}, {32, 8}, {64, 8}, {128, 12}};
    // minmoney, maxmoney (cents), rebate ratio (%)
    private static final int[][] STAGES = {{0, 10000, 5}, {10000, 50000, 10}, {50000, 100000, 20}, {100000, 10000000, 30}};
    private static final int[] DIGIT_SEGMENTS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};

    static class App {
        String id, secret, gameName;
        List<Gift> gifts = new ArrayList<>();
        List<Ticket> tickets = new ArrayList<>();
    }

    static class Account {
        String name, password, phone, realName, idNumber;
        int vipLevel, balance, points;
        boolean phoneBonusGiven, recharged;
        List<Coupon> coupons = new ArrayList<>();
        Map<String, String> giftCodes = new LinkedHashMap<>();
        List<String> tickets = new ArrayList<>();
        List<Map<String, Object>> payBills = new LinkedList<>();
        List<Map<String, Object>> xybBills = new LinkedList<>();
        List<Map<String, Object>> pointBills = new LinkedList<>();
        List<Map<String, Object>> messages = new LinkedList<>();
    }

    static class Coupon {
        int id, rate, reduceAmount, overAmount;
        String name, category;
        long lockTime, endDate;
    }

    static class Gift {
        String id, appId, name, content, method;
        long endDate;
        LinkedList<String> codes = new LinkedList<>();
    }

    static class Ticket {
        String id, name, category;
        int rate, reduceAmount, overAmount;
    }

    static class Order {
        String no, appId, account, productName, customInfo, roleName, channel;
        int mode, amount, price, couponId;
        boolean recharge, paid;
    }

    static class Sms {
        String code, mode;
        long time;
    }

    private final HttpServer server;
    private final ScheduledExecutorService scheduler;
    private final Random random = new Random();

    private final Map<String, App> apps = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> openIds = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private final Map<String, Integer> wrongSms = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    private String lastOrderNo;
    private int nextCouponId = 1, nextOrder = 1;
    private boolean payNeedsRealName, asyncBalancePay, webPay, noBanners;

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", this::handleApi);
        server.createContext("/captcha", this::handleCaptcha);
        server.createContext("/qr.png", this::handleQr);
        server.createContext("/img/", this::handleImage);
        server.createContext("/h5pay", this::handleH5Pay);
        server.createContext("/event", this::handleEvent);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-server-settle");
            t.setDaemon(true);
            return t;
        });
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("StubServer on " + s.baseUrl() + "  appid " + APP_ID + "  secret " + APP_SECRET
                + "  account xydemo01 / 123456");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + port();
    }

    public void stop() {
        server.stop(0);
        scheduler.shutdownNow();
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    // ---- accessors for tests ----

    public synchronized String lastSms(String phone) {
        Sms sms = smsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    /** The text of the captcha of this token; it is made here if the image was not asked for yet. */
    public synchronized String captchaText(String token) {
        return captchaFor(token);
    }

    /** Confirms an app/H5 order as the outside pay channel would. */
    public synchronized void markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order != null) {
            settle(order);
        }
    }

    public synchronized String lastOrderNo() {
        return lastOrderNo;
    }

    public synchronized String phoneOf(String account) {
        return accounts.get(account).phone;
    }

    public synchronized void addAccount(String name, String password, String phone, int vipLevel, int balance) {
        Account acc = newAccount(name, password);
        acc.phone = phone;
        acc.vipLevel = vipLevel;
        acc.balance = balance;
    }

    /** Every login token stops being valid (the next call answers rc 4). */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized void setPayNeedsRealName(boolean need) {
        payNeedsRealName = need;
    }

    public synchronized void setAsyncBalancePay(boolean async) {
        asyncBalancePay = async;
    }

    /** Alipay and WeChat app orders answer with a web cashier page instead of a charge. */
    public synchronized void setWebPay(boolean web) {
        webPay = web;
    }

    public synchronized void clearBanners() {
        noBanners = true;
    }

    /** Requests for this API action or image name wait (10 s at most) until the latch is counted down. */
    public CountDownLatch hold(String name) {
        CountDownLatch latch = new CountDownLatch(1);
        holds.put(name, latch);
        return latch;
    }

    private void awaitHold(String name) {
        CountDownLatch latch = holds.get(String.valueOf(name));
        try {
            if (latch != null) {
                latch.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException ignored) {
        }
    }

    // ---- seed data ----

    private void seed() {
        App app = addApp(APP_ID, APP_SECRET, "星云仙侠");
        addGift(app, "101", "新手礼包", "元宝x100，强化石x10", "进入游戏后在福利界面输入兑换码", 20);
        addGift(app, "102", "VIP专属礼包", "元宝x500，坐骑碎片x5", "进入游戏后在福利界面输入兑换码", 20);
        addGift(app, "103", "节日礼包", "时装一套", "进入游戏后在福利界面输入兑换码", 0);
        addTicket(app, "201", "新手9折券", "discount", 90, 0, 0);
        addTicket(app, "202", "满50减10", "coupon", 0, 1000, 5000);
        App other = addApp("10002", APP_SECRET, "星云传说");
        addGift(other, "104", "星云新手礼包", "金币x1000", "在游戏设置中输入兑换码", 20);
        addTicket(other, "203", "星云8折券", "discount", 80, 0, 0);

        Account demo = newAccount("xydemo01", "123456");
        demo.phone = "13800138000";
        demo.realName = "张三";
        demo.idNumber = "110101199001011234";
        demo.vipLevel = 5;
        demo.balance = 10000;
        demo.points = 1200;
        demo.phoneBonusGiven = true;
        demo.recharged = true;
        addCoupon(demo, "8.5折券", "discount", 85, 0, 0);
        addCoupon(demo, "满30减5", "coupon", 0, 500, 3000);
        addCoupon(demo, "10元可拆分代金券", "coupon", 0, 1000, 0);
        long now = now();
        demo.payBills.add(obj("title", "月卡", "date", dateTime(now - 3 * 86400), "amount", "30",
                "orderNumber", "XY20240101000001", "channel", "alipay", "info", ""));
        demo.xybBills.add(xybBill("-20", "元宝礼包", "xypay", now - 86400, "XY20240101000002", ""));
        demo.xybBills.add(xybBill("+5", "", "recharge_rebate", now - 2 * 86400, "XY20240101000003", ""));
        demo.xybBills.add(xybBill("+100", "", "recharge", now - 2 * 86400, "XY20240101000003", ""));
        demo.pointBills.add(obj("eventtype", "每日签到", "createtime", now - 3600, "changepoints", "+10"));
        demo.pointBills.add(obj("eventtype", "积分兑换星云币", "createtime", now - 5 * 86400, "changepoints", "-100"));
        demo.messages.add(obj("id", 2, "title", "VIP5升级成功", "content", "恭喜您升级为VIP5，可享受更多VIP特权。", "time", now - 86400));
        demo.messages.add(obj("id", 1, "title", "欢迎来到星云游戏", "content", "绑定手机后可获得积分奖励。", "time", now - 7 * 86400));

        Account test = newAccount("xytest01", "123456");
        test.vipLevel = 0;

        events.add(obj("id", 1, "title", "周末充值返利", "imageUrl", "/img/event1.png",
                "startdate", now - 86400, "enddate", now + 6 * 86400, "linkurl", "/event?id=1"));
        events.add(obj("id", 2, "title", "新服开启 双倍经验", "imageUrl", "/img/event2.png",
                "startdate", now - 2 * 86400, "enddate", now + 12 * 86400, "linkurl", "/event?id=2"));
    }

    private App addApp(String id, String secret, String gameName) {
        App app = new App();
        app.id = id;
        app.secret = secret;
        app.gameName = gameName;
        apps.put(id, app);
        return app;
    }

    private void addGift(App app, String id, String name, String content, String method, int codeCount) {
        Gift gift = new Gift();
        gift.id = id;
        gift.appId = app.id;
        gift.name = name;
        gift.content = content;
        gift.method = method;
        gift.endDate = now() + 30 * 86400;
        for (int i = 0; i < codeCount; i++) {
            gift.codes.add("G" + id + "-" + randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8));
        }
        app.gifts.add(gift);
    }

    private void addTicket(App app, String id, String name, String category, int rate, int reduceAmount, int overAmount) {
        Ticket ticket = new Ticket();
        ticket.id = id;
        ticket.name = name;
        ticket.category = category;
        ticket.rate = rate;
        ticket.reduceAmount = reduceAmount;
        ticket.overAmount = overAmount;
        app.tickets.add(ticket);
    }

    private Account newAccount(String name, String password) {
        Account acc = new Account();
        acc.name = name;
        acc.password = md5(password);
        accounts.put(name, acc);
        return acc;
    }

    private Coupon addCoupon(Account acc, String name, String category, int rate, int reduceAmount, int overAmount) {
        Coupon coupon = new Coupon();
        coupon.id = nextCouponId++;
        coupon.name = name;
        coupon.category = category;
        coupon.rate = rate;
        coupon.reduceAmount = reduceAmount;
        coupon.overAmount = overAmount;
        coupon.endDate = now() + 30 * 86400;
        acc.coupons.add(coupon);
        return coupon;
    }

    // ---- /api ----

    private void handleApi(HttpExchange ex) throws IOException {
        Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (ex.getRequestURI().getRawQuery() != null) {
            p.putAll(parseForm(ex.getRequestURI().getRawQuery()));
        }
        awaitHold(p.get("action"));
        Map<String, Object> answer;
        synchronized (this) {
            answer = dispatch(p, "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        send(ex, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> dispatch(Map<String, String> p, String base) {
        String action = p.get("action");
        App app = apps.get(p.get("appid"));
        if (action == null) {
            return fail(1, "参数错误");
        }
        if (app == null) {
            return fail(2, "应用不存在");
        }
        if (!signOf(p, app.secret).equals(p.get("sign"))) {
            return fail(3, "签名错误");
        }
        switch (action) {
            case "login":
                return login(p);
            case "guestlogin":
                return guestLogin();
            case "thirdpartylogin":
                return thirdPartyLogin(p);
            case "check_account":
                return ok("exists", findByPhone(p.get("phone")) != null ? 1 : 0);
            case "sendsms":
                return sendSms(p);
            case "register":
                return register(p);
            case "statistics":
                return ok();
        }
        Account acc = accounts.get(tokens.get(p.get("token")));
        if (acc == null) {
            return fail(4, "登录已失效，请重新登录");
        }
        switch (action) {
            case "getaccountinfo":
                return ok("account", acc.phone != null ? acc.phone : acc.name, "username", acc.name, "phone", nonNull(acc.phone),
                        "viplevel", String.valueOf(acc.vipLevel), "balance", acc.balance, "points", acc.points,
                        "verified", acc.realName != null);
            case "homebanner":
                return ok("list", noBanners ? list() : list(
                        obj("type", "product", "title", "月卡特权", "linkurl", PRODUCT_LINK_URL,
                                "imageurl", base + "/img/banner_monthlycard.png"),
                        obj("type", "activity", "title", "周末充值返利", "linkurl", base + "/event?id=1",
                                "imageurl", base + "/img/banner_event1.png")));
            case "coupons":
                return coupons(acc, p);
            case "internalrebate":
                return ok("rebate", internalRebate(acc));
            case "rechargerebate":
                return ok("userFirstPaid", !acc.recharged, "festivalRebateInvalid", false, "stages", stages());
            case "levelinfo":
                return ok("viplevel", String.valueOf(acc.vipLevel), "monthRebateState", acc.vipLevel >= 1 ? 0 : 1,
                        "monthRebateRatio", monthRebate(acc.vipLevel), "balance", acc.balance,
                        "festivalRebateInvalid", false, "stages", stages());
            case "levellist":
                return levelList(base);
            case "gifts":
                return gifts(acc, app, base);
            case "giftcode":
                return giftCode(acc, p);
            case "allgiftcode":
                return allGiftCode(acc, p);
            case "ticket":
                return tickets(acc, p.get("gameappid"), p.get("ticketid"));
            case "allticket":
                return tickets(acc, p.get("gameappid"), null);
            case "events":
                return events(base);
            case "messages":
                return ok("list", acc.messages);
            case "paybills":
                return ok("list", page(acc.payBills, p));
            case "xybbills":
                return ok("list", page(acc.xybBills, p));
            case "pointbills":
                return ok("list", page(acc.pointBills, p));
            case "changepassword":
                if (!acc.password.equals(p.get("oldpassword"))) {
                    return fail(7, "原密码错误");
                }
                acc.password = p.get("newpassword");
                return ok("msg", "密码修改成功");
            case "realname":
                return realName(acc, p);
            case "bindphone":
                return bindPhone(acc, p);
            case "pay":
                return pay(acc, p, base);
            case "orderstatus":
                Order order = orders.get(p.get("orderno"));
                if (order == null || !order.account.equals(acc.name) || !order.appId.equals(p.get("orderappid"))) {
                    return fail(10, "订单不存在");
                }
                return ok("paid", order.paid, "status", order.paid ? "paid" : "unpaid");
            default:
                return fail(1, "参数错误");
        }
    }

    // ---- login and accounts ----

    private Map<String, Object> login(Map<String, String> p) {
        String name = nonNull(p.get("account")).trim();
        Account acc = accounts.get(name);
        if (acc == null) {
            acc = findByPhone(name);
        }
        if (acc == null || !acc.password.equals(p.get("password"))) {
            return fail(5, "账号或密码错误");
        }
        return loginAnswer(acc);
    }

    private Map<String, Object> guestLogin() {
        String name;
        do {
            name = "guest" + randomText("0123456789", 6);
        } while (accounts.containsKey(name));
        String password = randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
        Account acc = newAccount(name, password);
        Map<String, Object> answer = loginAnswer(acc);
        answer.put("password", password);
        return answer;
    }

    private Map<String, Object> thirdPartyLogin(Map<String, String> p) {
        String openId = nonNull(p.get("openid"));
        if (nonNull(p.get("accesstoken")).isEmpty() || openId.isEmpty()) {
            return fail(-4, "第三方授权无效");
        }
        String phone = p.get("phonenumber");
        if (phone == null) {
            Account known = accounts.get(openIds.get(openId));
            return known != null ? loginAnswer(known) : fail(12, "请先绑定手机号");
        }
        int smsRc = checkSms(phone, p.get("smscode"), "5");
        if (smsRc != 0) {
            return smsFail(smsRc);
        }
        Account acc = findByPhone(phone);
        if (acc == null) {
            acc = new Account();
            acc.name = phone;
            acc.phone = phone;
            acc.password = p.get("password");
            accounts.put(acc.name, acc);
        } else if (p.get("password") != null && !md5("").equals(p.get("password"))) {
            // A password typed at this login becomes the account's; an empty box sends md5("").
            acc.password = p.get("password");
        }
        openIds.put(openId, acc.name);
        Map<String, Object> answer = loginAnswer(acc);
        answer.put("password", p.get("password"));
        return answer;
    }

    private Map<String, Object> loginAnswer(Account acc) {
        String token = randomText("0123456789abcdef", 32);
        tokens.put(token, acc.name);
        return ok("token", token, "account", acc.phone != null ? acc.phone : acc.name, "username", acc.name, "phone", nonNull(acc.phone),
                "viplevel", String.valueOf(acc.vipLevel), "balance", acc.balance, "points", acc.points,
                "verified", acc.realName != null);
    }

    private Map<String, Object> sendSms(Map<String, String> p) {
        String phone = nonNull(p.get("phone"));
        String mode = p.get("smode");
        if (!phone.matches("1\\d{10}")) {
            return fail(1, "手机号格式错误");
        }
        if (wrongSms.getOrDefault(phone, 0) >= 5) {
            return fail(-5, "验证次数过多，请稍后再试");
        }
        if ("1".equals(mode) && findByPhone(phone) != null) {
            return fail(-2, "此号码已被绑定");
        }
        Sms last = smsCodes.get(phone);
        if (last != null && now() - last.time < 60) {
            return fail(-7, "短信发送频繁，请稍后再试");
        }
        Sms sms = new Sms();
        sms.code = randomText("0123456789", 6);
        sms.mode = mode;
        sms.time = now();
        smsCodes.put(phone, sms);
        // The code is only printed to standard output and kept in smsCodes; no text message goes
        // to the phone, so a test reads it back with lastSms.
        System.out.println("SMS to " + phone + ": " + sms.code);
        return ok();
    }

    /** 0 when the code is right (it is used up then), -8 when wrong, -5 after five wrong codes. */
    private int checkSms(String phone, String code, String mode) {
        int wrong = wrongSms.getOrDefault(phone, 0);
        if (wrong >= 5) {
            return -5;
        }
        Sms sms = smsCodes.get(phone);
        if (sms == null || !sms.code.equals(code) || !mode.equals(sms.mode)) {
            wrongSms.put(phone, wrong + 1);
            return -8;
        }
        smsCodes.remove(phone);
        wrongSms.remove(phone);
        return 0;
    }

    private Map<String, Object> smsFail(int rc) {
        return fail(rc, rc == -5 ? "验证次数过多，请稍后再试" : "短信验证错误");
    }

    private Map<String, Object> register(Map<String, String> p) {
        String name = nonNull(p.get("username")).trim();
        String phone = p.get("phone");
        if (name.isEmpty() || accounts.containsKey(name) || findByPhone(phone) != null) {
            return fail(-3, "注册失败");
        }
        int smsRc = checkSms(phone, p.get("smscode"), "1");
        if (smsRc != 0) {
            return smsFail(smsRc);
        }
        Account acc = new Account();
        acc.name = name;
        acc.phone = phone;
        acc.password = p.get("password");
        acc.phoneBonusGiven = true;
        accounts.put(name, acc);
        return ok("msg", "注册成功");
    }

    private Map<String, Object> bindPhone(Account acc, Map<String, String> p) {
        String phone = p.get("phone");
        Account owner = findByPhone(phone);
        if (owner != null && owner != acc) {
            return fail(-11, "该手机号已绑定其他账号");
        }
        int smsRc = checkSms(phone, p.get("smscode"), "4");
        if (smsRc != 0) {
            return smsFail(smsRc);
        }
        acc.phone = phone;
        if (!nonNull(p.get("password")).isEmpty()) {
            acc.password = p.get("password");
        }
        int points = 0, experience = 0;
        if (!acc.phoneBonusGiven) {
            acc.phoneBonusGiven = true;
            points = 50;
            experience = 20;
            addPoints(acc, "绑定手机", points);
        }
        return ok("msg", "绑定成功", "bindphonepoints", points, "bindphoneexperience", experience);
    }

    private Map<String, Object> realName(Account acc, Map<String, String> p) {
        if (acc.realName != null) {
            return fail(9, "已实名认证");
        }
        String id = nonNull(p.get("idnumber")).trim().toUpperCase(Locale.ROOT);
        if (nonNull(p.get("name")).trim().isEmpty() || !id.matches("\\d{17}[\\dX]")) {
            return fail(8, "身份证号码格式错误");
        }
        acc.realName = p.get("name").trim();
        acc.idNumber = id;
        return ok("msg", "实名认证成功");
    }

    private Account findByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Account acc : accounts.values()) {
            if (phone.equals(acc.phone)) {
                return acc;
            }
        }
        return null;
    }

    // ---- coupons, VIP, rebates ----

    private Map<String, Object> coupons(Account acc, Map<String, String> p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Coupon c : acc.coupons) {
            all.add(obj("id", c.id, "name", c.name, "category", c.category, "rate", c.rate,
                    "reduceamount", c.reduceAmount, "overamount", c.overAmount,
                    "mreduceamount", c.overAmount == 0 ? c.reduceAmount : 0,
                    "locktime", c.lockTime, "enddate", c.endDate));
        }
        return ok("list", page(all, p), "total", all.size());
    }

    private double internalRebate(Account acc) {
        return acc.vipLevel >= 5 ? 85 : 0;
    }

    private int monthRebate(int vipLevel) {
        return vipLevel == 0 ? 0 : vipLevel + 4;
    }

    private List<Object> stages() {
        List<Object> list = new ArrayList<>();
        for (int[] s : STAGES) {
            list.add(obj("minmoney", s[0], "maxmoney", s[1], "rebateratio", s[2]));
        }
        return list;
    }

    private int stageRebate(int amount) {
        int ratio = 0;
        for (int[] s : STAGES) {
            if (amount >= s[0]) {
                ratio = s[2];
            }
        }
        return ratio;
    }

    private Map<String, Object> levelList(String base) {
        List<Object> groups = new ArrayList<>();
        for (int[] g : VIP_GROUPS) {
            int start = g[1], end = g[2];
            List<Object> week = new ArrayList<>(), month = new ArrayList<>();
            if (end > 0) {
                week.add(obj("category", "discount", "rate", 96 - g[0], "reduceamount", 0, "overamount", 0,
                        "type", 0, "count", 1));
                week.add(obj("category", "coupon", "rate", 0, "reduceamount", 500 * (g[0] - 1),
                        "overamount", 5000 * (g[0] - 1), "type", 0, "count", g[0] - 1));
                month.add(obj("category", "coupon", "rate", 0, "reduceamount", 1000 * (g[0] - 1),
                        "overamount", 0, "type", 1, "count", 1));
            }
            String title = start == end ? "VIP" + start : "VIP" + start + "-" + end;
            String next = "升级到VIP" + Math.min(end + 1, 16) + "可领取更多优惠券";
            groups.add(obj("groupui", g[0], "levelstart", start, "levelend", end, "title", title,
                    "ticket_week", next, "ticket_month", next, "week_tickets", week, "month_tickets", month));
        }
        List<Object> privileges = new ArrayList<>();
        for (int[] f : PRIVILEGES) {
            privileges.add(obj("feature", f[0], "level", String.valueOf(f[1]),
                    "imageurl", f[0] == 128 ? base + "/qr.png" : ""));
        }
        List<Object> levels = new ArrayList<>();
        for (int level = 0; level <= 16; level++) {
            levels.add(obj("level", level, "monthrechargerebate", monthRebate(level)));
        }
        return ok("groups", groups, "privileges", privileges, "levels", levels);
    }

    // ---- gifts and tickets ----

    private Map<String, Object> gifts(Account acc, App app, String base) {
        List<Object> list = new ArrayList<>();
        for (App a : apps.values()) {
            for (Gift gift : a.gifts) {
                String code = acc.giftCodes.get(gift.id);
                if (a == app || code != null) {
                    list.add(obj("giftId", gift.id, "gameId", a.id, "icon", base + "/img/gift" + gift.id + ".png",
                            "giftsName", gift.name, "date", date(gift.endDate), "content", gift.content,
                            "method", gift.method, "code", nonNull(code)));
                }
            }
        }
        return ok("usergifts", list);
    }

    private Map<String, Object> giftCode(Account acc, Map<String, String> p) {
        if (!checkCaptcha(p)) {
            return fail(6, "验证码错误");
        }
        Gift gift = findGift(p.get("giftid"));
        if (gift == null) {
            return fail(11, "礼包不存在");
        }
        String code = acc.giftCodes.get(gift.id);
        if (code != null) {
            return ok("code", code, "msg", "已经领取过了");
        }
        if (gift.codes.isEmpty()) {
            return ok("code", "", "msg", "礼包已领完");
        }
        code = gift.codes.removeFirst();
        acc.giftCodes.put(gift.id, code);
        return ok("code", code, "msg", "领取成功");
    }

    private Map<String, Object> allGiftCode(Account acc, Map<String, String> p) {
        if (!checkCaptcha(p)) {
            return fail(6, "验证码错误");
        }
        App game = apps.get(p.get("gameid"));
        if (game == null) {
            return fail(11, "游戏不存在");
        }
        int count = 0;
        for (Gift gift : game.gifts) {
            if (!acc.giftCodes.containsKey(gift.id) && !gift.codes.isEmpty()) {
                acc.giftCodes.put(gift.id, gift.codes.removeFirst());
                count++;
            }
        }
        return ok("msg", count == 0 ? "没有可领取的礼包" : "已领取" + count + "个礼包");
    }

    private boolean checkCaptcha(Map<String, String> p) {
        String text = captchas.remove(nonNull(p.get("captchatoken")));
        return text != null && text.equalsIgnoreCase(nonNull(p.get("captcha")).trim());
    }

    private Gift findGift(String id) {
        for (App a : apps.values()) {
            for (Gift gift : a.gifts) {
                if (gift.id.equals(id)) {
                    return gift;
                }
            }
        }
        return null;
    }

    /** Takes ticket ticketId of the game, or every ticket of it when ticketId is null, as coupons. */
    private Map<String, Object> tickets(Account acc, String appId, String ticketId) {
        App game = apps.get(appId);
        if (game == null) {
            return fail(11, "游戏不存在");
        }
        if (ticketId != null && game.tickets.stream().noneMatch(t -> t.id.equals(ticketId))) {
            return fail(12, "优惠券不存在");
        }
        int count = 0;
        for (Ticket t : game.tickets) {
            if ((ticketId == null || t.id.equals(ticketId)) && !acc.tickets.contains(t.id)) {
                acc.tickets.add(t.id);
                addCoupon(acc, t.name, t.category, t.rate, t.reduceAmount, t.overAmount);
                count++;
            }
        }
        if (ticketId != null) {
            return ok("msg", count == 1 ? "领取成功" : "已经领取过了");
        }
        return ok("msg", count == 0 ? "没有可领取的优惠券" : "已领取" + count + "张优惠券");
    }

    private Map<String, Object> events(String base) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : events) {
            Map<String, Object> copy = new LinkedHashMap<>(e);
            copy.put("imageUrl", base + e.get("imageUrl"));
            copy.put("linkurl", base + e.get("linkurl"));
            list.add(copy);
        }
        return ok("list", list);
    }

    // ---- payment ----

    private Map<String, Object> pay(Account acc, Map<String, String> p, String base) {
        int mode = parseInt(p.get("paymode"), -1);
        int amount = parseInt(p.get("amount"), 0);
        if ((mode != 0 && mode != 2 && mode != 3 && mode != 4) || amount <= 0) {
            return fail(1, "参数错误");
        }
        if (payNeedsRealName && acc.realName == null) {
            return fail(-18, "未实名认证");
        }
        String customAppId = nonNull(p.get("customappid"));
        String customInfo = nonNull(p.get("custominfo"));
        boolean recharge = customInfo.equals("recharge_rebate") || customInfo.equals("month_recharge_privilege")
                || customInfo.equals("newuser_recharge_privilege");
        int price = amount;
        if (!recharge && customAppId.isEmpty() && internalRebate(acc) > 0) {
            price = (int) Math.ceil(amount * internalRebate(acc) / 100.0);
        }
        Order order = new Order();
        order.no = "XY" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + String.format("%04d", nextOrder++);
        order.appId = customAppId.isEmpty() ? p.get("appid") : customAppId;
        order.account = acc.name;
        order.mode = mode;
        order.amount = amount;
        order.productName = recharge ? "星云币" : nonNull(p.get("productname"));
        order.customInfo = customInfo;
        order.recharge = recharge;
        order.roleName = nonNull(p.get("rolename"));
        order.channel = mode == 2 ? "alipay" : "wx_pub_qr";

        if (mode == 0) {
            if (recharge) {
                return fail(2029, "星云币不能用于充值");
            }
            if (acc.balance < price) {
                return fail(2029, "星云币余额不足，请先充值");
            }
            order.price = price;
            addOrder(order);
            if (asyncBalancePay) {
                final Order pending = order;
                // Nothing confirms this payment from outside: after a fixed 2 seconds the
                // scheduler settles it, unless markPaid has already marked it paid, in which case
                // settle returns at once.
                scheduler.schedule(() -> {
                    synchronized (StubServer.this) {
                        settle(pending);
                    }
                }, 2, TimeUnit.SECONDS);
                return ok("async", true, "orderno", order.no);
            }
            settle(order);
            return ok("orderno", order.no, "msg", "支付成功");
        }

        int couponId = parseInt(p.get("couponid"), 0);
        if (couponId != 0) {
            Coupon coupon = findCoupon(acc, couponId);
            if (coupon == null || coupon.lockTime > now() || price < coupon.overAmount) {
                return fail(3030, "优惠券暂不可用");
            }
            if ("discount".equals(coupon.category)) {
                price = price * coupon.rate / 100;
            } else {
                price = Math.max(0, price - coupon.reduceAmount);
            }
            coupon.lockTime = now() + 300;
            order.couponId = couponId;
        }
        order.price = price;
        addOrder(order);
        if (mode == 3) {
            // The H5 page only shows the order and its state and takes no payment; the order stays
            // unpaid until markPaid settles it.
            return ok("orderno", order.no, "payurl", base + "/h5pay?order=" + order.no);
        }
        if (webPay) {
            return ok("orderno", order.no, "webpay", base + "/h5pay?order=" + order.no);
        }
        // No pay channel is contacted: the charge id is random text, and the order stays unpaid
        // until markPaid settles it.
        return ok("orderno", order.no, "charge", obj("id", "ch_" + randomText("0123456789abcdef", 24),
                "orderno", order.no, "amount", price, "channel", mode == 2 ? "alipay" : "wx",
                "subject", order.productName));
    }

    private void addOrder(Order order) {
        orders.put(order.no, order);
        lastOrderNo = order.no;
    }

    private Coupon findCoupon(Account acc, int id) {
        for (Coupon c : acc.coupons) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** Marks the order paid and books it: balance, coupon, bills and points. */
    private void settle(Order order) {
        if (order.paid) {
            return;
        }
        Account acc = accounts.get(order.account);
        if (order.mode == 0) {
            if (acc.balance < order.price) {
                return;
            }
            acc.balance -= order.price;
            acc.xybBills.add(0, xybBill("-" + yuan(order.price), order.productName, "xypay", now(), order.no, order.roleName));
        } else {
            acc.payBills.add(0, obj("title", order.productName, "date", dateTime(now()), "amount", yuan(order.price),
                    "orderNumber", order.no, "channel", order.channel, "info", order.roleName));
            acc.coupons.remove(findCoupon(acc, order.couponId));
            if (order.recharge) {
                int ratio = order.customInfo.equals("month_recharge_privilege") ? monthRebate(acc.vipLevel) : stageRebate(order.amount);
                int rebate = order.amount * ratio / 100;
                acc.balance += order.amount + rebate;
                acc.recharged = true;
                acc.xybBills.add(0, xybBill("+" + yuan(order.amount), "", "recharge", now(), order.no, ""));
                if (rebate > 0) {
                    acc.xybBills.add(0, xybBill("+" + yuan(rebate), "", order.customInfo.equals("month_recharge_privilege")
                            ? "month_recharge_rebate" : "recharge_rebate", now(), order.no, ""));
                }
            }
        }
        order.paid = true;
        if (order.price >= 100) {
            addPoints(acc, "消费赠送", order.price / 100);
        }
    }

    private void addPoints(Account acc, String event, int points) {
        acc.points += points;
        acc.pointBills.add(0, obj("eventtype", event, "createtime", now(), "changepoints", (points >= 0 ? "+" : "") + points));
    }

    private Map<String, Object> xybBill(String total, String subject, String category, long time, String orderNo, String info) {
        return obj("totalAmount", total, "subject", subject, "billCategory", category, "date", dateTime(time),
                "lstDetails", list(obj("orderNumber", orderNo, "xybId", "XYB" + orderNo.substring(2))), "info", info);
    }

    // ---- GET pages and images ----

    private void handleCaptcha(HttpExchange ex) throws IOException {
        String token = nonNull(parseForm(nonNull(ex.getRequestURI().getRawQuery())).get("token"));
        String text;
        synchronized (this) {
            text = captchaFor(token);
        }
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 48);
        Random noise = new Random(token.hashCode());
        for (int i = 0; i < 60; i++) {
            g.setColor(new Color(noise.nextInt(0xFFFFFF)));
            g.fillRect(noise.nextInt(120), noise.nextInt(48), 2, 2);
        }
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(0x1F6FB2 + i * 0x202000));
            drawDigit(g, 8 + i * 28, 8, text.charAt(i) - '0');
        }
        g.dispose();
        sendPng(ex, image);
    }

    private String captchaFor(String token) {
        String text = captchas.get(token);
        if (text == null) {
            text = randomText("0123456789", 4);
            captchas.put(token, text);
        }
        return text;
    }

    /** Draws a digit as the seven blocks of a segment display (a top, b/c right, d bottom, e/f left, g middle). */
    private void drawDigit(Graphics2D g, int x, int y, int digit) {
        int w = 18, h = 32, t = 4, mask = DIGIT_SEGMENTS[digit];
        int[][] segments = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - t / 2, w, t}};
        for (int i = 0; i < 7; i++) {
            if ((mask & (1 << i)) != 0) {
                g.fillRect(segments[i][0], segments[i][1], segments[i][2], segments[i][3]);
            }
        }
    }

    private void handleQr(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.BLACK);
        Random r = new Random(128);
        // The modules come from a Random with a fixed seed, so every request gets the same image.
        // It has the three corner squares of a QR code but encodes no data under that standard, so
        // it cannot be scanned.
        for (int i = 0; i < 21 * 21; i++) {
            if (r.nextBoolean()) {
                g.fillRect(16 + i % 21 * 8, 16 + i / 21 * 8, 8, 8);
            }
        }
        // the three corner squares
        for (int[] corner : new int[][]{{16, 16}, {128, 16}, {16, 128}}) {
            for (int k = 0; k < 3; k++) {
                g.setColor(k == 1 ? Color.WHITE : Color.BLACK);
                g.fillRect(corner[0] + k * 8, corner[1] + k * 8, 56 - k * 16, 56 - k * 16);
            }
        }
        g.dispose();
        sendPng(ex, image);
    }

    private void handleImage(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        awaitHold(name);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        boolean wide = name.startsWith("banner") || name.startsWith("event");
        int w = wide ? 640 : 128, h = wide ? 256 : 128;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(rgb).brighter());
        g.fillRect(w / 8, h / 4, w / 2, h / 2);
        g.dispose();
        sendPng(ex, image);
    }

    private void handleH5Pay(HttpExchange ex) throws IOException {
        String no = nonNull(parseForm(nonNull(ex.getRequestURI().getRawQuery())).get("order"));
        String body;
        synchronized (this) {
            Order order = orders.get(no);
            if (order == null) {
                body = "<p>订单不存在</p>";
            } else {
                body = "<h3>" + escape(order.productName) + "</h3><p>订单号：" + order.no + "</p><p>金额：￥" + yuan(order.price)
                        + "</p><p>状态：" + (order.paid ? "已支付" : "未支付，请在微信中完成付款") + "</p>";
            }
        }
        sendHtml(ex, "微信支付", body);
    }

    private void handleEvent(HttpExchange ex) throws IOException {
        String id = nonNull(parseForm(nonNull(ex.getRequestURI().getRawQuery())).get("id"));
        String body = "<p>活动不存在</p>";
        synchronized (this) {
            for (Map<String, Object> e : events) {
                if (String.valueOf(e.get("id")).equals(id)) {
                    body = "<h3>" + escape((String) e.get("title")) + "</h3><p>活动时间：" + date((Long) e.get("startdate"))
                            + " - " + date((Long) e.get("enddate")) + "</p>";
                }
            }
        }
        sendHtml(ex, "活动", body);
    }

    // ---- helpers ----

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the params (without sign and clientversion) sorted by name as k=v&k=v, then the secret. */
    static String signOf(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("clientversion")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.append(secret).toString());
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void sendPng(HttpExchange ex, BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(ex, "image/png", out.toByteArray());
    }

    private static void sendHtml(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("rc", 0);
        map.put("msg", "");
        map.putAll(obj(keyValues));
        return map;
    }

    private static Map<String, Object> fail(int rc, String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("rc", rc);
        map.put("msg", msg);
        return map;
    }

    /** A JSON object from key, value, key, value ... */
    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> p) {
        int start = Math.max(0, parseInt(p.get("start"), 0));
        int size = parseInt(p.get("pagesize"), 20);
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + Math.max(size, 0))));
    }

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String yuan(int cents) {
        return new java.math.BigDecimal(cents).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static String dateTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private String randomText(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
