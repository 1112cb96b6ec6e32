// Stand-in for the campus API server that ApiUtil talks to: own code written from this app's callers.
package campus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Objects;

/**
 * 校园 API 服务替身：回环地址上的 HttpServer，所有回答都从 data 里查出来，
 * 用 {code, msg, data} 信封包装，code 与 RespEnum 一致（200 成功，500 失败）。
 */
public class CampusServer {
    private static final int SUCCESS = 200;
    private static final int FAIL = 500;

    /** 服务数据，每个请求在处理时读取，测试可以直接修改 */
    public final JSONObject data;
    private HttpServer server;

    private CampusServer(JSONObject data) throws IOException {
        this.data = data;
        listen(0);
    }

    /** 在回环地址的该端口开始服务（0 为任选）；stop() 之后可用原端口重新开始 */
    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CampusServer start(JSONObject data) throws IOException {
        return new CampusServer(data);
    }

    /** 读取 campus.data 指定的数据文件，默认 stubs/campus-server/data.json（相对工作目录） */
    public static JSONObject loadData() {
        try {
            String path = System.getProperty("campus.data", "stubs/campus-server/data.json");
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/app";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && "/port".equals(path)) {
                send(ex, 200, resp(SUCCESS, "port ok", null));
                return;
            }
            JSONObject req = "POST".equals(ex.getRequestMethod()) ? readBody(ex) : null;
            JSONObject resp = req == null ? null : answer(path, req);
            if (resp == null) {
                send(ex, 404, resp(FAIL, "not found: " + ex.getRequestMethod() + " " + path, null));
            } else {
                send(ex, 200, resp);
            }
        } catch (RuntimeException e) {
            send(ex, 500, resp(FAIL, e.toString(), null));
        }
    }

    private JSONObject answer(String path, JSONObject req) {
        switch (path) {
            case "/app/bind": {
                String error = checkAccount(req);
                return error != null ? resp(FAIL, error, null) : resp(SUCCESS, "绑定成功", null);
            }
            case "/app/timetable": {
                String error = checkAccount(req);
                if (error != null) return resp(FAIL, error, null);
                JSONObject timetables = findAccount(req).getJSONObject("timetables");
                String key = req.getInteger("year") + "-" + req.getInteger("term");
                JSONObject t = timetables == null ? null : timetables.getJSONObject(key);
                if (t == null) return resp(FAIL, "没有该学期课表: " + key, null);
                return resp(SUCCESS, "成功", table(t.getJSONArray("timetableModels"), t.getJSONArray("others"), t.getString("startDate")));
            }
            case "/app/phy/timetable": {
                if (!rsaForm(req.getString("password"))) return resp(FAIL, "密码格式错误", null);
                JSONObject phy = data.getJSONObject("phy");
                JSONObject p = phy == null ? null : phy.getJSONObject(req.getString("username"));
                if (p == null) return resp(SUCCESS, "成功", table(new JSONArray(), null, null));
                return resp(SUCCESS, "成功", table(p.getJSONArray("timetableModels"), null, p.getString("startDate")));
            }
            case "/app/imgs":
                return resp(SUCCESS, "成功", data.getJSONArray("imgs"));
            case "/app/update": {
                JSONObject update = data.getJSONObject("update");
                JSONObject d = new JSONObject(true);
                d.put("hasUpdate", update.getLongValue("versionCode") > req.getLongValue("versionCode"));
                d.put("apkUrl", update.getString("apkUrl"));
                d.put("force", update.getBooleanValue("force"));
                d.put("title", update.getString("title"));
                d.put("content", update.getString("content"));
                return resp(SUCCESS, "成功", d);
            }
            default:
                return null;
        }
    }

    /** 账号须是数据中该类型的账号，密码须有 RSASecurity 的形式；不符时返回错误信息 */
    private String checkAccount(JSONObject req) {
        if (findAccount(req) == null) return "账号不存在或账号类型不符";
        if (!rsaForm(req.getString("password"))) return "密码格式错误";
        return null;
    }

    private JSONObject findAccount(JSONObject req) {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (Objects.equals(a.getString("username"), req.getString("username"))
                    && Objects.equals(a.getInteger("type"), req.getInteger("type"))) {
                return a;
            }
        }
        return null;
    }

    /** 没有私钥，只检查形式：128 字节密文的 base64 加 "_RSA" */
    private static boolean rsaForm(String password) {
        if (password == null || !password.endsWith("_RSA")) return false;
        try {
            return Base64.getDecoder().decode(password.substring(0, password.length() - 4)).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static JSONObject table(JSONArray models, JSONArray others, String startDate) {
        JSONObject d = new JSONObject(true);
        d.put("timetableModels", models);
        d.put("others", others);
        d.put("startDate", startDate);
        d.put("loadTime", System.currentTimeMillis());
        return d;
    }

    private static JSONObject resp(int code, String msg, Object data) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private static JSONObject readBody(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject req = JSON.parseObject(body);
        return req == null ? new JSONObject() : req;
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = start(loadData());
        System.out.println(server.apiUrl());
    }
}
