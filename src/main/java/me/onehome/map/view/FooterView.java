/*
 * Footer for a paged list, with a loading row, an "all loaded" text and an error text. setStatus
 * shows at most one of them, and Idle hides the whole footer. PageListView reads getState to
 * decide whether scrolling to the end should request another page. It also calls setStatus through
 * its own setState, which is why setStatus is protected rather than private. The footer view is
 * built once in init and reused for the footer's whole life.
 */
package me.onehome.map.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.map.R;

public class FooterView {
    Context mContext;
    View footerView;
    public State mState;
    LinearLayout loadingLl;

    TextView CompleteTv;
    TextView ErrorTv;

    public FooterView(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        footerView = LayoutInflater.from(mContext).inflate(R.layout.custom_view_footer, null);
        loadingLl = (LinearLayout) footerView.findViewById(R.id.ll_loading);
        CompleteTv = (TextView) footerView.findViewById(R.id.tv_load_complete);
        ErrorTv = (TextView) footerView.findViewById(R.id.tv_load_error);
        // mState is still null at this point, so the equality check passes and every view is
        // explicitly hidden.
        setStatus(State.Idle);
    }

    public State getState() {
        return mState;
    }

    public View getFooterView() {
        return footerView;
    }

    protected void setStatus(State state) {
        // Setting the current state again returns here without touching any view. A null state
        // passes this check and makes the switch throw NullPointerException.
        if (mState == state) {
            return;
        }
        mState = state;
        switch (state) {
            case Idle:
                footerView.setVisibility(View.GONE);
                loadingLl.setVisibility(View.GONE);
                CompleteTv.setVisibility(View.GONE);
                ErrorTv.setVisibility(View.GONE);
                break;
            case Loading:
                footerView.setVisibility(View.VISIBLE);
                loadingLl.setVisibility(View.VISIBLE);
                CompleteTv.setVisibility(View.GONE);
                ErrorTv.setVisibility(View.GONE);
                break;
            case TheEnd:
                footerView.setVisibility(View.VISIBLE);
                loadingLl.setVisibility(View.GONE);
                CompleteTv.setVisibility(View.VISIBLE);
                ErrorTv.setVisibility(View.GONE);
                break;
            case Error:
                footerView.setVisibility(View.VISIBLE);
                loadingLl.setVisibility(View.GONE);
                CompleteTv.setVisibility(View.GONE);
                ErrorTv.setVisibility(View.VISIBLE);
                break;
            default:
                footerView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only Idle lets PageListView request more pages. Error also makes the footer a tap target for
     * retrying.
     */
    public enum State {
        Idle, Loading, TheEnd, Error,
    }
}
