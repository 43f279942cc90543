/*
 * Lists the favorite places stored for this device's IMEI and opens the label screen for the one
 * tapped. House and scenic favorites become a one-place JSON payload at once. Address favorites
 * first fetch coordinates by place_id through ReqUtil, and bindData builds the payload when the
 * reply with tag 1004 arrives, with checkedAddressBase carrying the tapped item from the tap to
 * the reply. Each payload gets the device position when a good cached network fix exists, so the
 * location proxy that init and onResume start and onPause stops must be running while the screen
 * is shown.
 */
package me.onehome.map.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.ui.adapter.CollLocationAdapter;
import me.onehome.map.utils.http.IBindData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.collect_location_list_activity)
public class CollectLocationListActivity extends BaseActivity implements IBindData {
    /**
     * The tag text is MainSearchActivity, so log lines from this screen carry that tag.
     */
    public static final String TAG = "MainSearchActivity";
    /**
     * Device key for the favorites query, read again in init and in each onResume.
     */
    String IMEI;
    public AddressBase address;
    AddressNode addressNode;
    /**
     * Favorites as loaded from the database, then reversed; list positions index into it.
     */
    ArrayList<AddressBase> collectAddressBaseList;
    /**
     * Rebuilt as a fresh copy of the favorites on every tap.
     */
    ArrayList<AddressBase> allAddressBaseList;
    /**
     * The last tapped favorite. bindData reads it when the place-details reply arrives, so a later
     * tap replaces the item that reply is applied to.
     */
    AddressBase checkedAddressBase;

    CollLocationAdapter collLocationAdapter;

    CollectLocationDBManager collectLocationDBManager;

    @ViewById ListView collectListLv;

    /**
     * Location source for the device position added to each payload; created in init, replaced in
     * onResume and destroyed in onPause.
     */
    LocationManagerProxy mLocationManagerProxy;

    @AfterViews
    void init(){
        IMEI = App.getApp().getAppData().IMEI;
        // On first open, onResume runs right after init and replaces this proxy, the favorites
        // list and the adapter with new ones.
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Location API定位采用GPS和网络混合定位方式
        // 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米
        mLocationManagerProxy.requestLocationData(
                LocationProviderProxy.AMapNetwork, 1000, 15,null);
        mLocationManagerProxy.setGpsEnable(true);

        collectLocationDBManager = CollectLocationDBManager.getInstance(getContext());
        // The cast requires query to return an ArrayList; reversing flips the order query gives,
        // e.g. A, B, C from query shows as C, B, A.
        collectAddressBaseList = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
        Collections.reverse(collectAddressBaseList);
        // The adapter starts with no list, and listViewSetCollectData fills it below.
        collLocationAdapter = new CollLocationAdapter(getContext(),null);
        collectListLv.setAdapter(collLocationAdapter);
        // The click listener is set only here; it stays on the ListView when onResume swaps in a
        // new adapter.
        collectListLv.setOnItemClickListener(mOnItemClickListener);

        listViewSetCollectData();
    }

    /**
     * list列表收藏位置点击事件
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        // position indexes collectAddressBaseList, because the adapter was given that same list;
        // items that are none of the three types below do nothing.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            allAddressBaseList = new ArrayList<AddressBase>();
            allAddressBaseList.addAll(collectAddressBaseList);
            checkedAddressBase = allAddressBaseList.get(position);

            // Address favorites need coordinates first: the place details are fetched by place_id,
            // and bindData opens the label screen when tag 1004 comes back.
            if (checkedAddressBase instanceof AddressNode) {
                checkedAddressBase = collectAddressBaseList.get(position);

                // 通过地址Id获取地址详情
                ReqUtil.getAddressDetailsByPlaceid(getContext(), CollectLocationListActivity.this,
                        ((AddressNode) checkedAddressBase).place_id, null);

            } else if (checkedAddressBase instanceof HouseMini) {

                // Builds the payload at once, e.g.
                // {"index":0,"type":"house","places":[{"index":1,"id":...,"title":...}]}, plus
                // latitude and longitude when a good cached fix exists.
                String passName = "";
                JSONObject param = new JSONObject();
                try {
                    HouseMini houseMini = (HouseMini) checkedAddressBase;

                    passName = houseMini.getTitle();
                    JSONObject addressJo = new JSONObject();
                    addressJo.put("index", 1);
                    addressJo.put("id", houseMini.id);
                    addressJo.put("title", houseMini.getTitle());
                    addressJo.put("pricePerNight", houseMini.pricePerNight);
                    addressJo.put("street", houseMini.street);
                    addressJo.put("latitude", houseMini.latitude);
                    addressJo.put("longitude", houseMini.longitude);
                    addressJo.put("newUrl", houseMini.newUrl);
                    JSONArray placesJa = new JSONArray();
                    placesJa.put(addressJo);
                    param.put("index", 0);
                    param.put("places", placesJa);
                    param.put("type", "house");
                    // Reads only the cached network fix; a null fix or a nonzero error code leaves
                    // the device position out.
                    AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation(LocationProviderProxy.AMapNetwork);//返回一次定位的缓存
                    if(aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                        param.put("latitude", aMapLocation.getLatitude());
                        param.put("longitude", aMapLocation.getLongitude());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // A JSONException leaves param partly filled, and the label screen still opens
                // with it.
                dismissLoadingDialog();
                ENavigate.startLabelActivity(getContext(), passName, param.toString(), checkedAddressBase);
            } else if(checkedAddressBase instanceof Scenic){
                String passName = "";
                JSONObject param = new JSONObject();
                try {
                    Scenic scenic = (Scenic)checkedAddressBase;

                    passName = scenic.getTitle();
                    JSONObject addressJo = new JSONObject();
                    addressJo.put("id", scenic.id);
                    addressJo.put("type","scenic");
                    addressJo.put("name",scenic.name);
                    addressJo.put("cityName",scenic.cityName);
                    addressJo.put("mark",scenic.mark);
                    addressJo.put("rank",scenic.rank);
                    addressJo.put("address",scenic.address);
                    addressJo.put("newUrl",scenic.newUrl);
                    addressJo.put("latitude",scenic.latitude);
                    addressJo.put("longitude",scenic.longitude);
                    JSONArray placesJa = new JSONArray();
                    placesJa.put(addressJo);
                    param.put("places", placesJa);
                    param.put("type", "scenic");
                    AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation(LocationProviderProxy.AMapNetwork);//返回一次定位的缓存
                    if(aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                        param.put("latitude", aMapLocation.getLatitude());
                        param.put("longitude", aMapLocation.getLongitude());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                dismissLoadingDialog();
                ENavigate.startLabelActivity(getContext(), passName, param.toString(), checkedAddressBase);
            }
        }
    };

    void listViewSetCollectData(){
        listViewSetData(collectAddressBaseList);
    }

    /**
     * Sets the adapter's list and redraws it; the parameter has the same name as the field and
     * hides it here.
     */
    void listViewSetData(ArrayList<AddressBase> collectAddressBaseList){
        collLocationAdapter.setListAddressBase(collectAddressBaseList);
        collLocationAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads favorites every time the screen returns, so changes made elsewhere show up. Location
     * updates are requested again each time, after the ones of init or of the last visit stop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IMEI = App.getApp().getAppData().IMEI;
        mLocationManagerProxy.destroy();
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Location API定位采用GPS和网络混合定位方式
        // 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米
        mLocationManagerProxy.requestLocationData(
                LocationProviderProxy.AMapNetwork, 1000, 15,null);
        mLocationManagerProxy.setGpsEnable(true);

        collectLocationDBManager = CollectLocationDBManager.getInstance(getContext());
        collectAddressBaseList = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
        Collections.reverse(collectAddressBaseList);
        collLocationAdapter = new CollLocationAdapter(getContext(),null);
        collectListLv.setAdapter(collLocationAdapter);

        listViewSetCollectData();
    }

