/*
 * Sends JSON POST requests with OkHttp to the campus API rooted at schoolUrl and turns the replies
 * into response objects with fastjson. Bind, timetable and physics-timetable calls RSA-encrypt the
 * password, then go through queryPostApiOrigin, which shows a WaitDialog and returns the raw body
 * or null. queryPostApi then parses that body as a CommonResp and unwraps its data object.
 * Failures reach the user through a MessageDialog and reach callers as null or false. getNavImgs
 * and getUpdate send their own requests and show no dialog. Every request uses Call.execute, which
 * blocks the calling thread until the reply arrives.
 */
package lion.android.api;

import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.util.TextInfo;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lion.android.api.response.AppUpdateResp;
import lion.android.api.response.CommonResp;
import lion.android.api.response.RespEnum;
import lion.android.api.response.TimetableResp;
import lion.android.ui.nav.model.NavImg;
import lion.android.utils.RSASecurity;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具类
 *
 */
public class ApiUtil {
    /**
     * Base URL for every endpoint; checkConnect derives its probe URL by replacing each "app" in
     * this string with "port", so any other "app" substring added here would be rewritten too.
     * System property campus.api overrides it (read once, when ApiUtil is first used).
     */
    private static final String schoolUrl = System.getProperty("campus.api", "https://campus-api.example/app");
    private static final String TAG = "网络请求";

