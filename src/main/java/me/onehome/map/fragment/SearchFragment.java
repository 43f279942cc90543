/*
 * Shows place matches for a keyword in a list and acts on the entry the user picks. Arguments read
 * on attach set the first keyword, the current start and end titles, and whether a pick is
 * returned for a route. The hosting activity must be a MainSearchActivity, and its SkipListener
 * receives the results. Each new keyword arrives through Listener and starts a fresh search, whose
 * reply fills the adapter. A pick is stored in addressBase, and the detail and history replies
 * that come back through handler read that field, so it must be set before SkipToLabel sends a
 * request.
 */
package me.onehome.map.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.activity.MainSearchActivity;
import me.onehome.map.adapter.SearchMatchAdapter;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.httputils.AsyTaskMethod;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Scenic;
import me.onehome.map.utils.ParsePlace;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.string.StringUtils;

public class SearchFragment extends BaseDialogFragment {
    private ListView listView;
    private String keyWord;
    private String startStr;
    private String endStr;
    private MainSearchActivity.SkipToRouteLineListener skipListener;
    private SearchMatchAdapter adapter;
    /**
     * When true, picks are handed back to skipListener as a route start or end instead of opening
     * a detail screen, and a pick whose title matches startStr or endStr is refused.
     */
    private boolean isForResult;
    private HistoryLocationDBManager DBManager;
    /**
     * The last picked entry, read again by the detail and history replies, which carry no
     * reference to the entry themselves.
     */
    private AddressBase addressBase;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        endStr = getArguments().getString("endStr");
        keyWord = getArguments().getString("keyWord");
        startStr = getArguments().getString("startStr");
        isForResult = getArguments().getBoolean("isForResult");
        // Because of this cast, attaching the fragment to any other activity throws
        // ClassCastException.
        skipListener = ((MainSearchActivity) activity).SkipListener;

