/*
 * Lists the signed-in user's red packets with pull-to-refresh and page-by-page loading, plus a
 * header that opens an exchange fragment. loadFirst resets paging and requests page 0. CallBack
 * appends each reply to beanCouponList, which the adapter displays, and either advances pageNo or
 * marks the end. Swipe refresh and the list's load-next callback both go through
 * ReqUtil.getRedPacketList with the current pageNo and PAGE_SIZE. Code exchange runs through
 * Listener and handler, and isLoading keeps the back key from closing the screen while that
 * request is pending.
 */
package me.onehome.map.activity;

import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.adapter.RedPacketListAdapter;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.fragment.ExchangeFragment;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.BeanRedPacket;
import me.onehome.map.model.BeanUser;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.view.FooterView;
import me.onehome.map.view.PageListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.red_packet_share_activity)
public class RedPacketActivity extends BaseActivity {
    @ViewById
    SwipeRefreshLayout swipe_refresh_layout;
    @ViewById
    LinearLayout ll_empty_red_packet;
    @ViewById
    PageListView lv_red_packet;
    RedPacketListAdapter redPacketListAdapter;
    /**
     * The adapter shares this list, so CallBack changes it in place and then calls
     * notifyDataSetChanged.
     */
    ArrayList<BeanRedPacket> beanCouponList;

