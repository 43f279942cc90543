/*
 * Lists the search history stored locally under the device IMEI and reacts to taps in one of two
 * modes chosen by the isForResult argument. In result mode, a tapped record or the prepended
 * current-location entry goes to the hosting MainSearchActivity's SkipListener, unless its title
 * equals the given start or end. Otherwise the record is deleted and inserted again, its details
 * are opened, and a history entry is sent with ReqUtil.addMapHistory. Node records first fetch
 * place details, and the response arrives in handler. The clear button asks the server to empty
 * the history, and the local table is cleared only once that succeeds.
 */
package me.onehome.map.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.activity.MainSearchActivity;
import me.onehome.map.adapter.SearchRecordAdapter;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Scenic;
import me.onehome.map.utils.ParsePlace;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.common.ToastUtil;

public class RecordFragment extends BaseFragment {

    private ListView listView;
    private MainSearchActivity.SkipToRouteLineListener skipListener;

    private SearchRecordAdapter adapter;
    /**
     * Mode flag from the arguments; true selects the pick-and-return branch in the item click and
     * the extra first entry in getRecordList.
     */
    private boolean isForResult;
    private String startStr, endStr;
    /**
     * Record from the latest tap; handler reads it when a details request returns, so it refers to
     * whichever item was tapped most recently.
     */
    private AddressBase address;
    private HistoryLocationDBManager DBManager;

    private View clear;

    /**
     * Lets other code reload the list from the database; the call does nothing while the fragment
     * is detached or before the adapter exists.
     */
    public UpdateRecordListener Listener = new UpdateRecordListener() {
        @Override
        public void renewal() {
            if (isAdded() && adapter != null)
                adapter.setData(getRecordList());
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row view carries its AddressBase under the R.id.bean tag.
            address = (AddressBase) view.getTag(R.id.bean);
            if (isForResult) {
                String title = address.getTitle();
                // startStr and endStr must be non-null in result mode, since equals is called on
                // them; a title matching either cancels the pick with a toast.
                if (startStr.equals(title) || endStr.equals(title)) {
                    ToastUtil.showShort("亲,起点和终点不能相同哦!");
                    return;
                }
                skipListener.ItemClick(address);
            } else {

                DBManager.delete(App.IMEI, address);
                DBManager.insert(App.IMEI, address);

                if (address instanceof AddressNode) {
                    AddressNode bean = (AddressNode) address;
                    // Node records carry only a place_id, so details are fetched first. The
                    // handler hides the loading view on success and on failure.
                    LoadingFragmentShow(R.id.relativeLayout);
                    ReqUtil.getLocationDetailByPlaceId(bean.place_id, handler);

                } else if (address instanceof Scenic) {
                    Scenic scenic = (Scenic) address;
                    ParsePlace.SkipLabelActivity(getActivity(), scenic);
                    // Scenic records need no lookup, so the screen opens at once and history is
                    // sent with zero bounds and no search type.
                    ReqUtil.addMapHistory(null, 0.0, 0.0, 0.0, 0.0, scenic, handler);
                }
            }
        }
    };

    private AsyTaskHandler handler = new AsyTaskHandler() {
        @Override
        public void NtstatusSuccessful(String methodUrl, Object obj) {
            // Dispatches on the request path; any other successful request, such as addMapHistory,
            // only hides the loading view below.
            switch (methodUrl) {
                case "onehome/search/getLocationDetailByPlaceId":
                    if (isForResult) {
                        skipListener.ItemClick(address);
                    } else {
                        AddressNode bean = (AddressNode) address;
                        // The history entry uses the node's search type and its NE/SW bounds, then
                        // the details screen opens with the returned PlaceInfo.
                        ReqUtil.addMapHistory(String.valueOf(bean.searchType), bean.latitudeNE, bean.longitudeNE, bean.latitudeSW, bean.longitudeSW, bean, handler);
                        ParsePlace.getAddressDetails(getActivity(), address, (PlaceInfo) obj);
                    }
                    break;
                case "onehome/collect/emptyMapHistory":
                    // Local history is wiped only after the server reports success, so a failed
                    // request leaves the local list unchanged.
                    DBManager.clearTable(App.IMEI);
                    adapter.setData(null);
                    break;
            }
            // Runs for every successful response, including those for which no loading view was
            // shown.
            LoadingFragmentHide();
        }

        @Override
        public void NtstatusReturnError(String methodUrl, String errorMsg) {
            LoadingFragmentHide();
            ToastUtil.showShort(errorMsg);
        }

        @Override
        public void NtstatusAbnormalError(String methodUrl, int statusCode) {
            LoadingFragmentHide();
            ToastUtil.showShort("网络连接异常");
        }

        @Override
        public void NtstatusNormalOperate(int result, Object obj) {
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must be set before attach, and the host must be a MainSearchActivity or the
        // cast below throws.
        endStr = getArguments().getString("endStr");
        startStr = getArguments().getString("startStr");
        isForResult = getArguments().getBoolean("isForResult");
        skipListener = ((MainSearchActivity) activity).SkipListener;

        // DBManager is assigned before the adapter is built because getRecordList queries it.
        DBManager = HistoryLocationDBManager.getInstance(activity);
        adapter = new SearchRecordAdapter(activity, getRecordList());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clear = view.findViewById(R.id.clear);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingFragmentShow(R.id.relativeLayout);
                ReqUtil.emptyMapHistory(App.IMEI, handler);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the fragment resumes, so records changed while it
        // was paused appear.
        if (isAdded() && adapter != null)
            adapter.setData(getRecordList());
    }

    /**
     * Returns the stored records for this device; in result mode a 我的位置 entry is put first, with
     * coordinates from SPUtils only when both are stored, and otherwise left at the AddressNode
     * defaults.
     */
    private ArrayList<AddressBase> getRecordList() {

        ArrayList<AddressBase> list = (ArrayList<AddressBase>) DBManager.query(App.IMEI);

        if (isForResult) {
            AddressNode bean = new AddressNode();
            bean.name = "我的位置";

            String latitude = SPUtils.getString("latitude");
            String longitude = SPUtils.getString("longitude");
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                bean.latitude = Double.parseDouble(latitude);
                bean.longitude = Double.parseDouble(longitude);
            }
            list.add(0, bean);
        }
        return list;
    }

    /**
     * Refresh hook exposed through the Listener field.
     */
    public interface UpdateRecordListener {
        void renewal();
    }
}
