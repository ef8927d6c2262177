// Stands in for the shop's backend, which can't be had: the 54 envelope endpoints under
// /wholeSaleApi/mobile/ of the three API hosts (routed on the path alone), plus the S3 upload bucket
// (path-style PUT/GET) and the PayPal approve page. JDK HttpServer + Gson, in-process on 127.0.0.1 with a
// free port; all state in memory, the catalogue from stubs/server/shop-data.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The replacement server. A test starts it, points the app's API hosts at {@link #baseUrl()} and drives
 * the app; the methods below are the test's own calls into the server (the app never calls them).
 * <p>
 * Protocol: POST with the form field {@code requestMsg} = {deviceId, versionNumber, msg, siteCode}, where
 * {@code msg} is the encrypted {common, user, msgbody}; the reply is always HTTP 200 with {errorCode,
 * errorMessage, timestamp, tokenPeriod, msgbody}, msgbody encrypted for the same device id. Cipher: key =
 * MD5(UTF-8 device id), AES/CBC/PKCS5Padding, random 16-byte IV before the ciphertext, standard Base64.
 */
public final class ReplacementServer {
    private static final String API = "/wholeSaleApi/mobile/";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final Shop shop;
    private final Map<String, byte[]> objects = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int failNext;

    private ReplacementServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        shop = new Shop(baseUrl);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ------------------------------------------------------------------ the test API

