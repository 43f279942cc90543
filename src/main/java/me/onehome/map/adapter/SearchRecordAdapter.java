/*
 * Shows the places of a list it shares with its caller rather than copies. Changes the caller
 * makes to that list appear after setData or notifyDataSetChanged. Each row carries its place as a
 * view tag, so a click handler can read the place straight from the clicked view.
 */
package me.onehome.map.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.onehome.map.R;
import me.onehome.map.model.AddressBase;

/** Search history rows: title and address of each place; each row is tagged with its place (R.id.bean). */
public class SearchRecordAdapter extends BaseAdapter {

    private final Activity context;
    private ArrayList<AddressBase> list;

    public SearchRecordAdapter(Activity context, ArrayList<AddressBase> list) {
        this.context = context;
        this.list = list;
    }

    /** A null list empties the rows. */
    public void setData(ArrayList<AddressBase> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for anything.
        return list == null ? 0 : list.size();
    }

    @Override
    public AddressBase getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(R.layout.list_item_address_history, parent, false);
        AddressBase bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.addressTitleTv)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.addressInfoTv)).setText(bean.getAddressInfo());
        // The tag is set again on every bind, since a recycled row would otherwise still carry the
        // place it showed before.
        convertView.setTag(R.id.bean, bean);
        return convertView;
    }
}
