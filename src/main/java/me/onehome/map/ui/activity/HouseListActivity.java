/*
 * Shows houses either as a paged native list or inside a remote web page, depending on a setting
 * fetched from the server. init requests that setting, and the tag 1030 reply in bindData calls
 * initHtml5 when homePage is 1 and initListView otherwise. In list mode, search, swipe refresh and
 * load-next all request PAGE_SIZE items through ReqUtil; the 1001/1002 replies return to bindData,
 * which appends them or, while a refresh is showing, replaces the list. In web mode the page
 * receives user parameters and an "Android" bridge, whose getLoginInfor either fetches the user
 * (reply 1017) or wipes the stored login, then closes the screen.
 */
package me.onehome.map.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.model.BeanHouseItem;
import me.onehome.map.model.BeanUser;
import me.onehome.map.ui.adapter.SearchedHouseListAdapter;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.view.FooterView;
import me.onehome.map.view.PageListView;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.house_list_activity)
public class HouseListActivity extends BaseActivity implements
        IBindData, SwipeRefreshLayout.OnRefreshListener,
        PageListView.OnLoadNextListener {

    /**
     * Both the request size and the end-of-data threshold: a reply with fewer items marks the list
     * finished. The page counter in bindData and the scroll listener divide by a literal 10, so
     * the counter matches the list pages only while this is 10.
     */
    private static final int PAGE_SIZE = 10;
    public static final String TAG = "HouseListActivity";

    @ViewById
    LinearLayout homeListLayout;

    @ViewById
    LinearLayout mapWvLayout;

    @ViewById
    EditText search_edit;

    @ViewById
    TextView curTextPageTv;

    @ViewById
    PageListView listView;

    @ViewById
    WebView mapWv;

    @ViewById
    SwipeRefreshLayout swipe_refresh_layout;

    @ViewById
    CheckBox switchCb;

    /**
     * Index of the next page to request: 0 at the start, raised by one after each full page, and
     * reset to 0 when a reply arrives during a refresh.
     */
    private int curPage = 0;
    SearchedHouseListAdapter searchedHouseListAdapter;
    ArrayList<BeanHouseItem> beanHouseList;

    /**
     * Set once a short page arrives; onLoadNext then sends no more requests until a refresh reply
     * clears it.
     */
    boolean finished = false;
    /**
     * Empty means the home list is requested; any other text switches search, refresh and
     * load-next to the keyword search.
     */
    String keyword = "";

    /**
     * count is the server's total; countTextPage is that total in pages of 10, rounded up;
     * curTextPage is the page holding the last visible row.
     */
    int count;
    int countTextPage;
    int curTextPage = 1;


    /**
     * Token received from the web page, kept until the 1017 reply copies it into BeanUser.yyoh.
     */
    String yyohHtmlIn;
    BeanUser beanUserHtml;
    int userIdHtmlIn;
    /**
     * Value of "homePage" from the 1030 reply; 1 means web mode, which also changes what backtrack
     * does.
     */
    int homePage;

    @Click
    void backtrack() {
        // In web mode the page is asked to call back getLoginInfor, and that handler finishes the
        // activity after updating the login state; in list mode the screen closes at once.
        if (homePage == 1){
            mapWv.loadUrl("javascript:getLoginInfor('android')");
        }else {
            finish();
        }
    }

    @AfterViews
    void init(){
        // The display mode is unknown until the server answers, so no views are configured here;
        // bindData does it.
        getHtml5();
    }

    @UiThread
    void getHtml5() {
        // Its reply comes back through bindData with tag 1030.
        ReqUtil.getUseH5(this, this, null);
    }

    @JavascriptInterface
    private void setWebView(WebView webView){


        String MSG = "setWebView()";

        // Both fields are always sent, as empty strings when no user is logged in; a user id of 42
        // is sent as the string "42".
        JSONObject paramJo = new JSONObject();
        try {
            if (OneHomeGlobals.userBean != null) {
                paramJo.put("yyoh", OneHomeGlobals.userBean.yyoh);
                paramJo.put("userId", OneHomeGlobals.userBean._id + "");
                Log.i(TAG, "yyoh22 == > " + OneHomeGlobals.userBean._id);
            }else {
                paramJo.put("yyoh", "");
                paramJo.put("userId", "");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 呼叫远程h5线
        String url = EAPIConsts.getHouseUrl()+ "?param=" + paramJo.toString() + "&systemParam=" + ReqUtil.getSystemParam();
        // The page receives the JSON text and ReqUtil's system parameters as query values; only
        // the base URL is logged.
        Log.i(TAG, MSG + " url = " + EAPIConsts.getHouseUrl());
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled because the page and this activity talk through
        // javascript: URLs and the bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(this.mWebViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        // The page sees this object as window.Android; for apps targeting API 17 or later, only
        // its @JavascriptInterface methods, getPageByHouseMap and getLoginInfor, are callable from
        // script.
        webView.addJavascriptInterface(getHtmlObject(), "Android");
    }

    /**
     * Created with the activity, so it already exists when setWebView attaches it.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            String MSG = "onPageFinished()";
            Log.i(TAG, MSG + " view = " + view + " url = " + url);
            super.onPageFinished(view, url);
        }

        // Links under WEB_BASE_URL stay in this view with its "Android" bridge; any other site
        // goes to the system, and is dropped when no app handles it.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(EAPIConsts.WEB_BASE_URL)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
            // Both branches handle the URL themselves, so true stops the WebView from loading it a
            // second time.
            return true;
        }
    };



    /**
     * Builds the object exposed to the page through addJavascriptInterface in setWebView.
     */
    private Object getHtmlObject() {
        // 插入一个Html call java的JS接口
        Object insertObj = new Object() {
            public String HtmlcallJava() {
                Log.i(TAG, "getHtmlObject()HtmlcallJava");
                return "Html call Java";
            }

            public String HtmlcallJava2(final String param) {
                return "Html call Java : " + param;
            }

            public void JavacallHtml() {
                mapWv.loadUrl("javascript:showFromHtml()");
            }

            public void JavacallHtml2() {
                mapWv.loadUrl("javascript:showFromHtml2('demo-writer blog')");
            }

            @JavascriptInterface
            public void getPageByHouseMap(String data) {
                String MSG = "getPageByHouseMap()";
                Log.i(TAG, MSG + " data = " + data);
            }

            // 受到Html数据
            @JavascriptInterface
            public void getLoginInfor(String data) {
                String MSG = "getLoginInfor()";
                Log.i(TAG, MSG);
                // Expected data is "token,userId", for example "abc,42", which leads to
                // loginHtmlIn(42, "abc"); an empty string means logged out, and a value without a
                // comma is only logged.
                String[] newStr = data.split(",");
                if (!data.equals("")) {
                    if (newStr != null && newStr.length >= 2) {
                        String yyoh = newStr[0];
                        String userId = newStr[1];
                        new BeanUser();
                        if (userId != null && yyoh != null) {
                            // A user id that is not a number makes parseInt throw
                            // NumberFormatException.
                            int userIdHtml = Integer.parseInt(userId);
                            // Bridge calls arrive on a WebView background thread; the @UiThread
                            // method moves the work to the main thread.
                            loginHtmlIn(userIdHtml, yyoh);
                        }
                    } else {
                        Log.i(TAG, MSG + " data2");
                    }
                }else {
                    updataNotLogged();
                    Log.i(TAG, MSG + " data1 = " + data);
                }
            }
        };
        return insertObj;
    }

    @UiThread
    void loginHtmlIn(int userId , String yyoh) {
        // The user arrives later in bindData as tag 1017; the token is kept so that handler can
        // store it.
        ReqUtil.getSelfUserBasicInfo(getContext(), this, yyoh, userId, null);
        if(!yyoh.equals(""))
        {
            yyohHtmlIn = yyoh;
        }
        // Closes the screen without waiting for the 1017 reply.
        finish();
    }

    @UiThread
    void updataView() {
        // Clears only the in-memory login; updataNotLogged below also wipes the values saved
        // through SPUtils.
        OneHomeGlobals.userBean = null;
        BeanUser.yyoh = "";
        OneHomeGlobals.userId = 0;
        finish();
    }

    @UiThread
    void updataNotLogged() {
        OneHomeGlobals.userBean = null;
        BeanUser.yyoh = "";
        OneHomeGlobals.userId = 0;
        // Saved credentials are cleared too, so a later launch does not restore the login.
        SPUtils.setString(getContext(), "yyoh", "");
        SPUtils.setInt(getContext(), "userId", 0);
        SPUtils.setString(getContext(), "phone", "");
        SPUtils.setString(getContext(), "password", "");
        SPUtils.setString(getContext(), "prefixPhoneNum", "");
        finish();
    }

    @AfterTextChange(R.id.search_edit)
    void searchCityAfterTextChange() {

        // Every text change restarts at page 0; turning the spinner on first makes bindData treat
        // the reply as a refresh, clearing the old list.
        swipe_refresh_layout.setRefreshing(true);
        keyword = search_edit.getText().toString();
        if (keyword.equals("")) {
            ReqUtil.getHomePageListForMap(this.getBaseContext(), this, 0, PAGE_SIZE, null);
        } else {
            ReqUtil.searchHouseListWithKeywords(this.getBaseContext(), this, keyword,
                    0, PAGE_SIZE, null);

        }
    }

    @Override
    public void bindData(final int tag, final Object object) {

        String MSG = "bindData() ";
        Log.i(TAG, MSG);
        switch (tag) {

            //搜索列表
            case 1001:
            // The two list replies share one path; the list fields used here exist only after
            // initListView has run.
            case 1002:
                if (object != null) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    if (dataHm.containsKey("beanHouseList")) {
                        Log.i(TAG, MSG + " dataHm.containsKey(\"beanHouseList\")");
                        // This local list shadows the field; the field is reached as
                        // this.beanHouseList.
                        ArrayList<BeanHouseItem> beanHouseList = (ArrayList<BeanHouseItem>) dataHm.get("beanHouseList");
                        if (dataHm.containsKey("count")) {
                            count = (int) dataHm.get("count");
                            // Rounds up to pages of 10: count 25 gives 3, count 20 gives 2, count
                            // 0 gives 0.
                            countTextPage = count % 10 == 0 ? count / 10 : count / 10 + 1;
                            curTextPageTv.setText(curTextPage + "/" + countTextPage);
                            curTextPageTv.setVisibility(View.VISIBLE);
                        }
                        if (beanHouseList != null) {
                            // A visible spinner marks the reply to a page-0 request from search,
                            // refresh or initListView, so paging state and old rows are reset
                            // before appending.
                            if (swipe_refresh_layout.isRefreshing()) {
                                curPage = 0;
                                finished = false;
                                swipe_refresh_layout.setRefreshing(false);
                                this.beanHouseList.clear();
                            }

                            // A reply of 7 items ends paging with the TheEnd footer; a reply of 10
                            // advances curPage so the next onLoadNext asks for the following page.
                            if (beanHouseList.size() < PAGE_SIZE) {
                                finished = true;
                                listView.setState(FooterView.State.TheEnd);
                            } else {
                                curPage++;
                                listView.setState(FooterView.State.Idle);
                            }

                            this.beanHouseList.addAll(beanHouseList);
                            searchedHouseListAdapter.notifyDataSetChanged();

                        }
                    }
                }

                break;

            case 1017:
                Log.i(TAG, MSG + "个人信息");
                if (object != null) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    String keyStr = "status_code";
                    // Unboxing the cast means a reply without "status_code" throws here.
                    int status_code = (int) dataHm.get(keyStr);
                    Log.i(TAG, MSG + " status_code = " + status_code);

                    if (status_code == 0) {
                        // On success this user becomes the global user, and the token kept by
                        // loginHtmlIn becomes the static BeanUser.yyoh.
                        beanUserHtml = (BeanUser) dataHm.get("user");
                        OneHomeGlobals.userId = beanUserHtml._id;
                        OneHomeGlobals.userBean = beanUserHtml;
                        BeanUser.yyoh = yyohHtmlIn;
                        Log.i(TAG, "个人信息"+ "==>");
                        Log.i(TAG, "个人信息"+ "2==>");
                    }
                }
                break;
            case 1030:
                if (object != null) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    Log.i(TAG,"UseH5object==>"+object.toString());

                    String keyStr = "homePage";
                    if (dataHm.containsKey(keyStr)) {
                        homePage = ((Integer) dataHm.get(keyStr)).intValue();
                        Log.i(TAG,"uncheckedhomePage==>"+homePage);
                        // Only the value 1 selects web mode; any other value, including 0, builds
                        // the native list.
                        if (homePage == 1) {
                            Log.i(TAG,"Page==>"+homePage);
                            initHtml5();
                        } else {
                            initListView();
                        }
                    }
                }
                break;

        }
    }

    @UiThread
    void initHtml5(){
        // Web mode hides the page counter and search box and shows the web view layout.
        curTextPageTv.setVisibility(View.GONE);
        mapWvLayout.setVisibility(View.VISIBLE);
        search_edit.setVisibility(View.GONE);
        setWebView(mapWv);
    }

    @UiThread
    void initListView() {

        curTextPageTv.setVisibility(View.GONE);
        // Wires refresh, adapter, paging, scroll tracking and the map switch before the first
        // request.
        swipe_refresh_layout.setOnRefreshListener(this);
        this.beanHouseList = new ArrayList<BeanHouseItem>();
        this.searchedHouseListAdapter = new SearchedHouseListAdapter(this.getContext(), swipe_refresh_layout);
        this.searchedHouseListAdapter.setData(beanHouseList);
        listView.setAdapter(this.searchedHouseListAdapter);
        listView.setOnLoadNextListener(this);
        listView.setMyOnScrollListener(myOnScrollListener);


        // The map switch is wired only in list mode.
        switchCb.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // 进来自动刷新
        swipe_refresh_layout.setRefreshing(true);
        // The spinner is on and curPage is still 0, so the first reply goes down bindData's
        // refresh path.
        ReqUtil.getHomePageListForMap(this.getBaseContext(), this, curPage, PAGE_SIZE, null);
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String MSG = "onCheckedChanged()";
            Log.i(TAG, MSG + " isChecked = " + isChecked);
            // Checked shows the web view; unchecked first asks the page to run getPageByHouseMap,
            // then shows the list again.
            if (isChecked) {
                // 显示地图
                homeListLayout.setVisibility(View.GONE);
                mapWvLayout.setVisibility(View.VISIBLE);

            } else {
                // 调用H5方法筛选
                mapWv.loadUrl("javascript:getPageByHouseMap()");
                homeListLayout.setVisibility(View.VISIBLE);
                mapWvLayout.setVisibility(View.GONE);
            }
        }
    };

    // 使用这个接口来获取ListView现在显示的项索引
    public interface MyOnScrollListener {
        /**
         * Given to listView through setMyOnScrollListener in initListView.
         */
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    // 按最后可见项计算当前页码 (每页10条)
    MyOnScrollListener myOnScrollListener = new MyOnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            String MSG = "onScroll";
            Log.i(TAG, MSG +
                    " firstVisibleItem = " + firstVisibleItem +
                    " visibleItemCount = " + visibleItemCount +
                    " totalItemCount = " + totalItemCount);

            // Uses the last visible row: first 12 and 5 visible gives index 16, so 16 / 10 + 1 =
            // 2.
            int newCurTextPage = (firstVisibleItem + visibleItemCount - 1) / 10 + 1;

            // The text is rewritten only when the page number actually changes.
            if (newCurTextPage != curTextPage) {
                curTextPage = newCurTextPage;
                curTextPageTv.setText(curTextPage + "/" + countTextPage);
            }

            Log.i("curTextPage", MSG + " firstVisibleItem + visibleItemCount = " + (firstVisibleItem + visibleItemCount) + " curTextPage = " + curTextPage);
        }
    };


    @Override
    public void onRefresh() {
        // Always asks for page 0; curPage and finished are reset in bindData when the refresh
        // reply arrives.
        if (keyword.equals("")) {
            ReqUtil.getHomePageListForMap(this.getBaseContext(), this, 0, PAGE_SIZE, null);
        } else {
            ReqUtil.searchHouseListWithKeywords(this.getBaseContext(), this, keyword, 0, PAGE_SIZE, null);
        }
    }

    @Override
    public void onLoadNext() {

        // The footer stays in Loading until bindData sets it to Idle or TheEnd.
        if (!finished) {
            listView.setState(FooterView.State.Loading);
            if (keyword.equals("")) {
                ReqUtil.getHomePageListForMap(this.getBaseContext(), this, curPage, PAGE_SIZE, null);
            } else {
                ReqUtil.searchHouseListWithKeywords(this.getBaseContext(), this, keyword, curPage, PAGE_SIZE, null);
            }
        }

    }

    @Override
    public void onErrorViewClick() {

    }
}
