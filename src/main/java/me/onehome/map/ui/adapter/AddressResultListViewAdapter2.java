/*
 * Backs a ListView of AddressBase search results in which each row shows a title and an address.
 * When isShowCollect is true, the row shows a collect icon whose taps go to onCollectListener.
 * Otherwise it shows a leading icon chosen by AddressNode.searchType. The constructor also sorts
 * the initial list into searchBaseList and searchDotList by each node's types. Those two lists are
 * filled only there, so setListAddressBase does not change them.
 */
package me.onehome.map.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import me.onehome.map.R;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;

public class AddressResultListViewAdapter2 extends BaseAdapter {

    public static final String TAG = AddressResultListViewAdapter2.class.getSimpleName();

    private Context context;
    private ArrayList<AddressBase> listAddressBase;
    public boolean isShowCollect;

    /**
     * Holds nodes whose types include both political and geocode.
     */
    ArrayList<AddressBase> searchBaseList = new ArrayList<>();
    /**
     * Holds every other node from the initial list.
     */
    ArrayList<AddressBase> searchDotList = new ArrayList<>();
    ArrayList<AddressBase> listBase;


    public AddressResultListViewAdapter2() {
    }

    public AddressResultListViewAdapter2(Context context, ArrayList<AddressBase> listAddressBase) {
        this.context = context;

        if (listAddressBase != null) {
            this.listAddressBase = listAddressBase;
        } else {
            this.listAddressBase = new ArrayList<AddressBase>();
        }
        // listBase is still null when this runs, so the else branch always runs and listBase
        // starts as a new empty list.
        if (listBase != null) {
            this.listBase = listAddressBase;
        } else {
            this.listBase = new ArrayList<AddressBase>();
        }


        // Each element is cast to AddressNode, so the initial list must hold only AddressNode
        // instances or the cast throws ClassCastException.
        if (listAddressBase != null) {

            // 区分行政区划结果和普通地点
            for (int i = 0; i < listAddressBase.size(); i++) {
                AddressNode addressNode;
                AddressNode addressDot;
                addressNode = (AddressNode) listAddressBase.get(i);
                addressDot = (AddressNode) listAddressBase.get(i);
                listAddressBase.get(i).toString();

                // Arrays.toString turns the types array into text such as [political, geocode],
                // which matches both substrings and goes to searchBaseList; [establishment] goes
                // to searchDotList, and null types become null text and also go there.
                if (Arrays.toString(addressNode.types).contains("political") && Arrays.toString(addressNode.types).contains("geocode")
                        ) {
                    searchBaseList.add(addressNode);
                } else {
                    searchDotList.add(addressDot);

                }
            }


        }

    }

    public ArrayList<AddressBase> getListAddressBase() {
        return listAddressBase;
    }

    /**
     * Ignores null and does not sort into the two search lists again.
     */
    public void setListAddressBase(ArrayList<AddressBase> listAddressBase) {
        if (listAddressBase != null) {
            this.listAddressBase = listAddressBase;
        }

    }

    @Override
    public int getCount() {
        return listAddressBase.size();
    }

    @Override
    public Object getItem(int position) {
        return listAddressBase.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_address_result, null);
            viewHolder.keyTv = (TextView) convertView.findViewById(R.id.addressTitleTv);
            viewHolder.valueTv = (TextView) convertView.findViewById(R.id.addressInfoTv);
            viewHolder.collectIv = (ImageView) convertView.findViewById(R.id.collectIv);
            viewHolder.collect_head_img = (ImageView) convertView.findViewById(R.id.collect_head_img);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        final AddressBase addressBase = listAddressBase.get(position);

        String key = addressBase.getTitle();
        String value = addressBase.getAddressInfo();
        viewHolder.keyTv.setText(key);
        viewHolder.valueTv.setText(value);

        // The collect icon and the leading icon are never both visible; one is shown and the other
        // hidden on each bind.
        if (isShowCollect) {
            viewHolder.collectIv.setVisibility(View.VISIBLE);
            viewHolder.collect_head_img.setVisibility(View.GONE);
            Log.i(TAG, "显示收藏");

        } else {
            viewHolder.collectIv.setVisibility(View.GONE);
            viewHolder.collect_head_img.setVisibility(View.VISIBLE);
            Log.i(TAG, "隐藏收藏");

            AddressNode addressNode;

            // For items that are not AddressNode, or searchType values other than 0 and 1, the
            // icon is left unset, so a recycled row keeps its previous image.
            if (listAddressBase.get(position) instanceof AddressNode) {
                addressNode = (AddressNode) listAddressBase.get(position);
                Log.i(TAG, "addressBase.types==>" + addressNode.getTitle());
                // searchType 0 shows the search icon, and 1 shows the map-dot icon.
                if (addressNode.searchType == 0) {
                    Log.i(TAG, "searchType0==>" + addressNode.searchType);
                    viewHolder.collect_head_img.setImageResource(R.drawable.ic_search_find);
                } else if (addressNode.searchType == 1) {

                    viewHolder.collect_head_img.setImageResource(R.drawable.ic_map_dot);
                    Log.i(TAG, "searchType1==>" + addressNode.searchType);
                }


            }


        }

        // The listener is attached even when the icon is hidden and is set again on each bind, so
        // it always reports this position's item.
        viewHolder.collectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCollectListener != null) {
                    onCollectListener.onCollect(addressBase);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView keyTv;
        TextView valueTv;
        ImageView collectIv, collect_head_img;
    }

    public interface OnCollectListener {
        void onCollect(AddressBase addressBase);
    }

    /**
     * Set by the caller; while it is null, taps on the collect icon are ignored.
     */
    public OnCollectListener onCollectListener;
}
