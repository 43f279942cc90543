/*
 * One-shot AsyncTask that sends a single HTTP request and reports the outcome through OnResult.
 * post or get stores the params, sets the method (0 POST, 1 GET) and calls execute. doInBackground
 * then runs ConnectNetWork, which encodes the params together with Utils.getSystemParam and sends
 * them with a 20 s connect and 30 s read timeout. The response is parsed as
 * {status:{status_code,status_reason},result}. Callbacks run on the background thread, because
 * onPostExecute adds nothing. Failure codes are -1 for network or HTTP errors, -2 for an
 * unreadable body, and otherwise the server's own status_code.
 */
package me.onehome.map.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

import me.onehome.map.httputils.HttpRequest;
import me.onehome.map.httputils.HttpResponse;
import me.onehome.map.httputils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsyTaskPool extends AsyncTask<Void, Void, Void> {
    private OnResult onResult;
    private String params;
    private String url;
    /**
     * 0 selects POST and 1 selects GET; it is set by post() and get().
     */
    private int requestMothed = 0;

    public interface OnResult {
        public void onSuccess(String result);

        public void onFailed(int errorCode, String errinfo);
    }

    public HttpAsyTaskPool(String url, OnResult onResult) {
        this.onResult = onResult;
        this.url = url;
    }

    /**
     * Leaves url null, so a request from this constructor has no target URL.
     */
    public HttpAsyTaskPool(OnResult onResult) {
        this.onResult = onResult;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ConnectNetWork();
        return null;
    }

    @Override
    protected void onPostExecute(Void message) {
        super.onPostExecute(message);
    }

    /**
     * execute() may run only once per AsyncTask instance, so every request needs a new
     * HttpAsyTaskPool.
     */
    public void post(String params) {
        requestMothed = 0;
        this.params = params;
        execute();
    }

    public void get(String params) {
        this.params = params;
        requestMothed = 1;
        execute();
    }

    private void ConnectNetWork() {
        try {
            String strParams = "";
            // Without params the url is sent bare. Otherwise the request string is
            // "param=<params>&systemParam=<system param>", each value URL-encoded.
            if(params==null){
                strParams = "";
            }else{
                // Example: params {"a":1} become "param=%7B%22a%22%3A1%7D&systemParam=" followed
                // by the encoded system parameter.
                strParams = "param=" + URLEncoder.encode(params, "UTF-8") + "&systemParam=" + URLEncoder.encode(Utils.getSystemParam(), "UTF-8");
            }
            Log.i("HttpAsyTaskPool",url+"?"+strParams);
            HttpRequest httpRequest = new HttpRequest(url, strParams);
            httpRequest.setConnectTimeout(20000);
            httpRequest.setReadTimeout(30000);
            HttpResponse httpResponse;
            if (requestMothed == 0) {
                httpResponse = HttpUtil.httpPost(httpRequest);
            } else {
                httpResponse = HttpUtil.httpGet(httpRequest);
            }

            if (httpResponse != null) {
                // Any status other than HTTP 200 is reported as -1 without reading the body.
                if (httpResponse == null || httpResponse.getResponseCode() != 200) {
                    if (onResult != null) {
                        onResult.onFailed(-1, "网络连接异常");
                    }
                } else {
                    // 处理返回结果
                    try {
                        JSONObject json = new JSONObject(
                                httpResponse.getResponseBody());
                        JSONObject jsonStatus = json.getJSONObject("status");
                        int errorCode = jsonStatus.getInt("status_code");
                        String errinfo = jsonStatus.getString("status_reason");
                        // Status 0 passes the "result" field on as a string; optString gives ""
                        // when that field is absent. Any other status passes the server's code and
                        // reason to onFailed.
                        if (errorCode == 0) {
                            if (onResult != null) {
                                onResult.onSuccess(json.optString("result"));
                            }
                        } else {
                            if (onResult != null) {
                                onResult.onFailed(errorCode, errinfo);
                            }
                        }
                    } catch (JSONException e) {
                        // A non-JSON body, or one missing "status" or its fields, ends here as -2.
                        e.printStackTrace();
                        if (onResult != null) {
                            onResult.onFailed(-2, "获取数据失败");
                        }
                    }
                }
            } else {
                if (onResult != null) {
                    onResult.onFailed(-1, "网络连接异常");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions outside the JSON parsing, such as URL encoding or connection failures,
            // are reported as -1.
            if (onResult != null) {
                onResult.onFailed(-1, "网络连接异常");
            }
        } catch (Error e) {
            // Errors are only printed; onResult gets no callback in this case.
            e.printStackTrace();
        }
    }

    public void ShutDownAsyTask() {
        // cancel(true) asks AsyncTask to interrupt the background thread running ConnectNetWork.
        cancel(true);
    }

}
