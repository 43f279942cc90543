/*
 * Extends ListView with a footer supplied by FooterView and acts as its own scroll listener,
 * asking OnLoadNextListener for the next page when the last row comes into view. The footer's
 * state decides whether a request may start: Loading, TheEnd and Error block it.
 */
package me.onehome.map.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import me.onehome.map.view.FooterView;

public class PageListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnLoadNextListener {
        void onLoadNext();

        void onErrorViewClick();
    }

    FooterView mFooterView;
    OnLoadNextListener mOnLoadNextListener;

    public PageListView(Context context) {
        super(context);
        init(context);
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors run this, so the footer is added before any adapter is set.
     */
    protected void init(Context context) {
        mFooterView = new FooterView(context);
        addFooterView(mFooterView.getFooterView());
        setOnScrollListener(this);
        mFooterView.getFooterView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFooterView.getState() == FooterView.State.Error) {
                }
            }
        });
    }

    public void setOnLoadNextListener(OnLoadNextListener listener) {
        mOnLoadNextListener = listener;
    }

    public void setState(FooterView.State state) {
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScroll fires many times while the bottom is visible; only these footer states stop
        // repeat calls to onLoadNext.
        if (mFooterView.getState() == FooterView.State.Loading ||
                mFooterView.getState() == FooterView.State.TheEnd ||
                mFooterView.getState() == FooterView.State.Error)
            return;

        // With first visible 10, 5 visible and 15 total, 10 + 5 >= 15 triggers a load; a total
        // equal to headers plus footers means there are no data rows, so nothing is requested.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != this.getHeaderViewsCount() + this.getFooterViewsCount()) {
            if (mOnLoadNextListener != null)
                mOnLoadNextListener.onLoadNext();
        }
    }
}