        DBManager = HistoryLocationDBManager.getInstance(activity);
        adapter = new SearchMatchAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // Runs the first search with the keyword from the arguments as soon as the list exists to
        // show it.
        MatchWord(keyWord);
    }

    //点击器
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row view is expected to carry its entry as a tag under R.id.bean. The entry is
            // stored before SkipToLabel so that the later replies can find it.
            addressBase = (AddressBase) view.getTag(R.id.bean);
            SkipToLabel(addressBase);
        }
    };

    //设置监听器
    public SeekListener Listener = new SeekListener() {
        @Override
        public void StartFunction(String KeyWord) {
            keyWord = KeyWord;
            MatchWord(KeyWord);
        }

        @Override
        public void SearchFunction() {
            // With an empty list the search button does nothing.
            if (adapter.getCount() > 0) {
                addressBase = adapter.getInformation();
                SkipToLabel(addressBase);
            }
        }
    };

    public void SkipToLabel(AddressBase bean) {
        if (isForResult) {
            String title = bean.getTitle();
            // Example: with startStr "A", a pick titled "A" only shows a toast and sends no
            // request.
            if (title.equals(startStr) || title.equals(endStr)) {
                ToastUtil.showShort("亲,起点和终点不能相同哦!");
            } else {
                if (bean instanceof AddressNode) {
                    LoadingFragmentShow(R.id.frameLayout);
                    AddressNode node = (AddressNode) bean;
                    // In route mode a place node first fetches its detail and is handed on in
                    // getAddressDetailsByPlaceid, while a scenic entry goes to the listener at
                    // once.
                    ReqUtil.getLocationDetailByPlaceId(node.place_id, handler);
                } else if (bean instanceof Scenic) {
                    skipListener.ItemClick(bean);
                }
            }
        } else {
            if (bean instanceof AddressNode) {
                AddressNode node = (AddressNode) bean;
                // Outside route mode a place node sends two requests, history and detail, both
                // answered through handler. A successful history reply then updates the local
                // store from addressBase.
                ReqUtil.addMapHistory(null, node.latitudeNE, node.longitudeNE, node.latitudeSW, node.longitudeSW, node, handler);
                //显示正在加载页面
                LoadingFragmentShow(R.id.frameLayout);
                ReqUtil.getLocationDetailByPlaceId(node.place_id, handler);
            } else if (bean instanceof Scenic) {
                Scenic scenic = (Scenic) bean;
                // Scenic entries have no bounds here, so zeros are sent, and the label screen
                // opens at once without waiting for the reply.
                ReqUtil.addMapHistory(null, 0.0, 0.0, 0.0, 0.0, scenic, handler);
                ParsePlace.SkipLabelActivity(getActivity(), scenic);
            }
        }
    }

    /**
     * 关键字匹配地名
     */
    private void MatchWord(String KeyWord) {
        // The overlay stays up until the keyword reply with tag 1003 arrives.
        LoadingFragmentShow(R.id.frameLayout);
        ReqUtil.getLevelByKeywords(getActivity(), callback, KeyWord, null);
    }

    /**
     * 处理根据place_id获取的地点详情
     *
     * @param place 地点详情
     */
    private void getAddressDetailsByPlaceid(PlaceInfo place) {
        if (isForResult) {
            if (addressBase instanceof AddressNode) {
                AddressNode bean = (AddressNode) addressBase;
                //返回显示起终点咯
                skipListener.ItemClick(bean, bean.latitudeNE, bean.longitudeNE, bean.latitudeSW, bean.longitudeSW);
            } else if (addressBase instanceof Scenic) {
                skipListener.ItemClick(addressBase);
            }
        } else {
            // Outside route mode the fetched detail and the picked entry go to ParsePlace, which
            // shows the place.
            ParsePlace.getAddressDetails(getActivity(), addressBase, place);
        }
    }

    //搜索结果
    private IBindData callback = new IBindData() {
        @SuppressWarnings({"unchecked"})
        @Override
        public void bindData(int tag, Object object) {
            Map<String, Object> dataHm = (Map<String, Object>) object;
            // Only tag 1003 is acted on; replies with other tags leave the list and the overlay as
            // they are.
            switch (tag) {
                case 1003:
                    if (dataHm != null && dataHm.containsKey("AddressList")) {       //搜索
                        ArrayList<AddressBase> addressNodeList = (ArrayList<AddressBase>) dataHm.get("AddressList");
                        // An empty list replaces the earlier results and says so. The loading
                        // view is hidden either way.
                        if (addressNodeList != null) {
                            // The toast shows the raw keyword, while the adapter gets the filtered
                            // one.
                            String specialStr = StringUtils.specialFilter(keyWord);
                            adapter.notify(addressNodeList, specialStr);
                            if (addressNodeList.isEmpty())
                                ToastUtil.showShort("没有找到“" + keyWord + "”");
                        }
                    }

                    LoadingFragmentHide();
                    break;
            }
        }
    };

    private AsyTaskHandler handler = new AsyTaskHandler() {
        @Override
        public void NtstatusSuccessful(String method, Object object) {
            switch (method) {
                case AsyTaskMethod.getLocationDetailByPlaceId:   //根据place_id 获取地点详情
                    PlaceInfo place = (PlaceInfo) object;
                    getAddressDetailsByPlaceid(place);
                    break;
                case AsyTaskMethod.addMapHistory:
                    // Deleting before inserting keeps the store from holding the same entry twice
                    // under this device key.
                    DBManager.delete(App.IMEI, addressBase);
                    DBManager.insert(App.IMEI, addressBase);
                    break;
            }
            // Runs after either success case, the history reply included.
            LoadingFragmentHide();
        }

        @Override
        public void NtstatusReturnError(String method, String reason) {
            LoadingFragmentHide();
            ToastUtil.showShort(reason);
        }

        // NetWorkError, RequestError and AbnormalError all arrive here and get the same network
        // message.
        @Override
        public void NtstatusAbnormalError(String method, int Code) {
            LoadingFragmentHide();
            ToastUtil.showShort("网络连接异常");
        }

        @Override
        public void NtstatusNormalOperate(int NtType, Object object) {

        }
    };


    /**
     * 设置点击事件接口 start/search
     */
    public interface SeekListener {
        /**
         * 输入关键字
         *
         * @param KeyWord 被键入的关键字
         */
        void StartFunction(String KeyWord);

        /**
         * 搜索(按钮)
         */
        void SearchFunction();
    }
}
