/*
 * Runs one POST request per instance on an AsyncTask and returns the outcome to an AsyTaskHandler
 * as a Message. The work starts in the constructor, so getInstance returns a task that is already
 * running. The background step checks the network, then posts params and the system params to
 * BASE_URL plus the method path. It reads the status block and maps the result by type.
 * onPostExecute then sends the Message on the main thread.
 */
package me.onehome.map.httputils;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.onehome.map.App;
import me.onehome.map.utils.AppUtil;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.log.KeelLog;

import org.json.JSONObject;

/**
 * Http异步操作类
 */
public class HttpAsyTaskPool extends AsyncTask<Void, Void, Message> implements AsyTaskConstant {

    private String type;
    private JSONObject params;
    private String method;
    /**
     * The class Gson maps to when type is TypeObject or the array case; not read for TypeJson.
     */
    private Class mclass;
    private AsyTaskHandler handler;

    public static HttpAsyTaskPool getInstance(String method, JSONObject params, String type, Class mclass, AsyTaskHandler handler) {
        return new HttpAsyTaskPool(method, params, type, mclass, handler);
    }

    private HttpAsyTaskPool(String method, JSONObject params, String type, Class mclass, AsyTaskHandler handler) {
        this.type = type;
        this.params = params;
        this.method = method;
        this.mclass = mclass;
        this.handler = handler;
        // AsyncTask must be executed on the main thread, so getInstance must be called there too.
        execute();
    }

    @Override
    protected Message doInBackground(Void... params) {
        Message message;
        // When offline, no request is made and the map holds only the method, with code
        // NetWorkError.
        if (AppUtil.networkCheck(App.mApp)) {
            message = ConnectNetWork();
        } else {
            message = Message.obtain();
            HashMap<String, Object> map = new HashMap<>();
            map.put(Method, method);
            message.obj = map;
            message.what = NetWorkError;
        }
        return message;
    }

    @Override
    protected void onPostExecute(Message message) {
        super.onPostExecute(message);
        // With no handler the result is dropped. After ShutDownAsyTask cancels the task, AsyncTask
        // skips onPostExecute, so nothing is sent.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    private Message ConnectNetWork() {
        HttpRequest httpRequest;
        HttpResponse httpResponse;
        JSONObject jsonObject, jsonStatus;
        Message message = Message.obtain();
        HashMap<String, Object> map = new HashMap<>();
        int errorCode;
        map.put(Method, method);
        try {
            //http请求
            String param = "";
            if (params == null) {

            } else {
                // Without params the body is empty; otherwise it is
                // param=<json>&systemParam=<system params>, each value URL-encoded.
                param = "param=" + URLEncoder.encode(params.toString(), "utf-8") + "&systemParam=" + URLEncoder.encode(Utils.getSystemParam(), "utf-8");
            }

            KeelLog.w("runApi-url", EAPIConsts.BASE_URL + method != null ? URLDecoder.decode(EAPIConsts.BASE_URL + method, "utf-8") : "\n");
            KeelLog.w("runApi-param", param != null ? param : "\n");

            httpRequest = new HttpRequest(EAPIConsts.BASE_URL + method, param);
            // Waits at most 20 s to connect and 30 s for the body.
            httpRequest.setConnectTimeout(20000);//设置连接超时
            httpRequest.setReadTimeout(30000);//设置读取超时

            httpResponse = HttpUtil.httpPost(httpRequest);

            // Any HTTP status other than 200 gives RequestError with no Result entry.
            if (httpResponse.getResponseCode() == 200) {                  //请求成功
                jsonObject = new JSONObject(httpResponse.getResponseBody());
                jsonStatus = jsonObject.getJSONObject("status");
                errorCode = jsonStatus.getInt("status_code");
                // A status.status_code of 0 means success. The Result entry then holds a
                // JSONObject, a bean of mclass or a List of mclass, depending on type. Any type
                // other than json or object is treated as an array.
                if (errorCode == 0) {                                   //成功
                    message.what = Successful;
                    if (TypeJson.equals(type)) {                           //JSON对象
                        map.put(Result, jsonObject.optJSONObject(Result));
                    } else if (TypeObject.equals(type)) {                   //实体Bean
                        map.put(Result, ParseJsonObject(mclass, jsonObject.optString(Result)));
                    } else {                                                //集合数据
                        map.put(Result, ParseJsonArray(mclass, jsonObject.optString(Result)));
                    }
                } else {                                             //失败返回失败
                    message.what = ReturnError;
                    // The status reason is replaced by the top-level result text when the body has
                    // one, since Result and "result" are the same key.
                    map.put(Result, jsonStatus.getString("status_reason"));
                    if (jsonObject.has("result")) {
                        map.put(Result, jsonObject.optString("result"));
                    }
                }
            } else {                                                      //网络问题
                message.what = RequestError;
            }
        } catch (Exception e) {
            message.what = AbnormalError;
        } catch (OutOfMemoryError e) {
            message.what = AbnormalError;
        } finally {
            // Set in finally so that every path, the caught ones included, returns the map with
            // the method name.
            message.obj = map;
        }
        return message;
    }

    /**
     * 取消异步对象工作
     */
    public void ShutDownAsyTask() {
        // Passing true lets the thread running the request be interrupted.
        cancel(true);
    }

    //解析json
    private static <T> T ParseJsonObject(Class<T> tClass, String jsonData) {
        T object = null;
        try {
            Gson gson = new Gson();
            object = gson.fromJson(jsonData, tClass);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // A result that cannot be mapped throws, and the request ends in AbnormalError.
        return object;
    }

    //解析json数组
    public static <T> List<T> ParseJsonArray(Class<T> tClass, String jsonData) {
        List<T> tList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // TypeToken.getParameterized builds List<tClass>, so Gson creates elements of that
            // class rather than generic maps.
            tList = gson.fromJson(jsonData, TypeToken.getParameterized(List.class, tClass).getType());
        } catch (Exception e) {
        }
        return tList;
    }
}
