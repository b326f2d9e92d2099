package com.ralvenor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the publisher's platform server (a game's server, not rebuilt here): plain HTTP on
 * this machine, state in memory, app configs from {@code apps.json} beside this class. The app
 * reaches it as an HTTP proxy ({@code http.proxyHost=127.0.0.1}, {@code http.proxyPort=getPort()}),
 * so request lines carry the whole URL {@code http://test.platform.example/v1/...}; it routes by
 * the path and ignores the host. Parameters: the query string and an
 * {@code application/x-www-form-urlencoded} body ({@code a=1&b=2}, values decoded when they
 * decode, else taken raw), merged. Every reply is {@code {"code":0,"msg":"","data":…}}; an error
 * has a negative code, a message and {@code "data":{}}.
 *
 * <pre>
 * path (after the host)                     parameters read                       data answered
 * v1/api/config                 GET         app_id                                the app's "config"
 * v1/log/tt, v1/log/button/click,
 * v1/log/client/role            POST        (anything; recorded)                  {}
 * v1/sdk/login                  POST        sdk, app_id, and by sdk:              token, user_id, is_new, nick,
 *     account      uid (user name), token (password), ext ("reg" registers)     name, user_name, real_auth,
 *     account_nap  uuid (one guest per device uuid)                             bind_phone, phone
 *     facebook / google  token (stands for the provider's user)
 *     phone        uid (the phone), token (the SMS code sent to it)
 * v1/api/user/info              POST        user_id, token                        bind_phone, phone, bind_account,
 *                                                                                 bind_fb, bind_google, reg_sdk_id,
 *                                                                                 nick, user_name, user_id, real_auth
 * v1/api/sms_code/send          POST        phone, or user_name (sent to the      phone (masked), expires_in
 *                                           account's bound phone)
 * v1/api/user/find_account      POST/GET    user_name (or phone), code, password  user_id, user_name
 * v1/api/user/real_auth         POST        user_id, token, real_name, id_card    real_auth (1)
 * v1/api/config/psWay           POST        app_id, user_id, token                zf_fs
 * v1/sdk/pay                    POST        sdk (google|mycard), app_id, user_id, google: pay_param{order_id,
 *                                           order_id (the game's), price (cents),   product_id, notify_url},
 *                                           goods_id, goods_name, role_id, …       mycard: auth_code, order_id,
 *                                                                                 notify_url, currency; both:
 *                                                                                 order_id, is_first_charge
 * v1/sdk/ext/google/notification/&lt;app_id&gt; POST  token, google_json                   {} (recorded)
 * v1/notify/google/&lt;order_id&gt;    POST        token, google_json                     order_id, pay_finish (1)
 * v1/notify/mycard/&lt;order_id&gt;    POST        auth_code, order_id                    order_id, pay_finish (1)
 * v1/api/order/info             GET         order_id (platform, game or Google    pf_order_id, cp_order_id,
 *                                           order id) or cp_order_id; user_id and product_name, product_id,
 *                                           token checked when sent               usd_amount, currency_code,
 *                                                                                 pay_finish
 * v1/api/sat/log                POST        app_id, user_id, token, role_id        ape, im, gl (the app's "sat")
 * v1/log/idea_event/store       POST        app_id, user_id, token, ident          of (1 the first time)
 * v1/api/yx/cfg                 GET         app_id                                the app's "yx"
 * web/user_center, web/welfare, web/cashier, web/rate.png  GET   small pages the config's URLs point at
 * </pre>
 *
 * Error codes: −1 a parameter missing, −1001 unknown app_id, −3001 bad user name (4–20 characters,
 * no spaces), −3002 bad password (6–20 characters), −3003 user name taken, −3004 wrong password,
 * −3005 bad phone (6–15 digits, optional leading +), −3006 wrong or expired SMS code, −3007 no
 * phone bound to the account, −3008 provider token missing, −3009 unknown account, −3010 unknown
 * login sdk, −4001 real name missing, −4002 bad ID number (18 characters: 17 digits, then a digit
 * or X), −5001 unknown order, −5002 unknown pay sdk, −5003 notify does not match the order, −5004
 * price not above 0, −6000 a token this server did not issue to that user, −404 unknown path.
 *
 * reg_sdk_id: 1 account, 2 account_nap, 3 facebook, 4 google, 5 phone. Platform order ids are
 * {@code PF00000001}, …; notify URLs are {@code http://test.platform.example/v1/notify/google/<order_id>}
 * and {@code http://test.platform.example/v1/notify/mycard/<order_id>}. An SMS code is six digits,
 * printed as {@code SMS to <phone>: <code>}, valid ten minutes and used up by a successful check.
 *
 * Tests: {@code new PlatformServer().start(0)}, then {@link #useAsProxy()} (or set the two
 * properties), inspect with {@link #getRequests(String)}, {@link #awaitRequests}, {@link #findOrder},
 * {@link #findAccountById} …, change configs with {@link #setAppValue} / {@link #removeApp}, and
 * {@link #stop()}. Alone: {@code main [port]} (default 8089).
 */
public class PlatformServer {

    /** The host the app's test URLs name; the notify and page URLs handed out are on it. */
    public static final String BASE_URL = "http://test.platform.example/";
    public static final int DEFAULT_PORT = 8089;

    public static final String PATH_CONFIG = "v1/api/config";
    public static final String PATH_LOG_TT = "v1/log/tt";
    public static final String PATH_LOG_CLICK = "v1/log/button/click";
    public static final String PATH_LOG_ROLE = "v1/log/client/role";
    public static final String PATH_LOGIN = "v1/sdk/login";
    public static final String PATH_USER_INFO = "v1/api/user/info";
    public static final String PATH_SMS_SEND = "v1/api/sms_code/send";
    public static final String PATH_FIND_ACCOUNT = "v1/api/user/find_account";
    public static final String PATH_REAL_AUTH = "v1/api/user/real_auth";
    public static final String PATH_PS_WAY = "v1/api/config/psWay";
    public static final String PATH_PAY = "v1/sdk/pay";
    /** Followed by the app id. */
    public static final String PATH_GOOGLE_NOTIFICATION = "v1/sdk/ext/google/notification/";
    /** Followed by the platform order id. */
    public static final String PATH_NOTIFY_GOOGLE = "v1/notify/google/";
    /** Followed by the platform order id. */
    public static final String PATH_NOTIFY_MYCARD = "v1/notify/mycard/";
    public static final String PATH_ORDER_INFO = "v1/api/order/info";
    public static final String PATH_SAT_LOG = "v1/api/sat/log";
    public static final String PATH_EVENT_STORE = "v1/log/idea_event/store";
    public static final String PATH_YX_CFG = "v1/api/yx/cfg";

    public static final int ERR_PARAM = -1;
    public static final int ERR_NOT_FOUND = -404;
    public static final int ERR_APP = -1001;
    public static final int ERR_NAME_FORMAT = -3001;
    public static final int ERR_PASSWORD_FORMAT = -3002;
    public static final int ERR_NAME_TAKEN = -3003;
    public static final int ERR_WRONG_PASSWORD = -3004;
    public static final int ERR_PHONE_FORMAT = -3005;
    public static final int ERR_SMS_CODE = -3006;
    public static final int ERR_NO_PHONE = -3007;
    public static final int ERR_PROVIDER_TOKEN = -3008;
    public static final int ERR_UNKNOWN_ACCOUNT = -3009;
    public static final int ERR_LOGIN_SDK = -3010;
    public static final int ERR_REAL_NAME = -4001;
    public static final int ERR_ID_CARD = -4002;
    public static final int ERR_ORDER = -5001;
    public static final int ERR_PAY_SDK = -5002;
    public static final int ERR_NOTIFY = -5003;
    public static final int ERR_PRICE = -5004;
    public static final int ERR_TOKEN = -6000;

    private static final String LOG_PREFIX = "[platform-server] ";
    private static final long SMS_TTL_MS = 10 * 60 * 1000L;
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{6,15}");
    private static final Pattern ID_CARD = Pattern.compile("[0-9]{17}[0-9X]");
    private static final Set<String> MASKED = new HashSet<String>(java.util.Arrays.asList("token", "password", "user_token"));

    private final SecureRandom random = new SecureRandom();

    private HttpServer http;
    private ExecutorService executor;
    private int port = -1;

    // 以下状态都由 this 加锁
    private final Map<String, Map<String, Object>> apps = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> guests = new HashMap<String, Account>();
    private final Map<String, Account> providers = new HashMap<String, Account>();
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
    private final List<String> smsLog = new ArrayList<String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<ReceivedRequest> requests = new ArrayList<ReceivedRequest>();
    private final Set<String> ideaIdents = new TreeSet<String>();
    private int nextUserId = 100001;
    private int nextOrder = 1;
    private byte[] ratePng;

    /** Loads apps.json; the server does not listen until {@link #start(int)}. */
    public PlatformServer() {
        resetApps();
    }

    // ================================================================ 启停

    /** Starts listening on 127.0.0.1:port (0 = a free port); returns this. */
    public synchronized PlatformServer start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started on " + this.port);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "platform-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        http = server;
        this.port = server.getAddress().getPort();
        return this;
    }

    /** Stops listening (state stays readable). */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The port it listens on, or −1 before start. */
    public synchronized int getPort() {
        return port;
    }

    /** Sets http.proxyHost/http.proxyPort so this JVM's plain-http traffic reaches this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** Forgets all accounts, codes, orders and received requests and reloads apps.json. */
    public synchronized void reset() {
        accounts.clear();
        guests.clear();
        providers.clear();
        smsCodes.clear();
        smsLog.clear();
        orders.clear();
        requests.clear();
        ideaIdents.clear();
        nextUserId = 100001;
        nextOrder = 1;
        resetApps();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        final PlatformServer server = new PlatformServer().start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(LOG_PREFIX + "platform server stand-in on 127.0.0.1:" + server.getPort()
                + ", apps " + server.getAppIds());
        System.out.println(LOG_PREFIX + "use it as the HTTP proxy, e.g. curl -x http://127.0.0.1:" + server.getPort()
                + " \"" + BASE_URL + PATH_CONFIG + "?app_id=1001&channel_id=1\"");
        Thread.currentThread().join();
    }

    // ================================================================ app 配置

    /** Reloads every app from apps.json, dropping changes made at run time. */
    @SuppressWarnings("unchecked")
    public synchronized void resetApps() {
        apps.clear();
        Map<String, Object> raw = Json.GSON.fromJson(readAppsJson(), Map.class);
        for (String id : raw.keySet()) {
            apps.put(id, resolveApp(raw, id, new HashSet<String>()));
        }
    }

    private static String readAppsJson() {
        try (InputStream in = PlatformServer.class.getResourceAsStream("apps.json")) {
            if (in == null) {
                throw new IllegalStateException("apps.json not found on the class path");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read apps.json", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> resolveApp(Map<String, Object> raw, String id, Set<String> seen) {
        if (!seen.add(id)) {
            throw new IllegalStateException("apps.json: base loop at " + id);
        }
        Object entry = raw.get(id);
        if (!(entry instanceof Map)) {
            throw new IllegalStateException("apps.json: no app " + id);
        }
        Map<String, Object> own = (Map<String, Object>) entry;
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        Object base = own.get("base");
        if (base != null) {
            out = resolveApp(raw, String.valueOf(base), seen);
        }
        Map<String, Object> rest = (Map<String, Object>) Json.copy(own);
        rest.remove("base");
        // 说明只属于这一个 app，不继承
        out.remove("about");
        Json.merge(out, rest);
        return out;
    }

    /** The app ids it knows. */
    public synchronized Set<String> getAppIds() {
        return new TreeSet<String>(apps.keySet());
    }

    /** Removes an app, so v1/api/config answers −1001 for it. */
    public synchronized void removeApp(String appId) {
        apps.remove(appId);
    }

    /**
     * Sets one value by a dotted path, creating objects on the way, e.g.
     * {@code setAppValue("1001", "config.channel_info.pv_status", 1)} or {@code ("1001", "zf_fs", 4)}.
     * Values: String, Number, Boolean, null, Map, List (or JSON text read with {@link Json#GSON}).
     */
    @SuppressWarnings("unchecked")
    public synchronized void setAppValue(String appId, String path, Object value) {
        Map<String, Object> node = apps.get(appId);
        if (node == null) {
            throw new IllegalArgumentException("no app " + appId);
        }
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(parts[parts.length - 1], value instanceof Integer ? Long.valueOf((Integer) value) : value);
    }

    /** Removes one value by a dotted path (e.g. "config.channel_info.cashier_url"). */
    @SuppressWarnings("unchecked")
    public synchronized void removeAppValue(String appId, String path) {
        Object node = apps.get(appId);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1 && node instanceof Map; i++) {
            node = ((Map<String, Object>) node).get(parts[i]);
        }
        if (node instanceof Map) {
            ((Map<String, Object>) node).remove(parts[parts.length - 1]);
        }
    }

    /** Reads one value by a dotted path, or null. */
    @SuppressWarnings("unchecked")
    public synchronized Object getAppValue(String appId, String path) {
        Object node = apps.get(appId);
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    // ================================================================ 账号 (测试用)

    /** Registers an account as sdk account would (bind_account 1); throws if the name is taken. */
    public synchronized Account addAccount(String userName, String password) {
        return addAccount(userName, password, "");
    }

    /** Registers an account with a bound phone ("" for none). */
    public synchronized Account addAccount(String userName, String password, String phone) {
        if (findAccountByName(userName) != null) {
            throw new IllegalStateException("user name taken: " + userName);
        }
        Account acc = newAccount("account");
        acc.setUserName(userName);
        acc.setPassword(password);
        acc.setNick(userName);
        acc.setBindAccount(1);
        acc.setPhone(phone);
        return acc;
    }

    /** Issues a new session token for a user (as a login would) and returns it. */
    public synchronized String issueToken(String userId) {
        Account acc = accounts.get(userId);
        if (acc == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        String token = newToken();
        acc.addToken(token);
        return token;
    }

    public synchronized Account findAccountById(String userId) {
        return userId == null ? null : accounts.get(userId);
    }

    public synchronized Account findAccountByName(String userName) {
        if (userName == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (userName.equals(a.getUserName())) {
                return a;
            }
        }
        return null;
    }

    /** The first account bound to the phone, or null. */
    public synchronized Account findAccountByPhone(String phone) {
        if (phone == null || phone.length() == 0) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (phone.equals(a.getPhone())) {
                return a;
            }
        }
        return null;
    }

    /** The newest SMS code sent to the phone (even if used or expired), or null. */
    public synchronized String getLastSmsCode(String phone) {
        String last = null;
        for (String line : smsLog) {
            int sp = line.lastIndexOf(' ');
            if (line.substring(0, sp).equals(phone)) {
                last = line.substring(sp + 1);
            }
        }
        return last;
    }

    // ================================================================ 订单 (测试用)

    /** The newest order, or null. */
    public synchronized Order getLastOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            last = o;
        }
        return last;
    }

    /** An order by platform order id, else the newest with that game order id, else by Google order id. */
    public synchronized Order findOrder(String id) {
        if (id == null || id.length() == 0) {
            return null;
        }
        Order o = orders.get(id);
        if (o != null) {
            return o;
        }
        Order byCp = null;
        Order byGoogle = null;
        for (Order x : orders.values()) {
            if (id.equals(x.getCpOrderId())) {
                byCp = x;
            }
            if (id.equals(x.getGoogleOrderId())) {
                byGoogle = x;
            }
        }
        return byCp != null ? byCp : byGoogle;
    }

    /** Marks an order paid as its notify URL would; returns false for an unknown id. */
    public synchronized boolean markOrderPaid(String id) {
        Order o = findOrder(id);
        if (o == null) {
            return false;
        }
        o.markPaid();
        return true;
    }

    // ================================================================ 收到的请求 (测试用)

    /**
     * The requests to a path (after the host, no leading slash, e.g. {@link #PATH_LOG_TT}), or to
     * every path under it when it ends with "/" (e.g. {@link #PATH_GOOGLE_NOTIFICATION}).
     */
    public synchronized List<ReceivedRequest> getRequests(String path) {
        List<ReceivedRequest> out = new ArrayList<ReceivedRequest>();
        for (ReceivedRequest r : requests) {
            if (matches(r.getPath(), path)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The newest request to the path (as in {@link #getRequests(String)}), or null. */
    public synchronized ReceivedRequest getLastRequest(String path) {
        List<ReceivedRequest> list = getRequests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Waits until at least count requests to the path have been answered (state already changed)
     * or the time is up; returns those received so far (fewer on time-out).
     */
    public synchronized List<ReceivedRequest> awaitRequests(String path, int count, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        List<ReceivedRequest> list = getRequests(path);
        while (list.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            list = getRequests(path);
        }
        return list;
    }

    /** The first request to the path, waiting up to timeoutMs for it; null on time-out. */
    public ReceivedRequest awaitRequest(String path, long timeoutMs) {
        List<ReceivedRequest> list = awaitRequests(path, 1, timeoutMs);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    /** True once the user sent the ident to v1/log/idea_event/store (in that app). */
    public synchronized boolean hasIdeaIdent(String appId, String userId, String ident) {
        return ideaIdents.contains(appId + "|" + userId + "|" + ident);
    }

    private static boolean matches(String got, String want) {
        if (want.endsWith("/")) {
            return got.startsWith(want);
        }
        return got.equals(want);
    }

    // ================================================================ HTTP

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            while (path.endsWith("/") && path.length() > 0) {
                path = path.substring(0, path.length() - 1);
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(uri.getRawQuery(), params);
            parseForm(body, params);
            String line = method + " " + (uri.getHost() == null ? "" : uri.getScheme() + "://" + uri.getHost()) + "/" + path
                    + " " + masked(params);
            ReceivedRequest rr = new ReceivedRequest(method, path, params);

            if (path.startsWith("web/") && !"POST".equals(method)) {
                synchronized (this) {
                    rr.setReply(0, "");
                    requests.add(rr);
                    notifyAll();
                }
                System.out.println(LOG_PREFIX + line);
                servePage(ex, path, params);
                return;
            }

            int status = 200;
            String reply;
            int code;
            synchronized (this) {
                try {
                    Object data = route(path, params);
                    code = 0;
                    reply = Json.GSON.toJson(Json.obj("code", 0, "msg", "", "data", data));
                } catch (ApiError e) {
                    code = e.code;
                    if (code == ERR_NOT_FOUND) {
                        status = 404;
                    }
                    reply = Json.GSON.toJson(Json.obj("code", e.code, "msg", e.getMessage(), "data", Json.obj()));
                }
                rr.setReply(code, reply);
                requests.add(rr);
                notifyAll();
            }
            System.out.println(LOG_PREFIX + line + " -> " + (code == 0 ? "0" : code + " " + rr.getReply()));
            send(ex, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] err = Json.GSON.toJson(Json.obj("code", -500, "msg", "stand-in error: " + e, "data", Json.obj()))
                    .getBytes(StandardCharsets.UTF_8);
            send(ex, 500, "application/json; charset=utf-8", err);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** Splits on '&' and the first '='; a value that does not URL-decode is taken raw. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key).trim(), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String masked(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            String v = e.getValue();
            sb.append(e.getKey()).append('=').append(MASKED.contains(e.getKey()) && v.length() > 0 ? "***" : v);
        }
        return sb.append('}').toString();
    }

    // ================================================================ 路由

    private Object route(String path, Map<String, String> p) {
        if (path.equals(PATH_CONFIG)) {
            return config(p);
        } else if (path.equals(PATH_LOG_TT) || path.equals(PATH_LOG_CLICK) || path.equals(PATH_LOG_ROLE)) {
            return Json.obj();
        } else if (path.equals(PATH_LOGIN)) {
            return login(p);
        } else if (path.equals(PATH_USER_INFO)) {
            return userInfo(auth(p));
        } else if (path.equals(PATH_SMS_SEND)) {
            return smsSend(p);
        } else if (path.equals(PATH_FIND_ACCOUNT)) {
            return findAccount(p);
        } else if (path.equals(PATH_REAL_AUTH)) {
            return realAuth(p);
        } else if (path.equals(PATH_PS_WAY)) {
            auth(p);
            return Json.obj("zf_fs", appValue(app(p), "zf_fs", 3L));
        } else if (path.equals(PATH_PAY)) {
            return pay(p);
        } else if (path.startsWith(PATH_GOOGLE_NOTIFICATION)) {
            return googleNotification(path.substring(PATH_GOOGLE_NOTIFICATION.length()), p);
        } else if (path.startsWith(PATH_NOTIFY_GOOGLE)) {
            return notifyGoogle(path.substring(PATH_NOTIFY_GOOGLE.length()), p);
        } else if (path.startsWith(PATH_NOTIFY_MYCARD)) {
            return notifyMycard(path.substring(PATH_NOTIFY_MYCARD.length()), p);
        } else if (path.equals(PATH_ORDER_INFO)) {
            return orderInfo(p);
        } else if (path.equals(PATH_SAT_LOG)) {
            auth(p);
            Object sat = app(p).get("sat");
            return sat == null ? Json.obj("ape", 0L, "im", "", "gl", "") : Json.copy(sat);
        } else if (path.equals(PATH_EVENT_STORE)) {
            return eventStore(p);
        } else if (path.equals(PATH_YX_CFG)) {
            Object yx = app(p).get("yx");
            return yx == null ? Json.obj() : Json.copy(yx);
        }
        throw new ApiError(ERR_NOT_FOUND, "no such api: " + path);
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> p, String key) {
        String v = str(p, key);
        if (v.length() == 0) {
            throw new ApiError(ERR_PARAM, key + " is required");
        }
        return v;
    }

    private static int intOf(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private Map<String, Object> app(Map<String, String> p) {
        String appId = need(p, "app_id");
        Map<String, Object> app = apps.get(appId);
        if (app == null) {
            throw new ApiError(ERR_APP, "unknown app_id " + appId);
        }
        return app;
    }

    private static Object appValue(Map<String, Object> app, String key, Object def) {
        Object v = app.get(key);
        return v == null ? def : v;
    }

    /** The user named by user_id whose token this server issued to it, else −6000. */
    private Account auth(Map<String, String> p) {
        Account acc = accounts.get(str(p, "user_id"));
        if (acc == null || !acc.hasToken(str(p, "token"))) {
            throw new ApiError(ERR_TOKEN, "login expired, please log in again");
        }
        return acc;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private Account newAccount(String sdk) {
        Account acc = new Account(String.valueOf(nextUserId++));
        acc.setRegSdk(sdk);
        int id;
        switch (sdk) {
            case "account":
                id = 1;
                break;
            case "account_nap":
                id = 2;
                break;
            case "facebook":
                id = 3;
                break;
            case "google":
                id = 4;
                break;
            default:
                id = 5;
        }
        acc.setRegSdkId(id);
        accounts.put(acc.getUserId(), acc);
        return acc;
    }

    // ---------------------------------------------------------------- config

    private Object config(Map<String, String> p) {
        Object config = app(p).get("config");
        return config == null ? Json.obj() : Json.copy(config);
    }

    // ---------------------------------------------------------------- login

    private Object login(Map<String, String> p) {
        String sdk = need(p, "sdk");
        app(p);
        Account acc;
        boolean isNew = false;
        switch (sdk) {
            case "account": {
                String name = need(p, "uid");
                String pwd = str(p, "token");
                if ("reg".equals(str(p, "ext"))) {
                    checkName(name);
                    checkPassword(pwd);
                    if (findAccountByName(name) != null) {
                        throw new ApiError(ERR_NAME_TAKEN, "user name " + name + " is already taken");
                    }
                    acc = newAccount("account");
                    acc.setUserName(name);
                    acc.setPassword(pwd);
                    acc.setNick(name);
                    acc.setBindAccount(1);
                    isNew = true;
                } else {
                    acc = findAccountByName(name);
                    if (acc == null) {
                        throw new ApiError(ERR_UNKNOWN_ACCOUNT, "account " + name + " does not exist");
                    }
                    if (acc.getPassword() == null || !acc.getPassword().equals(pwd)) {
                        throw new ApiError(ERR_WRONG_PASSWORD, "wrong password");
                    }
                }
                break;
            }
            case "account_nap": {
                String uuid = need(p, "uuid");
                acc = guests.get(uuid);
                if (acc == null) {
                    acc = newAccount("account_nap");
                    acc.setUserName("guest" + acc.getUserId());
                    acc.setNick("guest" + acc.getUserId());
                    guests.put(uuid, acc);
                    isNew = true;
                }
                break;
            }
            case "facebook":
            case "google": {
                String token = str(p, "token");
                if (token.length() == 0 || token.equals("null")) {
                    throw new ApiError(ERR_PROVIDER_TOKEN, sdk + " token is required");
                }
                String key = sdk + ":" + token;
                acc = providers.get(key);
                if (acc == null) {
                    acc = newAccount(sdk);
                    String prefix = sdk.equals("facebook") ? "fb" : "gg";
                    acc.setUserName(prefix + acc.getUserId());
                    acc.setNick(prefix + acc.getUserId());
                    if (sdk.equals("facebook")) {
                        acc.setBindFb(1);
                    } else {
                        acc.setBindGoogle(1);
                    }
                    providers.put(key, acc);
                    isNew = true;
                }
                break;
            }
            case "phone": {
                String phone = need(p, "uid");
                checkPhone(phone);
                useSmsCode(phone, str(p, "token"));
                acc = findAccountByPhone(phone);
                if (acc == null) {
                    acc = newAccount("phone");
                    acc.setUserName(findAccountByName(phone) == null ? phone : "p" + acc.getUserId());
                    acc.setNick(maskPhone(phone));
                    acc.setPhone(phone);
                    isNew = true;
                }
                break;
            }
            default:
                throw new ApiError(ERR_LOGIN_SDK, "unknown login sdk " + sdk);
        }
        String token = newToken();
        acc.addToken(token);
        return Json.obj("token", token, "user_id", acc.getUserId(), "is_new", isNew ? 1 : 0,
                "nick", acc.getNick(), "name", acc.getUserName(), "user_name", acc.getUserName(),
                "real_auth", acc.getRealAuth(), "bind_phone", acc.hasPhone() ? 1 : 0, "phone", acc.getPhone());
    }

    private static void checkName(String name) {
        if (name.length() < 4 || name.length() > 20 || name.matches(".*\\s.*")) {
            throw new ApiError(ERR_NAME_FORMAT, "user name must be 4-20 characters without spaces");
        }
    }

    private static void checkPassword(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 20 || pwd.matches(".*\\s.*")) {
            throw new ApiError(ERR_PASSWORD_FORMAT, "password must be 6-20 characters without spaces");
        }
    }

    private static void checkPhone(String phone) {
        if (!PHONE.matcher(phone).matches()) {
            throw new ApiError(ERR_PHONE_FORMAT, "bad phone number " + phone);
        }
    }

    private static String maskPhone(String phone) {
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private Object userInfo(Account acc) {
        return Json.obj("user_id", acc.getUserId(), "user_name", acc.getUserName(), "nick", acc.getNick(),
                "bind_phone", acc.hasPhone() ? 1 : 0, "phone", acc.getPhone(),
                "bind_account", acc.getBindAccount(), "bind_fb", acc.getBindFb(), "bind_google", acc.getBindGoogle(),
                "reg_sdk_id", acc.getRegSdkId(), "real_auth", acc.getRealAuth());
    }

    // ---------------------------------------------------------------- 短信 / 找回密码 / 实名

    private Object smsSend(Map<String, String> p) {
        String phone;
        String userName = str(p, "user_name");
        if (userName.length() > 0) {
            Account acc = findAccountByName(userName);
            if (acc == null) {
                throw new ApiError(ERR_UNKNOWN_ACCOUNT, "account " + userName + " does not exist");
            }
            if (!acc.hasPhone()) {
                throw new ApiError(ERR_NO_PHONE, "no phone is bound to " + userName);
            }
            phone = acc.getPhone();
        } else {
            phone = need(p, "phone");
            checkPhone(phone);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_TTL_MS)});
        smsLog.add(phone + " " + code);
        System.out.println(LOG_PREFIX + "SMS to " + phone + ": " + code);
        return Json.obj("phone", maskPhone(phone), "expires_in", SMS_TTL_MS / 1000);
    }

    /** Checks and uses up the code sent to the phone, else −3006. */
    private void useSmsCode(String phone, String code) {
        String[] sent = smsCodes.get(phone);
        if (sent == null || code.length() == 0 || !sent[0].equals(code)
                || System.currentTimeMillis() > Long.parseLong(sent[1])) {
            throw new ApiError(ERR_SMS_CODE, "wrong or expired verification code");
        }
        smsCodes.remove(phone);
    }

    private Object findAccount(Map<String, String> p) {
        Account acc;
        String userName = str(p, "user_name");
        if (userName.length() > 0) {
            acc = findAccountByName(userName);
        } else {
            acc = findAccountByPhone(need(p, "phone"));
        }
        if (acc == null) {
            throw new ApiError(ERR_UNKNOWN_ACCOUNT, "account does not exist");
        }
        if (!acc.hasPhone()) {
            throw new ApiError(ERR_NO_PHONE, "no phone is bound to " + acc.getUserName());
        }
        String pwd = str(p, "password");
        checkPassword(pwd);
        useSmsCode(acc.getPhone(), str(p, "code"));
        acc.setPassword(pwd);
        return Json.obj("user_id", acc.getUserId(), "user_name", acc.getUserName());
    }

    private Object realAuth(Map<String, String> p) {
        Account acc = auth(p);
        String name = str(p, "real_name");
        if (name.length() == 0 || name.length() > 30) {
            throw new ApiError(ERR_REAL_NAME, "please enter your real name");
        }
        String id = str(p, "id_card").toUpperCase();
        if (!ID_CARD.matcher(id).matches()) {
            throw new ApiError(ERR_ID_CARD, "the ID number must be 18 characters: 17 digits, then a digit or X");
        }
        acc.setRealAuth(1);
        return Json.obj("real_auth", 1);
    }

    // ---------------------------------------------------------------- 支付

    private boolean hasPaidOrder(String appId, String userId) {
        for (Order o : orders.values()) {
            if (o.isPaid() && o.getUserId().equals(userId) && o.getAppId().equals(appId)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Object pay(Map<String, String> p) {
        Map<String, Object> app = app(p);
        String appId = str(p, "app_id");
        String sdk = need(p, "sdk");
        if (!sdk.equals("google") && !sdk.equals("mycard")) {
            throw new ApiError(ERR_PAY_SDK, "unknown pay sdk " + sdk);
        }
        Account acc = accounts.get(str(p, "user_id"));
        if (acc == null) {
            throw new ApiError(ERR_UNKNOWN_ACCOUNT, "unknown user " + str(p, "user_id"));
        }
        if (p.containsKey("token") && !acc.hasToken(str(p, "token"))) {
            throw new ApiError(ERR_TOKEN, "login expired, please log in again");
        }
        String cpOrderId = need(p, "order_id");
        int price = intOf(p, "price", 0);
        if (price <= 0) {
            throw new ApiError(ERR_PRICE, "price must be above 0");
        }
        String goodsId = str(p, "goods_id");
        String productId = null;
        Object products = app.get("products");
        if (products instanceof Map) {
            Object mapped = ((Map<String, Object>) products).get(goodsId);
            if (mapped != null) {
                productId = String.valueOf(mapped);
            }
        }
        if (productId == null) {
            productId = "goods_" + goodsId;
        }
        boolean first = !hasPaidOrder(appId, acc.getUserId());
        String orderId = String.format("PF%08d", nextOrder++);
        String currency;
        String authCode = null;
        String notifyUrl;
        if (sdk.equals("google")) {
            currency = "USD";
            notifyUrl = BASE_URL + PATH_NOTIFY_GOOGLE + orderId;
        } else {
            currency = String.valueOf(appValue(app, "mycard_currency", "TWD"));
            authCode = "MC" + newToken().substring(0, 16).toUpperCase();
            notifyUrl = BASE_URL + PATH_NOTIFY_MYCARD + orderId;
        }
        Order order = new Order(orderId, cpOrderId, appId, acc.getUserId(), sdk, price, str(p, "goods_name"),
                productId, notifyUrl, currency, authCode);
        orders.put(orderId, order);
        if (sdk.equals("google")) {
            return Json.obj("order_id", orderId, "is_first_charge", first ? 1 : 0,
                    "pay_param", Json.obj("order_id", orderId, "product_id", productId, "notify_url", notifyUrl));
        }
        return Json.obj("auth_code", authCode, "order_id", orderId, "notify_url", notifyUrl, "currency", currency,
                "product_id", productId, "is_first_charge", first ? 1 : 0);
    }

    /** Every string value in a JSON tree. */
    @SuppressWarnings("unchecked")
    private static void strings(Object node, List<String> into) {
        if (node instanceof String) {
            into.add((String) node);
        } else if (node instanceof Number) {
            into.add(String.valueOf(node));
        } else if (node instanceof Map) {
            for (Object v : ((Map<String, Object>) node).values()) {
                strings(v, into);
            }
        } else if (node instanceof List) {
            for (Object v : (List<Object>) node) {
                strings(v, into);
            }
        }
    }

    /**
     * The order google_json names: any value equal to a platform order id (what the app hands the
     * billing library as cpOrderID), then a Google order id already seen, then a game order id.
     */
    private Order orderNamedIn(Map<String, Object> gj) {
        if (gj == null) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        strings(gj, values);
        for (String v : values) {
            if (orders.containsKey(v)) {
                return orders.get(v);
            }
        }
        for (String v : values) {
            for (Order o : orders.values()) {
                if (v.equals(o.getGoogleOrderId())) {
                    return o;
                }
            }
        }
        for (String v : values) {
            for (Order o : orders.values()) {
                if (v.length() > 0 && v.equals(o.getCpOrderId())) {
                    return o;
                }
            }
        }
        return null;
    }

    private static String gjString(Map<String, Object> gj, String key) {
        if (gj == null || gj.get(key) == null) {
            return "";
        }
        return String.valueOf(gj.get(key));
    }

    private Object googleNotification(String appId, Map<String, String> p) {
        if (!apps.containsKey(appId)) {
            throw new ApiError(ERR_APP, "unknown app_id " + appId);
        }
        String googleJson = need(p, "google_json");
        Map<String, Object> gj = Json.tryParseObject(googleJson);
        Order order = orderNamedIn(gj);
        if (order != null && order.getSdk().equals("google")) {
            String token = str(p, "token");
            order.setGooglePurchase(gjString(gj, "orderId"),
                    token.length() > 0 ? token : gjString(gj, "purchaseToken"), googleJson);
        }
        return Json.obj();
    }

    private Object notifyGoogle(String pathOrderId, Map<String, String> p) {
        String googleJson = need(p, "google_json");
        Map<String, Object> gj = Json.tryParseObject(googleJson);
        if (gj == null) {
            throw new ApiError(ERR_NOTIFY, "google_json is not a JSON object");
        }
        Order order = orderNamedIn(gj);
        if (order == null) {
            order = orders.get(pathOrderId);
        }
        if (order == null) {
            throw new ApiError(ERR_ORDER, "unknown order " + pathOrderId);
        }
        if (!order.getSdk().equals("google")) {
            throw new ApiError(ERR_NOTIFY, "order " + order.getOrderId() + " is not a Google order");
        }
        String token = str(p, "token");
        order.setGooglePurchase(gjString(gj, "orderId"), token.length() > 0 ? token : gjString(gj, "purchaseToken"),
                googleJson);
        order.markPaid();
        return Json.obj("order_id", order.getOrderId(), "pay_finish", 1);
    }

    private Object notifyMycard(String pathOrderId, Map<String, String> p) {
        Order order = orders.get(pathOrderId);
        if (order == null || !order.getSdk().equals("mycard")) {
            throw new ApiError(ERR_ORDER, "unknown order " + pathOrderId);
        }
        String sentId = str(p, "order_id");
        if (sentId.length() > 0 && !sentId.equals(order.getOrderId())) {
            throw new ApiError(ERR_NOTIFY, "order_id " + sentId + " does not match " + order.getOrderId());
        }
        if (!str(p, "auth_code").equals(order.getAuthCode())) {
            throw new ApiError(ERR_NOTIFY, "auth_code does not match order " + order.getOrderId());
        }
        order.markPaid();
        return Json.obj("order_id", order.getOrderId(), "pay_finish", 1);
    }

    private Object orderInfo(Map<String, String> p) {
        Account acc = null;
        if (str(p, "user_id").length() > 0 || str(p, "token").length() > 0) {
            acc = auth(p);
        }
        String id = str(p, "order_id");
        if (id.length() == 0) {
            id = need(p, "cp_order_id");
        }
        Order order = findOrder(id);
        if (order == null || (acc != null && !order.getUserId().equals(acc.getUserId()))) {
            throw new ApiError(ERR_ORDER, "order " + id + " not found");
        }
        return Json.obj("pf_order_id", order.getOrderId(), "cp_order_id", order.getCpOrderId(),
                "product_name", order.getGoodsName(), "product_id", order.getProductId(),
                "usd_amount", order.getUsdAmount(), "currency_code", order.getCurrency(),
                "pay_finish", order.isPaid() ? 1 : 0);
    }

    // ---------------------------------------------------------------- 事件

    private Object eventStore(Map<String, String> p) {
        Account acc = auth(p);
        String appId = str(p, "app_id");
        app(p);
        String ident = need(p, "ident");
        boolean first = ideaIdents.add(appId + "|" + acc.getUserId() + "|" + ident);
        return Json.obj("of", first ? 1 : 0);
    }

    // ---------------------------------------------------------------- 页面

    private void servePage(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        if (path.equals("web/rate.png")) {
            byte[] png = ratePng();
            if (png != null) {
                send(ex, 200, "image/png", png);
                return;
            }
        }
        String title;
        if (path.equals("web/user_center")) {
            title = "User center";
        } else if (path.equals("web/welfare")) {
            title = "Welfare";
        } else if (path.equals("web/cashier")) {
            title = "Cashier";
        } else {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><ul>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            String v = MASKED.contains(e.getKey()) ? "***" : e.getValue();
            html.append("<li>").append(escape(e.getKey())).append(": ").append(escape(v)).append("</li>");
        }
        html.append("</ul></body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private synchronized byte[] ratePng() {
        if (ratePng == null) {
            try {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                // 纯色占位图
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        img.setRGB(x, y, new Color(255, 160, 40).getRGB());
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                ratePng = out.toByteArray();
            } catch (IOException | RuntimeException | LinkageError e) {
                return null;
            }
        }
        return ratePng;
    }
}
