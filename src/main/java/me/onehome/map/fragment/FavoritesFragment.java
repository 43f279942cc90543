/*
 * Shows one page of favorites passed in through arguments, inside a CollectLocationListActivity
 * that drives it through CircularizeListener. Through that listener the activity can toggle the
 * adapter's state, submit deletions, replace the list or mark the page empty. Tapping an item
 * opens its detail screen. A place at zone level 1 first fetches its details from the server while
 * the activity's loading indicator is shown, and every response hides it again. The tapped place
 * waits in a field until that response arrives.
 */
package me.onehome.map.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import me.onehome.map.R;
import me.onehome.map.activity.CollectLocationListActivity;
import me.onehome.map.adapter.FavoritesAdapter;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.ParsePlace;
import me.onehome.map.utils.common.ToastUtil;

public class FavoritesFragment extends Fragment {

    private AddressNode bean;
    private ArrayList<AddressBase> list;
    private FavoritesAdapter adapter;
    private View viewStub;

    private CollectLocationListActivity.StateChangeListener StateListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        String type = getArguments().getString("type");
        // list may be null; the adapter receives it as is, and onViewCreated shows the empty view
        // for a null or empty list.
        this.list = (ArrayList<AddressBase>) getArguments().getSerializable("list");

        // The host must be a CollectLocationListActivity, or this cast throws.
        this.StateListener = ((CollectLocationListActivity)activity).StateListener;
        this.adapter = new FavoritesAdapter(activity,list,type,Listener,StateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_location_list_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = (ListView)view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        viewStub = view.findViewById(R.id.viewStub);
        // Only the initial list is checked here; later emptiness must be reported through Vacancy.
        if(list == null || list.size() == 0)
            Listener.Vacancy();
    }

    /**
     * Public so the activity and adapter can call it. Every callback checks isAdded, so calls made
     * after detach do nothing.
     */
    public CircularizeListener Listener = new CircularizeListener() {
        @Override
        public void Vacancy() {
            if(isAdded())
                viewStub.setVisibility(View.VISIBLE);
        }

        @Override
        public void Syntony(boolean state) {
            if(isAdded() && adapter != null)
                adapter.notify(state);
        }

        @Override
        public void Submit(HashMap<Integer, String> deleteMap, CollectLocationDBManager collectLocationDBManager) {
            if(isAdded() && adapter != null)
                adapter.remove(deleteMap,collectLocationDBManager);
        }

        @Override
        public void UpdateList(ArrayList<AddressBase> list) {
            if(isAdded() && adapter != null)
                adapter.notify(list);
        }

        @Override
        public void onItemClick(String type, AddressBase address) {
            if(isAdded()){
                // type is the string from the arguments. "Place" items are cast to AddressNode,
                // and any other type is cast to Scenic and opens its detail screen directly, so a
                // mismatched item throws ClassCastException.
                switch (type){
                    case "Place":
                        bean = (AddressNode)address;
                        // Only zone-level-1 places go through the server lookup, whose city is
                        // then passed to the detail screen; other levels go straight to
                        // ParsePlace.
                        if(bean.zoneLevel == 1){
                            StateListener.LoadingShow();
                            ReqUtil.getLocationDetailByPlaceId(bean.place_id,handler);
                        }else
                            ParsePlace.SkipLabelActivity(getActivity(),bean);
                        break;
                    default:
                        // This local variable shadows the AddressNode field, which keeps its last
                        // value.
                        Scenic bean = (Scenic)address;
                        ENavigate.startScenicDetailsActivity(getActivity(),bean,null,null,false,bean.getTitle(),bean.id);
                        break;
                }
            }
        }
    };
    public interface CircularizeListener{
        void Vacancy();

        void Syntony(boolean state);

        void onItemClick(String type,AddressBase Bean);

        void UpdateList(ArrayList<AddressBase> list);

        void Submit(HashMap<Integer, String> map, CollectLocationDBManager collectLocationDBManager);
    }

    /**
     * Only the place-detail request uses this handler, so success casts the result to PlaceInfo
     * without checking the method.
     */
    private AsyTaskHandler handler = new AsyTaskHandler() {
        @Override
        public void NtstatusNormalOperate(int type, Object object) {

        }

        @Override
        public void NtstatusSuccessful(String method, Object object) {
            PlaceInfo place = (PlaceInfo)object;
            // Uses the bean field set at tap time. The loading indicator is hidden only after the
            // detail activity has been started.
            ENavigate.startScenicDetailsActivity(getActivity(),null,bean,place.city,true,bean.getTitle(),bean.place_id);
            StateListener.LoadingHide();
        }

        @Override
        public void NtstatusReturnError(String method, String errMess) {
            StateListener.LoadingHide();
            ToastUtil.showShort(errMess);
        }

        @Override
        public void NtstatusAbnormalError(String method, int type) {
            StateListener.LoadingHide();
            ToastUtil.showShort("网络连接异常");
        }
    };
}