    /** Starts a new server with fresh state on 127.0.0.1 and a free port. */
    public static ReplacementServer start() {
        try {
            return new ReplacementServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:PORT", no trailing slash: the app's https://HOST becomes this; paths stay as they are. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Stops the server. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Creates an activated email account (userState 100) whose password is stored as the app sends it,
     * md5(md5(password)) in lower-case hex. Returns the user id.
     */
    public synchronized String registerAccount(String email, String password) {
        Shop.Account a = shop.newAccount();
        a.email = email;
        a.password = md5(md5(password));
        a.userState = 100;
        a.profile.addProperty("contactEmail", email);
        return a.id;
    }

    /** Issues a valid token for the account with this email, as a sign-in would. */
    public synchronized String issueToken(String email) {
        return shop.issueToken(account(email));
    }

    /** With true, card payments (placeOrderStep3) and the PayPal approve page succeed; else they stay unpaid (the default). */
    public synchronized void acceptPayments(boolean accept) {
        shop.acceptPayments = accept;
    }

    /** Puts qty of the product's first colour and size in the cart and places it as the checkout's first step does: an unpaid order. Returns its id. */
    public synchronized String placeOrder(String email, String productId, int qty) {
        return shop.placeOrder(account(email), productId, qty);
    }

    /** With true, queryInfos tells the app to open on the stand pages (showActivity 0) instead of the sale feed (1, the default). */
    public synchronized void showStandHome(boolean stands) {
        shop.cat.data.addProperty("showActivity", stands ? 0 : 1);
    }

    /** Turns down the account's VIP request, as the shop's staff do: userState 112. */
    public synchronized void refuseVip(String email) {
        account(email).userState = 112;
    }

    /** Hands a paid order to the carrier: its package gets a tracking number and can be refunded. Returns the tracking number. */
    public synchronized String shipOrder(String orderId) {
        return shop.ship(orderId);
    }

    /** Decides a refund request as the shop's staff would: each item in the request's order is accepted (true) or rejected, with a reply message and time. */
    public synchronized void decideRefund(String refundId, String responseMsg, boolean... accepted) {
        shop.decideRefund(refundId, responseMsg, accepted);
    }

    /** Posts a text message from support staff into the user's chat (unread until the app clears it). */
    public synchronized void postChatReply(String email, String text) {
        shop.message(account(email), 100, J.tree(text), true);
    }

    /** The last verify code "e-mailed" by others/safeQueryVerifyCode to this address, or null. */
    public synchronized String lastVerifyCode(String email) {
        String[] code = shop.verifyCodes.get(email.trim().toLowerCase(java.util.Locale.ROOT));
        return code == null ? null : code[0];
    }

    /** The next n envelope requests fail with errorCode 500 (e.g. so that a launch sees a failed load). */
    public synchronized void failNextRequests(int n) {
        failNext = n;
    }

    /** Sets the app version that queryInfos and queryVersionDetail report (the app offers an update when it is higher than its own). */
    public synchronized void setAppVersion(int currentVersion, String versionName, boolean forceUpdate) {
        shop.appVersion.addProperty("currentVersion", currentVersion);
        shop.appVersion.addProperty("versionName", versionName);
        shop.appVersion.addProperty("forceUpdate", forceUpdate ? 1 : 0);
    }

    /** The account as the sign-in reply shows it (without a token), plus its Firebase push token as "firebaseToken". */
    public synchronized JsonObject user(String email) {
        Shop.Account a = account(email);
        JsonObject u = shop.userJson(a, "");
        u.addProperty("firebaseToken", a.firebaseToken);
        return u;
    }

    /** The cart as safeQueryCartItems answers it: {cartItems, fullCuts, coupons, cartCount}. */
    public synchronized JsonObject cart(String email) {
        return shop.cartReply(account(email)).deepCopy();
    }

    /** The user's orders, newest first, as queryOrders answers them (deleted ones left out). */
    public synchronized JsonArray orders(String email) {
        Shop.Account a = account(email);
        List<JsonObject> list = new ArrayList<>();
        for (Shop.Order o : shop.orders) if (o.user == a && !o.deleted) list.add(0, shop.render(o));
        return J.tree(list).getAsJsonArray();
    }

    /** One order as queryOrderById answers it, or null. */
    public synchronized JsonObject order(String orderId) {
        Shop.Order o = shop.order(orderId);
        return o == null ? null : shop.render(o);
    }

    /** The refund requests made for an order's packages, each as queryRefundService answers it. */
    public synchronized JsonArray refunds(String orderId) {
        JsonArray out = new JsonArray();
        for (JsonObject r : shop.refunds.values())
            if (J.s(r, "orderId").equals(orderId)) {
                JsonObject x = r.deepCopy();
                x.remove("_user");
                out.add(x);
            }
        return out;
    }

    /** The user's saved addresses. */
    public synchronized JsonArray addresses(String email) {
        return J.tree(account(email).addresses).deepCopy().getAsJsonArray();
    }

    /** The user's saved bank cards. */
    public synchronized JsonArray bankCards(String email) {
        return J.tree(account(email).cards).deepCopy().getAsJsonArray();
    }

    /** All the user's coupons, used and expired ones included. */
    public synchronized JsonArray coupons(String email) {
        return J.tree(account(email).coupons).deepCopy().getAsJsonArray();
    }

    /** The user's chat log, oldest first. */
    public synchronized JsonArray chatMessages(String email) {
        JsonArray out = new JsonArray();
        for (Shop.Msg m : account(email).chat) out.add(m.json.deepCopy());
        return out;
    }

    /** The bytes uploaded to S3 at this path ("/bucket/key" or the public URL), or null. */
    public synchronized byte[] uploadedObject(String path) {
        return objects.get(path.startsWith(baseUrl) ? path.substring(baseUrl.length()) : path);
    }

    /** The envelope endpoints called so far, in order, as paths under /wholeSaleApi/mobile/ (e.g. "user/safeEmailLogin"). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private Shop.Account account(String email) {
        for (Shop.Account a : shop.accounts)
            if (a.email.equalsIgnoreCase(email) || J.s(a.profile, "contactEmail").equalsIgnoreCase(email)) return a;
        throw new IllegalArgumentException("No account for " + email);
    }

    // ------------------------------------------------------------------ cipher

    private static byte[] key(String deviceId) throws Exception {
        return MessageDigest.getInstance("MD5").digest(deviceId.getBytes(StandardCharsets.UTF_8));
    }

    static String encrypt(String deviceId, String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(deviceId), "AES"), new IvParameterSpec(iv));
        byte[] body = c.doFinal(text.getBytes(StandardCharsets.UTF_8)), out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** Reads leniently: whitespace, line breaks and the URL-safe alphabet are accepted. */
    static String decrypt(String deviceId, String base64) throws Exception {
        byte[] all = Base64.getDecoder().decode(base64.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(deviceId), "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            int api = path.indexOf(API);
            if (method.equals("POST") && api >= 0) {
                send(ex, 200, "application/json; charset=utf-8", envelope(path.substring(api + API.length()), body).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.equals("/paypal/approve")) {
                String query = ex.getRequestURI().getRawQuery(), token = "";
                if (query != null) for (String kv : query.split("&"))
                    if (kv.startsWith("token=")) token = URLDecoder.decode(kv.substring(6), StandardCharsets.UTF_8);
                String location;
                synchronized (this) {
                    location = shop.paypalApprove(token);
                }
                ex.getResponseHeaders().set("Location", location);
                send(ex, 302, "text/html; charset=utf-8", ("<a href=\"" + location + "\">Continue</a>").getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PUT")) {
                String chunked = ex.getRequestHeaders().getFirst("x-amz-content-sha256"), enc = ex.getRequestHeaders().getFirst("Content-Encoding");
                if (chunked != null && chunked.startsWith("STREAMING-") || enc != null && enc.contains("aws-chunked")) body = unchunk(body);
                synchronized (this) {
                    objects.put(path, body);
                }
                ex.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)) + "\"");
                send(ex, 200, null, new byte[0]);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                byte[] stored;
                synchronized (this) {
                    stored = objects.get(path);
                }
                if (stored != null) send(ex, 200, "application/octet-stream", stored);
                else if (path.startsWith("/img/")) send(ex, 200, "image/png", PNG);
                else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decodes an aws-chunked body: "hex-size;chunk-signature=...\r\n" data "\r\n" ... up to the 0-size chunk. */
    static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String form(byte[] body, String field) {
        for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8).equals(field))
                return URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    /** One envelope call: decrypt, run the endpoint, encrypt the reply; errors go in errorCode, never in the HTTP status. */
    private synchronized String envelope(String endpoint, byte[] body) {
        requests.add(endpoint);
        int code = 200;
        String message = "", msgbody = "", deviceId = "";
        try {
            JsonObject outer = J.parse(form(body, "requestMsg")).getAsJsonObject();
            deviceId = J.s(outer, "deviceId");
            String msg = J.s(outer, "msg");
            JsonObject inner = msg.isEmpty() || msg.equals("{}") ? new JsonObject() : J.parse(decrypt(deviceId, msg)).getAsJsonObject();
            if (deviceId.isEmpty()) deviceId = J.s(J.obj(inner, "common"), "deviceId");
            if (deviceId.isEmpty()) throw new J.Fail(500, "Missing device id");
            if (failNext > 0) {
                failNext--;
                throw new J.Fail(500, "The service is busy, please try again later");
            }
            JsonElement reply = shop.call(endpoint, inner);
            msgbody = encrypt(deviceId, reply.toString());
        } catch (J.Fail f) {
            code = f.code;
            message = f.getMessage();
        } catch (Exception e) {
            code = 500;
            message = "Bad request";
        }
        return J.o("errorCode", code, "errorMessage", message, "timestamp", System.currentTimeMillis(),
                "tokenPeriod", Shop.TOKEN_PERIOD, "msgbody", msgbody).toString();
    }
}
