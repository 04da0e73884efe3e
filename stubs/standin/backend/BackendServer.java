/*
 * Stand-in for the SDK's backend (a game's server, not rebuilt): the business host (init config,
 * agreement, device preferences, login, user, bind, support, payment orders, receipts and products),
 * the IP-region host and the ad-callback host. A loopback HTTP server on an ephemeral port; it keeps
 * every request and answers each endpoint the code calls with plain JSON made from that request. A success is the entity itself (HTTP 200, the body the Retrofit
 * interfaces declare); a failure is a non-2xx status with {code, msg, detail, data}, the error body
 * that NetworkUtils / NetRespObserver parse. The account and support paths are not in the tree
 * (their Retrofit interfaces are missing); the ones below are this stand-in's. A receipt is accepted
 * only for an order this server created, with its product and a purchase token; a web or QR order
 * stays unpaid.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class BackendServer {

    /** One request as received. */
    public static final class Request {
        public final String method, path, query, body;
        public final Map<String, String> headers;
        final Map<String, String> params = new HashMap<>();
        final JsonObject json;

        Request(String method, String path, String query, String body, Map<String, String> headers) {
            this.method = method; this.path = path; this.query = query; this.body = body; this.headers = headers;
            if (query != null) {
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) params.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
            JsonObject parsed = null;
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) parsed = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON: handlers see an empty object
            }
            json = parsed != null ? parsed : new JsonObject();
        }

        /** Query parameter, or "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** String field of the JSON body, or "" when absent. */
        public String field(String name) {
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** A failed request: HTTP status and the error body's code. */
    static final class Failure extends RuntimeException {
        final int status, code;

        Failure(int status, int code, String msg) {
            super(msg);
            this.status = status; this.code = code;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    /** "METHOD /path" → answer; a key ending in "/" matches every path under it. */
    private static final Map<String, Function<Request, Object>> ROUTES = new LinkedHashMap<>();
    private static String base;
    /** kid → user and kid → access token, made at login. */
    private static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>(), TOKENS = new ConcurrentHashMap<>();
    /** address → last code sent; "type|token" → the id of the account that credential is bound to. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>(), BOUND = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    /** LoginEntryType codes → the names an account lists its bound login types by. */
    private static final Map<String, String> TYPE_NAMES = Map.of("2", "apple", "5", "taptap", "10", "steam", "11", "phone", "12", "email");
    /** userId → the refunded orders that user has to pay again (RepayOrderDto). */
    private static final Map<String, List<Map<String, Object>>> REFUNDS = new ConcurrentHashMap<>();
    /** tradeNo → productId of the orders created here. */
    private static final Map<String, String> ORDERS = new ConcurrentHashMap<>();

    static {
        // business host: init
        ROUTES.put("GET /api/init/v1/config", BackendServer::serverConfig);
        ROUTES.put("GET /api/init/v2/agreement", BackendServer::agreement);
        ROUTES.put("POST /api/account/v1/agreement/confirm", r -> map(
                "isSuccess", !r.field("agreementVersion").isEmpty(),
                "agreementVersion", r.field("agreementVersion")));
        ROUTES.put("POST /api/config/v1/device/set", r -> r.json);
        ROUTES.put("POST /api/v1/config/upload", r -> r.json);
        // IP-region host
        ROUTES.put("GET /myloc2", r -> map("countryCode", region(r), "timeZone", TimeZone.getDefault().getID()));
        // ad-callback host
        ROUTES.put("GET /api/sdk/callback/reportable-events", r -> map("interval", 0, "events",
                r.param("userId").isEmpty() ? Collections.emptyList()
                        : Collections.singletonList(map("eventName", "login", "paramsMap",
                        map("userId", r.param("userId"), "tClientId", r.param("tClientId"))))));
        ROUTES.put("POST /api/sdk/callback/report-event-complete", r -> map(
                "isSuccess", true, "userId", r.field("accountId"), "tClientId", r.field("tdsClientId")));
        ROUTES.put("GET /api/sdk/callback/report-event", r -> map(
                "needReport", !r.param("userId").isEmpty(), "eventName", r.param("eventName")));
        // business host: account and support
        ROUTES.put("POST /api/login/v1/union", BackendServer::login);
        ROUTES.put("GET /api/account/v1/info", r -> USERS.get(kid(r)));
        ROUTES.put("GET /api/account/v1/tds/session-token", r -> map("sessionToken", id("session", kid(r))));
        ROUTES.put("POST /api/login/v1/token/refresh", r -> map("isUpdated", false, "token", TOKENS.get(kid(r))));
        ROUTES.put("POST /api/account/v1/bind", BackendServer::bind);
        ROUTES.put("POST /api/account/v1/unbind", BackendServer::unbind);
        ROUTES.put("POST /api/login/v1/otp/send", BackendServer::otp);
        ROUTES.put("POST /api/account/v1/unbind/otp/send", BackendServer::otp);
        ROUTES.put("POST /api/account/v1/web-session-code", r -> map("scope", r.field("scope"), "code", id("code", kid(r), r.field("scope"))));
        ROUTES.put("POST /api/support/v1/url", r -> map("url", base + "/support?user="
                + (r.param("anonymousId").isEmpty() ? USERS.get(kid(r)).get("id") : r.param("anonymousId")), "isXD", true));
        // business host: payment
        ROUTES.put("GET /payment/product/v1/query/game/skus", BackendServer::skus);
        ROUTES.put("GET /payment/product/v2/query/game/skus", BackendServer::skus);
        ROUTES.put("POST /trade/v1/client/createOrder", BackendServer::order);
        ROUTES.put("POST /callback/v1/client/pay/notify", BackendServer::payNotify);
        ROUTES.put("GET /order/v1/user/repayOrders", r -> map("list", REFUNDS.getOrDefault(r.param("userId"), Collections.emptyList())));
        ROUTES.put("GET /order/v1/web/", r -> map("orderStatus", ORDERS.containsKey(r.path.substring(r.path.lastIndexOf('/') + 1)) ? 1 : 3));
        ROUTES.put("POST /payment/config/v1/channel/preCheck", r -> map());
        ROUTES.put("POST /payment/config/v1/google/thirdParty", r -> map());
        // web pay page (xdConfig.webPayUrl): the cashier creates the order and, as nobody pays
        // here, sends the browser back to the game's redirect_uri with the order's state
        ROUTES.put("GET /pay", BackendServer::webPay);
    }

    static {
        // business host: the real name a player gave on the moment page (MomentDialog's sendCertification)
        ROUTES.put("POST /api/account/v1/real-name", r -> map("status", !r.field("name").isEmpty() && !r.field("idCard").isEmpty()));
    }

    private BackendServer() {
    }

    /** Starts the server once; returns its base URL "http://127.0.0.1:PORT". */
    public static synchronized String start() {
        if (base == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", BackendServer::handle);
                server.start();
                base = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return base;
    }

    /** The requests received so far, oldest first. */
    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clear() {
        REQUESTS.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body, headers);
        REQUESTS.add(r);
        Function<Request, Object> route = route(r.method + " " + r.path);
        int status = route == null ? 404 : 200;
        Object answer;
        try {
            answer = route != null ? route.apply(r)
                    : map("code", 404, "msg", "no such endpoint", "detail", r.method + " " + r.path, "data", r.params);
        } catch (Failure e) {
            status = e.status;
            answer = map("code", e.code, "msg", e.getMessage(), "detail", r.method + " " + r.path, "data", r.params);
        } catch (RuntimeException e) {
            status = 500;
            answer = map("code", 500, "msg", String.valueOf(e), "detail", r.method + " " + r.path, "data", r.params);
        }
        if (answer instanceof URI) {
            ex.getResponseHeaders().set("Location", answer.toString());
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Function<Request, Object> route(String key) {
        Function<Request, Object> exact = ROUTES.get(key);
        if (exact != null) return exact;
        for (Map.Entry<String, Function<Request, Object>> e : ROUTES.entrySet()) {
            if (e.getKey().endsWith("/") && key.startsWith(e.getKey())) return e.getValue();
        }
        return null;
    }

    /** XDGServerConfig: {"configs": TDSConfig}. */
    private static Object serverConfig(Request r) {
        String clientId = r.param("clientId");
        return map("configs", map(
                "region", region(r),
                "appId", clientId.isEmpty() ? "" : id("app", clientId),
                "webPayUrl", base + "/pay",
                "logoutUrl", base + "/logout",
                "bindEntriesConfig", List.of(map("entryName", "TapTap", "canBind", 1, "canUnbind", 1),
                        map("entryName", "Steam", "canBind", 1, "canUnbind", 1)),
                "reportUrl", base + "/report",
                "webWhiteList", Collections.singletonList("127.0.0.1")));
    }

    /** AgreementConfigV2 for the request's region: one version, its pages served from here. */
    private static Object agreement(Request r) {
        String region = region(r);
        String url = base + "/agreement.html?region=" + region;
        return map(
                "agreementVersion", "1.0.0",
                "agreementRegion", region,
                "titleFirst", "Agreement " + region, "summaryFirst", "Terms and privacy policy for " + region, "promptFirst", "",
                "title", "Agreement " + region, "summary", "Terms and privacy policy for " + region, "prompt", "",
                "agree", "Agree", "disagree", "Disagree",
                "options", Collections.emptyList(),
                "agreements", List.of(map("type", "terms-of-service", "url", url + "&type=terms-of-service"),
                        map("type", "privacy-policy", "url", url + "&type=privacy-policy")));
    }

    /**
     * UnionToken {type, token, ...} → XDAccessToken; the user and token are kept under the kid. A
     * credential bound to an account signs in to that account; phone and email need the code sent.
     */
    private static Object login(Request r) {
        checkCredential(r);
        String userId = BOUND.getOrDefault(r.field("type") + "|" + r.field("token"), id("u", r.field("type"), r.field("token")));
        String kid = id("kid", userId, r.field("token"));
        List<String> bound = new ArrayList<>();
        USERS.values().stream().filter(u -> userId.equals(u.get("id"))).findFirst()
                .ifPresent(u -> bound.addAll((List<String>) u.get("boundAccounts")));
        if (TYPE_NAMES.containsKey(r.field("type")) && !bound.contains(TYPE_NAMES.get(r.field("type")))) bound.add(TYPE_NAMES.get(r.field("type")));
        USERS.put(kid, map("id", userId, "name", userId, "nickName", "Player " + userId.substring(userId.length() - 4),
                "avatar", "", "boundAccounts", bound));
        TOKENS.put(kid, map("kid", kid, "tokenType", "mac", "macKey", id("mac", kid), "macAlgorithm", "hmac-sha-1"));
        return TOKENS.get(kid);
    }

    /** The kid of the Authorization header (MAC id="…"), if it belongs to a login made here. */
    private static String kid(Request r) {
        String auth = r.headers.getOrDefault("authorization", "");
        int i = auth.indexOf("id=\"");
        String kid = i < 0 ? "" : auth.substring(i + 4, auth.indexOf('"', i + 4));
        if (!USERS.containsKey(kid)) throw new Failure(401, 40100, "unauthorized");
        return kid;
    }

    /** OtpReqParam {type, email | phoneNumber, areaCode} → CodeSendResult; a new code is "sent" to the address. */
    private static Object otp(Request r) {
        String address = r.field("email").isEmpty() ? r.field("phoneNumber") : r.field("email");
        if (address.isEmpty()) throw new Failure(400, 40000, "no email or phone number");
        CODES.put(address, String.format("%06d", RANDOM.nextInt(1_000_000)));
        return map("sendStatus", "SUCCESS", "resendTime", 60);
    }

    /** The last code sent to this email address or phone number: what its owner reads. */
    public static String sentCode(String address) {
        return CODES.get(address);
    }

    /** A UnionToken with a token; phone (11) and email (12) with the code last sent to it as secret. */
    private static void checkCredential(Request r) {
        if (r.field("token").isEmpty()) throw new Failure(400, 40000, "token is empty");
        if ((r.field("type").equals("11") || r.field("type").equals("12"))
                && !r.field("secret").equals(CODES.get(r.field("token")))) {
            throw new Failure(400, 40010, "wrong verification code");
        }
    }

    /** UnionToken → BindStatusBean: the credential now signs in to the caller's account, which lists its type. */
    private static Object bind(Request r) {
        Map<String, Object> user = USERS.get(kid(r));
        checkCredential(r);
        String key = r.field("type") + "|" + r.field("token");
        if (BOUND.containsKey(key) && !BOUND.get(key).equals(user.get("id"))) throw new Failure(400, 40901, "already bound to another account");
        BOUND.put(key, (String) user.get("id"));
        List<String> bound = (List<String>) user.get("boundAccounts");
        String name = TYPE_NAMES.get(r.field("type"));
        if (name != null && !bound.contains(name)) bound.add(name);
        return map("status", true);
    }

    /**
     * UnbindTypeBean {loginType, secret} → BindStatusBean: the type leaves the caller's bound
     * accounts; a phone or email unbind needs its verification secret.
     */
    @SuppressWarnings("unchecked")
    private static Object unbind(Request r) {
        Map<String, Object> user = USERS.get(kid(r));
        String type = r.field("loginType"), name = TYPE_NAMES.get(type);
        if (name == null || (name.equals("phone") || name.equals("email")) && r.field("secret").isEmpty()) return map("status", false);
        boolean removed = ((List<String>) user.get("boundAccounts")).remove(name);
        BOUND.entrySet().removeIf(e -> e.getKey().startsWith(type + "|") && e.getValue().equals(user.get("id")));
        return map("status", removed);
    }

    /** The store's notice that a purchase of this user was refunded: an order to repay; returns its tradeNo. */
    public static String refund(String userId, String productId) {
        String tradeNo = id("T", userId, productId, String.valueOf(System.nanoTime()));
        ORDERS.put(tradeNo, productId);
        REFUNDS.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(map("tradeNo", tradeNo,
                "productId", productId, "supplyStatus", 1, "platform", 2, "currency", "USD", "refundAmount", 1.0));
        return tradeNo;
    }

    /** UploadCertificateParams → SubmitOrderResult; a paid order of this server settles its refund. */
    private static Object payNotify(Request r) {
        boolean paid = !r.field("purchaseToken").isEmpty() && !r.field("productId").isEmpty()
                && r.field("productId").equals(ORDERS.get(r.field("tradeNo")));
        if (paid) REFUNDS.values().forEach(list -> list.removeIf(o -> r.field("tradeNo").equals(o.get("tradeNo"))));
        return map("isSuccess", paid);
    }

    /** ProductSkuInfo for each id of "skus" (comma-joined); the price is the id's trailing number, else 1. */
    private static Object skus(Request r) {
        List<Object> list = new ArrayList<>();
        String currency = "CN".equals(region(r)) ? "CNY" : "USD";
        for (String sku : r.param("skus").split(",")) {
            if (sku.isEmpty()) continue;
            String digits = sku.replaceAll("^.*?(\\d*)$", "$1");
            String price = (digits.isEmpty() ? "1" : String.valueOf(Long.parseLong(digits))) + ".00";
            list.add(map("productSkuCode", sku, "productSkuName", sku, "salePrice", price,
                    "displayPrice", currency + " " + price, "currency", currency, "desc", ""));
        }
        return list;
    }

    /** CheckPayParams / ScanQRCodeCheckPayParams → CheckPayResult; the order stays unpaid. */
    private static Object order(Request r) {
        String product = r.field("productId");
        if (product.isEmpty()) throw new Failure(400, 40000, "productId is empty");
        String tradeNo = id("T", r.field("gameOrderId"), r.field("orderId"), product, r.field("userId"));
        ORDERS.put(tradeNo, product);
        return map("tradeNo", tradeNo, "payUrl", base + "/pay?tradeNo=" + tradeNo, "paymentEnvCode", 0,
                "pollingTime", 1, "timeExpire", System.currentTimeMillis() + 180_000);
    }

    /** The web cashier: order for productSkuCode, then a redirect to redirect_uri with result = the order's state. */
    private static Object webPay(Request r) {
        String product = r.param("productSkuCode"), redirect = r.param("redirect_uri");
        if (product.isEmpty() || redirect.isEmpty()) throw new Failure(400, 40000, "productSkuCode or redirect_uri is empty");
        String tradeNo = id("T", r.param("orderId"), product, r.param("roleId"));
        ORDERS.put(tradeNo, product);
        return URI.create(redirect + (redirect.contains("?") ? "&" : "?") + "result=unpaid&tradeNo=" + tradeNo);
    }

    /** Region from the query (countryCode / region), else from Accept-Language ("en_US", "en-US"), else "US". */
    static String region(Request r) {
        for (String p : new String[] {"countryCode", "region"}) {
            if (!r.param(p).isEmpty()) return r.param(p).toUpperCase();
        }
        String lang = r.headers.getOrDefault("accept-language", "");
        String[] parts = lang.split("[-_,;]");
        if (parts.length > 1 && parts[1].length() == 2) return parts[1].toUpperCase();
        return "US";
    }

    /** A stable id made from the given fields. */
    static String id(String prefix, String... fields) {
        return prefix + "-" + UUID.nameUUIDFromBytes(String.join("|", fields).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 16);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
