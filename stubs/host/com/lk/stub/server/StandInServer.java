// Stand-in for the SDK's backend (accounts, real name and anti-addiction, payment orders, customer
// service, reports, the config JSON, float-ad JSON and update APK) and for its MQTT broker
// (moquette, in this process). HTTP on 127.0.0.1:18790, MQTT on 127.0.0.1:18783, state in memory.
package com.lk.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * All state lives in JDK collections kept in the system properties, so a copy of this class loaded
 * by another class loader (Robolectric's sandbox) sees and changes the same server. Accounts are
 * maps holding the User JSON fields; keys starting with "_" are the server's own.
 */
@SuppressWarnings("unchecked")
public class StandInServer {
    public static final int PORT = Integer.getInteger("standin.port", 18790);
    public static final int MQTT_PORT = Integer.getInteger("standin.mqtt.port", 18783);
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final String MQTT_ACCESS_KEY = "lk-access-key";
    public static final String MQTT_INSTANCE = "lk-instance";
    public static final String MQTT_TOPIC = "app-sdk-mqtt-push";
    /** Daily play time of a minor, in seconds; at this point check_token answers 2236. */
    public static final int MINOR_LIMIT = 5400;
    private static final String KEY = "com.lk.stub.server.StandInServer";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static synchronized StandInServer start() {
        synchronized (System.getProperties()) {
            ClassLoader app = ClassLoader.getSystemClassLoader();
            if (System.getProperties().get(KEY) == null && StandInServer.class.getClassLoader() != app) {
                // Inside a Robolectric sandbox: run the servers from the plain class path copy, so
                // netty and moquette are not instrumented. The state is shared either way.
                try {
                    Class.forName(StandInServer.class.getName(), true, app).getMethod("start").invoke(null);
                } catch (ReflectiveOperationException | LinkageError e) {
                    System.out.println("[stand-in] starting inside this class loader: " + e);
                }
            }
            if (System.getProperties().get(KEY) == null) {
                Map<String, Object> s = Collections.synchronizedMap(new LinkedHashMap<>());
                s.put("seq", new AtomicInteger(10000));
                System.getProperties().put(KEY, s);
                reset();
                try {
                    boot(s);
                } catch (RuntimeException e) {
                    System.getProperties().remove(KEY);
                    throw e;
                }
            }
        }
        return new StandInServer();
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            Map<String, Object> s = (Map<String, Object>) System.getProperties().remove(KEY);
            if (s != null && s.get("stopper") != null) {
                ((Runnable) s.get("stopper")).run();
            }
        }
    }

    /** Runs the stand-in on its own until the process is killed. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private static void boot(Map<String, Object> s) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            http.createContext("/", StandInServer::handle);
            http.start();
            Server broker = new Server();
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(MQTT_PORT));
            p.setProperty("websocket_port", "disabled");
            p.setProperty("persistence_enabled", "false");
            p.setProperty("allow_anonymous", "false");
            p.setProperty("telemetry_enabled", "false");
            p.setProperty("data_path", Files.createTempDirectory("lk-mqtt").toString());
            broker.startServer(new MemoryConfig(p), Collections.emptyList(), null, StandInServer::mqttLogin, null);
            s.put("publisher", (BiConsumer<String, String>) (topic, payload) -> broker.internalPublish(
                    MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
                            .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "stand-in"));
            s.put("stopper", (Runnable) () -> {
                http.stop(0);
                broker.stopServer();
            });
            System.out.println("[stand-in] HTTP " + BASE + "/ , MQTT tcp://127.0.0.1:" + MQTT_PORT);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    // ---------------------------------------------------------------- hooks for tests and host run

    /** Forgets every account, order, problem and report and puts the default config back. */
    public static void reset() {
        Map<String, Object> s = state();
        synchronized (s) {
            for (String k : new String[]{"users", "tokens", "index", "codes", "paid"}) {
                s.put(k, new LinkedHashMap<String, Object>());
            }
            s.put("orders", new ArrayList<Map<String, Object>>());
            s.put("problems", new ArrayList<Map<String, Object>>());
            s.put("reports", new ArrayList<String>());
            s.put("gets", new ArrayList<String>());
            s.put("config", defaultConfig());
            s.remove("configBody");
        }
    }

    /**
     * Breaks GET /config.json: any body is served in place of the JSON, "" drops the connection
     * unanswered (as an unreachable server), null serves the config again.
     */
    public static void breakConfig(String body) {
        if (body == null) {
            state().remove("configBody");
        } else {
            state().put("configBody", body);
        }
    }

    /** The live config JSON (nested maps and lists); changes show in the next GET of /config.json. */
    public static Map<String, Object> config() {
        return (Map<String, Object>) state().get("config");
    }

    /** Sets a config value by dotted path, e.g. ("auth_config.check_time", "15"); null removes it. */
    public static void setConfig(String path, Object value) {
        synchronized (state()) {
            Map<String, Object> m = config();
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                m = (Map<String, Object>) m.computeIfAbsent(parts[i], k -> new LinkedHashMap<String, Object>());
            }
            if (value == null) {
                m.remove(parts[parts.length - 1]);
            } else {
                m.put(parts[parts.length - 1], value);
            }
        }
    }

    /** The "mqtt" config block for the broker here: setConfig("mqtt", mqttConfig(false)). */
    public static Map<String, Object> mqttConfig(boolean mqttCheck) {
        return map("server_uri", "tcp://127.0.0.1:" + MQTT_PORT, "group", "GID_LK", "topic_subscribe", MQTT_TOPIC,
                "topic_push", "app-sdk-mqtt", "accessKey", MQTT_ACCESS_KEY, "instance_id", MQTT_INSTANCE,
                "mqtt_check", mqttCheck);
    }

    /**
     * Sets the account's state (by user id or token). "2101" ends its sessions (tokens revoked,
     * check_session_token pushed); "2310" blocks it (blocked_account pushed); "2234" asks for real
     * name, "2235"/"2236" are a minor's time codes (anti_addiction pushed). Null or "" clears it.
     */
    public static void setAccountState(String userIdOrToken, String code, String desc) {
        Map<String, Object> s = state();
        synchronized (s) {
            Map<String, Object> u = find(userIdOrToken);
            if (u == null) {
                throw new IllegalArgumentException("no account " + userIdOrToken);
            }
            if ("2101".equals(code)) {
                revoke(u);
                push(map("event", "check_session_token"));
                return;
            }
            if (code == null || code.isEmpty()) {
                u.remove("_code");
                u.remove("_desc");
            } else {
                u.put("_code", code);
                u.put("_desc", desc == null || desc.isEmpty() ? defaultDesc(code) : desc);
            }
            if ("2310".equals(code)) {
                push(map("event", "blocked_account", "user_id", u.get("id"), "desc", u.get("_desc")));
            } else {
                push(map("event", "anti_addiction"));
            }
        }
    }

    /** Sets the real-name review result (0 failed, 1 reviewing, 2 passed) and pushes real_verify. */
    public static void setRealVerify(String userIdOrToken, int realVerify) {
        synchronized (state()) {
            Map<String, Object> u = find(userIdOrToken);
            u.put("real_verify", realVerify);
            push(map("event", "real_verify", "data", addiction(u, 0)));
        }
    }

    /** Sets today's play time (seconds) a minor has used; past MINOR_LIMIT anti_addiction is pushed. */
    public static void setPlayTime(String userIdOrToken, int seconds) {
        synchronized (state()) {
            Map<String, Object> u = find(userIdOrToken);
            u.put("_play", seconds);
            if (isMinor(u) && seconds >= MINOR_LIMIT) {
                push(map("event", "anti_addiction"));
            }
        }
    }

    /** Files a customer-service question for the account and returns its id. */
    public static String addProblem(String userIdOrToken, String type, String question) {
        synchronized (state()) {
            Map<String, Object> u = find(userIdOrToken);
            String id = String.valueOf(seq());
            problems().add(0, map("id", id, "user_id", u.get("id"), "question_type", type, "question", question,
                    "create_time", now("yyyy-MM-dd HH:mm:ss"), "reply_content", "", "status", 1, "read", true));
            return id;
        }
    }

    /** Files an order of the account made at date ("yyyy-MM-dd HH:mm:ss") and returns its number. */
    public static String addOrder(String userIdOrToken, String amount, String productDesc, String date) {
        synchronized (state()) {
            String orderNo = "LK" + date.replaceAll("\\D", "") + seq();
            orders().add(0, map("order_no", orderNo, "user_id", find(userIdOrToken).get("id"), "date", date,
                    "product_desc", productDesc, "amount", amount));
            return orderNo;
        }
    }

    /** Answers a question: it becomes unread and question_red_dot (true) is pushed. */
    public static void replyProblem(String problemId, String reply) {
        synchronized (state()) {
            for (Map<String, Object> p : problems()) {
                if (p.get("id").equals(problemId)) {
                    p.put("reply_content", reply);
                    p.put("status", 2);
                    p.put("read", false);
                    push(map("event", "question_red_dot", "data", true));
                }
            }
        }
    }

    /** Only a test's own call makes a Google subscription answer as subscribed. */
    public static void setSubscribed(String productId, boolean subscribed) {
        if (subscribed) {
            paid().put("sub:" + productId, true);
        } else {
            paid().remove("sub:" + productId);
        }
    }

    /** Only a test's own call makes an order verify as paid. */
    public static void setOrderPaid(String orderNo) {
        paid().put(orderNo, true);
    }

    /** The next new account takes this id, and those after it count on from it. */
    public static void setNextUserId(int id) {
        ((AtomicInteger) state().get("seq")).set(id - 1);
    }

    /** The last SMS code "sent" to a phone (any purpose), or null. */
    public static String smsCode(String phone) {
        return (String) codes().get("last:" + phone);
    }

    /** A copy of the account's public fields (User JSON) plus its current token, or null. */
    public static Map<String, Object> user(String userIdOrToken) {
        synchronized (state()) {
            Map<String, Object> u = find(userIdOrToken);
            return u == null ? null : userJson(u);
        }
    }

    /** Every report received (path and body), in order. */
    public static List<String> reports() {
        synchronized (state()) {
            return new ArrayList<>((List<String>) state().get("reports"));
        }
    }

    /** Every GET path served (config, float-ad JSON, pictures...), in order. */
    public static List<String> gets() {
        synchronized (state()) {
            return new ArrayList<>((List<String>) state().get("gets"));
        }
    }

    /** Publishes a raw payload to the topic the SDK subscribes to. */
    public static void publish(String payload) {
        BiConsumer<String, String> p = (BiConsumer<String, String>) state().get("publisher");
        Object mqtt = config().get("mqtt");
        String topic = mqtt instanceof Map ? (String) ((Map<String, Object>) mqtt).get("topic_subscribe") : MQTT_TOPIC;
        System.out.println("[stand-in] MQTT publish " + topic + ": " + payload);
        if (p != null) {
            p.accept(topic, payload);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        String token = ex.getRequestHeaders().getFirst("LK_TOKEN");
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
                return;
            }
            Object reply;
            synchronized (state()) {
                reply = post(path, body, token, ex.getRequestHeaders().getFirst("Content-Type"));
            }
            String json = GSON.toJson(reply);
            System.out.println("[stand-in] POST " + path + " " + body.replaceAll("\\s+", " ") + " -> " + json);
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void get(HttpExchange ex, String path) throws IOException {
        System.out.println("[stand-in] GET " + path);
        synchronized (state()) {
            ((List<String>) state().get("gets")).add(path);
        }
        Matcher avatar = Pattern.compile("/avatar/(\\d+)\\.png").matcher(path);
        Object broken = state().get("configBody");
        if (path.equals("/config.json") && "".equals(broken)) {
            ex.close();
        } else if (path.equals("/config.json") && broken != null) {
            send(ex, 200, "text/html; charset=utf-8", ((String) broken).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/config.json")) {
            String json;
            synchronized (state()) {
                json = GSON.toJson(config());
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/floatad/zh.json") || path.equals("/floatad/en.json")) {
            // Float-ad JSON for Chinese and English only; other languages get 404.
            send(ex, 200, "application/json; charset=utf-8", "{\"list\":[]}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/update/app.apk")) {
            // The served file is only these eight bytes, so an installer cannot open it as an APK;
            // anything that checks the download beyond its status, type or length fails here,
            // unlike with a real package.
            send(ex, 200, "application/vnd.android.package-archive", new byte[]{'P', 'K', 3, 4, 20, 0, 0, 0});
        } else if (avatar.matches()) {
            int id = Integer.parseInt(avatar.group(1));
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((id * 0.17f) % 1f, 0.6f, 0.85f);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) {
                    img.setRGB(x, y, c.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (path.equals("/h5pay")) {
            // The H5 pay page (LKConfig.xml <h5Pay url=".../h5pay"/>): shows the order and links to its return_url.
            String q = ex.getRequestURI().getRawQuery();
            String order = q == null || !q.startsWith("order=") ? "" : new String(java.util.Base64.getDecoder()
                    .decode(q.substring(6)), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("return_url=([^&]*)").matcher(order);
            String close = m.find() ? m.group(1) : "";
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>H5 pay (stand-in)</h3><p>" + order.replace("&", "<br>")
                    + "</p><a id=\"close\" href=\"" + close + "\">关闭</a></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".html")) {
            String title = path.contains("privacy") ? "Privacy policy" : "User agreement";
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + title + "</h3><p>Local stand-in text.</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Object post(String path, String body, String token, String contentType) {
        JsonObject b = parse(body, contentType);
        Map<String, Object> me = token == null ? null : find(token);
        if (me != null && !token.equals(me.get("_token"))) {
            me = null;
        }
        if (path.endsWith("/user/check_token")) {
            return addiction(me, str(b, "time").isEmpty() ? 0 : Integer.parseInt(str(b, "time")));
        }
        switch (path) {
            case "/spot":
            case "/sls":
            case "/log":
                ((List<String>) state().get("reports")).add(path + " " + body);
                System.out.println("[stand-in] report " + path + ": " + body);
                return ok(null);
            case "/login/direct_login":
                return loginReply(account("device:" + str(b, "device_id"), "Guest", null), b);
            case "/login/auto_login":
                return me == null ? fail("2101", "token失效，请重新登录") : loginReply(me, b);
            case "/login/we_chat_login":
                return loginReply(account("wx:" + str(b, "code"), "WeChat", "wx_" + str(b, "code")), b);
            case "/login/tp_login":
                return loginReply(account("tp:" + str(b, "type") + ":" + str(b, "account"), str(b, "type"), str(b, "account")), b);
            case "/login/fb":
                return loginReply(account("tp:fb:" + str(b, "access_token"), "Facebook", str(b, "access_token")), b);
            case "/login/gg":
                return loginReply(account("tp:gg:" + str(b, "id_token"), "Google", str(b, "id_token")), b);
            case "/login/phone_login_code":
                sendCode("login", str(b, "phone"));
                return ok(index().containsKey("phone:" + str(b, "phone")));
            case "/login/phone_login":
                return phoneLogin(b);
            case "/login/phone_binding_code":
                if (index().containsKey("phone:" + str(b, "phone"))) {
                    return ok(true);
                }
                sendCode("bind", str(b, "phone"));
                return ok(false);
            case "/user/bind":
                return me == null ? fail("2101", "登录失效，请重新登录") : bind(me, b);
            case "/user/link":
                if (me == null) {
                    return fail("2101", "登录失效，请重新登录");
                }
                index().put("tp:" + str(b, "type") + ":" + str(b, "token"), me.get("id"));
                return ok(null);
            case "/user/rs/pwd_code":
                if (!index().containsKey("phone:" + str(b, "phone"))) {
                    return fail("1004", "该手机号未注册");
                }
                sendCode("reset", str(b, "phone"));
                return ok(null);
            case "/user/rs/pwd": {
                Map<String, Object> u = find((String) index().get("phone:" + str(b, "phone")));
                if (u == null || !checkCode("reset", str(b, "phone"), str(b, "code"))) {
                    return fail("1001", "验证码错误");
                }
                u.put("_pwd", str(b, "pwd"));
                return ok(null);
            }
            case "/user/verify/real_name":
                return realName(str(b, "user_id").isEmpty() ? me : find(str(b, "user_id")), b);
            case "/user/real_name_info":
                return me == null ? fail("2101", "登录失效，请重新登录") : ok(map("user_id", me.get("id"), "real_name", me.get("real_name"),
                        "id_card", me.get("id_card"), "age", me.get("age"), "real_verify", me.get("real_verify")));
            case "/user/check_session_token":
                return me == null ? fail("2101", "登录失效或账号在其它设备登录") : ok(null);
            case "/user/check_anti_addiction":
                return addiction(me, 0);
            case "/user/c/hi":
                if (me == null) {
                    return fail("2101", "登录失效，请重新登录");
                }
                me.put("head_icon", str(b, "hi"));
                return ok(null);
            case "/user/test_del":
                if (me == null) {
                    return fail("2101", "登录失效，请重新登录");
                }
                Object gone = me.get("id");
                revoke(me);
                users().remove(gone);
                index().values().removeIf(gone::equals);
                return ok(null);
            case "/config/avatar_list": {
                List<Object> list = new ArrayList<>();
                for (int i = 1; i <= 6; i++) {
                    list.add(map("id", i, "url", BASE + "/avatar/" + i + ".png"));
                }
                return ok(list);
            }
            case "/config/question_types":
                return ok(map("types", Arrays.asList("账号问题", "充值问题", "游戏问题", "其他问题")));
            case "/config/mqtt_client_id_token":
                if (me == null) {
                    return fail("2101", "登录失效，请重新登录");
                }
                me.put("_secret", UUID.randomUUID().toString().replace("-", ""));
                return ok(me.get("_secret"));
            case "/question/list": {
                if (me == null) {
                    return fail("2101", "登录失效，请重新登录");
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> p : problems()) {
                    if (p.get("user_id").equals(me.get("id"))) {
                        Map<String, Object> copy = new LinkedHashMap<>(p);
                        copy.remove("user_id");
                        list.add(copy);
                    }
                }
                return ok(list);
            }
            case "/question/submit":
                if (me == null) {
                    return fail("2101", "登录失效，请重新登录");
                }
                if (str(b, "question").isEmpty()) {
                    return fail("1008", "请输入问题描述");
                }
                return ok(addProblem((String) me.get("id"), str(b, "question_type"), str(b, "question")));
            case "/question/read":
                for (Map<String, Object> p : problems()) {
                    if (p.get("id").equals(str(b, "id")) && Boolean.FALSE.equals(p.get("read"))) {
                        p.put("read", true);
                        if (me != null && !redDot(me)) {
                            push(map("event", "question_red_dot", "data", false));
                        }
                    }
                }
                return ok(null);
            case "/pay/create":
                return me == null ? fail("2101", "登录失效，请重新登录") : createOrder(me, b);
            case "/pay/record_query": {
                if (me == null) {
                    return fail("2101", "登录失效，请重新登录");
                }
                List<Object> records = new ArrayList<>();
                for (Map<String, Object> o : orders()) {
                    if (o.get("user_id").equals(me.get("id")) && ((String) o.get("date")).startsWith(str(b, "one_month"))) {
                        records.add(map("order_no", o.get("order_no"), "date", o.get("date"),
                                "product_desc", o.get("product_desc"), "amount", o.get("amount")));
                    }
                }
                return ok(map("records", records));
            }
            case "/pay/subscribe_query":
                return ok(map("subscribe", paid().containsKey("sub:" + str(b, "product_id"))));
            case "/":
                if (b.has("order_no")) {
                    boolean isPaid = paid().containsKey(str(b, "order_no"));
                    Map<String, Object> r = isPaid ? ok(str(b, "order_no")) : fail("3002", "订单未支付");
                    r.put("data", str(b, "order_no"));
                    return r;
                }
                return me == null ? fail("2101", "登录失效，请重新登录") : createOrder(me, b);
            default:
                System.out.println("[stand-in] unknown path " + path);
                return fail("404", "unknown path " + path);
        }
    }

    private static JsonObject parse(String body, String contentType) {
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            JsonObject o = new JsonObject();
            // Only the first line of each part's value is read, and a file part counts as text.
            // multipart/form-data allows values that run over many lines or carry binary data, so
            // such fields arrive cut short here.
            Matcher m = Pattern.compile("name=\"([^\"]+)\"\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([^\\r\\n]*)").matcher(body);
            while (m.find()) {
                o.addProperty(m.group(1), m.group(2));
            }
            return o;
        }
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    // ---------------------------------------------------------------- accounts

    /** Finds the account under an index key ("device:..", "wx:..", "tp:type:id") or makes one. */
    private static Map<String, Object> account(String key, String loginType, String thirdId) {
        Map<String, Object> u = find((String) index().get(key));
        if (u == null) {
            u = newUser(loginType);
            u.put("third_id", thirdId);
            if (!"Guest".equals(loginType)) {
                u.put("bind", true);
            }
            index().put(key, u.get("id"));
        }
        return u;
    }

    private static Map<String, Object> newUser(String loginType) {
        String id = String.valueOf(seq());
        Map<String, Object> u = map("id", id, "ppid", "pp" + id, "verify", "", "is_new_user", true,
                "login_type", loginType, "bind", false, "third_id", null, "age", "-1", "gender", "0", "phone", null,
                "create_time", now("yyyy-MM-dd HH:mm:ss"), "nick_name", loginType + id, "head_icon", "1",
                "real_name", null, "id_card", null, "real_verify", 0, "under_age_limit", 0, "under_age_limit_msg", "");
        users().put(id, u);
        return u;
    }

    /** Login answer for an account: refused by its state, otherwise a session on the device. */
    private static Map<String, Object> loginReply(Map<String, Object> u, JsonObject b) {
        String device = str(b, "device_id");
        if (!device.isEmpty()) {
            index().put("device:" + device, u.get("id"));
        }
        Map<String, Object> state = addiction(u, 0);
        if (!Boolean.TRUE.equals(state.get("success"))) {
            return state;
        }
        // A login from another device ends the sessions elsewhere.
        if (u.get("_token") != null && !device.isEmpty() && u.get("_device") != null && !device.equals(u.get("_device"))) {
            revoke(u);
            push(map("event", "check_session_token"));
        }
        u.put("_device", device);
        ensureToken(u);
        Map<String, Object> user = userJson(u);
        u.put("is_new_user", false);
        return ok(map("user", user, "token", u.get("_token")));
    }

    private static Map<String, Object> phoneLogin(JsonObject b) {
        String phone = str(b, "phone");
        Map<String, Object> u = find((String) index().get("phone:" + phone));
        String code = str(b, "code");
        String pwd = str(b, "pwd");
        if (!code.isEmpty() && !checkCode("login", phone, code)) {
            return fail("1001", "验证码错误");
        }
        if (u == null) {
            if (code.isEmpty()) {
                return fail("1004", "该手机号未注册");
            }
            if (pwd.isEmpty()) {
                return fail("1003", "请设置密码");
            }
            u = newUser("Phone");
            u.put("phone", phone);
            u.put("third_id", "Phone" + u.get("id"));
            u.put("bind", true);
            u.put("_pwd", pwd);
            index().put("phone:" + phone, u.get("id"));
        } else if (code.isEmpty() && !pwd.equals(u.get("_pwd"))) {
            return fail("1002", "密码错误");
        }
        return loginReply(u, b);
    }

    private static Map<String, Object> bind(Map<String, Object> me, JsonObject b) {
        String type = str(b, "type");
        if ("Phone".equals(type)) {
            String phone = str(b, "phone");
            if (index().containsKey("phone:" + phone)) {
                return fail("1005", "手机号已经绑定账户");
            }
            if (!checkCode("bind", phone, str(b, "token"))) {
                return fail("1001", "验证码错误");
            }
            index().put("phone:" + phone, me.get("id"));
            me.put("phone", phone);
            if (!str(b, "pwd").isEmpty()) {
                me.put("_pwd", str(b, "pwd"));
            }
            me.put("third_id", "Phone" + me.get("id"));
        } else if ("WeChat".equals(type)) {
            Object other = index().get("wx:" + str(b, "token"));
            if (other != null && !other.equals(me.get("id"))) {
                return fail("1005", "该微信已绑定其他账号");
            }
            index().put("wx:" + str(b, "token"), me.get("id"));
            me.put("third_id", "wx_" + str(b, "token"));
        } else {
            return fail("1006", "不支持的绑定类型");
        }
        me.put("login_type", type);
        me.put("bind", true);
        return ok(null, "绑定成功");
    }

    private static Map<String, Object> realName(Map<String, Object> u, JsonObject b) {
        if (u == null) {
            return fail("2101", "登录失效，请重新登录");
        }
        String name = str(b, "name");
        String idCard = str(b, "id_card").toUpperCase();
        LocalDate birth = birthDate(idCard);
        if (name.isEmpty() || birth == null) {
            return fail("1007", "实名信息不匹配，请重新实名！");
        }
        int age = Period.between(birth, LocalDate.now()).getYears();
        u.put("real_name", name);
        u.put("id_card", idCard);
        u.put("age", String.valueOf(age));
        u.put("real_verify", 2);
        if ("2234".equals(u.get("_code"))) {
            u.remove("_code");
            u.remove("_desc");
        }
        Map<String, Object> state = addiction(u, 0);
        boolean limited = isMinor(u) && !Boolean.TRUE.equals(state.get("success"));
        u.put("under_age_limit", limited ? 1 : 0);
        u.put("under_age_limit_msg", limited ? state.get("desc") : "");
        ensureToken(u);
        push(map("event", "real_verify", "data", state));
        return ok(userJson(u));
    }

    /** Birth date from an 18-digit (yyyyMMdd at 6) or 15-digit (yyMMdd at 6) id number, or null. */
    private static LocalDate birthDate(String idCard) {
        String digits;
        if (idCard.matches("\\d{17}[0-9X]")) {
            digits = idCard.substring(6, 14);
        } else if (idCard.matches("\\d{15}")) {
            digits = "19" + idCard.substring(6, 12);
        } else {
            return null;
        }
        try {
            LocalDate d = LocalDate.parse(digits, DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return d.isAfter(LocalDate.now()) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isMinor(Map<String, Object> u) {
        int age;
        try {
            age = Integer.parseInt(String.valueOf(u.get("age")));
        } catch (NumberFormatException e) {
            return false;
        }
        return age >= 0 && age < 18;
    }

    /**
     * The AddictionInfo envelope of check_token / check_anti_addiction / refused logins: the
     * account's state code first, then a minor's play time (time adds the seconds just played).
     */
    private static Map<String, Object> addiction(Map<String, Object> u, int time) {
        if (u == null) {
            return fail("2101", "登录失效或账号在其它设备登录");
        }
        int play = u.get("_play") == null ? 0 : (Integer) u.get("_play");
        boolean minor = isMinor(u);
        if (minor) {
            play += time;
            u.put("_play", play);
        }
        Map<String, Object> data = map("user_id", u.get("id"), "question_red_dot", redDot(u), "ok", !minor,
                "limit", minor ? MINOR_LIMIT : 0, "time", play);
        String code = (String) u.get("_code");
        if (code == null && minor && play >= MINOR_LIMIT) {
            code = "2236";
        }
        Map<String, Object> r = code == null ? ok(data) : fail(code, u.get("_desc") != null ? (String) u.get("_desc") : defaultDesc(code));
        r.put("data", data);
        return r;
    }

    private static String defaultDesc(String code) {
        switch (code) {
            case "2234":
                return "根据国家相关要求，请完成实名认证";
            case "2235":
                return "根据实名验证信息，您是未成年人，该时间段无法登录游戏";
            case "2236":
                return "根据实名验证信息，您是未成年人，今日游戏时间已用完";
            case "2310":
                return "您的账号已被封禁";
            default:
                return "账号状态异常(" + code + ")";
        }
    }

    private static boolean redDot(Map<String, Object> u) {
        for (Map<String, Object> p : problems()) {
            if (p.get("user_id").equals(u.get("id")) && Boolean.FALSE.equals(p.get("read"))) {
                return true;
            }
        }
        return false;
    }

    private static void ensureToken(Map<String, Object> u) {
        if (u.get("_token") == null) {
            String t = UUID.randomUUID().toString().replace("-", "");
            u.put("_token", t);
            tokens().put(t, u.get("id"));
        }
    }

    private static void revoke(Map<String, Object> u) {
        tokens().values().removeIf(v -> v.equals(u.get("id")));
        u.remove("_token");
    }

    private static Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : u.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.put(e.getKey(), e.getValue());
            }
        }
        out.put("token", u.get("_token"));
        out.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return out;
    }

    private static void sendCode(String purpose, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes().put(purpose + ":" + phone, code);
        codes().put("last:" + phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
    }

    private static boolean checkCode(String purpose, String phone, String code) {
        return !code.isEmpty() && code.equals(codes().get(purpose + ":" + phone)) && codes().remove(purpose + ":" + phone) != null;
    }

    // ---------------------------------------------------------------- payment

    private static Map<String, Object> createOrder(Map<String, Object> me, JsonObject b) {
        String type = str(b, "type");
        String payType = String.valueOf(config().get("payType"));
        if (!"google".equals(type) && !(payType.isEmpty() || payType.contains(type)) || type.isEmpty()) {
            return fail("3001", "不支持的支付方式");
        }
        if (str(b, "amount").isEmpty() || str(b, "product_id").isEmpty()) {
            return fail("3003", "订单参数错误");
        }
        String orderNo = "LK" + now("yyyyMMddHHmmss") + seq();
        orders().add(0, map("order_no", orderNo, "user_id", me.get("id"), "type", type, "date", now("yyyy-MM-dd HH:mm:ss"),
                "product_id", str(b, "product_id"), "product_desc", str(b, "product_desc"), "amount", str(b, "amount"),
                "cp_order_no", str(b, "cp_order_no"), "server_id", str(b, "server_id"), "role_id", str(b, "role_id"),
                "extra", str(b, "extra"), "notify_url", str(b, "notify_url")));
        System.out.println("[stand-in] order " + orderNo + " " + type + " " + str(b, "amount") + " for user " + me.get("id"));
        Map<String, Object> data = map("order_no", orderNo);
        if ("alipay".equals(type)) {
            // The order string here carries no sign or sign_type, unlike a real Alipay app-pay
            // order string, which a backend signs. Its app_id is a fixed value.
            data.put("body", "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + orderNo
                    + "&total_amount=" + str(b, "amount") + "&subject=" + str(b, "product_desc"));
        } else if ("wechat".equals(type)) {
            Object wx = config().get("wx_config");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            // paySign is only the hex of the Java hashCode of order number, nonce and timestamp,
            // with a fixed partnerid. A real WeChat Pay backend signs these fields with the
            // merchant's key, so WeChat would not accept this body.
            data.put("wechat_body", map("appid", wx instanceof Map ? ((Map<String, Object>) wx).get("app_id_android") : "",
                    "partnerid", "1900000109", "prepayid", "wx" + orderNo, "noncestr", nonce, "timestamp", timestamp,
                    "package", "Sign=WXPay", "paySign", Integer.toHexString((orderNo + nonce + timestamp).hashCode())));
        }
        return ok(data);
    }

    // ---------------------------------------------------------------- MQTT

    /** Accepts the credentials MQTTManager builds: "Token|accessKey|instance_id" / "RW|secret". */
    private static boolean mqttLogin(String clientId, String username, byte[] password) {
        synchronized (state()) {
            Object m = config().get("mqtt");
            Map<String, Object> mqtt = m instanceof Map ? (Map<String, Object>) m : mqttConfig(false);
            String user = clientId == null || !clientId.contains("@#") ? null : clientId.substring(clientId.lastIndexOf("@#") + 2);
            Map<String, Object> u = find(user);
            boolean valid = u != null && u.get("_secret") != null
                    && ("Token|" + mqtt.get("accessKey") + "|" + mqtt.get("instance_id")).equals(username)
                    && password != null && ("RW|" + u.get("_secret")).equals(new String(password, StandardCharsets.UTF_8));
            System.out.println("[stand-in] MQTT connect " + clientId + (valid ? " accepted" : " refused"));
            return valid;
        }
    }

    private static void push(Map<String, Object> event) {
        publish(GSON.toJson(event));
    }

    // ---------------------------------------------------------------- config and helpers

    private static Map<String, Object> defaultConfig() {
        return map(
                "urlStart", BASE,
                "urlSpot", BASE + "/spot",
                "spotSLS", BASE + "/sls",
                "spotSLSEnable", false,
                "spotType", "LK",
                "payType", "alipay,wechat",
                "wsy", false,
                "mode_debug", false,
                "real_name_switch", false,
                "pay_limit", true,
                "auth_config", map("auth_type", "wechat,guest", "auth_link", "/user/link",
                        "auth_guest_uri", "/login/direct_login", "auth_fb_uri", "/login/fb", "auth_gg_uri", "/login/gg",
                        "auth_third_type", "third", "licenseagreement", BASE + "/agreement.html",
                        "privacypolicy", BASE + "/privacy.html", "check_token_url", "", "check_time", "30"),
                "sdk_config", map("app_id_android", "1001"),
                "wx_config", map("app_id_android", "wx0000000000000000"),
                "point_config", map("lk", map("ak", "local-ak", "log_base_uri", BASE + "/log"),
                        "af", map("appsflyer_key_android", "")),
                "share_info", map("switchX", false, "title", "", "content_url", ""),
                "ad_config_android", map("topOn", map("test", true, "appId", "a0000000000000", "appKey", "local",
                        "rewardvideo", new ArrayList<>(Collections.singletonList("b0000000000001|topon")),
                        "interstitial", new ArrayList<>(Collections.singletonList("b0000000000002|topon")),
                        "banner", new ArrayList<>(Collections.singletonList("b0000000000003|topon")))),
                "updateGame", map("apkVer", "0", "apkUrl", BASE + "/update/app.apk", "updateMsg", "发现新版本", "cancelFlag", true));
    }

    private static Map<String, Object> state() {
        Map<String, Object> s = (Map<String, Object>) System.getProperties().get(KEY);
        if (s == null) {
            throw new IllegalStateException("StandInServer.start() first");
        }
        return s;
    }

    private static Map<String, Object> users() {
        return (Map<String, Object>) state().get("users");
    }

    private static Map<String, Object> tokens() {
        return (Map<String, Object>) state().get("tokens");
    }

    private static Map<String, Object> index() {
        return (Map<String, Object>) state().get("index");
    }

    private static Map<String, Object> codes() {
        return (Map<String, Object>) state().get("codes");
    }

    private static Map<String, Object> paid() {
        return (Map<String, Object>) state().get("paid");
    }

    private static List<Map<String, Object>> orders() {
        return (List<Map<String, Object>>) state().get("orders");
    }

    private static List<Map<String, Object>> problems() {
        return (List<Map<String, Object>>) state().get("problems");
    }

    private static int seq() {
        return ((AtomicInteger) state().get("seq")).incrementAndGet();
    }

    /** An account by user id or by one of its live tokens. */
    private static Map<String, Object> find(String userIdOrToken) {
        if (userIdOrToken == null) {
            return null;
        }
        Object id = tokens().getOrDefault(userIdOrToken, userIdOrToken);
        return (Map<String, Object>) users().get(id);
    }

    private static Map<String, Object> ok(Object data) {
        return ok(data, "");
    }

    private static Map<String, Object> ok(Object data, String desc) {
        return map("success", true, "code", "0", "desc", desc, "data", data);
    }

    private static Map<String, Object> fail(String code, String desc) {
        return map("success", false, "code", code, "desc", desc);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