    public static final int PAGE_SIZE = 10;
    public static final String TAG = "ActivityRedPacket";
    /**
     * Index of the next page to request; it advances only after a full page arrives.
     */
    int pageNo = 0;
    boolean finished = false;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Repeated taps close together are ignored.
            if (Utils.isFastDoubleClick(parent)) return;
            // Each row view carries its BeanRedPacket under the R.id.bean tag. Only jumpType 1
            // opens a detail page, whose param is the bean's JSON, URI-encoded.
            BeanRedPacket beanRedPacket = (BeanRedPacket) view.getTag(R.id.bean);
            if (beanRedPacket.jumpType == 1) { // 跳转到H5
                String url = EAPIConsts.WEB_BASE_URL + "mapBase/coupon/p_couponDetail?param=" +
                        Uri.encode(beanRedPacket.toJSONObject().toString()) + "&systemParam=" + Utils.getSystemParam();
                ENavigate.startRedPacketRules(context, beanRedPacket.couponName, url);
            }
        }
    };

    @AfterViews
    void init() {
        swipe_refresh_layout.setOnRefreshListener(refreshListener);
        lv_red_packet.setOnLoadNextListener(loadNextListener);
        beanCouponList = new ArrayList<>();
        redPacketListAdapter = new RedPacketListAdapter(this, beanCouponList);
        lv_red_packet.setAdapter(redPacketListAdapter);
        lv_red_packet.setOnItemClickListener(mOnItemClickListener);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_red_packet_header, null);
        // The header sits above the rows and has its own click listener, which adds
        // ExchangeFragment into R.id.frameLayout.
        lv_red_packet.addHeaderView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, new ExchangeFragment()).commitAllowingStateLoss();
            }
        });
        loadFirst();
    }

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void tv_menu() {
        ENavigate.startRedPacketRules(this, "红包使用规则",
                EAPIConsts.WEB_BASE_URL + "mapBase/coupon/p_couponRule?systemParam=" + Utils.getSystemParam());
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // After the one-second delay, loadFirst runs while the refresh spinner is still
            // showing; CallBack relies on isRefreshing() to clear the old rows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadFirst();
                }
            }, 1000);
        }
    };

    private PageListView.OnLoadNextListener loadNextListener = new PageListView.OnLoadNextListener() {
        @Override
        public void onLoadNext() {
            lv_red_packet.setState(FooterView.State.Loading);
            // Requests the page at the current pageNo; CallBack appends it and switches the footer
            // to Idle or TheEnd.
            ReqUtil.getRedPacketList(RedPacketActivity.this, CallBack, OneHomeGlobals.userBean._id, BeanUser.yyoh, pageNo, PAGE_SIZE);
        }

        @Override
        public void onErrorViewClick() {

        }
    };

    protected void loadFirst() {
        // Resets paging but does not clear beanCouponList; rows are cleared in CallBack only while
        // a swipe refresh is showing.
        pageNo = 0;
        finished = false;
        if (OneHomeGlobals.userBean != null) {
            ReqUtil.getRedPacketList(this, CallBack,
                    OneHomeGlobals.userBean._id, BeanUser.yyoh, pageNo, PAGE_SIZE);
        } else {
            ToastUtil.showShort("当前无网络");
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    private IBindData CallBack = new IBindData() {
        @Override
        public void bindData(int tag, Object object) {
            if (object != null) {
                Map<String, Object> dataHm = (Map<String, Object>) object;
                if (dataHm.get("beanCouponList") != null) {
                    ArrayList<BeanRedPacket> list = (ArrayList<BeanRedPacket>) dataHm.get("beanCouponList");
                    // A reply that arrives during a swipe refresh replaces the rows instead of
                    // being appended to them.
                    if (list != null && swipe_refresh_layout.isRefreshing()) {
                        pageNo = 0;
                        finished = false;
                        swipe_refresh_layout.setRefreshing(false);
                        beanCouponList.clear();
                    }
                    // Example with PAGE_SIZE 10: a reply of 10 items moves pageNo from 0 to 1 and
                    // keeps loading enabled; a reply of 4 items sets finished and shows the end
                    // footer.
                    if (list.size() < PAGE_SIZE) {
                        finished = true;
                        lv_red_packet.setState(FooterView.State.TheEnd);
                    } else {
                        pageNo++;
                        lv_red_packet.setState(FooterView.State.Idle);
                    }
                    beanCouponList.addAll(list);
                    redPacketListAdapter.notifyDataSetChanged();
                }
            }
        }

    };

    public interface ExchangeListener {
        void convert(String code);
    }

    public ExchangeListener Listener = new ExchangeListener() {
        @Override
        public void convert(String code) {
            // isLoading stays true until handler reports success or an error, and the back key is
            // blocked until then.
            isLoading = true;
            LoadingFragmentShow(R.id.frameLayout);
            ReqUtil.getCouponByCode(code, handler);
        }
    };
    private boolean isLoading = false;
    private AsyTaskHandler handler = new AsyTaskHandler() {
        @Override
        public void NtstatusSuccessful(String Type, Object object) {
            // A successful exchange only shows a toast; the list is not reloaded here.
            isLoading = false;
            LoadingFragmentHide();
            ToastUtil.showShort("兑换成功");
        }

        @Override
        public void NtstatusReturnError(String Type, String StrMsg) {
            isLoading = false;
            LoadingFragmentHide();
            ToastUtil.showShort(StrMsg);
        }

        @Override
        public void NtstatusAbnormalError(String Type, int StatusCode) {
            isLoading = false;
            LoadingFragmentHide();
            ToastUtil.showShort("网络连接异常");
        }

        @Override
        public void NtstatusNormalOperate(int code, Object object) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While an exchange request is pending, the back press is consumed and the screen
            // stays open.
            if (isLoading) {
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @UiThread
    void updateView(List<BeanRedPacket> redPacketList) {
        swipe_refresh_layout.setRefreshing(false);
        // A pageNo of 0 means the reply is a first page, so the adapter's existing rows are
        // dropped before the new ones are added.
        boolean isRefresh = (pageNo == 0);
        if (redPacketList != null && redPacketList.size() > 0) {
            if (isRefresh) {
                redPacketListAdapter.getRedPacketList().clear();
            }
            redPacketListAdapter.addAll(redPacketList);
            if (redPacketList.size() < PAGE_SIZE) {
                finished = true;
                lv_red_packet.setState(FooterView.State.TheEnd);
            } else {
                pageNo++;
                lv_red_packet.setState(FooterView.State.Idle);
            }
            redPacketListAdapter.notifyDataSetChanged();
        } else if (redPacketList != null && redPacketList.size() == 0) {
            if (isRefresh) {
                ll_empty_red_packet.setVisibility(View.VISIBLE);
            } else {
                finished = true;
                lv_red_packet.setState(FooterView.State.TheEnd);
            }
        } else {
            // A null list hides the empty-state layout and leaves the rows and paging unchanged.
            ll_empty_red_packet.setVisibility(View.GONE);
        }
    }
}
