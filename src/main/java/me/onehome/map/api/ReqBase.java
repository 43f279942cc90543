package me.onehome.map.api;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.Map;

import me.onehome.map.httputils.HttpRequest;
import me.onehome.map.httputils.HttpResponse;
import me.onehome.map.httputils.HttpUtil;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.http.IBindData;

/**
 * Runs a numbered request: posts "param=<body>&systemParam=<system params>", each value URL-encoded
 * (an empty body is sent empty), to url off the UI thread, parses the reply with ApiRespFactory and
 * hands the map, or null when the request failed, to bind.bindData(tag, ...) on the UI thread.
 */
public class ReqBase {

    public static String getSystemParam() {
        return Utils.getSystemParam();
    }

    public static void doExecute(Context context, IBindData bind, int tag, String url, String body) {
        doExecute(context, bind, tag, url, body, null);
    }

    /** requestProperties: extra request headers, or null. */
    public static void doExecute(Context context, final IBindData bind, final int tag, final String url, final String body,
                                 final Map<String, String> requestProperties) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    HttpRequest request = new HttpRequest(url, body == null || body.isEmpty() ? ""
                            : "param=" + URLEncoder.encode(body, "UTF-8") + "&systemParam=" + URLEncoder.encode(getSystemParam(), "UTF-8"));
                    request.setConnectTimeout(20000);
                    request.setReadTimeout(30000);
                    if (requestProperties != null) {
                        request.getRequestProperties().putAll(requestProperties);
                    }
                    HttpResponse response = HttpUtil.httpPost(request);
                    return response.getResponseCode() == 200 ? ApiRespFactory.createMsgObject(tag, response.getResponseBody()) : null;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (bind != null) {
                    bind.bindData(tag, result);
                }
            }
        }.execute();
    }
}
