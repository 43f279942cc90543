/*
 * Shows a web-based message centre in a WebView and feeds it chat messages from a local store. On
 * start it shows a loading view and requests the message list from the server. When the response
 * arrives, it stores the messages on success and then loads the page. The page calls back through
 * the JavaScript object named Android to ask for messages. These are queried from the store,
 * turned into JSON and handed back by loading a javascript: URL. primary holds the value each
 * query returns under "primary" and is fed into later queries. The ObserverLocation listener
 * pushes newly added messages the same way, and every batch sent to the page reports its ids to
 * the server as read.
 */
package me.onehome.map.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.MessageManager;
import me.onehome.map.fragment.JudgementListener;
import me.onehome.map.fragment.LoadFailFragment;
import me.onehome.map.fragment.WebViewFragment;
import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.service.ObserverLocation;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.message_activity)
public class MessageActivity extends BaseActivity {

    @ViewById
    WebView webView;

    /**
     * Starts at 0. loadInformation always queries with 0, while reLoadInformation and onFetch
     * query from the stored value; all three then replace it with the query's result.
     */
    private int primary = 0;
    private String url;
    private JudgementListener Listener;
    /**
     * The last request read from the page. Each bridge method copies them into final locals before
     * posting, so a later call cannot change what an earlier post loads.
     */
    private int page, pageSize;
    private String maxId;

