/*
 * Stand-in for the app's own API server, which can't be had: a small working replacement on the JDK's
 * com.sun.net.httpserver. Its data live in memory, seeded from seed.json beside this file; each endpoint computes
 * its answer from the request and that state, in the envelope the app reads:
 * {"ResultCode":1,"ErrorInfo":"","Result":...}, or ResultCode 0 with ErrorInfo when refused.
 * start() binds a free loopback port and sets the `norvetra.api` setting, so the app's requests come here.
 */
package com.norvetra.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request comes through handle: a GET of /files/NAME for a kept file returns its bytes, and
 * anything else has its query and body parsed into a Request and is answered by the Endpoint
 * registered under the last path segment, with a fail envelope for an unknown name. The area
 * classes register their endpoints while the constructor runs, before the server binds. answer is
 * synchronized, so endpoints run one at a time over the shared data, sessions and files. Login
 * stores a random key in sessions, and Request.user resolves later requests' Key through it.
 */
public class ApiServer implements HttpHandler {
    private final HttpServer server;
    private final String address;
    final JSONObject data;
    /** login key -> user */
    final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
    /** files served at /files/NAME: seeded ones and uploads */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** endpoint file name (e.g. login_7_0.ashx) -> its answer */
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

    /** one endpoint: computes the envelope from the request and the server's state */
    public interface Endpoint {
        JSONObject answer(Request request) throws JSONException;
    }

    /** a request's text parameters (query and form) and uploaded files */
    public class Request {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
        public final Map<String, String> uploadNames = new HashMap<String, String>();

        public String get(String name) {
            return params.containsKey(name) ? params.get(name) : "";
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** the logged-in user of the request's Key, or null */
        public JSONObject user() {
            return sessions.get(get("Key"));
        }

        /** keeps an uploaded file and gives its URL on this server, or "" when none was sent */
        public String keep(String name) {
            if (!uploads.containsKey(name)) {
                return "";
            }
            String file = UUID.randomUUID().toString().replace("-", "") + "_" + uploadNames.get(name);
            files.put(file, uploads.get(name));
            return address + "/files/" + file;
        }
    }

    public void register(String endpoint, Endpoint answer) {
        endpoints.put(endpoint, answer);
    }

    public static ApiServer start() throws IOException {
        ApiServer apiServer = new ApiServer();
        System.setProperty("norvetra.api", apiServer.address);
        return apiServer;
    }

    private ApiServer() throws IOException {
        data = load("seed.json");
        files.put("ad.png", read(ApiServer.class.getResourceAsStream("ad.png")));
        register("login_7_0.ashx", this::login);
        register("getAdvertisementInfo.ashx", this::advertisement);
        MediaApi.register(this);
        MainApi.register(this);
        StudyApi.register(this);
        CircleApi.register(this);
        WebApi.register(this);
        MeApi.register(this);
        ChatApi.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** a data file beside this class (an area's seed) */
    public static JSONObject load(String resource) throws IOException {
        try {
            return new JSONObject(new String(read(ApiServer.class.getResourceAsStream(resource)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public String getAddress() {
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            body = files.get(path.substring(7));
            type = "application/octet-stream";
        } else {
            Request request = new Request();
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] content = read(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(content, contentType.substring(contentType.indexOf("boundary=") + 9), request);
            } else {
                parseForm(new String(content, StandardCharsets.UTF_8), request.params);
            }
            String answer;
            try {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), request).toString();
            } catch (JSONException e) {
                answer = fail(e.toString()).toString();
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    synchronized JSONObject answer(String endpoint, Request request) throws JSONException {
        Endpoint answer = endpoints.get(endpoint);
        return answer == null ? fail("未知接口：" + endpoint) : answer.answer(request);
    }

    /** UserName + Hash (MD5 of user name and password) gives a new key and the person */
    private JSONObject login(Request p) throws JSONException {
        JSONObject user = find(data.getJSONArray("users"), "UserName", p.get("UserName"));
        if (user == null || !md5(user.getString("UserName") + user.getString("Password")).equalsIgnoreCase(p.get("Hash"))) {
            return fail("用户名或密码错误");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, user);
        JSONObject person = new JSONObject(user.toString());
        person.remove("Password");
        JSONObject app = data.getJSONObject("app");
        return ok(new JSONObject().put("Key", key).put("Person", person)
                .put("AppTitle", app.getString("AppTitle")).put("LogoUrl", url(app.getString("LogoUrl")))
                .put("InviteDesc", app.getString("InviteDesc")).put("InviteUrl", app.getString("InviteUrl")));
    }

    /** the ad of the app's organisation (oid) */
    private JSONObject advertisement(Request p) throws JSONException {
        JSONObject ad = find(data.getJSONArray("ads"), "oid", p.get("oid"));
        if (ad == null) {
            return fail("暂无广告");
        }
        return ok(new JSONObject().put("ImageUrl", url(ad.getString("ImageUrl"))).put("TargetUrl", ad.getString("TargetUrl")));
    }

    /** a path of this server's own files made absolute */
    String url(String path) {
        return path.startsWith("files/") ? address + "/" + path : path;
    }

    static JSONObject find(JSONArray array, String field, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString(field).equals(value)) {
                return item;
            }
        }
        return null;
    }

    static JSONObject ok(Object result) throws JSONException {
        return new JSONObject().put("ResultCode", 1).put("ErrorInfo", "").put("Result", result);
    }

    static JSONObject fail(String errorInfo) {
        try {
            return new JSONObject().put("ResultCode", 0).put("ErrorInfo", errorInfo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data: text parts go to params, file parts to uploads */
    private static void parseMultipart(byte[] content, String boundary, Request request) throws IOException {
        String text = new String(content, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(delimiter)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String body = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                request.uploads.put(name, bytes);
                request.uploadNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
