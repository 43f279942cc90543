/*
 * Lists the user's saved places from the local collect database, with the last returned row first,
 * behind a login overlay when no user is signed in. Tapping an item either hands it back to the
 * route-search activity (when opened for a result) or opens its detail screen. Address nodes fetch
 * place details from the server first. Unfavoriting calls the server, and only a success response
 * deletes the local row and removes the adapter item. The pending item and its position wait in
 * shared fields until that response arrives.
 */
package me.onehome.map.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.activity.MainSearchActivity;
import me.onehome.map.ui.activity.UserLoginActivity_;
import me.onehome.map.adapter.SearchCollectAdapter;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Scenic;
import me.onehome.map.utils.ParsePlace;
import me.onehome.map.utils.common.ToastUtil;

public class CollectFragment extends Fragment {

    private ListView listView;
    private View login,loginView;
    private SearchCollectAdapter adapter;
    private CollectLocationDBManager collectLocationDBManager;
    private AddressBase addressBase;
    private String startStr,endStr;
    private boolean isForResult;
    private int location;
    private MainSearchActivity.SkipToRouteLineListener skipListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must be set before attach. When isForResult is true, startStr and endStr are
        // later compared with equals, so they must be non-null then.
        this.endStr = getArguments().getString("endStr");
        this.startStr = getArguments().getString("startStr");
        this.isForResult = getArguments().getBoolean("isForResult");
        // The host must be a MainSearchActivity; any other host throws ClassCastException here.
        this.skipListener = ((MainSearchActivity) activity).SkipListener;

        this.collectLocationDBManager = CollectLocationDBManager.getInstance(activity);
        // The adapter is built here so it already exists when onViewCreated attaches it to the
        // list view.
        this.adapter = new SearchCollectAdapter(activity,itemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_collect,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        login = view.findViewById(R.id.login);
        loginView = view.findViewById(R.id.loginView);
        listView = (ListView)view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        login.setOnClickListener(Listener);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    private void initView(){
        // This runs on every resume, so the list reloads after the user returns from login or a
        // detail screen. When logged out, only the overlay is shown and the adapter keeps its
        // previous contents.
        if(OneHomeGlobals.userBean == null){
            loginView.setVisibility(View.VISIBLE);
        }else{
            loginView.setVisibility(View.GONE);
            adapter.notify(getAddressList());
        }
    }

    private View.OnClickListener Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After login, the list is refreshed by onResume when this fragment becomes visible
            // again.
            if(isAdded())
                startActivityForResult(new Intent(getActivity(), UserLoginActivity_.class),10086);
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onJumpToMap(AddressBase address) {
            if(isAdded()){
                // A place whose title equals the current start or end is rejected. For example,
                // with start "Home", tapping "Home" shows the toast instead of returning the item.
                if(isForResult){
                    String title = address.getTitle();
                    if(startStr.equals(title) || endStr.equals(title))
                        ToastUtil.showShort("亲,起点和终点不能相同哦!");
                    else
                        skipListener.ItemClick(address);
                }else
                    ItemClick(address);
            }
        }

        @Override
        public void onUnfavorite(AddressBase address, int position) {
            if(isAdded()){
                // The item and its position are read by the handler when the deletion succeeds.
                // Houses and address nodes use the map-collect endpoint and scenic spots the
                // view-point endpoint; any other subtype sends no request.
                location = position;
                addressBase = address;
                if(address instanceof HouseMini){
                    ReqUtil.deleteMapCollect(String.valueOf(address.serverDatabaseId),handler);
                }else if(address instanceof AddressNode){
                    ReqUtil.deleteMapCollect(String.valueOf(address.serverDatabaseId),handler);
                }else if(address instanceof Scenic){
                    ReqUtil.deleteViewPointCollect(String.valueOf(address.serverDatabaseId),handler);
                }
            }
        }
    };

    private void ItemClick(AddressBase address){
        if(address instanceof AddressNode){
            // Stored so the place-detail response can be paired with this address in the handler.
            addressBase = address;
            ReqUtil.getLocationDetailByPlaceId(((AddressNode) address).place_id,handler);
        }else if(address instanceof HouseMini){
            ParsePlace.SkipLabelActivity(getActivity(), (HouseMini) address);
        }else if(address instanceof Scenic){
            ParsePlace.SkipLabelActivity(getActivity(), (Scenic) address);
        }
    }

    private AsyTaskHandler handler = new AsyTaskHandler() {
        @Override
        public void NtstatusNormalOperate(int type, Object object) {

        }

        @Override
        public void NtstatusSuccessful(String method, Object object) {
            // Dispatches on the request path returned with the response, so each case string must
            // match the path used by the matching ReqUtil call.
            switch (method){
                case "onehome/collect/deleteMapCollect":
                    // Local rows are keyed by device IMEI, a type code (1 house, 2 address node, 3
                    // scenic) and an id. The house uses its local id and the node its place_id,
                    // not the server id sent in the request.
                    if(addressBase instanceof HouseMini)
                        collectLocationDBManager.delete(App.IMEI,1,String.valueOf(((HouseMini) addressBase).id));
                    else if(addressBase instanceof AddressNode)
                        collectLocationDBManager.delete(App.IMEI,2,((AddressNode) addressBase).place_id);

                    adapter.remove(location);
                    break;
                case "onehome/search/getLocationDetailByPlaceId":
                    PlaceInfo place = (PlaceInfo)object;
                    ParsePlace.getAddressDetails(getActivity(), addressBase, place);

                    break;
                case "onehome/viewPoint/deleteViewPointCollect":
                    collectLocationDBManager.delete(App.IMEI,3,((Scenic) addressBase).id);

                    adapter.remove(location);
                    break;
            }
        }

        @Override
        public void NtstatusReturnError(String method, String errMess) {
            ToastUtil.showShort(errMess);
        }

        @Override
        public void NtstatusAbnormalError(String method, int type) {
            ToastUtil.showShort("网络连接异常");
        }
    };

    private ArrayList<AddressBase> getAddressList() {
        // The query result is cast to ArrayList, so it must be one. Reversing it in place puts the
        // last returned row at the top of the list.
        ArrayList<AddressBase> list = (ArrayList<AddressBase>) collectLocationDBManager.query(App.IMEI);
        Collections.reverse(list);
        return list;
    }
    /**
     * Callbacks the list adapter fires: one to open an item, one to unfavorite it along with its
     * adapter position.
     */
    public interface OnItemClickListener{
        void onJumpToMap(AddressBase addressBase);
        void onUnfavorite(AddressBase addressBase,int position);
    }
}
