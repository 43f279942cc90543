/*
 * Shows a web page with details of a scenic spot or a city in a WebView, under a top bar whose
 * colours fade in as the page scrolls and above a bottom bar for collecting, commenting, sharing
 * and sending corrections. The activity builds the page URL from placeId and isCity and loads it.
 * The page then talks back through the "Android" JS object: loadOk makes the activity call a page
 * JS function, and storageScenic hands back JSON that getResult turns into the scenic, share text,
 * links and bitmap, after which initSocialSDK registers the share content. Collect state comes
 * from the local database in isCollect and is kept as a boolean tag on the collect view.
 * addCollect reads that tag, and the request handler rewrites it together with the database.
 * isCity can change while the page is browsed, and reloadCity with reloadTitle restores it when
 * the first page is shown again.
 */
package me.onehome.map.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.fragment.JudgementListener;
import me.onehome.map.fragment.LoadFailFragment;
import me.onehome.map.fragment.ScenicPictureFragment;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.view.CustomerWebView;
import me.onehome.map.view.SharePicPopupWindow;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_scenicdetails)
public class ScenicDetailsActivity extends BaseActivity {

    /**
     * Builds the page URL and keys the local collect lookups; it is overwritten when the page
     * opens a viewpoint and when getResult reads a scenicId.
     */
    @Extra
    String placeId;
    /**
     * Chooses the city or scenic URL, correction source, collect API and page JS function; the
     * viewpoint callback sets it to false and setWebViewGoBack restores it.
     */
    @Extra
    boolean isCity;
    @Extra
    String title;
    /**
     * Read only on city paths (correction contentId and collect picture and introduce), so it must
     * be non-null whenever isCity is true.
     */
    @Extra
    PlaceInfo.City searchCity;
    @ViewById
    TextView webTitle;
    @ViewById
    CustomerWebView webView;
    @ViewById
    RelativeLayout backLinear;
    @ViewById
    ImageView back;
    @ViewById
    ImageView division;
    @ViewById
    ImageView share;
    @ViewById
    ImageView more;
    @ViewById
    ImageView status;
    @ViewById
    TextView collectText;
    @ViewById
    LinearLayout bottom;
    @ViewById
    LinearLayout collect;
    @ViewById
    LinearLayout comment;
    /**
     * Node posted to the server when a city is collected; a successful add writes the returned
     * collect id and city fields into it before it is stored locally.
     */
    @Extra
    AddressNode node;
    /**
     * May arrive as an extra and is replaced by getResult; the comment, all-reviews and scenic
     * collect and correction paths read it.
     */
    @Extra
    Scenic scenic;

    private CollectLocationDBManager collectLocationDBManager;
    private String weibocontent;
    /**
     * Scroll distance, in pixels, over which the top bar goes from transparent to solid.
     */
    private float SlideAltitude;

    private String name;
    private String pictureUrl;
    private String description;
    private String weChatLink;
    private String circleLink;
    /**
     * Share image built from pictureUrl in getResult and recycled in onDestroy.
     */
    private Bitmap bitmap;
    private String address;

