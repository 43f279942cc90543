/*
 * Shows one web page in a WebView with a back control, a share popup and a comment control. The
 * share popup posts the page's title and address to one of three platforms. The comment control
 * forwards this screen's launch extras to CommentActivity under request code 10086, and
 * onActivityResult reloads the page when that screen returns. The share content reads pageTitle
 * and pageUrl, which onCreate fills before any control can be tapped.
 */
package me.onehome.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.view.SharePicPopupWindow;

/**
 * A web page opened from the discover and scenic screens: extras pageUrl, pageTitle, pageType and
 * isShare (shows the share control). The comments page also gets placeId, mark, newUrl and address,
 * which its comment control hands to CommentActivity; coming back reloads the page.
 */
public class ScenicWebViewActivity extends BaseActivity {

    private WebView webView;
    private String pageUrl;
    private String pageTitle;
    private SharePicPopupWindow sharePicWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scenic_webview_activity);
        final Intent intent = getIntent();
        pageUrl = intent.getStringExtra("pageUrl");
        pageTitle = intent.getStringExtra("pageTitle");
        ((TextView) findViewById(R.id.title)).setText(pageTitle);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Without a WebViewClient, links the page follows would open in an outside browser; this
        // default client keeps them loading in this view, which gives the back control a history
        // to walk.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first steps through the pages visited inside the view, and closes the
                // screen only when none are left.
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish();
            }
        });
        View share = findViewById(R.id.share);
        // A missing isShare extra counts as false, so the share control stays hidden.
        share.setVisibility(intent.getBooleanExtra("isShare", false) ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicWindow = new SharePicPopupWindow(ScenicWebViewActivity.this, shareListener);
                sharePicWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        View comment = findViewById(R.id.comment);
        // Only the presence of the placeId key is checked, not its value.
        comment.setVisibility(intent.hasExtra("placeId") ? View.VISIBLE : View.GONE);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent commentIntent = new Intent(ScenicWebViewActivity.this, CommentActivity.class);
                // All launch extras are copied, so the comment screen gets the place data without
                // naming each key here.
                commentIntent.putExtras(intent);
                startActivityForResult(commentIntent, 10086);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the comment screen, including a cancel with no data, reloads the page
        // and sets this screen's own result to RESULT_OK for whoever opened it.
        if (requestCode == 10086) {
            webView.reload();
            setResult(RESULT_OK);
        }
    }

    /**
     * Every platform gets the same title, text and link. The controller is given the content
     * first, and then postShare sends it to the chosen platform. The listener's callbacks are
     * empty, so the outcome is not acted on.
     */
    private void share(BaseShareContent content, SHARE_MEDIA media) {
        content.setTitle(pageTitle);
        content.setShareContent(pageTitle);
        content.setTargetUrl(pageUrl);
        App.mController.setShareMedia(content);
        App.umSocialService.postShare(this, media, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
            }
        });
    }

    private final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on any other control id sends nothing but still closes the popup below.
            switch (v.getId()) {
                case R.id.lnshare_weixin:
                    share(new WeiXinShareContent(), SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.lnshare_pengyou:
                    share(new CircleShareContent(), SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.lnshare_sina:
                    share(new SinaShareContent(), SHARE_MEDIA.SINA);
                    break;
            }
            sharePicWindow.dismiss();
        }
    };
}
