/*
 * Lists search suggestions for typed text, each an AddressNode or a Scenic. Each row shows the
 * item's title with the first match of the typed text coloured blue, its address line when one
 * exists, and an icon chosen by region. The items and the search text arrive together through
 * notify, which must run before any row is drawn, because the list starts null and getCount
 * returns 0 until then.
 */
package me.onehome.map.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.onehome.map.R;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.Scenic;

/**
 * 输入内容，加载地址、景点酒店、名称匹配的list_view
 */
public class SearchMatchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<AddressBase> list;
    private String specialStr; //字符匹配内容


    public SearchMatchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void notify(ArrayList<AddressBase> list, String placeName) {
        this.list = list;
        this.specialStr = placeName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the first match; call it only when getCount() is above 0.
     */
    public AddressBase getInformation() {
        return list.get(0);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private TextView title;
        private TextView address;
        private ImageView location;//位置标志按钮
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_search_match, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.location = (ImageView) convertView.findViewById(R.id.location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddressBase bean = list.get(position);
        // Region "1" gets the ic_search_find icon and any other value gets ic_circum; region must
        // be non-null here.
        if (bean.region.equals("1")) {
            holder.location.setBackgroundResource(R.drawable.ic_search_find);
        } else {
            holder.location.setBackgroundResource(R.drawable.ic_circum);
        }
        String allTitle;
        // Any item that is not an AddressNode is cast to Scenic, so the list must hold only these
        // two types. Both branches hide the address line when getAddressInfo is empty and show it
        // again otherwise, so recycled rows are reset.
        if (bean instanceof AddressNode) {
            AddressNode addressNode = (AddressNode) bean;
            allTitle = addressNode.getTitle();
            if (TextUtils.isEmpty(addressNode.getAddressInfo())) {
                holder.address.setVisibility(View.GONE);
            } else {
                holder.address.setVisibility(View.VISIBLE);
                holder.address.setText(addressNode.getAddressInfo());
            }
        } else {
            Scenic scenic = (Scenic) bean;
            allTitle = scenic.getTitle();
            if (TextUtils.isEmpty(scenic.getAddressInfo())) {
                holder.address.setVisibility(View.GONE);
            } else {
                holder.address.setVisibility(View.VISIBLE);
                holder.address.setText(scenic.getAddressInfo());
            }
        }
        // Only the first, case-sensitive occurrence is highlighted. For example, title "West Lake
        // Park" with specialStr "Lake" gives bstart 5 and bend 9, so characters 5 to 8 turn blue.
        int bstart = allTitle.indexOf(specialStr);
        if (bstart >= 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(allTitle);
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
            int bend = bstart + specialStr.length();
            ssb.setSpan(fcs, bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.title.setText(ssb);
        } else {
            holder.title.setText(allTitle);
        }
        // Stores the item under R.id.bean so code holding the row view can read it back.
        convertView.setTag(R.id.bean, bean);
        return convertView;
    }
}
