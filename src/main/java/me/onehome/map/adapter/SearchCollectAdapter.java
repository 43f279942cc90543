/*
 * Keeps its own list of the places handed to notify, dropping null entries, and builds one row per
 * place with its title and address. Row taps and collect-mark taps go to the CollectFragment
 * listener with the place. For unfavouriting the listener also gets the row index, which the owner
 * can pass back to remove.
 */
package me.onehome.map.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.onehome.map.R;
import me.onehome.map.fragment.CollectFragment;
import me.onehome.map.model.AddressBase;

/** Favourite places: a tap on a row opens it on the map, its collect mark unfavourites it. */
public class SearchCollectAdapter extends BaseAdapter {

    private final Activity context;
    private final CollectFragment.OnItemClickListener listener;
    private final ArrayList<AddressBase> list = new ArrayList<AddressBase>();

    public SearchCollectAdapter(Activity context, CollectFragment.OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows these places (entries of kinds the database cannot rebuild come as null and are left out). */
    public void notify(ArrayList<AddressBase> addressList) {
        // The list is rebuilt on each call, so a null argument leaves the adapter empty.
        list.clear();
        if (addressList != null) {
            for (AddressBase address : addressList) {
                if (address != null)
                    list.add(address);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * position indexes this adapter's filtered list, as handed to onUnfavorite; an index outside
     * it throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = context.getLayoutInflater().inflate(R.layout.list_item_address_result, parent, false);
        final AddressBase bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.addressTitleTv)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.addressInfoTv)).setText(bean.getAddressInfo());
        // Listeners are set again on every bind because rows are recycled; otherwise a reused row
        // would report the place it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onJumpToMap(bean);
            }
        });
        convertView.findViewById(R.id.collectIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position holds only until the list changes. After a removal,
                // notifyDataSetChanged rebinds the remaining rows with their new positions.
                listener.onUnfavorite(bean, position);
            }
        });
        return convertView;
    }
}