    /**
     * Taken from the attached picture fragment; onKeyDown asks it whether the gallery is showing.
     */
    private JudgementListener PictureListener;
    private SharePicPopupWindow sharePicWindow;
    private PopupWindow popupWindow;
    private Drawable backdrawable;
    private Drawable sharedrawable;
    private Drawable moredrawable;
    /**
     * The isCity value at launch, kept so it can be restored when the page returns to its first
     * page.
     */
    private boolean reloadCity;
    /**
     * Title of the first page that finished loading; a later page with the same title counts as a
     * return to the start.
     */
    private String reloadTitle;
    /**
     * Server id of the current collect record; a delete request needs it, and it is set by
     * setBackground or by a successful add.
     */
    private String serverDatabaseId;


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs for every attached fragment, so a newly opened gallery replaces the listener of the
        // previous one.
        if (fragment instanceof ScenicPictureFragment) {
            PictureListener = ((ScenicPictureFragment) fragment).Listener;
        }
    }

    @AfterViews
    void init() {
        // setWebViewSetting reads isCity before reloadCity copies it, and both happen before any
        // page callback can change isCity.
        setWebViewSetting(webView);
        initListener();
        initPopupWindow();
        reloadCity = isCity;
        webTitle.setText(title);
        // getDimension returns the resource value already converted to pixels, the same unit as
        // the scroll offset it is compared with.
        SlideAltitude = getResources().getDimension(R.dimen.webview_scroll_height);
        collectLocationDBManager = CollectLocationDBManager.getInstance(this);

        // mutate gives these wrapped drawables their own state, so the tint set in setColor does
        // not spread to other users of the same resources.
        backdrawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_white_back)).mutate();
        sharedrawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.bar_share_nor)).mutate();
        moredrawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.bar_more_nor)).mutate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads collect state on every return, for example after the login screen opened by
        // addCollect.
        isCollect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the social SDK's SSO handler registered for this request code, if
        // there is one.
        UMSsoHandler ssoHandler = App.umSocialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // 10086 is the request code Refreshto uses for the all-reviews page, so the details page
        // reloads when that page returns.
        if (requestCode == 10086) {
            webView.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeated key events.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While the picture gallery is showing, the key is consumed, so neither the WebView
            // history nor the activity is touched.
            if (PictureListener != null && PictureListener.isShow()) {
                return true;
            }
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                // After finish the event still goes on to super.onKeyDown.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        back.setOnClickListener(onClickListener);
        share.setOnClickListener(onClickListener);
        more.setOnClickListener(onClickListener);
        collect.setOnClickListener(onClickListener);
        comment.setOnClickListener(onClickListener);
        webView.setOnScrollChangedListener(scrollChangListener);
    }

    /**
     * 配置WebView
     */
    @JavascriptInterface
    private void setWebViewSetting(WebView webView) {
        String url;
        if (isCity) {
            // A city page has no comment button, so it and its divider are hidden.
            comment.setVisibility(View.GONE);
            division.setVisibility(View.GONE);
            url = SplitUrlToCity(placeId);
        } else {
            url = SplitUrl(placeId);
        }
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load come from the network rather than the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        // The page reaches callBack, storageScenic and loadOk through the global name "Android".
        webView.addJavascriptInterface(getHtmlObject(), "Android");
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Also handles back while the WebView has focus, stepping back through its history
                // before onKeyDown can see the key.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 供WebView调用的JS接口,需要有@JavascriptInterface注解
     */
    @JavascriptInterface
    private Object getHtmlObject() {
        // Calls on this object arrive on a WebView background thread, which is why what they
        // trigger is either a @UiThread method or posted with webView.post.
        Object insertObj = new Object() {
            @JavascriptInterface
            public void callBack(String data) {
                try {
                    // Dispatch order: an actionType message first, then a viewpointId, then
                    // pictureURLs, and anything else is opened as a new page. For example
                    // {"actionType":"houseNum","data":{"houseId":"42"}} maps to action 1 and calls
                    // startHouseList("42").
                    JSONObject object = new JSONObject(data);
                    if (object.has("actionType")) {
                        String actionType = object.optString("actionType");
                        JSONObject json = object.optJSONObject("data");
                        int action;
                        switch (actionType) {
                            case "largeImg":
                                action = 0;
                                break;
                            case "houseNum":
                                action = 1;
                                break;
                            case "skipRaidersUrl":
                                action = 2;
                                break;
                            // An unknown actionType becomes -1, which no case below matches, so
                            // the message is ignored.
                            default:
                                action = -1;
                                break;
                        }
                        switch (action) {
                            case 0:
                                JSONArray array = json.optJSONArray("srcArr");
                                if (array != null) {
                                    int currNum = json.optInt("currNum");
                                    PopupPicture(array, currNum);
                                }
                                break;
                            case 1:
                                startHouseList(json.optString("houseId"));
                                break;
                            case 2:
                                // Raiders links always open with pageType 1.
                                Refreshto(json.optString("skipRaidersUrl"), 1, json.optString("name"));
                                break;
                        }
                    } else if (object.has("viewpointId")) {
                        // The page moved from a city to a viewpoint, so isCity is set to false
                        // before RefreToDetails builds the scenic URL. reloadCity still holds the
                        // launch value.
                        isCity = false;
                        title = object.optString("name");
                        placeId = object.optString("viewpointId");
                        RefreToDetails();
                    } else if (object.has("pictureURLs")) {
                        JSONArray array = object.optJSONArray("pictureURLs");
                        if (array != null) {
                            int currNum = object.optInt("startIndex");
                            PopupPicture(array, currNum);
                        }
                    } else {
                        // pageType falls back to 1 when the message has none.
                        Refreshto(object.optString("pageUrl"), object.optInt("pageType", 1), object.optString("pageTitle"));
                    }
                } catch (JSONException e) {

                }
            }

            @JavascriptInterface
            public void storageScenic(String data) {
                // getResult must run first because initSocialSDK reads the name, links,
                // description and bitmap that it sets.
                getResult(data);
                initSocialSDK();
            }

            @JavascriptInterface
            public void loadOk(String data) {
                // loadUrl must run on the UI thread, so this is posted from the bridge thread. It
                // asks the page for data and removes the loading view.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        WebViewLoadurl();
                        LoadingFragmentHide();
                    }
                });
            }
        };
        return insertObj;
    }

    /**
     * 点击监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.collect:
                    addCollect(v);
                    break;
                case R.id.comment:
                    startToComment();
                    break;
                case R.id.back:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    break;
                case R.id.more:
                    // The more popup is anchored at the bottom of the bottom bar and fills the
                    // screen.
                    if (popupWindow != null)
                        popupWindow.showAtLocation(bottom, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.share:
                    SharePopup();
                    break;
                case R.id.lnshare_weixin:
                    // Posts whatever content initSocialSDK last registered for this platform; the
                    // listener callbacks are left empty.
                    App.umSocialService.postShare(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                        }
                    });
                    sharePicWindow.dismiss();
                    break;
                case R.id.lnshare_pengyou:
                    App.umSocialService.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                        }
                    });
                    sharePicWindow.dismiss();
                    break;
                case R.id.lnshare_sina:
                    App.umSocialService.postShare(context, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                        }
                    });
                    sharePicWindow.dismiss();
                    break;
                case R.id.share_alert_canel:
                    sharePicWindow.dismiss();
                    break;
                case R.id.cancel:
                    popupWindow.dismiss();
                    break;
                // The correction screen is opened before the popup closes.
                case R.id.correction:
                    startToCorrection();
                    popupWindow.dismiss();
                    break;
                case R.id.dismiss:
                    popupWindow.dismiss();
                    break;
            }

        }
    };

    /**
     * 分享弹窗
     */
    private void SharePopup() {
        // A new share window is built on each tap, so sharePicWindow always points to the one last
        // shown.
        sharePicWindow = new SharePicPopupWindow(this, onClickListener);
        sharePicWindow.showAtLocation(share, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @UiThread
    void PopupPicture(JSONArray array, int currNum) {
        // The gallery fragment gets the start index and the URL array as JSON text, and is added
        // over relativeLayout.
        ScenicPictureFragment fragment = new ScenicPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currNum", currNum);
        bundle.putString("json", array.toString());
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the commit go through even if a bridge call arrives after
        // the activity state was saved; the fragment may then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.relativeLayout, fragment).commitAllowingStateLoss();
    }

    @UiThread
    void startHouseList(String houseId) {
        ENavigate.startHouseListActivity(this, houseId, 2);
    }

    /**
     * 在新页面中打开网页
     */
    @UiThread
    void Refreshto(String url, int pageType, String pageTitle) {
        // Opens the link in ScenicWebViewActivity with sharing turned off.
        Intent intent = new Intent(this, ScenicWebViewActivity.class);
        intent.putExtra("pageUrl", url);
        intent.putExtra("isShare", false);
        intent.putExtra("pageType", pageType);
        intent.putExtra("pageTitle", pageTitle);
        // Only the all-reviews page gets the place details and is started for result with 10086,
        // so onActivityResult reloads this page. scenic must be set for this branch.
        if ("全部点评".equals(pageTitle)) {
            intent.putExtra("title", title);
            intent.putExtra("placeId", placeId);
            intent.putExtra("mark", scenic.mark);
            intent.putExtra("newUrl", scenic.newUrl);
            intent.putExtra("address", scenic.cityName);
            startActivityForResult(intent, 10086);
        } else {
            startActivity(intent);
        }
    }

    /**
     * 刷新景区详情
     */
    @UiThread
    void RefreToDetails() {
        // Loads the scenic page for the new placeId in the same WebView, so back returns to the
        // previous page in its history.
        comment.setVisibility(View.VISIBLE);
        division.setVisibility(View.VISIBLE);
        webView.loadUrl(SplitUrl(placeId));
    }

    /**
     * 点击评论
     */
    private void startToComment() {
        // Does nothing until scenic is known from the extra or from getResult.
        if (scenic != null) {
            Intent intent = new Intent(context, CommentActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("placeId", placeId);
            intent.putExtra("mark", scenic.mark);
            intent.putExtra("newUrl", scenic.newUrl);
            intent.putExtra("address", scenic.cityName);
            startActivity(intent);
        }
    }

    /**
     * 点击纠错
     */
    private void startToCorrection() {
        Intent intent = new Intent(context, CorrectionActivity.class);
        // The source is "2" for a city and "1" for a scenic spot, and contentId comes from
        // searchCity or scenic to match. address is set only when getResult found an errorRecovery
        // object.
        if (isCity) {
            intent.putExtra("source", "2");
        } else {
            intent.putExtra("source", "1");
        }
        intent.putExtra("name", title);
        intent.putExtra("address", address);
        if (isCity) {
            intent.putExtra("contentId", searchCity.id);
        } else {
            intent.putExtra("contentId", scenic.id);
        }
        startActivity(intent);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The WebView stays hidden behind a loading view until onPageFinished; loadOk removes
            // the loading view.
            webView.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
            LoadingFragmentShow(R.id.relativeLayout);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first finished page sets reloadTitle. For example, a city page titled "X" loads
            // first; after a viewpoint is opened and isCity becomes false, going back to a page
            // titled "X" restores isCity to true and hides the comment button.
            title = webView.getTitle();
            if (TextUtils.isEmpty(reloadTitle)) {
                reloadTitle = title;
            } else if (reloadTitle.equals(title)) {
                setWebViewGoBack();
            }
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            // The bar shows the page's own title, which also replaces the title extra used by the
            // comment and correction screens.
            webTitle.setText(title);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the error view with a retry that reloads the WebView.
            showErrViews(R.id.relativeLayout, reLoadListener);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer. Every other URL is loaded into this WebView, and
            // returning true stops the WebView from loading it a second time.
            if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {
                webView.loadUrl(url);
            }
            return true;
        }
    };

    /**
     * 错误页面点击重新加载监听
     */
    private LoadFailFragment.OnReLoadListener reLoadListener = new LoadFailFragment.OnReLoadListener() {
        @Override
        public void onReload() {
            webView.reload();
        }
    };

    /**
     * 景区详情页WebView滚动事件监听
     */
    private CustomerWebView.OnScrollChangListener scrollChangListener = new CustomerWebView.OnScrollChangListener() {
        @Override
        public void onScroll(int top) {
            // Only offsets within SlideAltitude update the bar, and past it the last colours stay.
            // For example, with a height of 200 px and top 50, percent is 0.25 and is passed with
            // start and end colours for the bar, the title and the icons.
            if (top <= SlideAltitude) {
                float percent = top / SlideAltitude;
                backLinear.setBackgroundColor(Utils.getBackgroundColor(percent, 0x00000000, 0xFFFFFFFF));
                webTitle.setTextColor(Utils.getBackgroundColor(percent, 0x00000000, 0xFF000000));
                int color = Utils.getBackgroundColor(percent, 0xFFFFFFFF, 0xFF000000);
                setColor(color);
            }
        }
    };

    /**
     * 添加或取消收藏
     */
    private void addCollect(View v) {
        // A user who is not logged in is sent to login instead. Otherwise the boolean tag set by
        // setBackground or the handler decides between add and delete, so it must be set before
        // the first click, which onResume ensures.
        if (OneHomeGlobals.userBean == null) {
            ENavigate.startUserLoginActivity(this);
        } else if ((boolean) v.getTag()) {
            if (isCity) {
                // Delete uses serverDatabaseId, which is filled when the collect state is loaded
                // or an add succeeds.
                ReqUtil.deleteMapCollect(serverDatabaseId, handler);
            } else {
                ReqUtil.deleteViewPointCollect(serverDatabaseId, handler);
            }
        } else {
            if (!isCity) {
                ReqUtil.addViewScenicCollect(scenic, handler);
            } else {
                ReqUtil.addMapCollect(node, "1", searchCity.introduce, searchCity.picture, handler);
            }
        }
    }

    /**
     * 收藏返回结果监听
     */
    private AsyTaskHandler handler = new AsyTaskHandler() {
        // Receives the results of all four collect requests. On success the request path picks the
        // branch, and the branch updates the tag, icon and text and then the local database to
        // match the server.
        @Override
        public void NtstatusReturnError(String path, String msg) {
            ToastUtil.showShort(msg);
        }

        @Override
        public void NtstatusAbnormalError(String path, int httpCode) {
            ToastUtil.showShort("网络连接异常");
        }

        @Override
        public void NtstatusNormalOperate(int code, Object object) {
        }

        @Override
        public void NtstatusSuccessful(String path, Object object) {
            JSONObject json = (JSONObject) object;
            switch (path) {
                case "onehome/collect/addMapCollect":
                    ToastUtil.showShort("收藏成功");
                    collect.setTag(true);
                    String collectId = json.optString("collectId");
                    // The returned id goes into both the node and serverDatabaseId, so a delete
                    // right after this add can use it.
                    node.serverDatabaseId = serverDatabaseId = collectId;
                    status.setBackgroundResource(R.drawable.bottom_collection_sel);
                    collectText.setText("已收藏");
                    if (isCity) {
                        node.cityMainPicture = searchCity.picture;
                        node.zoneLevel = 1;
                        node.introduce = searchCity.introduce;
                    } else {
                        node.zoneLevel = 0;
                    }
                    // The node is stored locally under the device IMEI with the fields set just
                    // above.
                    collectLocationDBManager.insert(App.IMEI, node);
                    break;
                case "onehome/viewPoint/addViewPointCollect":
                    ToastUtil.showShort("收藏成功");
                    collect.setTag(true);
                    String viewPointCollectId = json.optString("viewPointCollectId");
                    // The scenic record carries its new server id into the local database.
                    scenic.serverDatabaseId = serverDatabaseId = viewPointCollectId;
                    status.setBackgroundResource(R.drawable.bottom_collection_sel);
                    collectText.setText("已收藏");
                    collectLocationDBManager.insert(App.IMEI, scenic);
                    break;
                case "onehome/collect/deleteMapCollect":
                    ToastUtil.showShort("取消收藏成功");
                    collect.setTag(false);
                    status.setBackgroundResource(R.drawable.bottom_collection_nor);
                    collectText.setText("收藏");
                    // The local row is removed by placeId, which is the key isCollect later uses
                    // for lookups.
                    collectLocationDBManager.delete(App.IMEI, 2, placeId);
                    break;
                case "onehome/viewPoint/deleteViewPointCollect":
                    ToastUtil.showShort("取消收藏成功");
                    collect.setTag(false);
                    status.setBackgroundResource(R.drawable.bottom_collection_nor);
                    collectText.setText("收藏");
                    collectLocationDBManager.delete(App.IMEI, 3, placeId);
                    break;
            }
        }
    };

    /**
     * 拼接景区详情页url
     */
    private String SplitUrl(String placeId) {
        // Builds base URL + path + "?param=" + JSON + "&systemParam=". For placeId "123" the param
        // is {"scenicId":"123","crossDomain":"1"}.
        JSONObject paramJo = new JSONObject();
        try {
            paramJo.put("scenicId", placeId);
            paramJo.put("crossDomain", "1");
        } catch (JSONException e) {
        }
        return EAPIConsts.WEB_BASE_URL + "mapBase/scenic/p_scenicDetail" + "?param=" + paramJo.toString() + "&systemParam=" + Utils.getSystemParam();
    }

    /**
     * 拼接城市详情页url
     */
    private String SplitUrlToCity(String placeId) {
        // Same pattern as SplitUrl, but with the key "placeid" and the address-detail path.
        JSONObject paramJo = new JSONObject();
        try {
            paramJo.put("placeid", placeId);
        } catch (JSONException e) {
        }
        return EAPIConsts.WEB_BASE_URL + "mapBase/address/p_addressDetail" + "?param=" + paramJo.toString() + "&systemParam=" + Utils.getSystemParam();
    }

    /**
     * 初始化PopupWindow
     */
    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.scenic_details_popupwindow, null);
        conentView.findViewById(R.id.cancel).setOnClickListener(onClickListener);
        conentView.findViewById(R.id.dismiss).setOnClickListener(onClickListener);
        conentView.findViewById(R.id.correction).setOnClickListener(onClickListener);
        // The popup fills the screen, and setFocusable lets it take touches and the back key away
        // from the activity.
        popupWindow = new PopupWindow(conentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setFocusable(true);
    }

    /**
     * 请求到分享数据之后
     */
    private void getResult(String data) {
        // Accepts two shapes of page data: a nested "share" object, or share fields at the top
        // level together with a ready-made "param" object. A "collection" object, if present,
        // replaces scenic and also resets placeId to its scenicId.
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                JSONObject collection = json.optJSONObject("collection");
                if (collection != null) {
                    scenic = new Scenic();
                    scenic.rank = collection.optInt("rank");
                    scenic.mark = collection.optDouble("mark");
                    scenic.name = collection.optString("name");
                    scenic.id = placeId = collection.optString("scenicId");
                    scenic.newUrl = collection.optString("newUrl");
                    scenic.spotType = collection.optInt("spotType");
                    scenic.cityName = collection.optString("cityName");
                    scenic.latitude = collection.optDouble("latitude");
                    scenic.longitude = collection.optDouble("longitude");
                }
                if (json.has("share")) {
                    JSONObject share = json.optJSONObject("share");
                    if (share != null) {
                        name = share.optString("name");
                        pictureUrl = share.optString("newUrl");
                        description = share.optString("resume");
                        weChatLink = share.optString("shareUrl");
                        circleLink = share.optString("shareUrl");
                        weibocontent = share.optString("shareContent");
                        JSONObject errorRecovery = json.optJSONObject("errorRecovery");
                        if (errorRecovery != null) {
                            address = errorRecovery.optString("address");
                        }
                        // JSONObject.put returns the same object, so the concatenation adds its
                        // JSON text. For scenicId "123" the link gets
                        // ?param={"scenicId":"123","source":"wechat"}&systemParam=..., and the
                        // second put replaces source with "wechatTimeline" for the circle link.
                        JSONObject param = new JSONObject();
                        param.put("scenicId", placeId);
                        String weChatParam = param.put("source", "wechat") + "&systemParam=" + Utils.getSystemParam();
                        String cirCleParam = param.put("source", "wechatTimeline") + "&systemParam=" + Utils.getSystemParam();
                        weChatLink += ("?param=" + weChatParam);
                        circleLink += ("?param=" + cirCleParam);
                    }
                } else {
                    name = json.optString("name");
                    pictureUrl = json.optString("newUrl");
                    description = json.optString("resume");
                    JSONObject param = json.optJSONObject("param");
                    String weChatParam = param.put("source", "wechat") + "&systemParam=" + Utils.getSystemParam();
                    String cirCleParam = param.put("source", "wechatTimeline") + "&systemParam=" + Utils.getSystemParam();
                    weibocontent = json.optString("shareContent");
                    weChatLink = json.optString("shareUrl") + "?param=" + weChatParam;
                    circleLink = json.optString("shareUrl") + "?param=" + cirCleParam;
                }
            } catch (JSONException e) {
            }
            // Runs on the bridge thread, and also after a parse failure, with whatever pictureUrl
            // was set. isCollect then re-checks state because placeId may have changed.
            bitmap = Utils.returnBitmap(pictureUrl);
            isCollect();
        }
    }

    /**
     * 调用页面JS代码
     */
    private void WebViewLoadurl() {
        // Asks the page's JS for its data; city pages use shareInfo and scenic pages use
        // storageScenicId.
        if (isCity) {
            webView.loadUrl("javascript:shareInfo()");
        } else {
            webView.loadUrl("javascript:storageScenicId()");
        }
    }

    /**
     * 判断是否用收藏
     */
    private void isCollect() {
        // When no user is logged in, the button always shows as not collected.
        if (OneHomeGlobals.userBean != null) {
            if (isCity) {
                setBackground(collectLocationDBManager.queryAddressNode(App.IMEI, placeId));
            } else {
                setBackground(collectLocationDBManager.queryScenicById(App.IMEI, placeId));
            }
        } else {
            setBackground(null);
        }
    }

    /**
     * 根据收藏状态设置背景
     */
    @UiThread
    void setBackground(AddressBase base) {
        // The tag written here is the boolean that addCollect casts. A found record also supplies
        // the server id that a delete needs.
        if (base == null) {
            collect.setTag(false);
            collectText.setText("收藏");
            status.setBackgroundResource(R.drawable.bottom_collection_nor);
        } else {
            collect.setTag(true);
            collectText.setText("已收藏");
            serverDatabaseId = base.serverDatabaseId;
            status.setBackgroundResource(R.drawable.bottom_collection_sel);
        }
    }

    /**
     * 回到初始页面时恢复城市/景区状态及底部按钮显示
     */
    private void setWebViewGoBack() {
        // Called when the first page's title shows again, to return isCity and the bottom buttons
        // to their launch state.
        isCity = reloadCity;
        if (isCity) {
            comment.setVisibility(View.GONE);
            division.setVisibility(View.GONE);
        } else {
            comment.setVisibility(View.VISIBLE);
            division.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Tint
     */
    private void setColor(int color) {
        // Tinting changes the mutated wrapped drawables, which are then set on the three icons
        // again.
        DrawableCompat.setTint(backdrawable, color);
        DrawableCompat.setTint(sharedrawable, color);
        DrawableCompat.setTint(moredrawable, color);
        back.setImageDrawable(backdrawable);
        share.setImageDrawable(sharedrawable);
        more.setImageDrawable(moredrawable);
    }

    /**
     * Runs each time storageScenic delivers data. It clears earlier listeners and toasts, then
     * registers content for Sina (text and image) and for WeChat friends and circle (title, link,
     * description and image) from the fields getResult filled.
     */
    private void initSocialSDK() {
        App.mController.getConfig().closeToast();
        App.mController.getConfig().cleanListeners();
        // 新浪微博
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(this);
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(weibocontent);
        sinaShareContent.setShareImage(new UMImage(this, bitmap));
        App.mController.setShareMedia(sinaShareContent);
        App.mController.getConfig().setSsoHandler(sinaSsoHandler);
        sinaSsoHandler.addToSocialSDK();
        // 微信好友
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setTitle(name);
        weiXinShareContent.setTargetUrl(weChatLink);
        weiXinShareContent.setShareContent(description);
        weiXinShareContent.setShareImage(new UMImage(this, bitmap));
        App.mController.setShareMedia(weiXinShareContent);
        wxHandler.addToSocialSDK();
        // 朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        // Setting this flag makes the second WeChat handler post to the circle instead of to a
        // friend.
        wxCircleHandler.setToCircle(true);
        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setTitle(name);
        circleShareContent.setTargetUrl(circleLink);
        circleShareContent.setShareContent(description);
        circleShareContent.setShareImage(new UMImage(this, bitmap));
        App.mController.setShareMedia(circleShareContent);
        wxCircleHandler.addToSocialSDK();
    }
}
