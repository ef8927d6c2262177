// Part of the replacement server for the shop's backend (see ReplacementServer): the in-memory state
// (accounts, tokens, carts, orders, addresses, cards, coupons, refunds, chat, verify codes) and the
// 54 envelope endpoints, each computing its reply from the request and that state.
package stubs.server;

import static stubs.server.J.a;
import static stubs.server.J.b;
import static stubs.server.J.d;
import static stubs.server.J.i;
import static stubs.server.J.o;
import static stubs.server.J.obj;
import static stubs.server.J.round2;
import static stubs.server.J.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Shop {
    static final long TOKEN_PERIOD = 30L * Catalogue.DAY;
    static final String PAYPAL_FLAG = "com.wellatra.paypal";
    private static final String[] PROFILE = {"userHeadImg", "userFirstName", "userLastName", "contactEmail", "country", "ageRange", "countryCode"};
    private static final String[] ADDRESS = {"userFullName", "userPhoneNumber", "countryName", "state", "countryCode", "postalCode",
            "cityName", "streetAddress", "unit", "countryPhoneCode"};
    private static final String[] CARD = {"cardHolderName", "cardNumber", "cardValidPeriod"};

    interface Handler {
        JsonElement run(Account user, JsonObject body);
    }

    static final class Account {
        String id, email = "", password = "", openid = "", firebaseToken = "";
        int loginType = 1, userState = 110, gender = 100, hasOrder;
        final JsonObject profile = new JsonObject();
        final List<Line> cart = new ArrayList<>();
        final List<JsonObject> addresses = new ArrayList<>(), cards = new ArrayList<>(), coupons = new ArrayList<>();
        final Set<String> redeemed = new HashSet<>();
        final List<Msg> chat = new ArrayList<>();
    }

    static final class Line {
        String id, productId, colorCode, sizeCode;
        int qty;
    }

    static final class Msg {
        JsonObject json;
        boolean read;
    }

    static final class Order {
        String id, couponId = "";
        Account user;
        int status = 100;
        JsonObject json, shipping;
        List<String> lines = new ArrayList<>();
        double goods;
        boolean deleted;
    }

    final Catalogue cat;
    final String base;
    final Map<String, Handler> handlers = new LinkedHashMap<>();
    final Set<String> open = new HashSet<>();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Object[]> tokens = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, JsonObject> refunds = new HashMap<>();
    final Map<String, String> paypal = new HashMap<>();
    final Map<String, String[]> verifyCodes = new HashMap<>();
    final Map<String, JsonArray> tracking = new HashMap<>();
    JsonObject appVersion;
    boolean acceptPayments;
    private int seq = 1000;
    private long lastStamp;
    private final SecureRandom random = new SecureRandom();

    Shop(String base) {
        this.base = base;
        cat = new Catalogue(base);
        appVersion = cat.data.getAsJsonObject("appVersion").deepCopy();
        others();
        users();
        products();
        carts();
        orderEndpoints();
        chat();
    }

    // ------------------------------------------------------------------ plumbing

    static J.Fail fail(int code, String message) {
        return new J.Fail(code, message);
    }

    String next(String prefix) {
        return prefix + (++seq);
    }

    /** Now, but never the same value twice (so "the latest default address" is always one). */
    long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private void on(String path, boolean isOpen, Handler h) {
        handlers.put(path, h);
        if (isOpen) open.add(path);
    }

    /** Runs one endpoint: 515 without a token, 650 with an unknown or expired one, unless the endpoint is open. */
    JsonElement call(String path, JsonObject inner) {
        Handler h = handlers.get(path);
        if (h == null) throw fail(500, "Unknown service " + path);
        String token = s(obj(inner, "common"), "accessToken");
        Object[] t = tokens.get(token);
        Account user = t != null && (Long) t[1] > System.currentTimeMillis() ? (Account) t[0] : null;
        if (!open.contains(path)) {
            if (token.isEmpty()) throw fail(515, "Please sign in first");
            if (user == null) throw fail(650, "Your session has expired, please sign in again");
        }
        return h.run(user, obj(inner, "msgbody"));
    }

    String issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Object[]{a, System.currentTimeMillis() + TOKEN_PERIOD});
        return token;
    }

    Account byEmail(String email) {
        for (Account a : accounts) if (a.loginType == 1 && a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    Account newAccount() {
        Account a = new Account();
        a.id = next("U");
        accounts.add(a);
        return a;
    }

    JsonObject userJson(Account a, String token) {
        double year = 0;
        for (Order o : orders) if (o.user == a && o.status >= 200 && o.status < 500) year += d(o.json, "orderPayActual");
        JsonObject u = o("userToken", token, "useId", a.id, "userOpenid", a.openid, "userLoginType", a.loginType, "emailAddress", a.email,
                "gender", a.gender, "userPassword", "", "hasOrder", a.hasOrder, "userState", a.userState, "refusedReason", "",
                "vip", o("level", 0, "vipName", "", "vipType", 0, "yearTotal", round2(year), "yearRebate", 0.0));
        for (String k : PROFILE) u.addProperty(k, s(a.profile, k));
        return u;
    }

    private JsonObject signedIn(Account a) {
        return o("user", userJson(a, issueToken(a)));
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k).isJsonNull() ? J.tree("") : from.get(k));
    }

    private static JsonObject find(List<JsonObject> list, String key, String id) {
        for (JsonObject x : list) if (s(x, key).equals(id)) return x;
        return null;
    }

    // ------------------------------------------------------------------ others/*

    private void others() {
        on("others/queryInfos", true, (u, b) -> o("operationReasons", cat.data.get("operationReasons"), "appVersion", appVersion,
                "priceUnits", cat.data.get("priceUnits"), "currency", cat.data.get("currency"), "notifications", cat.data.get("notifications"),
                "indexStandRoom", cat.indexRoom(), "stripePk", cat.data.get("stripePk"), "showActivity", cat.data.get("showActivity"),
                "disableStripeLimit", cat.data.get("disableStripeLimit")));
        on("others/queryCountries", true, (u, b) -> o("countries", cat.data.get("countries")));
        on("others/queryStateAndCity", true, (u, b) -> {
            JsonArray states = new JsonArray(), cities = new JsonArray();
            String country = s(b, "countryCode"), state = s(b, "stateId");
            if (i(b, "type") == 10) {
                for (JsonElement e : cat.data.getAsJsonArray("states")) if (s(e.getAsJsonObject(), "countryCode").equals(country)) states.add(e);
            } else {
                for (JsonElement e : cat.data.getAsJsonArray("cities")) {
                    JsonObject c = e.getAsJsonObject();
                    if (s(c, "countryCode").equals(country) && (state.isEmpty() || s(c, "stateId").equals(state))) cities.add(c);
                }
            }
            return o("states", states, "cities", cities);
        });
        on("others/queryHotSearchWords", true, (u, b) -> o("hotSearchWords", cat.data.get("hotSearchWords")));
        on("others/queryVersionDetail", true, (u, b) -> o("appVersion", appVersion));
        on("others/safeQueryVerifyCode", true, (u, b) -> {
            String email = s(b, "emailAddress").trim();
            if (byEmail(email) == null) throw fail(514, "This email is not registered");
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            verifyCodes.put(email.toLowerCase(Locale.ROOT), new String[]{code, String.valueOf(System.currentTimeMillis() + 600_000)});
            return new JsonObject();
        });
        on("others/safeQueryOSSRole", false, (u, b) -> {
            String[] folders = {"user/header", "post", "user/model", "service", "chat"};
            int type = i(b, "imgType");
            if (type < 1 || type > 5) throw fail(501, "Unknown image type");
            // The credentials are fresh random values that expire one hour ahead.
            // ReplacementServer's PUT handler stores the upload under its path without checking
            // any signature or key. S3, by contrast, refuses a request that is not signed with
            // valid credentials for the bucket.
            return o("bucketName", "uploads", "folder", folders[type - 1], "cdnName", base + "/uploads/", "s3Region", "us-east-1",
                    "s3RegionName", "us-east-1", "stsCredentials", o("accessKeyId", "AKID" + u.id, "accessKeySecret",
                            UUID.randomUUID().toString(), "securityToken", UUID.randomUUID().toString(), "expiration",
                            System.currentTimeMillis() + 3_600_000L));
        });
        on("others/queryActivities", true, (u, b) -> {
            JsonObject[] r = cat.runningActivities(null);
            return o("bannerItems", r[0].get("items"), "listItems", r[1].get("items"));
        });
        on("others/safeQueryActivityById", true, (u, b) -> {
            JsonObject a = cat.activityById(s(b, "activityId"));
            Catalogue.Query q = cat.query(cat.activityProducts(a), b);
            return o("activity", cat.activity(a, null), "products", q.page);
        });
    }

    // ------------------------------------------------------------------ user/* (account, addresses, cards, coupons)

    private void users() {
        on("user/safeEmailLogin", true, (u, b) -> {
            String email = s(b, "emailAddress").trim(), password = s(b, "password");
            if (email.isEmpty() || password.isEmpty()) throw fail(504, "Please enter your email and password");
            Account a = byEmail(email);
            if (a == null) throw fail(514, "This email is not registered");
            if (a.userState == 120) throw fail(509, "This account is locked");
            if (!a.password.equalsIgnoreCase(password)) throw fail(503, "Wrong email or password");
            return signedIn(a);
        });
        on("user/safeJoinIn", true, (u, b) -> {
            String email = s(b, "emailAddress").trim(), password = s(b, "password");
            if (email.isEmpty() || password.isEmpty()) throw fail(504, "Please enter your email and password");
            if (byEmail(email) != null) throw fail(502, "This email is already registered");
            Account a = newAccount();
            a.email = email;
            a.password = password;
            copy(b, a.profile, "userFirstName", "userLastName");
            a.profile.addProperty("contactEmail", email);
            JsonObject reply = signedIn(a);
            String code = s(b, "couponCode").trim();
            if (!code.isEmpty()) {
                try {
                    reply.add("coupon", o("success", 1, "errorMsg", "", "coupon", grantCoupon(a, code)));
                } catch (J.Fail f) {
                    reply.add("coupon", o("success", 0, "errorMsg", f.getMessage()));
                }
            }
            return reply;
        });
        on("user/safeThirdsLogin", true, (u, b) -> {
            String openid = s(b, "userOpenid");
            int type = i(b, "userLoginType");
            if (openid.isEmpty()) throw fail(506, "The third-party account is empty");
            for (Account a : accounts) if (a.loginType == type && a.openid.equals(openid)) return signedIn(a);
            Account a = newAccount();
            a.loginType = type;
            a.openid = openid;
            a.gender = i(b, "gender");
            copy(b, a.profile, "userHeadImg", "userFirstName", "userLastName", "contactEmail", "ageRange");
            return signedIn(a);
        });
        on("user/safeActivie", false, (u, b) -> {
            u.profile.add("activation", b.deepCopy());
            if (!s(b, "firstName").isEmpty()) u.profile.addProperty("userFirstName", s(b, "firstName"));
            if (!s(b, "lastName").isEmpty()) u.profile.addProperty("userLastName", s(b, "lastName"));
            copy(b, u.profile, "contactEmail", "countryCode");
            u.userState = 111;
            return signedIn(u);
        });
        on("user/safeUpdateUserInfo", false, (u, b) -> {
            copy(b, u.profile, PROFILE);
            if (b.has("gender")) u.gender = i(b, "gender");
            return new JsonObject();
        });
        on("user/safeResetPassword", false, (u, b) -> {
            if (!u.password.equalsIgnoreCase(s(b, "oldPassword"))) throw fail(510, "Wrong password");
            if (s(b, "newPassword").isEmpty()) throw fail(504, "Please enter a new password");
            u.password = s(b, "newPassword");
            return new JsonObject();
        });
        on("user/safeRetrievePassword", true, (u, b) -> {
            String email = s(b, "emailAddress").trim();
            Account a = byEmail(email);
            if (a == null) throw fail(514, "This email is not registered");
            String[] code = verifyCodes.get(email.toLowerCase(Locale.ROOT));
            if (code == null || Long.parseLong(code[1]) < System.currentTimeMillis()) throw fail(513, "Please get a new verify code");
            if (!code[0].equals(s(b, "verifyCode").trim())) throw fail(511, "Wrong verify code");
            if (s(b, "newPassword").isEmpty()) throw fail(504, "Please enter a new password");
            a.password = s(b, "newPassword");
            verifyCodes.remove(email.toLowerCase(Locale.ROOT));
            return new JsonObject();
        });
        on("user/safeUpdateFirebaseToken", false, (u, b) -> {
            u.firebaseToken = s(b, "token");
            return new JsonObject();
        });

        on("user/safeQueryAddresses", false, (u, b) -> {
            JsonArray out = new JsonArray();
            for (JsonObject ad : u.addresses) {
                JsonObject x = ad.deepCopy();
                x.add("shippingInfosV38", cat.shippingInfos(s(ad, "countryCode")));
                out.add(x);
            }
            return out;
        });
        on("user/safeAddAddress", false, (u, b) -> {
            String id = s(b, "addressId").isEmpty() ? UUID.randomUUID().toString() : s(b, "addressId");
            JsonObject ad = find(u.addresses, "addressId", id);
            if (ad == null) u.addresses.add(ad = o("addressId", id, "defaultTimeStamp", 0));
            copy(b, ad, ADDRESS);
            if (b(b, "isUpdateToDefault") || u.addresses.size() == 1) ad.addProperty("defaultTimeStamp", stamp());
            return o("shippingInfos", cat.shippingInfos(s(ad, "countryCode")));
        });
        on("user/safeUpdateAddress", false, (u, b) -> {
            JsonObject ad = find(u.addresses, "addressId", s(b, "addressId"));
            if (ad == null) throw fail(501, "Address not found");
            copy(b, ad, ADDRESS);
            if (b(b, "isUpdateToDefault")) ad.addProperty("defaultTimeStamp", stamp());
            return o("shippingInfos", cat.shippingInfos(s(ad, "countryCode")));
        });
        on("user/safeDeleteAddress", false, (u, b) -> {
            if (!u.addresses.remove(find(u.addresses, "addressId", s(b, "addressId")))) throw fail(501, "Address not found");
            return new JsonObject();
        });

        on("user/safeQueryBankCards", false, (u, b) -> J.tree(u.cards).deepCopy());
        on("user/safeAddBankCard", false, (u, b) -> {
            JsonObject card = o("cardId", s(b, "cardId").isEmpty() ? UUID.randomUUID().toString() : s(b, "cardId"));
            copy(b, card, CARD);
            u.cards.add(card);
            return new JsonObject();
        });
        on("user/safeUpdateBankCard", false, (u, b) -> {
            JsonObject card = find(u.cards, "cardId", s(b, "cardId"));
            if (card == null) throw fail(501, "Bank card not found");
            copy(b, card, CARD);
            return new JsonObject();
        });
        on("user/safeDeleteBankCard", false, (u, b) -> {
            if (!u.cards.remove(find(u.cards, "cardId", s(b, "cardId")))) throw fail(501, "Bank card not found");
            return new JsonObject();
        });

        on("user/queryCoupons", false, (u, b) -> {
            boolean expired = b(b, "isExpired");
            long now = System.currentTimeMillis();
            JsonArray out = new JsonArray();
            for (JsonObject c : u.coupons) {
                boolean gone = b(c, "isUsed") || d(c, "expiredTimeStamp") <= now;
                if (gone == expired) out.add(c.deepCopy());
            }
            return o("coupons", out);
        });
        on("user/exchangeCoupon", false, (u, b) -> o("coupon", grantCoupon(u, s(b, "code"))));
    }

    /** Gives the account a coupon of the template with this code (701, with the message the app shows, for an unknown or already redeemed code). */
    JsonObject grantCoupon(Account a, String code) {
        String key = code.trim().toUpperCase(Locale.ROOT);
        JsonObject t = find(J.objects(cat.data.getAsJsonArray("couponTemplates")), "code", key);
        if (t == null) throw fail(701, "This coupon code is not valid");
        if (!a.redeemed.add(key)) throw fail(701, "This coupon code has already been used");
        long now = stamp(), period = Catalogue.DAY * i(t, "validDays");
        JsonObject c = o("id", next("CP"), "ownId", a.id, "ownTimeStamp", now, "startTimeStamp", now, "periodTimeStamp", period,
                "expiredTimeStamp", now + period, "minAmount", d(t, "minAmount"), "amount", d(t, "amount"),
                "discountType", i(t, "discountType"), "fitScope", 100, "ownType", i(t, "ownType"), "isUsed", false,
                "usedOrderId", "", "usedTimeStamp", 0);
        a.coupons.add(c);
        return c.deepCopy();
    }

    static boolean usable(JsonObject c, long now) {
        return !b(c, "isUsed") && d(c, "startTimeStamp") <= now && now < d(c, "expiredTimeStamp");
    }

    /** The coupon's cut on an amount, as the app counts it (0 when it can't be used on that amount). */
    static double couponCut(JsonObject c, double amount) {
        if (!usable(c, System.currentTimeMillis()) || amount < d(c, "minAmount")) return 0;
        return i(c, "discountType") == 100 ? Math.min(d(c, "amount"), amount) : round2(amount * (1 - d(c, "amount")));
    }

    // ------------------------------------------------------------------ productV35/*, stands/*

    private void products() {
        on("productV35/queryAllCategories", true, (u, b) -> o("categories", cat.data.get("categories")));
        on("productV35/queryCategoryInfoWithFacets", true, (u, b) -> {
            String id = s(b, "categoryId");
            Catalogue.Query q = cat.query(cat.category(id), b);
            JsonObject[] acts = cat.runningActivities(id);
            return o("products", q.page, "bannerItems", acts[0].get("items"), "listItems", acts[1].get("items"), "facets", q.facets);
        });
        on("productV35/searchProducts", true, (u, b) -> {
            String word = s(b, "queryInput").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> set = new ArrayList<>();
            for (JsonObject p : cat.category(s(b, "categoryId")))
                if ((s(p, "productName") + " " + s(p, "productCode")).toLowerCase(Locale.ROOT).contains(word)) set.add(p);
            Catalogue.Query q = cat.query(set, b);
            return o("total", q.matches.size(), "products", q.page, "facets", q.facets);
        });
        on("productV35/safeQueryById", true, (u, b) -> {
            JsonObject p = cat.products.get(s(b, "productId"));
            if (p == null || !Catalogue.active(p) && i(b, "isQueryAllStatus") != 1) return o("product", o("productId", "", "productStatus", -1));
            return o("product", p);
        });
        on("stands/queryStandById", true, (u, b) -> cat.standRoom(s(b, "standRoomId"), b));
        on("stands/queryProducts", true, (u, b) -> {
            JsonObject col = cat.collection(s(b, "productCollectionId"), b, null);
            return o("products", col.get("products"), "productsCounts", col.get("productsCounts"), "facets", col.get("facets"));
        });
    }

    // ------------------------------------------------------------------ cartV35/*

    private Line line(Account u, String id) {
        for (Line l : u.cart) if (l.id.equals(id)) return l;
        return null;
    }

    /** Adds qty of one colour and size to the cart, checking the product, the colour/size and the stock. */
    private void addToCart(Account u, JsonObject p, String colorCode, String sizeCode, int qty, boolean write) {
        if (p == null || !Catalogue.active(p)) throw fail(500, "This product is no longer available");
        int stock = cat.stock(p, colorCode, sizeCode);
        if (stock < 0) throw fail(501, "This colour or size is not available");
        Line l = null;
        for (Line x : u.cart) if (x.productId.equals(s(p, "productId")) && x.colorCode.equals(colorCode) && x.sizeCode.equals(sizeCode)) l = x;
        if ((l == null ? 0 : l.qty) + qty > stock) throw fail(640, "Not enough stock");
        if (!write) return;
        if (l == null) {
            l = new Line();
            l.id = next("CI");
            l.productId = s(p, "productId");
            l.colorCode = colorCode;
            l.sizeCode = sizeCode;
            u.cart.add(l);
        }
        l.qty += qty;
    }

    JsonObject cartReply(Account u) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        int count = 0;
        for (Line l : u.cart) {
            JsonObject p = cat.products.get(l.productId), color = cat.color(p, l.colorCode), size = Catalogue.size(color, l.sizeCode);
            groups.computeIfAbsent(l.productId, k -> new JsonArray()).add(o("cartItemId", l.id, "colorName", s(color, "colorName"),
                    "colorCode", l.colorCode, "colorQty", l.qty, "colorSize", s(size, "sizeName"), "colorSizeCode", l.sizeCode,
                    "colorSizeStock", i(size, "sizeStock")));
            count += l.qty;
        }
        JsonArray products = new JsonArray(), coupons = new JsonArray();
        groups.forEach((id, items) -> {
            JsonObject p = cat.products.get(id);
            products.add(o("productId", id, "productCode", s(p, "productCode"), "productName", s(p, "productName"),
                    "productWeight", i(p, "weight"), "productUnit", i(p, "priceUnitCode"), "productShowImg", p.get("productShowImg"),
                    "productPrices", p.get("productPrices"), "cartItems", items, "productStatus", i(p, "productStatus")));
        });
        for (JsonObject c : u.coupons) if (usable(c, System.currentTimeMillis())) coupons.add(c.deepCopy());
        return o("cartItems", products, "fullCuts", cat.data.get("fullCuts"), "coupons", coupons, "cartCount", count);
    }

    private void carts() {
        on("cartV35/addToCart", false, (u, b) -> {
            JsonObject p = cat.products.get(s(b, "productId"));
            for (boolean write : new boolean[]{false, true})
                for (JsonElement e : a(b, "cartItems")) {
                    JsonObject it = e.getAsJsonObject();
                    if (i(it, "colorQty") > 0) addToCart(u, p, s(it, "colorCode"), s(it, "colorSizeCode"), i(it, "colorQty"), write);
                }
            return new JsonObject();
        });
        on("cartV35/safeQueryCartItems", false, (u, b) -> cartReply(u));
        on("cartV35/safeUpdateCartItemNumber", false, (u, b) -> {
            for (boolean write : new boolean[]{false, true})
                for (JsonElement e : a(b, "cartItems")) {
                    JsonObject it = e.getAsJsonObject();
                    Line l = line(u, s(it, "cartItemId"));
                    if (l == null) throw fail(501, "This cart item no longer exists");
                    int qty = i(it, "colorQty");
                    if (qty > cat.stock(cat.products.get(l.productId), l.colorCode, l.sizeCode)) throw fail(640, "Not enough stock");
                    if (!write) continue;
                    if (qty <= 0) u.cart.remove(l);
                    else l.qty = qty;
                }
            return new JsonObject();
        });
        on("cartV35/safeDeleteCartItems", false, (u, b) -> {
            if (b(b, "isDeleteAll")) u.cart.clear();
            for (JsonElement p : a(b, "cartItems"))
                for (JsonElement it : a(p.getAsJsonObject(), "cartItems")) u.cart.remove(line(u, s(it.getAsJsonObject(), "cartItemId")));
            return new JsonObject();
        });
    }

    // ------------------------------------------------------------------ orderV35/*

    Order order(String id) {
        for (Order o : orders) if (o.id.equals(id)) return o;
        return null;
    }

    private Order myOrder(Account u, String id) {
        Order o = order(id);
        if (o == null || o.user != u || o.deleted) throw fail(500, "Order not found");
        return o;
    }

    private static JsonObject state(int code, String name, int canDelete) {
        return o("statusCode", code, "statusName", name, "statusMsg", "", "canPay", 0, "canCancel", 0, "canDelete", canDelete);
    }

    /** The order as the app reads it, its state and coupon as they are now. */
    JsonObject render(Order o) {
        JsonObject j = o.json.deepCopy();
        j.add("orderState", switch (o.status) {
            case 100 -> o("statusCode", 100, "statusName", "Unpaid", "statusMsg", "", "canPay", 1, "canCancel", 1, "canDelete", 0);
            case 200 -> state(200, "Paid", 0);
            case 300 -> state(300, "Shipped", 0);
            case 400 -> state(400, "Completed", 1);
            default -> state(500, "Cancelled", 1);
        });
        boolean service = false;
        for (JsonElement p : j.getAsJsonArray("orderPackages")) service |= !p.getAsJsonObject().get("serviceRequest").isJsonNull();
        j.addProperty("hasServiceRequest", service ? 1 : 0);
        JsonObject c = find(o.user.coupons, "id", o.couponId);
        if (c != null) j.add("coupon", c.deepCopy());
        return j;
    }

    private JsonArray currentProducts(Iterable<String> ids) {
        JsonArray out = new JsonArray();
        for (String id : ids) if (cat.products.containsKey(id)) out.add(cat.products.get(id));
        return out;
    }

    /** Step 1: an unpaid order from the cart lines the app lists; inner 100 when the cart, prices or total changed, 645 for a coupon. */
    private JsonElement step1(Account u, JsonObject b) {
        JsonArray items = a(b, "orderItems"), lines = new JsonArray();
        if (items.size() == 0) throw fail(500, "Your cart is empty");
        Set<String> ids = new java.util.LinkedHashSet<>();
        List<String> taken = new ArrayList<>();
        boolean changed = false;
        double subtotal = 0;
        int weight = 0;
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject(), p = cat.products.get(s(it, "productId"));
            ids.add(s(it, "productId"));
            if (p == null || !Catalogue.active(p)) {
                changed = true;
                continue;
            }
            int qty = 0;
            JsonArray productItems = new JsonArray();
            for (JsonElement pe : a(it, "productItems")) {
                JsonObject pi = pe.getAsJsonObject();
                Line l = line(u, s(pi, "cartItemId"));
                if (l == null || l.qty != i(pi, "colorQty") || l.qty > cat.stock(p, l.colorCode, l.sizeCode)) {
                    changed = true;
                    continue;
                }
                JsonObject color = cat.color(p, l.colorCode);
                qty += l.qty;
                taken.add(l.id);
                productItems.add(o("itemId", next("IT"), "colorName", s(color, "colorName"), "colorCode", l.colorCode, "colorQty", l.qty,
                        "colorSize", s(Catalogue.size(color, l.sizeCode), "sizeName"), "colorSizeCode", l.sizeCode));
            }
            double price = Catalogue.tierPrice(p, qty);
            if (Math.abs(price - d(it, "currentPrice")) > 0.005) changed = true;
            subtotal += price * qty;
            weight += qty * i(p, "weight");
            lines.add(o("orderItemId", next("OI"), "productId", s(p, "productId"), "productName", s(p, "productName"),
                    "productCode", s(p, "productCode"), "productNumber", qty, "productWeight", i(p, "weight"), "fullCut", 0.0,
                    "currentPrice", price, "currentPriceArea", "", "priceUnit", i(p, "priceUnitCode"), "productItems", productItems,
                    "productShowImg", p.get("productShowImg")));
        }
        if (changed) return o("errorCode", 100, "orderId", "", "products", currentProducts(ids), "enablePaypalAddress", 0);
        subtotal = round2(subtotal);
        double fullCut = 0;
        for (JsonElement f : cat.data.getAsJsonArray("fullCuts"))
            if (d(f.getAsJsonObject(), "fullCutTotal") <= subtotal) fullCut = d(f.getAsJsonObject(), "fullCutDiscount");
        double afterCut = round2(subtotal - fullCut), cut = 0;
        String couponId = s(b, "couponId");
        if (!couponId.isEmpty()) {
            JsonObject c = find(u.coupons, "id", couponId);
            cut = c == null ? 0 : couponCut(c, afterCut);
            if (cut <= 0) return o("errorCode", 645, "orderId", "", "products", new JsonArray(), "enablePaypalAddress", 0);
        }
        double total = round2(afterCut - cut);
        if (Math.abs(total - d(b, "totalMoney")) > 0.01) return o("errorCode", 100, "orderId", "", "products", currentProducts(ids), "enablePaypalAddress", 0);
        for (JsonElement l : lines) {
            JsonObject x = l.getAsJsonObject();
            x.addProperty("fullCut", subtotal == 0 ? 0 : J.round(d(x, "currentPrice") * i(x, "productNumber") * fullCut / subtotal, 3));
        }
        Order o = new Order();
        o.id = next("O");
        o.user = u;
        o.couponId = couponId;
        o.lines = taken;
        o.goods = total;
        JsonObject pack = o("packageId", o.id + "-1", "orderId", o.id, "shippingNumber", "", "shippingTimeStamp", 0, "packageStatus", 100,
                "serviceRequest", null, "packageProducts", lines, "shippingService", null, "packageName", "Package 1",
                "packageStatusMsg", "", "packageStatusName", "Awaiting shipment",
                "packageState", o("statusCode", 100, "statusName", "Awaiting shipment", "statusMsg", "", "canRefund", 0));
        o.json = o("orderId", o.id, "orderPayShould", total, "orderPayActual", total, "orderPayAccount", "", "orderPaySerialNumber", "",
                "orderCreateTimeStamp", stamp(), "extraInfo", "", "orderFullCut", fullCut, "orderShippingFee", 0.0, "orderPayTimeStamp", 0,
                "orderTotalWeight", weight, "orderPayWay", 0, "orderPackages", List.of(pack), "address", null,
                "logisticsInvoiceType", 300, "logisticsInvoiceAmount", 0.0, "importantNote", "", "enablePaypalAddress", 0,
                "taxNumber", "", "businessName", "", "shorageHandlerType", 200);
        orders.add(o);
        return o("errorCode", 0, "orderId", o.id, "products", new JsonArray(), "enablePaypalAddress", 0);
    }

    /** Test hook body: qty of the product's first colour and size into the cart, then step 1 on that cart line at its price and total. */
    String placeOrder(Account u, String productId, int qty) {
        JsonObject p = cat.products.get(productId), color = p.getAsJsonArray("productColors").get(0).getAsJsonObject();
        addToCart(u, p, s(color, "colorCode"), s(color.getAsJsonArray("colorSizes").get(0).getAsJsonObject(), "sizeCode"), qty, true);
        Line l = u.cart.get(u.cart.size() - 1);
        double price = Catalogue.tierPrice(p, l.qty), subtotal = round2(price * l.qty), fullCut = 0;
        for (JsonElement f : cat.data.getAsJsonArray("fullCuts"))
            if (d(f.getAsJsonObject(), "fullCutTotal") <= subtotal) fullCut = d(f.getAsJsonObject(), "fullCutDiscount");
        JsonObject item = o("productId", productId, "currentPrice", price, "productItems", List.of(o("cartItemId", l.id, "colorQty", l.qty)));
        return s(step1(u, o("orderItems", List.of(item), "totalMoney", round2(subtotal - fullCut))).getAsJsonObject(), "orderId");
    }

    /** The postage rule the app picks for a weight: by feeLevel, the first with weight < maxWeight, else a last one without limit. */
    static JsonObject rule(JsonObject info, int weight) {
        List<JsonObject> rules = new ArrayList<>();
        for (JsonElement r : info.getAsJsonArray("postageRules")) rules.add(r.getAsJsonObject());
        rules.sort(java.util.Comparator.comparingInt(r -> i(r, "feeLevel")));
        for (JsonObject r : rules) if (i(r, "maxWeight") != -1 && weight < i(r, "maxWeight")) return r;
        return !rules.isEmpty() && i(rules.get(rules.size() - 1), "maxWeight") == -1 ? rules.get(rules.size() - 1) : null;
    }

    static double fee(JsonObject r, int weight) {
        if (weight <= i(r, "firstWeight")) return d(r, "firstFee");
        return round2(d(r, "firstFee") + Math.ceil((weight - i(r, "firstWeight")) / (double) i(r, "periodWeight")) * d(r, "periodPrice"));
    }

    /**
     * Step 2: address, shipping and invoice; checks the fee and the total, then takes the ordered lines out of the cart.
     * Answers statusCode 100 when done, 103 for an unknown address, 102 when the shipping cost has changed.
     */
    private JsonElement step2(Account u, JsonObject b) {
        Order o = myOrder(u, s(b, "orderId"));
        if (o.status != 100) throw fail(642, "There is no unpaid order");
        JsonObject ad = find(u.addresses, "addressId", s(b, "addressId"));
        if (ad == null) return o("errorCode", 0, "statusCode", 103);
        int weight = i(o.json, "orderTotalWeight");
        JsonObject info = find(J.objects(cat.shippingInfos(s(ad, "countryCode"))), "shippingInfoId", s(b, "shippingInfoId"));
        JsonObject rule = info == null ? null : rule(info, weight);
        if (rule == null || weight < i(info, "minWeight") || i(info, "maxWeight") != -1 && weight > i(info, "maxWeight"))
            throw fail(100, "This shipping method can't take the order");
        double fee = fee(rule, weight), pay = round2(o.goods + fee);
        if (!s(rule, "postageRuleId").equals(s(b, "postageRuleId")) || Math.abs(fee - d(b, "shippingFee")) > 0.01)
            return o("errorCode", 0, "statusCode", 102);
        if (Math.abs(pay - d(b, "payMoney")) > 0.01) throw fail(100, "The order total has changed, please check the order");
        info.add("postageRules", J.tree(List.of(rule)));
        o.shipping = info;
        o.json.add("address", snapshot(ad, info));
        o.json.addProperty("orderShippingFee", fee);
        o.json.addProperty("orderPayShould", pay);
        o.json.addProperty("orderPayActual", pay);
        copy(b, o.json, "extraInfo", "logisticsInvoiceType", "logisticsInvoiceAmount", "taxNumber", "businessName", "shorageHandlerType");
        u.cart.removeIf(l -> o.lines.contains(l.id));
        return o("errorCode", 0, "statusCode", 100);
    }

    private static JsonObject snapshot(JsonObject address, JsonObject shipping) {
        JsonObject x = address.deepCopy();
        x.add("shippingInfosV38", shipping == null ? new JsonArray() : J.tree(List.of(shipping)));
        return x;
    }

    /** The checks before any payment: unpaid (642), shipping chosen (100), the amount (644). */
    private Order payable(Account u, JsonObject b) {
        Order o = myOrder(u, s(b, "orderId"));
        if (o.status != 100) throw fail(642, "There is no unpaid order");
        if (o.shipping == null) throw fail(100, "Please choose shipping first");
        if (Math.abs(d(b, "orderPayActual") - d(o.json, "orderPayShould")) > 0.01) throw fail(644, "The payment amount does not match the order");
        return o;
    }

    void markPaid(Order o, int payWay, String account) {
        o.status = 200;
        o.json.addProperty("orderPayTimeStamp", stamp());
        o.json.addProperty("orderPayWay", payWay);
        o.json.addProperty("orderPayAccount", account);
        o.json.addProperty("orderPaySerialNumber", next("PAY"));
        JsonObject c = find(o.user.coupons, "id", o.couponId);
        if (c != null) {
            c.addProperty("isUsed", true);
            c.addProperty("usedOrderId", o.id);
            c.addProperty("usedTimeStamp", stamp());
        }
        o.user.hasOrder = 1;
    }

    /** The page the PayPal approve URL opens: where it sends the app's browser (the app's PayPal callback scheme). */
    String paypalApprove(String token) {
        // No buyer signs in or confirms anything here. The outcome is decided by acceptPayments
        // alone, and the redirect comes at once. PayPal's approve page, by contrast, has the buyer
        // log in and approve the payment before it sends them on.
        Order o = order(paypal.getOrDefault(token, ""));
        paypal.remove(token);
        String result;
        if (o == null || o.status != 100) result = "0&" + URLEncoder.encode("This payment is no longer valid", StandardCharsets.UTF_8);
        else if (!acceptPayments) result = "0&" + URLEncoder.encode("The payment was not approved", StandardCharsets.UTF_8);
        else {
            markPaid(o, 210, o.user.email);
            result = "1&" + URLEncoder.encode("Payment approved", StandardCharsets.UTF_8);
        }
        return PAYPAL_FLAG + "://" + result.replace("+", "%20");
    }

    private JsonObject pack(Order o, String packageId) {
        for (JsonElement p : o.json.getAsJsonArray("orderPackages"))
            if (s(p.getAsJsonObject(), "packageId").equals(packageId)) return p.getAsJsonObject();
        throw fail(501, "Package not found");
    }

    private JsonElement addRefund(Account u, JsonObject b) {
        Order o = myOrder(u, s(b, "orderId"));
        JsonObject pack = pack(o, s(b, "packageId")), service = obj(b, "refundService");
        if (i(pack.getAsJsonObject("packageState"), "canRefund") != 1) throw fail(500, "This package can't be refunded");
        String id = next("R");
        JsonArray products = new JsonArray();
        for (JsonElement pe : a(service, "refundItems")) {
            JsonObject rp = pe.getAsJsonObject(), line = find(J.objects(pack.getAsJsonArray("packageProducts")), "productId", s(rp, "productId"));
            if (line == null) throw fail(501, "This product is not in the package");
            JsonArray items = new JsonArray();
            for (JsonElement ie : a(rp, "refundItems")) {
                JsonObject ri = ie.getAsJsonObject(), item = find(J.objects(line.getAsJsonArray("productItems")), "itemId", s(ri, "orderItemId"));
                int qty = i(ri, "qty");
                if (item == null) throw fail(501, "This item is not in the package");
                if (qty <= 0 || qty > i(item, "colorQty")) throw fail(500, "Wrong refund quantity");
                items.add(o("id", next("RI"), "qty", qty, "reason", s(ri, "reason"), "reasonCode", i(ri, "reasonCode"),
                        "orderItemId", s(item, "itemId"), "attachs", a(ri, "attachs"), "statusMsg", "Waiting for review", "status", 100,
                        "orderProductItem", item, "refundAmount", round2(qty * d(line, "currentPrice"))));
            }
            products.add(o("id", s(line, "productId"), "productCode", s(line, "productCode"), "productName", s(line, "productName"),
                    "productPrice", d(line, "currentPrice"), "productShowImg", line.get("productShowImg"), "productUnit", i(line, "priceUnit"),
                    "refundItems", items));
        }
        if (products.size() == 0) throw fail(500, "Please choose the items to refund");
        JsonObject head = o("id", id, "orderId", o.id, "packageId", s(pack, "packageId"), "receiveStatus", i(service, "receiveStatus"),
                "createTimeStamp", stamp(), "responseTimeStamp", 0, "responseMsg", "");
        JsonObject refund = head.deepCopy();
        refund.add("refundItems", products);
        refund.addProperty("_user", u.id);
        refunds.put(id, refund);
        pack.add("serviceRequest", head);
        pack.getAsJsonObject("packageState").addProperty("canRefund", 0);
        return new JsonObject();
    }

    private void orderEndpoints() {
        on("orderV35/placeOrderStep1", false, this::step1);
        on("orderV35/placeOrderStep2_1", false, this::step2);
        on("orderV35/placeOrderStep3", false, (u, b) -> {
            Order o = payable(u, b);
            if (s(b, "payNonce").isEmpty()) throw fail(610, "Payment failed");
            if (!acceptPayments) throw fail(612, "The payment was declined");
            markPaid(o, i(b, "orderPayWay"), s(b, "orderPayAccount"));
            return o("errorCode", 0, "payStatus", 100);
        });
        on("orderV35/createPaypalPayment", false, (u, b) -> {
            Order o = payable(u, b);
            String token = UUID.randomUUID().toString();
            paypal.put(token, o.id);
            return o("approveUrl", base + "/paypal/approve?token=" + token);
        });
        on("orderV35/queryOrders", false, (u, b) -> {
            List<Order> mine = new ArrayList<>();
            for (Order o : orders) if (o.user == u && !o.deleted) mine.add(0, o);
            int start = Math.max(i(b, "startIndex"), 0), max = J.has(b, "maxNumber") ? i(b, "maxNumber") : mine.size();
            JsonArray out = new JsonArray();
            for (int k = start; k < Math.min(mine.size(), start + max); k++) out.add(render(mine.get(k)));
            return out;
        });
        on("orderV35/queryOrderById", false, (u, b) -> render(myOrder(u, s(b, "orderId"))));
        on("orderV35/cancelOrder", false, (u, b) -> {
            Order o = myOrder(u, s(b, "orderId"));
            if (o.status != 100) throw fail(500, "This order can't be cancelled");
            o.status = 500;
            return new JsonObject();
        });
        on("orderV35/deleteOrderById", false, (u, b) -> {
            Order o = myOrder(u, s(b, "orderId"));
            if (o.status != 400 && o.status != 500) throw fail(500, "This order can't be deleted");
            o.deleted = true;
            return new JsonObject();
        });
        on("orderV35/addToCart", false, (u, b) -> {
            Order o = myOrder(u, s(b, "orderId"));
            for (boolean write : new boolean[]{false, true})
                for (JsonElement pk : o.json.getAsJsonArray("orderPackages"))
                    for (JsonElement pe : pk.getAsJsonObject().getAsJsonArray("packageProducts"))
                        for (JsonElement ie : pe.getAsJsonObject().getAsJsonArray("productItems")) {
                            JsonObject it = ie.getAsJsonObject();
                            addToCart(u, cat.products.get(s(pe.getAsJsonObject(), "productId")), s(it, "colorCode"), s(it, "colorSizeCode"),
                                    i(it, "colorQty"), write);
                        }
            return new JsonObject();
        });
        on("orderV35/modifyOrderAddress", false, (u, b) -> {
            Order o = myOrder(u, s(b, "orderId"));
            if (o.status >= 300) return o("errorCode", 101);
            JsonObject ad = find(u.addresses, "addressId", s(b, "addressId"));
            if (ad == null) return o("errorCode", 103);
            o.json.add("address", snapshot(ad, o.shipping));
            return o("errorCode", 100);
        });
        on("orderV35/queryShippingInfo", false, (u, b) -> {
            String number = s(b, "shippingId");
            for (Order o : orders)
                if (o.user == u && !number.isEmpty() && tracking.containsKey(number))
                    for (JsonElement p : o.json.getAsJsonArray("orderPackages"))
                        if (s(p.getAsJsonObject(), "shippingNumber").equals(number))
                            return o("shippingUrl", base + "/track?number=" + number, "showType", 200, "trackingInfos", tracking.get(number));
            throw fail(660, "No tracking information for this package");
        });
        on("orderV35/addRefundService", false, this::addRefund);
        on("orderV35/queryRefundService", false, (u, b) -> {
            JsonObject r = refunds.get(s(b, "refundId"));
            if (r == null || !s(r, "_user").equals(u.id)) throw fail(501, "Refund not found");
            JsonObject x = r.deepCopy();
            x.remove("_user");
            return o("refundService", x);
        });
    }

    /** Test hook body: the refund's items get 110 (accepted) or 111 (rejected) in order, and the request and its package the reply. */
    void decideRefund(String refundId, String responseMsg, boolean[] accepted) {
        JsonObject r = refunds.get(refundId);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : J.objects(r.getAsJsonArray("refundItems"))) items.addAll(J.objects(p.getAsJsonArray("refundItems")));
        if (accepted.length != items.size()) throw new IllegalArgumentException("The refund has " + items.size() + " items");
        for (int k = 0; k < accepted.length; k++) {
            JsonObject item = items.get(k);
            item.addProperty("status", accepted[k] ? 110 : 111);
            item.addProperty("statusMsg", accepted[k] ? "US$ " + d(item, "refundAmount") + " will be refunded" : "Not refunded");
        }
        long now = stamp();
        JsonObject head = pack(order(s(r, "orderId")), s(r, "packageId")).getAsJsonObject("serviceRequest");
        for (JsonObject x : List.of(r, head)) {
            x.addProperty("responseTimeStamp", now);
            x.addProperty("responseMsg", responseMsg);
        }
    }

    /** Test hook body: a paid order is handed to the carrier as one package with a tracking number and first events. */
    String ship(String orderId) {
        Order o = order(orderId);
        if (o == null || o.status != 200) throw new IllegalStateException("Only a paid order can be shipped: " + orderId);
        String number = next("TRK");
        long now = stamp();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        // Oldest event first, as a carrier reports them (the app shows them newest first).
        tracking.put(number, J.tree(List.of(o("acceptTime", f.format(new Date(now - 3_600_000L)), "acceptInfo", "Packed at the warehouse"),
                o("acceptTime", f.format(new Date(now)), "acceptInfo", "Handed to the carrier"))).getAsJsonArray());
        for (JsonElement p : o.json.getAsJsonArray("orderPackages")) {
            JsonObject x = p.getAsJsonObject();
            x.addProperty("shippingNumber", number);
            x.addProperty("shippingTimeStamp", now);
            x.addProperty("packageStatus", 300);
            x.addProperty("packageStatusName", "Shipped");
            x.add("shippingService", o("code", "DHL", "name", "DHL Express", "imgUrl", base + "/img/dhl.png"));
            x.add("packageState", o("statusCode", 300, "statusName", "Shipped", "statusMsg", "", "canRefund", 1));
        }
        o.status = 300;
        return number;
    }

    // ------------------------------------------------------------------ chat/*

    Msg message(Account u, int type, JsonElement content, boolean fromStaff) {
        Msg m = new Msg();
        m.json = o("id", next("M"), "type", type, "isFromTiy", fromStaff ? 1 : 0, "state", 100, "sendTimeStamp", stamp(), "content", content);
        m.read = !fromStaff;
        u.chat.add(m);
        return m;
    }

    private static int unread(Account u) {
        int n = 0;
        for (Msg m : u.chat) if (!m.read) n++;
        return n;
    }

    private void chat() {
        on("chat/queryUnreadTotal", false, (u, b) -> o("unreadTotal", unread(u)));
        on("chat/queryMessages", false, (u, b) -> {
            JsonArray out = new JsonArray();
            int start = Math.max(i(b, "start"), 0), length = J.has(b, "length") ? i(b, "length") : u.chat.size();
            for (int k = u.chat.size() - 1 - start; k >= 0 && out.size() < length; k--) out.add(u.chat.get(k).json.deepCopy());
            return o("messages", out, "unreadNo", unread(u));
        });
        on("chat/sendMessage", false, (u, b) -> {
            int type = i(b, "type");
            JsonElement content = J.tree(s(b, "content"));
            if (type >= 300) {
                try {
                    JsonElement parsed = J.parse(s(b, "content"));
                    if (parsed.isJsonObject()) content = parsed;
                } catch (RuntimeException ignored) {
                    // kept as text
                }
            }
            Msg m = message(u, type, content, false);
            if (b.has("source") && !b.get("source").isJsonNull()) m.json.addProperty("source", s(b, "source"));
            return o("id", s(m.json, "id"));
        });
        on("chat/cleanUnreadMessages", false, (u, b) -> {
            for (Msg m : u.chat) m.read = true;
            return new JsonObject();
        });
    }
}
