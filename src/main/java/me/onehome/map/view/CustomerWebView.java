package me.onehome.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that reports its vertical scroll offset, so a screen can fade its title bar. */
public class CustomerWebView extends WebView {

    public interface OnScrollChangListener {
        void onScroll(int top);
    }

    private OnScrollChangListener onScrollChangListener;

    public CustomerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangListener listener) {
        this.onScrollChangListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangListener != null)
            onScrollChangListener.onScroll(t);
    }
}
