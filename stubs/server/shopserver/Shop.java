// Stands in for the shop's server: the shop's state, kept in memory and seeded from shop-data.json, and the api/v1 handlers.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenleren.interestingsale.util.AppConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

/**
 * One call at a time (all entry points are synchronized). Replies carry code, success and message
 * plus the payload keys at top level; money the app only shows is sent as "19.90" strings, the
 * cart's platform_price in cents. A call that needs a user and has no valid "token" answers 401.
 */
class Shop {

    private static final long DAY = 24L * 3600 * 1000;
    private static final String MOBILE = "^1[34578]\\d{9}$";
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList(
            "login/wechat", "login/mobile", "login/verify_code", "banner/list", "index/topic", "index/daily_new",
            "index/list", "product/detail", "sales/liveRecord/list", "comment/list", "product/coupon/list",
            "business/info", "business/index/list", "follow/get", "sales/dynamic/list", "information/list",
            "area/province", "area/cityOrDistrict"));

    // ---- seed data: field names are the keys of shop-data.json ----

    static class Business { int id, seller_id; String name, logo, freight, free_freight_over; }
    static class Property { String property; List<String> values; }
    static class Sku { int id, free_id; String price; List<String> values; transient Product product; }
    static class Product {
        int id, shop_id, sales_volume, award_count;
        String name, origin_price, content;
        List<String> images;
        List<Property> properties;
        List<Sku> skus;
    }
    static class LinkCard { int position; String title, image, price, url; }
    static class Banner { String image, activity_name, url; }
    static class Topic { String title, icon, url; }
    static class Comment { int product_id, type, days_ago; String nickname, avatar, content, sku; List<String> images; }
    static class CouponDef { int id, type, shop_id, product_id, discount, reach, days; String desc, get_desc; }
    static class Area { int id; String name; List<Area> cities, districts; }
    static class Task { int type, count; String title, desc, btn, image; }
    static class Message { int days_ago; String avatar, title, content; }
    static class Award { int product_id, minutes_ago; String nickname, avatar; long time; }
    static class SeedLine { int sku_id, number; }
    static class SeedCoupon { int coupon, status, days_ago, days_left; }
    static class SeedFollow { int type, id, days_ago; }
    static class SeedWin { int free_id, days_left; }
    static class SeedOrder { int status, coupon, free_id, days_ago; List<SeedLine> skus; }
    static class SeedRecord { String title; int count, days_ago; }
    static class SeedUser {
        String mobile, openid, nickname, avatar, invite_code;
        int chances;
        List<Address> addresses;
        List<SeedLine> cart;
        List<SeedCoupon> coupons;
        List<SeedFollow> follows;
        List<SeedWin> wins;
        List<SeedOrder> orders;
        List<SeedRecord> records;
    }
    static class Seed {
        List<Business> shops;
        List<Product> products;
        List<LinkCard> link_cards;
        List<Banner> banners;
        List<Topic> topics;
        String daily_new_at;
        List<String> free_rules;
        List<Comment> comments;
        List<CouponDef> coupons;
        List<Area> provinces;
        List<Task> tasks;
        List<Message> messages;
        List<Award> awards;
        int new_user_chances;
        List<SeedUser> users;
    }

    // ---- state ----

    /** Field names are the keys of the app's AddressItem. */
    static class Address {
        int id, province, city, district;
        String name, tel, province_name, city_name, district_name, address, address_xq, code;
        boolean is_default;
    }
    static class User {
        int uid, chances;
        String mobile, openid, nickname, avatar, inviteCode, signedDay;
        boolean invited;
        List<Address> addresses = new ArrayList<>();
        List<CartLine> cart = new ArrayList<>();
        List<UserCoupon> coupons = new ArrayList<>();
        List<Follow> follows = new ArrayList<>();
        List<Win> wins = new ArrayList<>();
        List<Record> records = new ArrayList<>();
    }
    static class CartLine { int id, number; Sku sku; }
    /** status 0 unused, 1 used; expiry is read off end. */
    static class UserCoupon { int id, status; CouponDef def; long start, end; }
    static class Follow { int type, id; long time; }
    static class Win { Sku sku; long end; Order order; }
    static class Record { String title; int count; long time; }
    /** Field names are the keys of the app's ExpressBean. */
    static class Event { String status, time; }
    static class Line { Sku sku; int number; }
    static class Priced { Business shop; List<Line> lines; int total, freight, discount, payment; UserCoupon coupon; }
    static class Order {
        int id, status, total, freight, discount, payment;
        long time;
        String number, prepayId, expressName, expressNumber;
        User user;
        Business shop;
        List<Line> lines;
        Address address;
        UserCoupon coupon;
        Win win;
        List<Event> events = new ArrayList<>();
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Seed seed;
    private final Map<Integer, Business> shops = new HashMap<>();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Integer, Sku> skus = new HashMap<>();
    private final Map<Integer, Sku> freeSkus = new HashMap<>();
    private final Map<Integer, CouponDef> couponDefs = new LinkedHashMap<>();
    private final Map<Integer, Area> areas = new HashMap<>();
    private final List<Award> awards = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextId = 1;

    Shop(String base) {
        Reader in = new InputStreamReader(Shop.class.getResourceAsStream("shop-data.json"), StandardCharsets.UTF_8);
        String text = new Scanner(in).useDelimiter("\\A").next();
        seed = gson.fromJson(text.replace("{base}", base), Seed.class);
        long now = System.currentTimeMillis();
        for (Business b : seed.shops) {
            shops.put(b.id, b);
        }
        for (Product p : seed.products) {
            products.put(p.id, p);
            for (Sku s : p.skus) {
                s.product = p;
                skus.put(s.id, s);
                if (s.free_id > 0) {
                    freeSkus.put(s.free_id, s);
                }
            }
        }
        for (CouponDef c : seed.coupons) {
            couponDefs.put(c.id, c);
        }
        for (Area p : seed.provinces) {
            areas.put(p.id, p);
            for (Area c : p.cities) {
                areas.put(c.id, c);
                for (Area d : c.districts) {
                    areas.put(d.id, d);
                }
            }
        }
        for (Award a : seed.awards) {
            a.time = now - a.minutes_ago * 60000L;
            awards.add(a);
        }
        for (SeedUser su : seed.users) {
            User u = newUser(su.mobile, su.openid, su.nickname, su.avatar);
            u.inviteCode = su.invite_code;
            u.chances = su.chances;
            for (Address a : su.addresses) {
                fillAddress(a);
                a.id = nextId++;
                u.addresses.add(a);
            }
            for (SeedLine l : su.cart) {
                addToCart(u, sku(l.sku_id), l.number);
            }
            for (SeedCoupon c : su.coupons) {
                UserCoupon uc = giveCoupon(u, couponDefs.get(c.coupon), now - c.days_ago * DAY);
                uc.end = now + c.days_left * DAY;
                uc.status = c.status;
            }
            for (SeedFollow f : su.follows) {
                Follow follow = new Follow();
                follow.type = f.type;
                follow.id = f.id;
                follow.time = now - f.days_ago * DAY;
                u.follows.add(follow);
            }
            for (SeedWin w : su.wins) {
                Win win = new Win();
                win.sku = freeSkus.get(w.free_id);
                win.end = now + w.days_left * DAY;
                u.wins.add(win);
            }
            for (SeedOrder so : su.orders) {
                long time = now - so.days_ago * DAY - 3600000L;
                List<Line> lines = new ArrayList<>();
                for (SeedLine l : so.skus) {
                    lines.add(line(sku(l.sku_id), l.number));
                }
                int couponId = so.coupon > 0 ? giveCoupon(u, couponDefs.get(so.coupon), time - DAY).id : 0;
                Order o = makeOrder(u, lines, defaultAddress(u), couponId, so.free_id, time);
                if (so.status == 0) {
                    cancel(o);
                } else if (so.status >= 20) {
                    o.status = 20;
                    if (so.status >= 25) {
                        ship(o, time + DAY / 2);
                        o.status = so.status == 25 ? 25 : 30;
                    }
                    if (so.status >= 40) {
                        receive(o, time + 3 * DAY);
                        o.status = so.status;
                    }
                }
            }
            for (SeedRecord r : su.records) {
                record(u, r.title, r.count, now - r.days_ago * DAY);
            }
        }
    }

    // ---- entry points ----

    synchronized String call(String path, String body) {
        Map<String, Object> reply;
        try {
            JsonElement parsed = body.trim().isEmpty() ? null : new JsonParser().parse(body);
            JsonObject b = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            User u = tokens.get(str(b, "token"));
            if (u == null && !PUBLIC.contains(path)) {
                throw new Fail(401, "登录已失效，请重新登录");
            }
            reply = handle(path, b, u);
        } catch (Fail f) {
            reply = reply(f.code, false, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = reply(500, false, "服务器开小差了，请稍后再试");
        }
        return gson.toJson(reply);
    }

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /**
     * An order turns paid only when this is called. Nothing here receives WeChat Pay's
     * asynchronous payment notification, so wechatpay/query/result keeps answering "unpaid" for an
     * order until pay is called with its id.
     */
    synchronized void pay(int orderId) {
        markPaid(order(null, orderId), System.currentTimeMillis());
    }

    synchronized void ship(int orderId) {
        Order o = order(null, orderId);
        if (o.status != 20) {
            throw new Fail(400, "订单不是待发货状态");
        }
        ship(o, System.currentTimeMillis());
    }

    private Map<String, Object> handle(String path, JsonObject b, User u) {
        switch (path) {
            case "login/verify_code": return verifyCode(b);
            case "login/mobile": return loginMobile(b);
            case "login/wechat": return loginWechat(b);
            case "banner/list": return ok("list", seed.banners);
            case "index/topic": return ok("topicList", seed.topics);
            case "index/daily_new": return dailyNew();
            case "index/list": return indexList(b);
            case "business/index/list": return businessList(b);
            case "business/info": return businessInfo(b);
            case "product/detail": return productDetail(b, u);
            case "sales/liveRecord/list": return liveRecords(b);
            case "comment/list": return comments(b);
            case "product/coupon/list": return productCoupons(b, u);
            case "follow/add": return followAdd(b, u);
            case "follow/get": return ok("type", u != null && followOf(u, b) != null ? 1 : 0);
            case "follow/list": return followList(b, u);
            case "sales/dynamic/list": return awardList(b);
            case "information/list": return messages(b);
            case "my/info": return ok("avatar", u.avatar, "nickname", u.nickname, "game_chance", u.chances);
            case "user/game/num/total": return ok("data", u.chances);
            case "user/game/num/rule": return ok("data", seed.tasks);
            case "user/game/num/record": return chanceRecords(b, u);
            case "sign/in": return signIn(u);
            case "invitecode/use": return useInviteCode(b, u);
            case "adv/video": return advVideo(b, u);
            case "user/account/free/is_owned": return freeOwned(b, u);
            case "user/account/free/freeCanList": return freeCanList(b, u);
            case "user/account/free/acquisitionList": return acquisitionList(b, u);
            case "shopping/cart/list": return cartList(u);
            case "shopping/cart/add": return cartAdd(b, u);
            case "shopping/cart/update": return cartUpdate(b, u);
            case "shopping/cart/del": return cartDelete(b, u);
            case "address/get": return ok("data", defaultAddress(u));
            case "address/list": return ok("list", addressList(u));
            case "address/add": return saveAddress(b, u, null);
            case "address/update": return saveAddress(b, u, address(u, num(b, "id")));
            case "address/set/default": return setDefault(u, address(u, num(b, "id")));
            case "address/delete": return deleteAddress(b, u);
            case "area/province": return ok("list", areaList(seed.provinces));
            case "area/cityOrDistrict": return cityOrDistrict(b);
            case "order/pre": return preOrder(b, u);
            case "order/coupon/list": return orderCoupons(b, u);
            case "order/add": return addOrder(b, u);
            case "order/add_wx": return wxPay(b, u);
            case "wechatpay/query/result": return payResult(b, u);
            case "order/list/status": return orderList(b, u);
            case "order/details": return orderDetail(order(u, num(b, "id")));
            case "order/cancel": return cancelOrder(order(u, num(b, "id")));
            case "order/receive": return receiveOrder(order(u, num(b, "id")));
            case "order/express/details": return expressDetail(order(u, num(b, "id")));
            case "user/coupon/list": return userCoupons(b, u);
            default: throw new Fail(404, "接口不存在");
        }
    }

    // ---- login ----

    private Map<String, Object> verifyCode(JsonObject b) {
        String mobile = str(b, "mobile");
        if (mobile == null || !mobile.matches(MOBILE)) {
            throw new Fail(400, "请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("verification code for " + mobile + ": " + code);
        return ok();
    }

    private Map<String, Object> loginMobile(JsonObject b) {
        String mobile = str(b, "mobile");
        String code = codes.get(mobile);
        if (code == null || !code.equals(str(b, "authcode"))) {
            throw new Fail(400, "验证码错误");
        }
        codes.remove(mobile);
        User user = null;
        for (User x : users) {
            if (mobile.equals(x.mobile)) {
                user = x;
            }
        }
        if (user == null) {
            user = register(newUser(mobile, null, "用户" + mobile.substring(7), ""));
        }
        return login(user);
    }

    /** Takes the fields of the WeChat authorisation (openid, else unionid; name and iconurl when sent). */
    private Map<String, Object> loginWechat(JsonObject b) {
        String openid = str(b, "openid") != null ? str(b, "openid") : str(b, "unionid");
        if (openid == null) {
            throw new Fail(400, "微信授权失败，请重试");
        }
        User user = null;
        for (User x : users) {
            if (openid.equals(x.openid)) {
                user = x;
            }
        }
        if (user == null) {
            String name = str(b, "name");
            String icon = str(b, "iconurl");
            user = register(newUser(null, openid, name != null ? name : "微信用户", icon != null ? icon : ""));
        }
        return login(user);
    }

    private Map<String, Object> login(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return ok("token", token, "uid", user.uid);
    }

    private User newUser(String mobile, String openid, String nickname, String avatar) {
        User u = new User();
        u.uid = 10001 + users.size();
        u.mobile = mobile;
        u.openid = openid;
        u.nickname = nickname;
        u.avatar = avatar;
        u.inviteCode = "QU" + (1000 + random.nextInt(9000)) + u.uid % 100;
        users.add(u);
        return u;
    }

    private User register(User u) {
        record(u, "新用户注册", seed.new_user_chances, System.currentTimeMillis());
        u.chances += seed.new_user_chances;
        return u;
    }

    // ---- catalogue ----

    private Map<String, Object> dailyNew() {
        String[] at = seed.daily_new_at.split(":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(at[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(at[1]));
        c.set(Calendar.SECOND, 0);
        return ok("update_time", c.getTimeInMillis() / 1000, "now", System.currentTimeMillis() / 1000);
    }

    private Map<String, Object> indexList(JsonObject b) {
        List<Object> items = new ArrayList<>();
        for (Product p : products.values()) {
            items.add(productItem(p));
        }
        for (LinkCard card : seed.link_cards) {
            items.add(Math.min(card.position, items.size()), map("type", 1, "url", card.url, "product_id", 0,
                    "image", card.image, "title", card.title, "price", card.price, "origin_price", "", "sales_volume", 0,
                    "is_free", false, "coupon", ""));
        }
        return ok("data", page(items, b, 20));
    }

    private Map<String, Object> businessList(JsonObject b) {
        List<Object> items = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.shop_id == num(b, "shop_id")) {
                items.add(productItem(p));
            }
        }
        return ok("list", page(items, b, 10));
    }

    private Map<String, Object> businessInfo(JsonObject b) {
        Business s = shop(num(b, "shop_id"));
        return ok("info", map("id", s.id, "name", s.name, "logo", s.logo, "total_product", productCount(s)));
    }

    private Map<String, Object> productItem(Product p) {
        List<CouponDef> coupons = couponsFor(p);
        return map("type", 0, "url", "", "product_id", p.id, "image", p.images.get(0), "title", p.name,
                "price", yuan(lowestPrice(p)), "origin_price", p.origin_price, "sales_volume", p.sales_volume,
                "is_free", hasFree(p), "coupon", coupons.isEmpty() ? "" : coupons.get(0).desc);
    }

    private Map<String, Object> productDetail(JsonObject b, User u) {
        Product p = product(num(b, "product_id"));
        Business s = shop(p.shop_id);
        List<Comment> comments = commentsOf(p.id, false);
        List<Object> shown = new ArrayList<>();
        for (Comment c : comments.subList(0, Math.min(2, comments.size()))) {
            shown.add(commentItem(c));
        }
        List<String> labels = new ArrayList<>();
        for (CouponDef c : couponsFor(p)) {
            labels.add(c.desc);
        }
        List<Object> properties = new ArrayList<>();
        for (Property prop : p.properties) {
            List<Object> values = new ArrayList<>();
            for (String v : prop.values) {
                values.add(map("value", v));
            }
            properties.add(map("property", prop.property, "values", values));
        }
        List<Object> skuList = new ArrayList<>();
        for (Sku sku : p.skus) {
            List<Object> values = new ArrayList<>();
            for (String v : sku.values) {
                values.add(map("property_value_name", v));
            }
            skuList.add(map("id", sku.id, "price", sku.price, "cover_img", p.images.get(0), "is_free", sku.free_id > 0,
                    "free_id", sku.free_id, "free_rules", sku.free_id > 0 ? seed.free_rules : new ArrayList<String>(),
                    "properties", values));
        }
        JsonObject key = new JsonObject();
        key.addProperty("type", 2);
        key.addProperty("product_id", p.id);
        return ok("has_free", hasFree(p), "is_followed", u != null && followOf(u, key) != null,
                "has_free_comment", !commentsOf(p.id, true).isEmpty(), "comment_count", comments.size(),
                "comments", shown, "coupons", labels,
                "product", map("id", p.id, "name", p.name, "price", yuan(lowestPrice(p)), "origin_price", p.origin_price,
                        "award_count", p.award_count, "content", p.content, "image_list", p.images, "shop_id", p.shop_id,
                        "seller_id", s.seller_id),
                "shop", map("id", s.id, "name", s.name, "logo", s.logo, "product_count", productCount(s)),
                "sku_properties", properties, "sku_list", skuList);
    }

    private Map<String, Object> liveRecords(JsonObject b) {
        List<Object> list = new ArrayList<>();
        for (Award a : awards) {
            if (a.product_id == num(b, "product_id")) {
                list.add(map("title", a.nickname + " " + ago(a.time) + "免费拿到了", "url", a.avatar));
            }
        }
        if (list.isEmpty()) {
            for (Award a : awards) {
                list.add(map("title", a.nickname + " " + ago(a.time) + "免费拿到了" + products.get(a.product_id).name, "url", a.avatar));
            }
        }
        int length = num(b, "length") > 0 ? num(b, "length") : 20;
        return ok("list", list.subList(0, Math.min(length, list.size())));
    }

    private Map<String, Object> comments(JsonObject b) {
        List<Object> list = new ArrayList<>();
        for (Comment c : commentsOf(num(b, "product_id"), num(b, "type") == 2)) {
            list.add(commentItem(c));
        }
        return ok("list", page(list, b, 10));
    }

    private List<Comment> commentsOf(int productId, boolean showOffOnly) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : seed.comments) {
            if (c.product_id == productId && (!showOffOnly || c.type == 2)) {
                list.add(c);
            }
        }
        return list;
    }

    private Map<String, Object> commentItem(Comment c) {
        return map("avatar", c.avatar, "nickname", c.nickname, "content", c.content, "sku", c.sku,
                "create_time_str", date("yyyy-MM-dd", System.currentTimeMillis() - c.days_ago * DAY), "image_arr", c.images);
    }

    private Map<String, Object> productCoupons(JsonObject b, User u) {
        int shopId = num(b, "shop_id");
        int productId = num(b, "product_id");
        List<Object> list = new ArrayList<>();
        for (CouponDef c : couponDefs.values()) {
            if (c.shop_id == shopId && (productId == 0 || c.type != 0 || c.product_id == productId)) {
                boolean held = false;
                if (u != null) {
                    for (UserCoupon uc : u.coupons) {
                        held |= uc.def == c && couponStatus(uc) == 0;
                    }
                }
                list.add(map("id", c.id, "discount", c.discount, "reach", c.reach, "desc", c.desc,
                        "duration", "领取后" + c.days + "天内有效", "is_get", held, "get_desc", c.get_desc,
                        "type", c.type, "shop_id", c.shop_id, "product_id", c.product_id));
            }
        }
        return ok("data", list);
    }

    /** Product coupons of the product first, then the coupons of its shop. */
    private List<CouponDef> couponsFor(Product p) {
        List<CouponDef> list = new ArrayList<>();
        for (CouponDef c : couponDefs.values()) {
            if (c.type == 0 && c.product_id == p.id) {
                list.add(c);
            }
        }
        for (CouponDef c : couponDefs.values()) {
            if (c.type != 0 && c.shop_id == p.shop_id) {
                list.add(c);
            }
        }
        return list;
    }

    // ---- follows, feeds ----

    private Map<String, Object> followAdd(JsonObject b, User u) {
        Follow f = followOf(u, b);
        if (f != null) {
            u.follows.remove(f);
            return reply(200, true, "已取消关注", "type", 0);
        }
        f = new Follow();
        f.type = num(b, "type") == 2 ? 2 : 1;
        f.id = f.type == 2 ? product(num(b, "product_id")).id : shop(num(b, "shop_id")).id;
        f.time = System.currentTimeMillis();
        u.follows.add(0, f);
        return reply(200, true, "已关注", "type", 1);
    }

    private Follow followOf(User u, JsonObject b) {
        int type = num(b, "type") == 2 ? 2 : 1;
        int id = type == 2 ? num(b, "product_id") : num(b, "shop_id");
        for (Follow f : u.follows) {
            if (f.type == type && f.id == id) {
                return f;
            }
        }
        return null;
    }

    private Map<String, Object> followList(JsonObject b, User u) {
        List<Object> list = new ArrayList<>();
        for (Follow f : u.follows) {
            String message = "关注于 " + date("yyyy-MM-dd", f.time);
            if (f.type == 2) {
                Product p = products.get(f.id);
                list.add(map("type", 2, "message", message, "product_id", p.id, "product_name", p.name,
                        "product_image_main", p.images.get(0), "price", yuan(lowestPrice(p)), "sales_volume", p.sales_volume));
            } else {
                Business s = shops.get(f.id);
                list.add(map("type", 1, "message", message, "shop_id", s.id, "shop_name", s.name, "shop_logo", s.logo,
                        "shop_product_count", productCount(s)));
            }
        }
        return ok("list", page(list, b, 10));
    }

    private Map<String, Object> awardList(JsonObject b) {
        List<Object> list = new ArrayList<>();
        for (Award a : awards) {
            Product p = products.get(a.product_id);
            list.add(map("url", a.avatar, "title", a.nickname + " 免费拿到了", "product_name", p.name,
                    "product_image_main", p.images.get(0), "price", yuan(lowestPrice(p)), "sales_volume", p.sales_volume,
                    "create_time", ago(a.time), "product_id", p.id));
        }
        return ok("list", page(list, b, 10));
    }

    private Map<String, Object> messages(JsonObject b) {
        List<Object> list = new ArrayList<>();
        for (Message m : seed.messages) {
            list.add(map("avatar", m.avatar, "title", m.title, "content", m.content,
                    "update_time", date("yyyy-MM-dd HH:mm", System.currentTimeMillis() - m.days_ago * DAY)));
        }
        return ok("list", page(list, b, 10));
    }

    // ---- game chances ----

    private Map<String, Object> chanceRecords(JsonObject b, User u) {
        List<Object> list = new ArrayList<>();
        for (Record r : u.records) {
            list.add(map("title", r.title, "count", "+" + r.count, "get_time", date("yyyy-MM-dd HH:mm", r.time)));
        }
        return ok("data", page(list, b, 10));
    }

    private Map<String, Object> signIn(User u) {
        String today = date("yyyy-MM-dd", System.currentTimeMillis());
        if (today.equals(u.signedDay)) {
            throw new Fail(400, "今日已签到，明天再来吧");
        }
        u.signedDay = today;
        int count = task(0).count;
        addChances(u, "每日签到", count);
        return reply(200, true, "签到成功", "data", count);
    }

    private Map<String, Object> useInviteCode(JsonObject b, User u) {
        String code = str(b, "code") == null ? "" : str(b, "code").trim();
        if (code.isEmpty()) {
            throw new Fail(400, "请输入邀请码");
        }
        if (u.invited) {
            throw new Fail(400, "您已填写过邀请码");
        }
        User inviter = null;
        for (User x : users) {
            if (code.equalsIgnoreCase(x.inviteCode)) {
                inviter = x;
            }
        }
        if (inviter == null) {
            throw new Fail(400, "邀请码不存在");
        }
        if (inviter == u) {
            throw new Fail(400, "不能填写自己的邀请码");
        }
        u.invited = true;
        int count = task(7).count;
        addChances(u, "填写邀请码", count);
        addChances(inviter, "邀请好友", task(4).count);
        return ok("data", count);
    }

    private Map<String, Object> advVideo(JsonObject b, User u) {
        int count = num(b, "count");
        if (count <= 0) {
            throw new Fail(400, "奖励次数不正确");
        }
        addChances(u, "观看视频", count);
        return ok("data", count);
    }

    private Task task(int type) {
        for (Task t : seed.tasks) {
            if (t.type == type) {
                return t;
            }
        }
        throw new Fail(400, "任务不存在");
    }

    private void addChances(User u, String title, int count) {
        u.chances += count;
        record(u, title, count, System.currentTimeMillis());
    }

    private void record(User u, String title, int count, long time) {
        Record r = new Record();
        r.title = title;
        r.count = count;
        r.time = time;
        int i = 0;
        while (i < u.records.size() && u.records.get(i).time > time) {
            i++;
        }
        u.records.add(i, r);
    }

    // ---- free items ----

    private Map<String, Object> freeOwned(JsonObject b, User u) {
        Sku sku = freeSkus.get(num(b, "free_id"));
        if (sku == null) {
            throw new Fail(400, "该商品暂无免费拿活动");
        }
        return ok("has", openWin(u, sku.free_id) != null);
    }

    private Win openWin(User u, int freeId) {
        for (Win w : u.wins) {
            if (w.order == null && w.sku.free_id == freeId && w.end > System.currentTimeMillis()) {
                return w;
            }
        }
        return null;
    }

    private Map<String, Object> freeCanList(JsonObject b, User u) {
        List<Object> list = new ArrayList<>();
        for (Win w : u.wins) {
            if (w.order == null && w.end > System.currentTimeMillis()) {
                Product p = w.sku.product;
                list.add(map("product_image_main", p.images.get(0), "product_name", p.name, "sku_name", spec(w.sku),
                        "end_time", w.end / 1000, "product_id", p.id, "sku_id", w.sku.id, "free_id", w.sku.free_id));
            }
        }
        return ok("list", page(list, b, 10));
    }

    private Map<String, Object> acquisitionList(JsonObject b, User u) {
        List<Object> list = new ArrayList<>();
        for (Order o : sorted(u)) {
            if (o.win != null) {
                Product p = o.win.sku.product;
                list.add(map("product_image_main", p.images.get(0), "product_name", p.name, "sku_name", spec(o.win.sku),
                        "order_number", o.number, "order_id", o.id, "product_id", p.id));
            }
        }
        return ok("list", page(list, b, 10));
    }

    // ---- cart ----

    private Map<String, Object> cartList(User u) {
        Map<Integer, List<Object>> byShop = new LinkedHashMap<>();
        for (CartLine l : u.cart) {
            Product p = l.sku.product;
            if (!byShop.containsKey(p.shop_id)) {
                byShop.put(p.shop_id, new ArrayList<Object>());
            }
            byShop.get(p.shop_id).add(map("id", l.id, "sku_id", l.sku.id, "product_id", p.id, "image_main", p.images.get(0),
                    "product_name", p.name, "sku", spec(l.sku), "market_price_str", p.origin_price,
                    "platform_price_str", l.sku.price, "platform_price", cents(l.sku.price), "number", l.number));
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, List<Object>> e : byShop.entrySet()) {
            list.add(map("business_name", shops.get(e.getKey()).name, "shop_id", e.getKey(), "products", e.getValue()));
        }
        return ok("list", list);
    }

    private Map<String, Object> cartAdd(JsonObject b, User u) {
        int number = num(b, "number");
        if (number < 1) {
            throw new Fail(400, "购买数量不正确");
        }
        addToCart(u, sku(num(b, "sku_id")), number);
        return reply(200, true, "加入购物车成功");
    }

    private void addToCart(User u, Sku sku, int number) {
        for (CartLine l : u.cart) {
            if (l.sku == sku) {
                l.number += number;
                return;
            }
        }
        CartLine l = new CartLine();
        l.id = nextId++;
        l.sku = sku;
        l.number = number;
        u.cart.add(0, l);
    }

    private Map<String, Object> cartUpdate(JsonObject b, User u) {
        if (num(b, "number") < 1) {
            throw new Fail(400, "购买数量不正确");
        }
        for (CartLine l : u.cart) {
            if (l.id == num(b, "id")) {
                l.number = num(b, "number");
                return ok();
            }
        }
        throw new Fail(400, "购物车中没有该商品");
    }

    private Map<String, Object> cartDelete(JsonObject b, User u) {
        Set<Integer> ids = new HashSet<>();
        for (String id : (str(b, "ids") == null ? "" : str(b, "ids")).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        int before = u.cart.size();
        for (Iterator<CartLine> it = u.cart.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().id)) {
                it.remove();
            }
        }
        if (u.cart.size() == before) {
            throw new Fail(400, "购物车中没有该商品");
        }
        return reply(200, true, "删除成功");
    }

    // ---- addresses and areas ----

    private List<Address> addressList(User u) {
        List<Address> list = new ArrayList<>(u.addresses);
        Address d = defaultAddress(u);
        if (d != null) {
            list.remove(d);
            list.add(0, d);
        }
        return list;
    }

    private Address defaultAddress(User u) {
        for (Address a : u.addresses) {
            if (a.is_default) {
                return a;
            }
        }
        return null;
    }

    private Address address(User u, int id) {
        for (Address a : u.addresses) {
            if (a.id == id) {
                return a;
            }
        }
        throw new Fail(400, "收货地址不存在");
    }

    private Map<String, Object> saveAddress(JsonObject b, User u, Address old) {
        Address a = old != null ? old : new Address();
        String name = str(b, "name");
        String tel = str(b, "tel");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail(400, "请填写收货人姓名");
        }
        if (tel == null || !tel.matches(MOBILE)) {
            throw new Fail(400, "请输入正确的手机号");
        }
        a.name = name.trim();
        a.tel = tel;
        a.province = num(b, "province");
        a.city = num(b, "city");
        a.district = num(b, "district");
        a.address = str(b, "address");
        a.address_xq = str(b, "address_xq");
        a.code = str(b, "code");
        fillAddress(a);
        if (old == null) {
            a.id = nextId++;
            u.addresses.add(a);
        }
        if (bool(b, "is_default") || defaultAddress(u) == null) {
            setDefault(u, a);
        }
        // The address goes flat beside the envelope; its zip "code" gives way to the envelope's code.
        Map<String, Object> reply = reply(200, true, "保存成功");
        for (Map.Entry<String, JsonElement> e : gson.toJsonTree(a).getAsJsonObject().entrySet()) {
            if (!e.getKey().equals("code")) {
                reply.put(e.getKey(), e.getValue());
            }
        }
        return reply;
    }

    private void fillAddress(Address a) {
        Area p = areas.get(a.province);
        Area c = areas.get(a.city);
        Area d = areas.get(a.district);
        if (p == null || c == null || d == null || p.cities == null || !p.cities.contains(c)
                || c.districts == null || !c.districts.contains(d)) {
            throw new Fail(400, "请选择所在地区");
        }
        a.province_name = p.name;
        a.city_name = c.name;
        a.district_name = d.name;
        if (a.address_xq == null) {
            a.address_xq = p.name + c.name + d.name + a.address;
        }
    }

    private Map<String, Object> setDefault(User u, Address a) {
        for (Address x : u.addresses) {
            x.is_default = x == a;
        }
        return ok();
    }

    private Map<String, Object> deleteAddress(JsonObject b, User u) {
        Address a = address(u, num(b, "id"));
        u.addresses.remove(a);
        if (a.is_default && !u.addresses.isEmpty()) {
            u.addresses.get(0).is_default = true;
        }
        return reply(200, true, "删除成功");
    }

    private Map<String, Object> cityOrDistrict(JsonObject b) {
        Area a = areas.get(num(b, "p_id"));
        List<Area> children = a == null ? null : a.cities != null ? a.cities : a.districts;
        return ok("list", areaList(children != null ? children : new ArrayList<Area>()));
    }

    private List<Object> areaList(List<Area> list) {
        List<Object> out = new ArrayList<>();
        for (Area a : list) {
            out.add(map("id", a.id, "name", a.name));
        }
        return out;
    }

    // ---- checkout ----

    private Map<String, Object> preOrder(JsonObject b, User u) {
        boolean free = num(b, "free") == 1;
        Priced p = price(u, lines(b.getAsJsonArray("pre_order_sku"), "count"), free, free ? 0 : num(b, "coupon_id"));
        List<Object> skuList = new ArrayList<>();
        for (Line l : p.lines) {
            Product product = l.sku.product;
            skuList.add(map("id", l.sku.id, "product_id", product.id, "name", product.name, "properties", spec(l.sku),
                    "price", l.sku.price, "count", l.number, "cover_img", product.images.get(0)));
        }
        String coupon = "";
        if (p.coupon != null) {
            coupon = p.coupon.def.desc;
        } else if (!free) {
            int usable = 0;
            for (UserCoupon c : u.coupons) {
                usable += unfit(c, p.lines) == null ? 1 : 0;
            }
            coupon = usable > 0 ? usable + "张可用" : "";
        }
        return ok("data", map("shop_name", p.shop.name, "total", yuan(p.total), "freight", yuan(p.freight),
                "discount", yuan(p.discount), "payment", yuan(p.payment), "coupon", coupon,
                "seller_id", p.shop.seller_id, "shop_id", p.shop.id, "sku_list", skuList));
    }

    private Map<String, Object> orderCoupons(JsonObject b, User u) {
        List<Line> lines = lines(b.getAsJsonArray("pre_order_sku"), "count");
        boolean usableTab = num(b, "status") == 1;
        List<Object> list = new ArrayList<>();
        for (UserCoupon c : sortedCoupons(u)) {
            if (couponStatus(c) != 0) {
                continue;
            }
            String why = unfit(c, lines);
            if ((why == null) == usableTab) {
                list.add(map("id", c.id, "discount", c.def.discount, "reach", c.def.reach, "desc", c.def.desc,
                        "duration", duration(c), "usable", why == null ? 1 : 0, "not_desc", why == null ? "" : why));
            }
        }
        return ok("data", page(list, b, 10));
    }

    private Map<String, Object> addOrder(JsonObject b, User u) {
        List<Line> lines = lines(b.getAsJsonArray("products"), "number");
        Order o = makeOrder(u, lines, address(u, num(b, "address_id")), num(b, "coupon_id"), num(b, "free_id"),
                System.currentTimeMillis());
        if (o.win != null) {
            Award a = new Award();
            a.nickname = u.nickname;
            a.avatar = u.avatar;
            a.product_id = o.win.sku.product.id;
            a.time = o.time;
            awards.add(0, a);
        } else {
            for (Line l : lines) {
                for (Iterator<CartLine> it = u.cart.iterator(); it.hasNext(); ) {
                    if (it.next().sku == l.sku) {
                        it.remove();
                    }
                }
            }
        }
        return reply(200, true, "下单成功", "id", o.id);
    }

    /** A claim (freeId > 0) needs an open win of that free item and is paid at once. */
    private Order makeOrder(User u, List<Line> lines, Address address, int couponId, int freeId, long time) {
        Win win = null;
        if (freeId > 0) {
            win = openWin(u, freeId);
            if (win == null) {
                throw new Fail(400, "您还没有赢得该商品或已过领取时间");
            }
            if (lines.size() != 1 || lines.get(0).sku != win.sku) {
                throw new Fail(400, "领取的商品与赢得的商品不符");
            }
            lines.get(0).number = 1;
        }
        Priced p = price(u, lines, win != null, win != null ? 0 : couponId);
        Order o = new Order();
        o.id = nextId++;
        o.time = time;
        o.number = date("yyyyMMddHHmmss", time) + String.format("%04d", o.id % 10000);
        o.user = u;
        o.shop = p.shop;
        o.lines = p.lines;
        o.total = p.total;
        o.freight = p.freight;
        o.discount = p.discount;
        o.payment = p.payment;
        o.address = gson.fromJson(gson.toJson(address), Address.class);
        o.status = win != null ? 20 : 10;
        if (p.coupon != null) {
            o.coupon = p.coupon;
            o.coupon.status = 1;
        }
        if (win != null) {
            o.win = win;
            win.order = o;
        }
        orders.add(o);
        return o;
    }

    private Priced price(User u, List<Line> lines, boolean free, int couponId) {
        if (lines.isEmpty()) {
            throw new Fail(400, "请选择商品");
        }
        Priced p = new Priced();
        p.lines = lines;
        p.shop = shops.get(lines.get(0).sku.product.shop_id);
        for (Line l : lines) {
            if (l.sku.product.shop_id != p.shop.id) {
                throw new Fail(400, "亲，暂不支持跨店铺结算哦~~");
            }
            p.total += cents(l.sku.price) * l.number;
        }
        if (free) {
            p.discount = p.total;
        } else {
            p.freight = p.total >= cents(p.shop.free_freight_over) ? 0 : cents(p.shop.freight);
            if (couponId > 0) {
                UserCoupon c = null;
                for (UserCoupon x : u.coupons) {
                    c = x.id == couponId ? x : c;
                }
                if (c == null) {
                    throw new Fail(400, "优惠券不存在");
                }
                String why = unfit(c, lines);
                if (why != null) {
                    throw new Fail(400, "该优惠券不可用：" + why);
                }
                p.coupon = c;
                p.discount = Math.min(c.def.discount * 100, p.total);
            }
        }
        p.payment = p.total + p.freight - p.discount;
        return p;
    }

    /** Why the coupon does not fit these lines, or null when it does (threshold on the goods it covers). */
    private String unfit(UserCoupon c, List<Line> lines) {
        if (couponStatus(c) == 1) {
            return "优惠券已使用";
        }
        if (couponStatus(c) == 2) {
            return "优惠券已过期";
        }
        int covered = 0;
        for (Line l : lines) {
            boolean in = c.def.type == 0 ? l.sku.product.id == c.def.product_id : l.sku.product.shop_id == c.def.shop_id;
            covered += in ? cents(l.sku.price) * l.number : 0;
        }
        if (covered == 0) {
            return c.def.type == 0 ? "仅限指定商品使用" : "仅限" + shops.get(c.def.shop_id).name + "的商品使用";
        }
        if (covered < c.def.reach * 100) {
            return "未满" + c.def.reach + "元，不可使用";
        }
        return null;
    }

    private List<Line> lines(JsonArray array, String countKey) {
        List<Line> lines = new ArrayList<>();
        for (JsonElement e : array == null ? new JsonArray() : array) {
            JsonObject item = e.getAsJsonObject();
            int number = num(item, countKey);
            if (number < 1) {
                throw new Fail(400, "购买数量不正确");
            }
            lines.add(line(sku(num(item, "sku_id")), number));
        }
        return lines;
    }

    private Line line(Sku sku, int number) {
        Line l = new Line();
        l.sku = sku;
        l.number = number;
        return l;
    }

    private Map<String, Object> wxPay(JsonObject b, User u) {
        Order o = order(u, num(b, "id"));
        if (o.status != 10) {
            throw new Fail(400, "订单不是待付款状态");
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // The prepay id is made up here from the clock and a random nonce, and no WeChat order is
        // created. With WeChat Pay, a prepay_id is issued by WeChat's unified order call, so the
        // id this stub returns is unknown to WeChat.
        o.prepayId = "wx" + date("yyyyMMddHHmmss", System.currentTimeMillis()) + nonce.substring(0, 18);
        String appid = AppConfig.wxAppId;
        // The sign follows WeChat Pay's MD5 app-pay scheme: parameters in ascending key order,
        // then &key=, hashed to upper-case hex. The merchant id and key are fixed values written
        // into the code rather than taken from a merchant account.
        String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                + o.prepayId + "&timestamp=" + timestamp + "&key=shopserverstandin");
        return ok("id", o.id, "appid", appid, "partnerid", "1900000109", "prepay_id", o.prepayId, "noncestr", nonce,
                "timestamp", timestamp, "package", "Sign=WXPay", "sign", sign);
    }

    /** By order "id" or "prepay_id": success when the order has been paid. */
    private Map<String, Object> payResult(JsonObject b, User u) {
        Order found = null;
        for (Order o : orders) {
            if (o.user == u && (o.id == num(b, "id") || (o.prepayId != null && o.prepayId.equals(str(b, "prepay_id"))))) {
                found = o;
            }
        }
        if (found == null) {
            throw new Fail(400, "订单不存在");
        }
        if (found.status == 10 || found.status == 0) {
            throw new Fail(400, "订单未支付");
        }
        return reply(200, true, "支付成功", "id", found.id);
    }

    // ---- orders ----

    private Order order(User u, int id) {
        for (Order o : orders) {
            if (o.id == id && (u == null || o.user == u)) {
                return o;
            }
        }
        throw new Fail(400, "订单不存在");
    }

    private List<Order> sorted(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.user == u) {
                list.add(o);
            }
        }
        Collections.sort(list, (x, y) -> x.time != y.time ? Long.compare(y.time, x.time) : y.id - x.id);
        return list;
    }

    private Map<String, Object> orderList(JsonObject b, User u) {
        int status = b.has("status") ? num(b, "status") : -1;
        List<Object> list = new ArrayList<>();
        for (Order o : sorted(u)) {
            if (status == -1 || o.status == status || (status == 30 && o.status == 25)) {
                list.add(map("id", o.id, "order_number", o.number, "real_price_str", yuan(o.payment), "status", o.status,
                        "products", orderProducts(o)));
            }
        }
        return ok("list", page(list, b, 10));
    }

    private List<Object> orderProducts(Order o) {
        List<Object> list = new ArrayList<>();
        for (Line l : o.lines) {
            Product p = l.sku.product;
            list.add(map("image_main", p.images.get(0), "product_name", p.name, "platform_price_str", l.sku.price,
                    "market_price_str", p.origin_price, "sku", spec(l.sku), "sku_id", l.sku.id, "number", l.number,
                    "product_id", p.id));
        }
        return list;
    }

    private Map<String, Object> orderDetail(Order o) {
        return ok("address", o.address, "products", orderProducts(o),
                "order", map("id", o.id, "order_number", o.number, "status", o.status,
                        "create_time_str", date("yyyy-MM-dd HH:mm:ss", o.time), "real_price_str", yuan(o.payment)),
                "order_express", o.events);
    }

    private Map<String, Object> expressDetail(Order o) {
        Object express = o.expressName == null ? null : map("name", o.expressName, "number", o.expressNumber, "tel", "95338");
        return ok("icon", o.lines.get(0).sku.product.images.get(0), "express", express, "address", o.address,
                "order_express", o.events);
    }

    private Map<String, Object> cancelOrder(Order o) {
        if (o.status != 10) {
            throw new Fail(400, "订单当前状态不能取消");
        }
        cancel(o);
        return reply(200, true, "订单已取消");
    }

    private void cancel(Order o) {
        o.status = 0;
        if (o.coupon != null) {
            o.coupon.status = 0;
        }
    }

    private void markPaid(Order o, long time) {
        if (o.status != 10) {
            throw new Fail(400, "订单不是待付款状态");
        }
        o.status = 20;
        int award = 0;
        for (Line l : o.lines) {
            award += l.sku.product.award_count * l.number;
        }
        o.user.chances += award;
        record(o.user, "购物奖励", award, time);
    }

    private void ship(Order o, long time) {
        o.status = 30;
        o.expressName = "顺丰速运";
        o.expressNumber = "SF" + (1000000000000L + (long) (random.nextDouble() * 8999999999999L));
        o.events.add(0, event(time, "【" + o.shop.name + "】商家已发货，" + o.expressName + "已揽收"));
        o.events.add(0, event(Math.min(time + 6 * 3600000L, System.currentTimeMillis()),
                "快件已发出，正在发往【" + o.address.city_name + "】"));
    }

    private Map<String, Object> receiveOrder(Order o) {
        if (o.status != 25 && o.status != 30) {
            throw new Fail(400, "订单当前状态不能确认收货");
        }
        receive(o, System.currentTimeMillis());
        return reply(200, true, "已确认收货");
    }

    private void receive(Order o, long time) {
        o.status = 40;
        o.events.add(0, event(time, "已签收，感谢使用" + o.expressName));
    }

    private Event event(long time, String status) {
        Event e = new Event();
        e.time = date("yyyy-MM-dd HH:mm:ss", time);
        e.status = status;
        return e;
    }

    // ---- coupons ----

    private Map<String, Object> userCoupons(JsonObject b, User u) {
        List<Object> list = new ArrayList<>();
        for (UserCoupon c : sortedCoupons(u)) {
            if (couponStatus(c) == num(b, "status")) {
                list.add(map("id", c.id, "discount", c.def.discount, "reach", c.def.reach, "desc", c.def.desc,
                        "duration", duration(c), "status", couponStatus(c), "type", c.def.type,
                        "product_id", c.def.product_id, "shop_id", c.def.shop_id));
            }
        }
        return ok("data", page(list, b, 10));
    }

    private List<UserCoupon> sortedCoupons(User u) {
        List<UserCoupon> list = new ArrayList<>(u.coupons);
        Collections.sort(list, (x, y) -> Long.compare(y.start, x.start));
        return list;
    }

    private UserCoupon giveCoupon(User u, CouponDef def, long start) {
        UserCoupon c = new UserCoupon();
        c.id = 1000 + nextId++;
        c.def = def;
        c.start = start;
        c.end = start + def.days * DAY;
        u.coupons.add(c);
        return c;
    }

    /** 0 unused, 1 used, 2 expired. */
    private int couponStatus(UserCoupon c) {
        return c.status == 1 ? 1 : c.end < System.currentTimeMillis() ? 2 : 0;
    }

    private String duration(UserCoupon c) {
        return date("yyyy.MM.dd", c.start) + "-" + date("yyyy.MM.dd", c.end);
    }

    // ---- lookups and helpers ----

    private Business shop(int id) {
        Business s = shops.get(id);
        if (s == null) {
            throw new Fail(400, "店铺不存在");
        }
        return s;
    }

    private Product product(int id) {
        Product p = products.get(id);
        if (p == null) {
            throw new Fail(400, "商品不存在或已下架");
        }
        return p;
    }

    private Sku sku(int id) {
        Sku s = skus.get(id);
        if (s == null) {
            throw new Fail(400, "商品规格不存在");
        }
        return s;
    }

    private int productCount(Business s) {
        int n = 0;
        for (Product p : products.values()) {
            n += p.shop_id == s.id ? 1 : 0;
        }
        return n;
    }

    private boolean hasFree(Product p) {
        for (Sku s : p.skus) {
            if (s.free_id > 0) {
                return true;
            }
        }
        return false;
    }

    private int lowestPrice(Product p) {
        int low = Integer.MAX_VALUE;
        for (Sku s : p.skus) {
            low = Math.min(low, cents(s.price));
        }
        return low;
    }

    private static String spec(Sku sku) {
        StringBuilder sb = new StringBuilder();
        for (String v : sku.values) {
            sb.append(sb.length() > 0 ? " " : "").append(v);
        }
        return sb.toString();
    }

    private static int cents(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).intValueExact();
    }

    private static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static String date(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static String ago(long time) {
        long minutes = Math.max(1, (System.currentTimeMillis() - time) / 60000);
        return minutes < 60 ? minutes + "分钟前" : minutes < 24 * 60 ? minutes / 60 + "小时前" : date("MM-dd HH:mm", time);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> List<T> page(List<T> all, JsonObject b, int defaultSize) {
        int page = Math.max(1, num(b, "page"));
        int size = num(b, "page_size") > 0 ? num(b, "page_size") : defaultSize;
        int from = (int) Math.min(all.size(), (long) (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int num(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> reply(int code, boolean success, String message, Object... payload) {
        Map<String, Object> m = map("code", code, "success", success, "message", message);
        m.putAll(map(payload));
        return m;
    }

    private static Map<String, Object> ok(Object... payload) {
        return reply(200, true, "成功", payload);
    }
}
