/*
 * Backs a ListView with one row layout per AddressCommon item, filling the title and address text
 * and showing or hiding a collect icon according to the public isShowCollect flag. Rows are reused
 * through a ViewHolder kept in each view's tag.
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

import me.onehome.map.R;
import me.onehome.map.model.AddressCommon;

public class AddressResultListViewAdapter extends BaseAdapter {

    public static final String TAG = AddressResultListViewAdapter.class.getSimpleName();

    private Context context;
    /**
     * Replaced by an empty list when null is passed to the two-argument constructor, and
     * setListAddressNode ignores null.
     */
    private ArrayList<AddressCommon> listAddressCommon;
    public boolean isShowCollect;

    public AddressResultListViewAdapter() {
    }

    public AddressResultListViewAdapter(Context context, ArrayList<AddressCommon> listAddressCommon) {
        this.context = context;
        if (listAddressCommon != null) {
            this.listAddressCommon = listAddressCommon;
        } else {
            this.listAddressCommon = new ArrayList<AddressCommon>();
        }
    }

    public ArrayList<AddressCommon> getListAddressCommon() {
        return listAddressCommon;
    }

    /**
     * Swaps the backing list without redrawing; the caller must call notifyDataSetChanged.
     */
    public void setListAddressNode(ArrayList<AddressCommon> listAddressCommon) {
        if (listAddressCommon != null) {
            this.listAddressCommon = listAddressCommon;
        }
    }

    @Override
    public int getCount() {
        return listAddressCommon.size();
    }

    @Override
    public Object getItem(int position) {
        return listAddressCommon.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        String MSG = "getView()";
        ViewHolder viewHolder;
        // A new row is inflated with its child views looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_address_result, null);
            viewHolder.keyTv = (TextView) convertView.findViewById(R.id.addressTitleTv);
            viewHolder.valueTv = (TextView) convertView.findViewById(R.id.addressInfoTv);
            viewHolder.collectIv = (ImageView) convertView.findViewById(R.id.collectIv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AddressCommon addressCommon = listAddressCommon.get(position);
        String key = addressCommon.getTitle();
        String value = addressCommon.getAddressInfo();
        viewHolder.keyTv.setText(key);
        viewHolder.valueTv.setText(value);

        Log.i(TAG, MSG + " isShowCollect = " + isShowCollect + " position = " + position);
        // Visibility is set on every bind because a recycled row keeps whatever visibility it had
        // for its previous item.
        if (isShowCollect) {
            viewHolder.collectIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.collectIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView keyTv;
        TextView valueTv;
        ImageView collectIv;
    }
}
