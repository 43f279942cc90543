/*
 * Shows red packets as list rows: each row gets a currency symbol, an amount, limit text, a
 * deadline, a coupon name and a background image. Text colours depend on whether the packet is
 * valid. Rows are recycled through a Holder kept in the view's default tag, and each row also
 * carries its bean under R.id.bean. The backing list can grow through addAll and is exposed by
 * getRedPacketList.
 */
package me.onehome.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.map.R;
import me.onehome.map.model.BeanRedPacket;
import me.onehome.map.utils.image.ImageLoaderUtil;
import me.onehome.map.utils.string.Utils;

public class RedPacketListAdapter extends BaseAdapter {
    private Context context;
    private List<BeanRedPacket> redPacketList;
    private LayoutInflater layoutInflater;

    public RedPacketListAdapter(Context context, List<BeanRedPacket> list) {
        this.context = context;
        this.redPacketList = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return redPacketList == null ? 0 : redPacketList.size();
    }

    @Override
    public BeanRedPacket getItem(int position) {
        // Typed to BeanRedPacket so getView and callers need no cast.
        return redPacketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_item_red_packet, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        BeanRedPacket bean = getItem(position);
        // The symbol comes from Utils.getCurrencyByTypeNum for the bean's currency number.
        holder.tv_currency_symbol.setText(Utils.getCurrencyByTypeNum(bean.currency).symbol);
        holder.tv_red_packet_amount.setText(String.valueOf(bean.amount));
        holder.describe.setText(bean.limitStr);
        holder.tv_red_packet_expiry.setText(bean.deadlineStr);
        holder.tv_red_packet_use_region.setText(bean.couponName);
        // red_packet_gray is passed to ImageLoaderUtil along with the URL for the left icon.
        ImageLoaderUtil.displayImage(bean.backgroundUrl, holder.left_icon, R.drawable.red_packet_gray);
        // Symbol and amount are white in both cases; only the region and expiry text differ, black
        // when isValid is 0 and grey for any other value. Both branches set every colour, so a
        // recycled row never keeps the previous bean's colours.
        if (bean.isValid == 0) {
            holder.tv_currency_symbol.setTextColor(context.getResources().getColor(R.color.white_bg));
            holder.tv_red_packet_amount.setTextColor(context.getResources().getColor(R.color.white_bg));
            holder.tv_red_packet_use_region.setTextColor(context.getResources().getColor(R.color.black));
            holder.tv_red_packet_expiry.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.tv_currency_symbol.setTextColor(context.getResources().getColor(R.color.white_bg));
            holder.tv_red_packet_amount.setTextColor(context.getResources().getColor(R.color.white_bg));
            holder.tv_red_packet_use_region.setTextColor(context.getResources().getColor(R.color.grey));
            holder.tv_red_packet_expiry.setTextColor(context.getResources().getColor(R.color.grey));
        }
        // The row keeps its bean under R.id.bean, apart from the holder in the default tag, so
        // code holding the row view can read the bean back.
        convertView.setTag(R.id.bean, bean);
        return convertView;
    }

    /**
     * Creates the list if absent and appends; a null argument adds nothing. It does not call
     * notifyDataSetChanged, so the caller must refresh the list view afterwards.
     */
    public void addAll(List<BeanRedPacket> list) {
        if (redPacketList == null) {
            redPacketList = new ArrayList<BeanRedPacket>();
        }
        if (list != null) {
            redPacketList.addAll(list);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it change the rows shown.
     */
    public List<BeanRedPacket> getRedPacketList() {
        return redPacketList;
    }


    class Holder {
        ImageView left_icon;
        TextView tv_currency_symbol;
        TextView tv_red_packet_amount;
        TextView tv_red_packet_use_region;
        TextView describe;
        TextView tv_red_packet_expiry;

        /**
         * Looks up all six views once per inflated row.
         */
        public Holder(View convertView) {
            this.left_icon = (ImageView) convertView.findViewById(R.id.left_icon);
            this.tv_currency_symbol = (TextView) convertView.findViewById(R.id.tv_currency_symbol);
            this.tv_red_packet_amount = (TextView) convertView.findViewById(R.id.tv_red_packet_amount);
            this.tv_red_packet_use_region = (TextView) convertView.findViewById(R.id.tv_red_packet_use_region);
            this.tv_red_packet_expiry = (TextView) convertView.findViewById(R.id.tv_red_packet_expiry);
            describe = (TextView) convertView.findViewById(R.id.describe);
        }

    }

}