    /**
     * Passed to both getMessageList and notifyReadListToServer. bindData acts on a single tag and
     * ignores any other.
     */
    private IBindData CallBack = new IBindData() {
        @Override
        public void bindData(int tag, Object object) {
            switch (tag) {
                // On a non-null response, the messages are stored only when status_code is 0. The
                // page is loaded whatever the response, a null one (no network) included, and shows
                // the messages stored so far.
                case 1027:
                    if (object != null) {
                        Map<String, Object> dataHm = (Map<String, Object>) object;
                        int status_code = (Integer) dataHm.get("status_code");
                        if (status_code == 0) //获取数据成功
                        {
                            ArrayList<BeanChatMsg> beanChatMsgList = (ArrayList<BeanChatMsg>) dataHm.get("BeanChatMsgList");
                            if (beanChatMsgList != null) {
                                MessageManager.Instance.InsertInfo(context, beanChatMsgList);
                            }
                        }
                    }
                    webView.loadUrl(url);
                    break;
            }
        }
    };


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The overlay page's listener is kept so that the back key can check whether the overlay
        // is showing.
        if (fragment instanceof WebViewFragment)
            Listener = ((WebViewFragment) fragment).Listener;
    }

    @AfterViews
    void init() {
        // The page load waits for the message list response in CallBack, so the store has been
        // updated before the page asks for messages.
        LoadingFragmentShow(R.id.frameLayout);
        // 同步消息
        ReqUtil.getMessageList(this, CallBack);
        // The system parameters from Utils are appended as the systemParam query value.
        url = EAPIConsts.WEB_BASE_URL + "map2.0.9/p_messageCenter?systemParam=" + Utils.getSystemParam();
        // initWebView registers the JavaScript object before any loadUrl, which the registration
        // comment inside it requires.
        initWebView();

        // Paired with the unregister call in onDestroy, so the listener does not outlive the
        // activity.
        ObserverLocation.getInstance().registerListener(fetchChatListener);
    }

    @Override
    protected void onDestroy() {
        ObserverLocation.getInstance().unRegisterListener(fetchChatListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // While the overlay reports itself shown, back is consumed and the activity stays
            // open.
            if (Listener != null && Listener.isShow())
                return true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Click
    void back() {
        finish();
    }

    @JavascriptInterface
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Caching is off, so every load fetches the page afresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 调用附加到页面javascript函数，需要设置javascript为可用性
        // 这里的setWebChromeClient是对javascript函数动作进行回调处理的类，不影响javascriptinterface的使用
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.addJavascriptInterface(getHtmlObject(), "Android");//这里注册需要在loadData方法一前，否则js代码获取不到该对象
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every navigation shows the loading view again, including reloads from the error
            // view; onPageFinished hides it.
            LoadingFragmentShow(R.id.frameLayout);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            LoadingFragmentHide();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error view's retry handler reloads the current page.
            showErrViews(R.id.frameLayout, reLoadListener);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links with the same scheme, host and port as WEB_BASE_URL stay in the WebView, and
            // others go to an outside app through ACTION_VIEW. If no app can open a link, nothing
            // happens. Returning true means the WebView never navigates on its own.
            if (isWebBaseUrl(url)) {
                webView.loadUrl(url);
            } else {
                try {
                    MessageActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
            return true;
        }
    };

    private boolean isWebBaseUrl(String url) {
        Uri base = Uri.parse(EAPIConsts.WEB_BASE_URL);
        Uri target = Uri.parse(url);
        // Scheme and host compare case-insensitively, and path and query are ignored. getPort
        // gives -1 when no port is written, so a link with an explicit port differs from a base
        // without one, even when it is the default port.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    private LoadFailFragment.OnReLoadListener reLoadListener = new LoadFailFragment.OnReLoadListener() {
        @Override
        public void onReload() {
            webView.reload();
        }
    };

    @JavascriptInterface
    private Object getHtmlObject() {
        // WebView calls these methods on a background thread, so each one hands its WebView work
        // to the UI thread through webView.post.
        Object insertObj = new Object() {

            @JavascriptInterface
            public void chatInfoByAppForAndroid(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String actionType = jsonObject.optString("actionType");

                    switch (actionType) {
                        // getInitMessage on this method loads messages with primary reset to 0.
                        // The same action through receiveMessageInfoForAndroid continues from the
                        // stored primary.
                        case "getInitMessage":
                            page = jsonObject.optInt("page");
                            pageSize = jsonObject.optInt("pageSize");
                            maxId = jsonObject.optString("messageId");
                            // This call's own values: a later call may change the fields first.
                            final int askedPage = page, askedSize = pageSize;
                            final String askedId = maxId;

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    MessageActivity.this.loadInformation(askedPage, askedSize, askedId);
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                }
            }

            @JavascriptInterface
            public void callBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String actionType = jsonObject.optString("actionType");

                    switch (actionType) {
                        case "skipUrl":
                            // skipUrl opens the given url in a new WebViewFragment over this page;
                            // an empty url is ignored.
                            final String url = jsonObject.optString("url");
                            if (!TextUtils.isEmpty(url))
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShowWebView(url);
                                    }
                                });
                            break;
                    }
                } catch (JSONException e) {
                }
            }

            @JavascriptInterface
            public void receiveMessageInfoForAndroid(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String actionType = jsonObject.optString("actionType");

                    switch (actionType) {
                        case "getInitMessage":
                            page = jsonObject.optInt("page");
                            pageSize = jsonObject.optInt("pageSize");
                            maxId = jsonObject.optString("messageId");
                            final int askedPage = page, askedSize = pageSize;
                            final String askedId = maxId;

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    MessageActivity.this.reLoadInformation(askedPage, askedSize, askedId);
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                }
            }
        };
        return insertObj;
    }

    @JavascriptInterface
    private void loadInformation(final int page, final int pageSize, final String messageId) {
        // The returned map holds the messages under "list" and the next primary under "primary".
        HashMap<String, Object> map = MessageManager.Instance.QueryInfo(this, page, pageSize, messageId, 0);
        ArrayList<BeanChatMsg> list = (ArrayList<BeanChatMsg>) map.get("list");
        primary = (int) map.get("primary");

        // The JSON is escaped for a single-quoted JavaScript string and passed to the page's
        // chatInfoByAppForAndroid function. setObserver(false) follows every delivery.
        webView.loadUrl("javascript:chatInfoByAppForAndroid('" + toJsString(sendMessage(list)) + "')");
        ObserverLocation.getInstance().setObserver(false);
    }

    @JavascriptInterface
    private void reLoadInformation(final int page, final int pageSize, final String messageId) {
        HashMap<String, Object> map = MessageManager.Instance.QueryInfo(this, page, pageSize, messageId, primary);
        ArrayList<BeanChatMsg> list = (ArrayList<BeanChatMsg>) map.get("list");
        primary = (int) map.get("primary");

        // The same delivery as loadInformation, except that it starts from the stored primary and
        // goes to the page's receiveMessageInfoForAndroid function.
        webView.loadUrl("javascript:receiveMessageInfoForAndroid('" + toJsString(sendMessage(list)) + "')");
        ObserverLocation.getInstance().setObserver(false);
    }

    private ObserverLocation.OnFetchChatListener fetchChatListener = new ObserverLocation.OnFetchChatListener() {
        @Override
        public void onFetch(boolean isAdded) {
            // Runs only when the observer reports an addition. Messages after primary are queried
            // and pushed through the same page function as the first load. primary advances only
            // if some came back, so an empty result leaves it unchanged.
            if (isAdded) {
                HashMap<String, Object> map = MessageManager.Instance.QueryInfo(context, primary);//有新的消息，webview需要新加数据库数据
                ArrayList<BeanChatMsg> list = (ArrayList<BeanChatMsg>) map.get("list");
                if (list.size() > 0) {
                    primary = (int) map.get("primary");
                    webView.loadUrl("javascript:chatInfoByAppForAndroid('" + toJsString(sendMessage(list)) + "')");
                }
                ObserverLocation.getInstance().setObserver(false);
            }
        }
    };

    // 放进 javascript 单引号字符串前的转义
    private String toJsString(String json) {
        // Backslashes are doubled first and quotes escaped second; the other order would double
        // the backslash added before each quote. Example: a'b\c becomes a'b\\c and then a\'b\\c.
        return json.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void ShowWebView(String url) {
        // Each call adds another WebViewFragment into relativeLayout, and earlier ones are not
        // removed.
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.relativeLayout, fragment).commitAllowingStateLoss();
    }

    /**
     * Builds an object with statusCode and message. statusCode is "0" for a non-empty list and "1"
     * for a null or empty one, and message is the array of entries, empty in the latter case. The
     * ids collected into list reach NotifyRead from the finally block, so ids gathered before a
     * JSON failure are still reported.
     */
    private String sendMessage(List<BeanChatMsg> beanList) {
        JSONObject sendJson = new JSONObject();
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray();
            if (beanList != null && beanList.size() > 0) {
                int count = beanList.size();
                for (int i = 0; i < count; i++) {
                    BeanChatMsg beanChatMsg = beanList.get(i);
                    JSONObject msg = new JSONObject();
                    msg.put("notify_id", beanChatMsg.id);
                    // Every entry carries the same device id, App.IMEI, rather than a value from
                    // the message.
                    msg.put("device_id", App.IMEI);
                    msg.put("message", beanChatMsg.h5message);
                    msg.put("message_key", beanChatMsg.message_key);
                    msg.put("is_notifi_flag", beanChatMsg.isNotifiFlag);
                    msg.put("notify_send_time", beanChatMsg.publishTime);

                    jsonArray.put(msg);
                    list.add(beanChatMsg.id);
                }
                sendJson.put("statusCode", "0");
            } else {
                sendJson.put("statusCode", "1");
            }
            sendJson.put("message", jsonArray);
        } catch (Exception e) {
        } finally {
            NotifyRead(list);
        }

        return sendJson.toString();
    }

    // 已读时候的操作
    private void NotifyRead(List<String> list) {
        // No request is sent when no ids were collected, such as for an empty delivery.
        if (list.size() > 0) {
            ReqUtil.notifyReadListToServer(this, CallBack, list);
        }
    }
}
