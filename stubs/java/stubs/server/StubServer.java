// Stand-in for every server the app talks to (none can be reached here): the app's own API, Aliyun
// OSS object storage, Baidu's token and image-enhance API, NetEase SMS and one-click check, WeChat
// OAuth, the art-signature generator and the H5 pay page. One JDK HttpServer, state in memory.
// Clients reach it two ways: the RxHttp stand-in sends to the base URL (system property
// stubs.server), relative app paths as they are, absolute URLs with their path and query and the
// original host in header X-Original-Host; real clients (the OSS SDK, Glide) use it as their HTTP
// proxy (http.proxyHost/http.proxyPort) and send absolute-form request lines. It dispatches on the
// original host, then the path. Only a test's own grantVip call makes anyone VIP.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {
    /** The app's bucket: Word page images are served from it (OssRequest.BUCKET). */
    private static final String BUCKET = "e-signature";
    private static final String OSS_HOST_SUFFIX = ".oss-cn-hangzhou.aliyuncs.com";
    /** Cloud files every user may keep (featureUse/getUserCount). */
    private static final int FREE_CLOUD_FILES = 10;
    private static final long BAIDU_TOKEN_SECONDS = 30L * 24 * 3600;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject vipConfig = loadVipConfig();
    private final Map<String, User> users = new LinkedHashMap<>(); // by username
    private final List<CloudFile> cloudFiles = new ArrayList<>(); // in creation order
    private final Map<String, StoredObject> objects = new HashMap<>(); // by bucket + "/" + key
    private final Map<String, Long> baiduTokens = new HashMap<>(); // token -> expiry, ms
    private final Map<String, String> wechatTokens = new HashMap<>(); // access token -> openid
    private final Map<String, String> smsCodes = new HashMap<>(); // mobile -> last code sent
    private final List<byte[]> artImages = new ArrayList<>();
    private long nextId = 1;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    public static void main(String[] args) throws IOException {
        StubServer stubServer = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stand-in server at " + stubServer.baseUrl());
    }

    /** Serves on a free port of 127.0.0.1. */
    public StubServer start() throws IOException {
        return start(0);
    }

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Test hook, the only way to make a user VIP: permanent membership (vipType "0"). */
    public synchronized void grantVip(String username) {
        User user = users.get(username);
        if (user == null) throw new IllegalArgumentException("no user " + username);
        user.isVip = 1;
        user.vipType = "0";
    }

    /** Test hook: the served VIP data (vip-config.json: goods, activity, couponList); a test may change it. */
    public JsonObject vipConfig() {
        return vipConfig;
    }

    /** Test hook: the last SMS code sent to the mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    // region request and reply

    private static final class Request {
        String method, host, path;
        Headers headers;
        byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request();
            URI uri = exchange.getRequestURI();
            request.method = exchange.getRequestMethod();
            request.headers = exchange.getRequestHeaders();
            // RxHttp's absolute URLs name their host in X-Original-Host; a proxied request names it
            // in its absolute-form request line (and Host); a relative app path has our own Host.
            String host = request.headers.getFirst("X-Original-Host");
            if (host == null) host = uri.getHost();
            if (host == null) host = request.headers.getFirst("Host");
            request.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            request.path = uri.getPath() == null ? "/" : uri.getPath();
            request.body = exchange.getRequestBody().readAllBytes();
            parseForm(uri.getRawQuery(), request.params);
            String contentType = request.headers.getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
            }
            Reply reply;
            synchronized (this) {
                reply = route(request);
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            send(exchange, new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (reply.type != null) reply.headers.put("Content-Type", reply.type);
        // HEAD answers the headers GET would, with no body
        if (head) reply.headers.putIfAbsent("Content-Length", String.valueOf(reply.body.length));
        // The JDK writes header names as "Etag", "X-oss-request-id", but the OSS SDK looks its
        // headers up by their exact or lower-case names. So the reply's headers are written
        // verbatim, as lines within the value of one carrier header, added to its value list
        // after Headers has checked the (empty) list.
        StringBuilder lines = new StringBuilder("1");
        reply.headers.forEach((name, value) -> lines.append("\r\n").append(name).append(": ").append(value));
        List<String> carrier = new ArrayList<>();
        exchange.getResponseHeaders().put("X-Stub-Server", carrier);
        carrier.add(lines.toString());
        if (head || reply.status == 204 || reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Reply route(Request request) {
        if (request.host.endsWith(OSS_HOST_SUFFIX)) {
            return oss(request, request.host.substring(0, request.host.length() - OSS_HOST_SUFFIX.length()));
        }
        switch (request.host) {
            case "aip.baidubce.com":
                return baidu(request);
            case "api.netease.im":
                return request.path.equals("/sms/sendcode.action") ? sendSmsCode(request) : notFound();
            case "ye.dun.163.com":
                return request.path.equals("/v1/oneclick/check") ? oneClickCheck(request) : notFound();
            case "api.weixin.qq.com":
                return wechat(request);
            case "www.jiqie.com":
                return request.path.equals("/a/re22.php") ? artSignature(request) : notFound();
            case "pay.example":
                return request.path.equals("/m/orderApi/view") ? payPage(request) : notFound();
            default:
                return app(request);
        }
    }

    private Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The app API's envelope {code, msg, key: value}. */
    private Reply result(int code, String msg, String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        if (key != null) map.put(key, value);
        return json(200, map);
    }

    private Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    // endregion

    // region app API

    private static final class User {
        String id, username, nickName, password, loginType;
        int isVip;
        String vipDay = "0";
        String vipType = "";
    }

    private static final class CloudFile {
        long id, size;
        String userId, fileId, fileName = "", type = "", status = "1", coverFileId = "", updateTime;
        /** A Word file's page images once signed (weboffice/saveImageSign); before that, its cover. */
        transient List<Map<String, Object>> pages;
    }

    private Reply app(Request r) {
        if (r.path.startsWith("/art/")) return artImage(r.path);
        if (r.path.startsWith("/vip/")) return vipImage(r.path);
        switch (r.path.substring(1)) {
            case "api/doRegister":
                return register(r);
            case "api/dologin":
                return login(r);
            case "api/changePassword":
                return changePassword(r);
            case "api/delAccount":
                return deleteAccount(r);
            case "api/queryVipPriceByKey":
                return r.param("key").isEmpty() ? result(1, "key不能为空", null, null) : result(200, "", "obj", vipConfig.get("goods"));
            case "api/vip/queryActivityConfig": {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("code", 200);
                map.put("msg", "");
                map.put("obj", withBaseUrl(vipConfig.get("activity")));
                map.put("couponList", withBaseUrl(vipConfig.get("couponList")));
                return json(200, map);
            }
            case "api/getPolicyInfo": {
                Map<String, Object> policy = new LinkedHashMap<>();
                policy.put("id", r.param("channelId").isEmpty() ? 0 : Integer.parseInt(r.param("channelId")));
                policy.put("pageUrl", "privacy.html?umengid=" + r.param("umengid"));
                return result(200, "", "obj", policy);
            }
            case "api/bsCloudFile/addCloudFile":
                return addCloudFile(r);
            case "api/bsCloudFile/getUserFileList":
                return userFileList(r);
            case "api/bsCloudFile/delCloudFile":
                return deleteCloudFile(r);
            case "featureUse/getUserCount":
                return userCount(r);
            case "weboffice/getWordImageData":
                return wordImageData(r);
            case "weboffice/saveImageSign":
                return saveImageSign(r);
            default:
                return json(404, Map.of("code", 404, "msg", "no endpoint " + r.path));
        }
    }

    private Reply register(Request r) {
        String username = r.param("username");
        if (username.isEmpty() || r.param("pwd").isEmpty()) return result(2, "账号或密码不能为空", null, null);
        if (users.containsKey(username)) return result(1, "该账号已注册", null, null);
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.username = username;
        user.nickName = r.param("nickName").isEmpty() ? username : r.param("nickName");
        user.password = r.param("pwd");
        user.loginType = r.param("loginType").isEmpty() ? "1" : r.param("loginType");
        users.put(username, user);
        return result(200, "注册成功", "obj", user);
    }

    /** The user whose username and MD5 password (under the given parameter name) match, or null. */
    private User account(Request r, String passwordParam) {
        User user = users.get(r.param("username"));
        return user != null && user.password.equals(r.param(passwordParam)) ? user : null;
    }

    /** Also refreshes a signed-in user (UserManager.initUser logs in again with the stored MD5). */
    private Reply login(Request r) {
        if (!users.containsKey(r.param("username"))) return result(2, "账号不存在", null, null);
        User user = account(r, "pwd");
        return user == null ? result(3, "密码错误", null, null) : result(200, "登录成功", "obj", user);
    }

    /** api/changePassword: username, pwd (old MD5), newPwd (new MD5); answers the updated user. */
    private Reply changePassword(Request r) {
        User user = account(r, "pwd");
        if (user == null) return result(3, "原密码错误", null, null);
        if (r.param("newPwd").isEmpty()) return result(2, "新密码不能为空", null, null);
        user.password = r.param("newPwd");
        return result(200, "修改成功", "obj", user);
    }

    private Reply deleteAccount(Request r) {
        User user = account(r, "password");
        if (user == null) return result(3, "账号或密码错误", null, null);
        users.remove(user.username);
        cloudFiles.removeIf(file -> file.userId.equals(user.id));
        return result(200, "注销成功", null, null);
    }

    private User userById(String id) {
        for (User user : users.values()) {
            if (user.id.equals(id)) return user;
        }
        return null;
    }

    private CloudFile cloudFile(String userId, String fileId) {
        for (CloudFile file : cloudFiles) {
            if (file.userId.equals(userId) && file.fileId.equals(fileId)) return file;
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Upsert by (userId, fileId): only the fields sent change, so a rename sends fileName alone. */
    private Reply addCloudFile(Request r) {
        User user = userById(r.param("userId"));
        if (user == null) return result(401, "用户不存在", null, null);
        if (r.param("fileId").isEmpty()) return result(2, "文件不能为空", null, null);
        CloudFile file = cloudFile(user.id, r.param("fileId"));
        if (file == null) {
            file = new CloudFile();
            file.id = nextId++;
            file.userId = user.id;
            file.fileId = r.param("fileId");
            cloudFiles.add(file);
        }
        if (r.params.containsKey("fileName")) file.fileName = r.param("fileName");
        if (r.params.containsKey("type")) file.type = r.param("type");
        if (r.params.containsKey("status")) file.status = r.param("status");
        if (r.params.containsKey("coverFileId")) file.coverFileId = r.param("coverFileId");
        if (r.params.containsKey("size")) file.size = Long.parseLong(r.param("size"));
        file.updateTime = now();
        return result(200, "保存成功", null, null);
    }

    /** Newest first; status "" means any, type is a comma list meaning any of; page is 1-based. */
    private Reply userFileList(Request r) {
        User user = userById(r.param("userId"));
        if (user == null) return result(401, "用户不存在", null, null);
        List<String> types = Arrays.asList(r.param("type").split(","));
        List<CloudFile> matches = new ArrayList<>();
        for (int i = cloudFiles.size() - 1; i >= 0; i--) {
            CloudFile file = cloudFiles.get(i);
            if (file.userId.equals(user.id) && (r.param("status").isEmpty() || r.param("status").equals(file.status))
                    && (r.param("type").isEmpty() || types.contains(file.type))) {
                matches.add(file);
            }
        }
        int pageSize = r.param("pageSize").isEmpty() ? 10 : Math.max(1, Integer.parseInt(r.param("pageSize")));
        int page = r.param("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.param("page")));
        int from = Math.min(matches.size(), (page - 1) * pageSize);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("current", page);
        data.put("pages", (matches.size() + pageSize - 1) / pageSize);
        data.put("size", pageSize);
        data.put("total", matches.size());
        data.put("records", matches.subList(from, Math.min(matches.size(), from + pageSize)));
        return result(200, "", "data", data);
    }

    private Reply deleteCloudFile(Request r) {
        CloudFile file = cloudFile(r.param("userId"), r.param("fileId"));
        if (file == null) return result(1, "文件不存在", null, null);
        cloudFiles.remove(file);
        return result(200, "删除成功", null, null);
    }

    /** type 3 counts cloud files against the free allowance. */
    private Reply userCount(Request r) {
        User user = userById(r.param("userId"));
        if (user == null) return result(401, "用户不存在", null, null);
        int used = 0;
        for (CloudFile file : cloudFiles) {
            if (file.userId.equals(user.id)) used++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("freeCount", FREE_CLOUD_FILES);
        data.put("haveNumber", FREE_CLOUD_FILES);
        data.put("useNumber", used);
        data.put("remainCount", Math.max(0, FREE_CLOUD_FILES - used));
        return result(200, "", "data", data);
    }

    private static String objectUrl(String key) {
        try {
            return new URI("http", BUCKET + OSS_HOST_SUFFIX, "/" + key, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A Word file's pages as images: its cover until weboffice/saveImageSign stores signed pages. */
    private Reply wordImageData(Request r) {
        CloudFile file = null;
        for (CloudFile candidate : cloudFiles) {
            if (candidate.userId.equals(r.param("userId")) && (String.valueOf(candidate.id).equals(r.param("cloudFileId"))
                    || candidate.fileId.equals(r.param("cloudFileId")))) file = candidate;
        }
        if (file == null) return result(1, "文件不存在", null, null);
        List<Map<String, Object>> pages = file.pages;
        if (pages == null) {
            if (file.coverFileId.isEmpty()) return result(2, "文档没有预览图", null, null);
            StoredObject cover = objects.get(BUCKET + "/" + file.coverFileId);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("pageIdx", "1");
            page.put("size", cover == null ? 0 : cover.data.length);
            page.put("slideId", "1");
            page.put("url", objectUrl(file.coverFileId));
            pages = List.of(page);
        }
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("id", file.id);
        object.put("cloudFileId", file.id);
        object.put("appid", r.param("appid"));
        object.put("userId", Long.parseLong(file.userId));
        object.put("fileId", file.fileId);
        object.put("status", Integer.parseInt(file.status));
        object.put("imgCount", pages.size());
        object.put("imageVoList", pages);
        object.put("images", gson.toJson(pages));
        object.put("createTime", file.updateTime);
        object.put("updateTime", file.updateTime);
        object.put("taskId", "");
        object.put("wordTime", "");
        object.put("pdfTime", "");
        return result(200, "", "object", object);
    }

    /** Stores the signed page images of the Word file wordToImageId and marks it signed. */
    private Reply saveImageSign(Request r) {
        CloudFile file = null;
        for (CloudFile candidate : cloudFiles) {
            if (String.valueOf(candidate.id).equals(r.param("wordToImageId")) && candidate.fileId.equals(r.param("fileId"))) file = candidate;
        }
        if (file == null) return result(1, "文件不存在", null, null);
        List<Map<String, Object>> images = gson.fromJson(r.param("images"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        if (images == null || images.isEmpty()) return result(2, "图片不能为空", null, null);
        List<Map<String, Object>> pages = new ArrayList<>();
        for (Map<String, Object> image : images) {
            Map<String, Object> page = new LinkedHashMap<>();
            for (String field : new String[]{"pageIdx", "size", "slideId", "url"}) {
                page.put(field, image.get(field));
            }
            pages.add(page);
        }
        file.pages = pages;
        file.status = "2";
        file.updateTime = now();
        return result(200, "保存成功", null, null);
    }

    /** The VIP data as served: its image URLs name this server as "{server}". */
    private JsonElement withBaseUrl(JsonElement data) {
        return JsonParser.parseString(data.toString().replace("{server}", baseUrl));
    }

    /** Plain placeholder art for the VIP data's images, one solid shape each; coupon and banner carry their word. */
    private Reply vipImage(String path) {
        BufferedImage image;
        String word = null;
        Color ink = Color.WHITE;
        switch (path) {
            case "/vip/coupon.png":
                image = solid(600, 150, 0xD84315);
                word = "Coupon";
                break;
            case "/vip/banner.png":
                image = solid(690, 160, 0xFFD54F);
                word = "Sale";
                ink = new Color(0x333333);
                break;
            case "/vip/background.png":
                image = solid(750, 480, 0x3B2C5A);
                break;
            case "/vip/countdown.png":
                image = solid(690, 80, 0x8E2A1C);
                break;
            default:
                return notFound();
        }
        if (word != null) {
            Graphics2D graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, image.getHeight() / 3));
            graphics.setColor(ink);
            int width = graphics.getFontMetrics().stringWidth(word);
            graphics.drawString(word, (image.getWidth() - width) / 2, image.getHeight() * 3 / 5);
            graphics.dispose();
        }
        return new Reply(200, "image/png", png(image));
    }

    private static BufferedImage solid(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        return image;
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static JsonObject loadVipConfig() {
        InputStream in = StubServer.class.getResourceAsStream("vip-config.json");
        try {
            if (in == null) in = new FileInputStream("stubs/java/stubs/server/vip-config.json");
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("vip-config.json not found", e);
        }
    }

    // endregion

    // region Aliyun OSS

    private static final class StoredObject {
        byte[] data;
        String contentType;
        long lastModified;
        final Map<String, String> meta = new LinkedHashMap<>();
    }

    private Reply oss(Request r, String bucket) {
        String key = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        if (key.isEmpty()) return ossError(400, "InvalidArgument", "Only object requests are served.", requestId, r.host, key);
        StoredObject object = objects.get(bucket + "/" + key);
        Reply reply;
        switch (r.method) {
            case "PUT": {
                object = new StoredObject();
                object.data = r.body;
                object.contentType = r.headers.getFirst("Content-Type") == null ? "application/octet-stream" : r.headers.getFirst("Content-Type");
                object.lastModified = System.currentTimeMillis();
                for (Map.Entry<String, List<String>> header : r.headers.entrySet()) {
                    if (header.getKey().toLowerCase().startsWith("x-oss-meta-")) object.meta.put(header.getKey().toLowerCase(), header.getValue().get(0));
                }
                objects.put(bucket + "/" + key, object);
                reply = new Reply(200, null, new byte[0]);
                reply.headers.put("ETag", etag(object.data));
                reply.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(object.data)));
                break;
            }
            case "GET":
            case "HEAD": {
                if (object == null) return ossError(404, "NoSuchKey", "The specified key does not exist.", requestId, r.host, key);
                // a presigned URL carries Expires (seconds); the signature itself is not checked
                String expires = r.param("Expires");
                if (!expires.isEmpty() && Long.parseLong(expires) * 1000 < System.currentTimeMillis()) {
                    return ossError(403, "AccessDenied", "Request has expired.", requestId, r.host, key);
                }
                reply = new Reply(200, object.contentType, object.data);
                reply.headers.put("Content-Length", String.valueOf(object.data.length));
                reply.headers.put("ETag", etag(object.data));
                SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
                reply.headers.put("Last-Modified", rfc822.format(new Date(object.lastModified)));
                reply.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(object.data)));
                reply.headers.put("x-oss-object-type", "Normal");
                reply.headers.put("x-oss-storage-class", "Standard");
                reply.headers.putAll(object.meta);
                break;
            }
            case "DELETE":
                objects.remove(bucket + "/" + key);
                reply = new Reply(204, null, new byte[0]);
                break;
            default:
                return ossError(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", requestId, r.host, key);
        }
        reply.headers.put("x-oss-request-id", requestId);
        return reply;
    }

    private static Reply ossError(int status, String code, String message, String requestId, String host, String key) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>" + message
                + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>" + host + "</HostId>\n  <Key>" + escape(key) + "</Key>\n</Error>\n";
        Reply reply = new Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        reply.headers.put("x-oss-request-id", requestId);
        return reply;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String etag(byte[] data) {
        return "\"" + md5Hex(data) + "\"";
    }

    /** CRC-64/ECMA-182 as OSS computes it (reflected, all bits set before and after). */
    private static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion

    // region Baidu, NetEase, WeChat

    private Reply baidu(Request r) {
        long logId = Math.abs(random.nextLong());
        if (r.path.equals("/oauth/2.0/token")) {
            if (!r.param("grant_type").equals("client_credentials")) {
                return json(400, Map.of("error", "unsupported_grant_type", "error_description", "The authorization grant type is not supported"));
            }
            if (r.param("client_id").isEmpty() || r.param("client_secret").isEmpty()) {
                return json(401, Map.of("error", "invalid_client", "error_description", "unknown client id"));
            }
            String token = "24." + UUID.randomUUID().toString().replace("-", "") + "." + BAIDU_TOKEN_SECONDS;
            baiduTokens.put(token, System.currentTimeMillis() + BAIDU_TOKEN_SECONDS * 1000);
            return json(200, Map.of("access_token", token, "expires_in", BAIDU_TOKEN_SECONDS));
        }
        if (!r.path.equals("/rest/2.0/image-process/v1/image_definition_enhance")) {
            return json(200, Map.of("error_code", 3, "error_msg", "Unsupported openapi method", "log_id", logId));
        }
        Long expiry = baiduTokens.get(r.param("access_token"));
        if (expiry == null) return json(200, Map.of("error_code", 110, "error_msg", "Access token invalid or no longer valid", "log_id", logId));
        if (expiry < System.currentTimeMillis()) return json(200, Map.of("error_code", 111, "error_msg", "Access token expired", "log_id", logId));
        if (r.param("image").isEmpty()) return json(200, Map.of("error_code", 216200, "error_msg", "empty image", "log_id", logId));
        BufferedImage source;
        try {
            source = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(r.param("image"))));
        } catch (IOException | IllegalArgumentException e) {
            source = null;
        }
        if (source == null) return json(200, Map.of("error_code", 216201, "error_msg", "image format error", "log_id", logId));
        BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = rgb.createGraphics();
        graphics.drawImage(source, 0, 0, Color.WHITE, null);
        graphics.dispose();
        BufferedImage sharpened = new ConvolveOp(new Kernel(3, 3, new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0}), ConvolveOp.EDGE_NO_OP, null).filter(rgb, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(sharpened, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return json(200, Map.of("log_id", logId, "image", Base64.getEncoder().encodeToString(out.toByteArray())));
    }

    /** Sends nothing: the code (codeLen digits, 6 unless told) is kept for smsCode(mobile). */
    private Reply sendSmsCode(Request r) {
        for (String header : new String[]{"AppKey", "Nonce", "CurTime", "CheckSum"}) {
            if (r.headers.getFirst(header) == null) return json(200, Map.of("code", 414, "msg", "missing header " + header));
        }
        if (!r.param("mobile").matches("1\\d{10}")) return json(200, Map.of("code", 414, "msg", "mobile is invalid"));
        int length = r.param("codeLen").isEmpty() ? 6 : Math.min(10, Math.max(4, Integer.parseInt(r.param("codeLen"))));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(random.nextInt(10));
        smsCodes.put(r.param("mobile"), code.toString());
        return json(200, Map.of("code", 200, "msg", String.valueOf(nextId++), "obj", code.toString()));
    }

    /** The number the quick-login stand-in bound to the token and access code it issued. */
    private Reply oneClickCheck(Request r) {
        String phone = quickLoginPhone(r.param("token"));
        if (phone == null || !phone.equals(quickLoginPhone(r.param("accessToken")))) {
            return json(200, Map.of("code", 400, "msg", "token is invalid"));
        }
        return json(200, Map.of("code", 200, "msg", "ok", "data", Map.of("phone", phone)));
    }

    /** Read from the NetEase quick-login stand-in (stubs/java/com/netease/nis/quicklogin/QuickLogin.java). */
    private static String quickLoginPhone(String token) {
        try {
            return (String) Class.forName("com.netease.nis.quicklogin.QuickLogin").getMethod("phoneForToken", String.class).invoke(null, token);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The openid follows from the app id and the authorisation code; the nickname from the openid. */
    private Reply wechat(Request r) {
        if (r.path.equals("/sns/oauth2/access_token")) {
            if (r.param("code").isEmpty() || !r.param("grant_type").equals("authorization_code")) {
                return json(200, Map.of("errcode", 40029, "errmsg", "invalid code"));
            }
            String openid = "o" + md5Hex((r.param("appid") + ":" + r.param("code")).getBytes(StandardCharsets.UTF_8)).substring(0, 27);
            String token = UUID.randomUUID().toString().replace("-", "");
            wechatTokens.put(token, openid);
            return json(200, Map.of("access_token", token, "expires_in", 7200, "openid", openid, "scope", "snsapi_userinfo"));
        }
        if (r.path.equals("/sns/userinfo")) {
            String openid = wechatTokens.get(r.param("access_token"));
            if (openid == null || !openid.equals(r.param("openid"))) return json(200, Map.of("errcode", 40001, "errmsg", "invalid credential"));
            return json(200, Map.of("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4)));
        }
        return notFound();
    }

    // endregion

    // region art signature and pay page

    /** Renders the name (id) in the style id2 and colour id3; answers an img tag with its URL. */
    private Reply artSignature(Request r) {
        String name = r.param("id");
        if (name.isEmpty()) return new Reply(200, "text/html; charset=utf-8", "请输入名字".getBytes(StandardCharsets.UTF_8));
        Font[] styles = {new Font(Font.SERIF, Font.ITALIC, 64), new Font(Font.SANS_SERIF, Font.BOLD | Font.ITALIC, 64),
                new Font(Font.SERIF, Font.BOLD, 64), new Font(Font.MONOSPACED, Font.ITALIC, 64)};
        Font font = styles[Math.floorMod(r.param("id2").hashCode(), styles.length)];
        Color color;
        try {
            color = Color.decode(r.param("id3"));
        } catch (NumberFormatException e) {
            color = Color.BLACK;
        }
        Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        int width = measure.getFontMetrics(font).stringWidth(name) + 40;
        measure.dispose();
        BufferedImage image = new BufferedImage(width, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.drawString(name, 20, 80);
        graphics.dispose();
        artImages.add(png(image));
        String url = baseUrl + "/art/" + (artImages.size() - 1) + ".png";
        return new Reply(200, "text/html; charset=utf-8", ("<img src=\"" + url + "\" />").getBytes(StandardCharsets.UTF_8));
    }

    private Reply artImage(String path) {
        String index = path.substring("/art/".length()).replace(".png", "");
        if (!index.matches("\\d+") || Integer.parseInt(index) >= artImages.size()) return notFound();
        return new Reply(200, "image/png", artImages.get(Integer.parseInt(index)));
    }

    /** The H5 order page: it shows the order and takes no payment, so it never grants VIP. */
    private Reply payPage(Request r) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
                + "<h3>" + escape(r.param("name")) + "</h3><p>金额：" + escape(r.param("amount")) + " 元</p>"
                + "<p>支付方式：" + ("wxpay".equals(r.param("type")) ? "微信支付" : "支付宝") + "</p>"
                + "<p>账号：" + escape(r.param("username")) + "</p><p>订单号：" + escape(r.param("code")) + "</p>"
                + "<p>本环境不接受付款。</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // endregion
}