    @Override
    protected void onPause() {
        // Stops the location updates until onResume requests them again.
        mLocationManagerProxy.destroy();
        super.onPause();
    }

    @Override
    public void bindData(int tag, Object object) {
        final String MSG = "bindData() ";
        Log.i(TAG,MSG);
        // The loading dialog is dismissed for every tag, including tags that do nothing below.
        dismissLoadingDialog();
        switch (tag) {
            // Reply to getAddressDetailsByPlaceid. A null object does nothing and opens no screen,
            // nor does a reply that comes after a house or scenic item was tapped (that one opened).
            case 1004:// 通过地址Id获取的地址
                if (object != null && checkedAddressBase instanceof AddressNode) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;

                    // A missing key leaves that value at 0, e.g. a reply with only lat 31.23 gives
                    // latitude 31.23 and longitude 0.0. The values must be Double, or the cast
                    // throws.
                    String keyStr = "lat";
                    double lat = 0;
                    double lng = 0;
                    if (dataHm.containsKey(keyStr)) {
                        lat = (Double) dataHm.get(keyStr);
                        Log.i(TAG, MSG + " lat = " + lat);
                    }

                    keyStr = "lng";
                    if (dataHm.containsKey(keyStr)) {
                        lng = (Double) dataHm.get(keyStr);
                        Log.i(TAG, MSG + " lng = " + lng);
                    }

                    // Writes into the tapped item itself, the same object held in
                    // collectAddressBaseList, until onResume reloads the list.
                    checkedAddressBase.latitude = lat;
                    checkedAddressBase.longitude = lng;

                    String passName = "";
                    JSONObject param = new JSONObject();

                    try {
                        // checkedAddressBase is an AddressNode, as checked above.
                        AddressNode addressNode = (AddressNode)checkedAddressBase;
                        passName = addressNode.getTitle();

                        JSONObject addressJo = new JSONObject();
                        addressJo.put("name", addressNode.getTitle());
                        addressJo.put("place_id", addressNode.place_id);
                        addressJo.put("formatted_address", addressNode.formatted_address);
                        addressJo.put("latitude", addressNode.latitude);
                        addressJo.put("longitude", addressNode.longitude);

                        Log.i(TAG, MSG + " latitude = " + addressNode.latitude + " longitude = " + addressNode.longitude);

                        JSONArray placesJa = new JSONArray();
                        placesJa.put(addressJo);
                        // Unlike the house and scenic payloads, this one sets no type key.
                        param.put("index", 0);
                        param.put("places", placesJa);
                        AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation(LocationProviderProxy.AMapNetwork);//返回一次定位的缓存
                        if(aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                            param.put("latitude", aMapLocation.getLatitude());
                            param.put("longitude", aMapLocation.getLongitude());
                        }
                    } catch (JSONException e) {
                        // A failed put is only printed, and the label screen still opens with
                        // whatever param holds.
                        e.printStackTrace();

                    }

                    ENavigate.startLabelActivity(getContext(), passName, param.toString(), checkedAddressBase);

                }
                break;
            default:
                break;
        }
    }

    @Click
    void backtrack(){
        finish();
    }
}
