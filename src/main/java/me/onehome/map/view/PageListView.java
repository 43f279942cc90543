/*
 * ListView that adds a FooterView as its footer in every constructor and acts as its own scroll
 * listener. On each scroll it first tells the optional MyOnScrollListener. Then, if the footer is
 * Idle and the last row is showing, it asks OnLoadNextListener for the next page. The caller
 * reports progress through setState. Loading, TheEnd and Error all block further requests until
 * the state is set back to Idle. Tapping the footer while in Error calls onErrorViewClick.
 */
package me.onehome.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import me.onehome.map.ui.activity.HouseListActivity;

public class PageListView extends ListView implements AbsListView.OnScrollListener{
    FooterView mFooterView;
    OnLoadNextListener mOnLoadNextListener;
    HouseListActivity.MyOnScrollListener mMyOnScrollListener;

    public interface OnLoadNextListener{
        public void onLoadNext();
        public void onErrorViewClick();
    }

    public PageListView(Context context) {
        super(context);
        init(context);
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context){
        this.mFooterView = new FooterView(context);
        addFooterView(mFooterView.getFooterView());
        // A ListView has a single scroll listener slot. Calling setOnScrollListener from outside
        // would replace this one and stop paging, so extra scroll observers go through
        // setMyOnScrollListener.
        this.setOnScrollListener(this);
        mFooterView.getFooterView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFooterView.getState() == FooterView.State.Error){
                    if (mOnLoadNextListener != null)
                        mOnLoadNextListener.onErrorViewClick();
                }

            }
        });
    }


    public void setOnLoadNextListener(OnLoadNextListener listener){
        mOnLoadNextListener= listener;
    }

    public void setState(FooterView.State state) {
        mFooterView.setStatus(state);
    }

    /** Also told of every scroll, e.g. to show the page being read. */
    public void setMyOnScrollListener(HouseListActivity.MyOnScrollListener listener) {
        mMyOnScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mMyOnScrollListener != null)
            mMyOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // onScroll fires many times during one scroll. Without this guard, onLoadNext would be
        // called repeatedly for the same page while it is still loading.
        if(mFooterView.getState() == FooterView.State.Loading
                || mFooterView.getState() == FooterView.State.TheEnd || mFooterView.getState() == FooterView.State.Error) {
            return;
        }

        // totalItemCount includes header and footer views. For example, first item 7, 5 visible
        // items and a total of 12 gives 12 >= 12, so the end is reached.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0) {
            // When only headers and footers exist there are no data rows yet, so no next page is
            // requested.
            if(totalItemCount == getHeaderViewsCount() + getFooterViewsCount()){
                return;
            }
            // The state is not changed here. The listener should call setState(Loading), or the
            // next onScroll will call it again.
            if(mOnLoadNextListener != null){
                mOnLoadNextListener.onLoadNext();
            }
        }
    }
}