    /**
     * Returns false when the transport fails, after queryPostApiOrigin has already shown a dialog,
     * or when the server answers with the FAIL code, after showing the server's msg; otherwise it
     * returns true.
     */
    public static boolean bind(int type, String username, String password) {
        //固定的测试账号直接视为绑定成功
        if ("12345678".equals(username) && "88888888".equals(password)) {
            return true;
        }
        //密码加密
        String encryptPassword = RSASecurity.getInstance().encryptPassword(password);
        JSONObject params = new JSONObject();
        params.put("username", username);
        params.put("password", encryptPassword);
        params.put("type", type);
        String s = queryPostApiOrigin(schoolUrl + "/bind", params);
        if (Objects.isNull(s)) return false;
        CommonResp commonResp = JSONObject.parseObject(s, CommonResp.class);
        // Only a code equal to FAIL's counts as failure, so a reply with any other code, or no
        // code at all, is treated as a successful bind.
        if (RespEnum.FAIL.getCode().equals(commonResp.getCode())) {
            MessageDialog.show("错误", commonResp.getMsg(), "确定")
                    .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER));
            return false;
        }
        return true;
    }

    /**
     * Sends the login type, year and term with the encrypted password, and returns null if any
     * step fails, since each failure path has already shown a dialog.
     */
    public static TimetableResp getTimeTable(int type, String username, String password, int year, int term) {
        //密码加密
        String encryptPassword = RSASecurity.getInstance().encryptPassword(password);
        JSONObject params = new JSONObject();
        params.put("username", username);
        params.put("password", encryptPassword);
        params.put("type", type);
        params.put("year", year);
        params.put("term", term);
        JSONObject data = queryPostApi(schoolUrl + "/timetable", params);
        if (data == null) return null;
        // The data object is serialised back to text and parsed again, so its keys must match
        // TimetableResp's field names to fill the result.
        return JSONObject.parseObject(data.toJSONString(), TimetableResp.class);
    }

    /**
     * Unlike the queryPost helpers, this shows no dialog on failure; a non-200 status, FAIL code,
     * missing data or an exception all just return null.
     */
    public static List <NavImg> getNavImgs(String username){
        try {
            JSONObject params = new JSONObject();
            params.put("username", username);
            params.put("platform", "APP-android");
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
            Request request = new Request.Builder()
                    .url(schoolUrl + "/imgs")
                    .post(body)
                    .build();
            // Each call builds a fresh OkHttpClient with default timeouts, unlike checkConnect's
            // 6-second limit.
            Call call = new OkHttpClient.Builder().build().newCall(request);
            Response response = call.execute();
            int code = response.code();
            if (code != 200) {
                response.close();
                return null;
            }
            String resp =  response.body().string();
            JSONObject jsonObject = JSONObject.parseObject(resp);
            // A missing "code" gives null, which does not equal FAIL's code, so processing
            // continues to read "data".
            if(RespEnum.FAIL.getCode().equals(jsonObject.getInteger("code"))){
                return null;
            }
            JSONArray data = jsonObject.getJSONArray("data");
            return data.toJavaList(NavImg.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as getTimeTable, but it sends only the username and encrypted password to the
     * physics timetable path.
     */
    public static TimetableResp getPhyTable(String username, String password) {
        //密码加密
        String encryptPassword = RSASecurity.getInstance().encryptPassword(password);
        JSONObject params = new JSONObject();
        params.put("username", username);
        params.put("password", encryptPassword);
        JSONObject data = queryPostApi(schoolUrl + "/phy/timetable", params);
        if (data == null) return null;
        return JSONObject.parseObject(data.toJSONString(), TimetableResp.class);
    }

    /**
     * Returns null on a non-200 status, on a FAIL code, or on an IOException; because only
     * IOException is caught, other exceptions, such as JSON parse errors, propagate to the caller.
     */
    public static AppUpdateResp getUpdate(Long versionCode){
        try {
            JSONObject params = new JSONObject();
            params.put("versionCode", versionCode);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
            Request request = new Request.Builder()
                    .url(schoolUrl + "/update")
                    .post(body)
                    .build();
            Call call = new OkHttpClient.Builder().build().newCall(request);
            Response response = call.execute();
            int code = response.code();
            if (code != 200) {
                response.close();
                return null;
            }
            String resp =  response.body().string();
            JSONObject jsonObject = JSONObject.parseObject(resp);
            if(RespEnum.FAIL.getCode().equals(jsonObject.getInteger("code"))){
                return null;
            }else{
                Log.d(TAG, "app更新请求结果:" + jsonObject.toJSONString());
                // The data value is read as a string and parsed separately into AppUpdateResp; the
                // full reply is logged first.
                return JSONObject.parseObject(jsonObject.getString("data"), AppUpdateResp.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Treats any completed HTTP exchange as reachable, whatever its status, and only logs the
     * body; a failure or the 6-second callTimeout shows the campus-network dialog. For example,
     * the default base URL ".../app" becomes the probe URL ".../port".
     */
    public static void checkConnect() {
        try {
            Call call = new OkHttpClient().newBuilder()
                    .callTimeout(6, TimeUnit.SECONDS).build()
                    .newCall(new Request.Builder().url(schoolUrl.replaceAll("app", "port")).method("GET", null).build());
            Response response = call.execute();
            String s = response.body().string();
            Log.d(TAG, "返回数据:" + s);
        }catch (Exception e){
            Log.d(TAG, e.getMessage() + "");
            MessageDialog.show("错误", "受学校网络安全管控影响，外网无法访问，连接校园网后可正常使用APP，不便之处敬请谅解", "确定")
                    .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER));
        }
    }

    /**
     * Returns the body text only for HTTP 200. Otherwise it shows a status or error dialog and
     * returns null, and the finally block dismisses the WaitDialog on every path.
     */
    private static String queryPostApiOrigin(String url, JSONObject params) {
        try {
            Log.d(TAG, "url:" + url);
            WaitDialog.show("请求数据中...");
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Call call = new OkHttpClient.Builder().build().newCall(request);
            Response response = call.execute();
            int code = response.code();
            if (code != 200) {
                response.close();
                MessageDialog.show("错误", "网络请求失败,状态码:" + code, "确定").setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER));
                return null;
            }
            // string() reads the whole body and closes the response, so no separate close is
            // needed here.
            return response.body().string();
        } catch (Exception e) {
            // Connection failures whose message contains this server's host text get a message
            // suggesting the campus network; every other exception shows its own message.
            if (e.getMessage().contains("ailed to connect to campus-api.example/203.0.113.65")) {
                MessageDialog.show("错误", "无法连接到学校服务器，如学校正在进行网络安全管控，尝试连接校园网后重试", "确定")
                        .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER));
                return null;
            }
            MessageDialog.show("错误", "网络请求失败:" + e.getMessage(), "确定").setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER));
        } finally {
            WaitDialog.dismiss();
        }
        // Reached only after the generic exception dialog in the catch block.
        return null;
    }

    /**
     * Layers CommonResp parsing over queryPostApiOrigin. It returns the data object, or null after
     * a dialog when the transport fails, the code equals FAIL's, or parsing throws.
     */
    private static JSONObject queryPostApi(String url, JSONObject params) {
        try {
            String s = queryPostApiOrigin(url, params);
            if (Objects.isNull(s)) return null;
            Log.d(TAG, "返回数据:" + s);
            CommonResp commonResp = JSONObject.parseObject(s, CommonResp.class);
            if (RespEnum.FAIL.getCode().equals(commonResp.getCode())) {
                MessageDialog.show("错误", commonResp.getMsg(), "确定")
                        .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER));
                return null;
            }
            return commonResp.getData();
        } catch (Exception e) {
            MessageDialog.show("错误", "网络请求失败:" + e.getMessage(), "确定")
                    .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER));
            return null;
        }
    }

    /**
     * GET variant with no WaitDialog and no status check, so a non-200 body is still parsed as
     * CommonResp; a non-JSON body throws and is reported by the catch.
     */
    private static JSONObject queryGetApi(String url) {
        try {
            Call call = new OkHttpClient().newBuilder().build().newCall(new Request.Builder().url(url).method("GET", null).build());
            Response response = call.execute();
            String s = response.body().string();
            Log.d(TAG, "返回数据:" + s);
            CommonResp commonResp = JSONObject.parseObject(s, CommonResp.class);
            if (RespEnum.FAIL.getCode().equals(commonResp.getCode())) {
                MessageDialog.show("错误", commonResp.getMsg(), "确定")
                        .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER));
                return null;
            }
            return commonResp.getData();
        } catch (Exception e) {
            MessageDialog.show("错误", "网络请求失败:" + e.getMessage(), "确定")
                    .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER));
            return null;
        }
    }
}
