/*
 * Lists red packets in a ListView, one lv_item_red_packet row per BeanRedPacket. getView reuses
 * recycled rows through a Holder that caches six text views. It fills in the currency symbol,
 * amount, name, use condition, remaining count and expiry date, then colors the row by whether any
 * packets remain. The list can be replaced with setRedPacketList or extended with addAll.
 */
package me.onehome.map.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.map.R;
import me.onehome.map.model.BeanRedPacket;
import me.onehome.map.utils.string.DateUtil;
import me.onehome.map.utils.string.Utils;

/**
 * 红包列表
 * 
 */
public class RedPacketListAdapter extends BaseAdapter {

	List<BeanRedPacket> redPacketList;
	Context context;
	LayoutInflater layoutInflater;

	public RedPacketListAdapter(Context context, List<BeanRedPacket> redPacketList) {
		this.context = context;
		// A null list becomes empty so getItem and addAll can use it directly.
		if (redPacketList == null)
			this.redPacketList = new ArrayList<BeanRedPacket>();
		else
			this.redPacketList = redPacketList;
	}

	@Override
	public int getCount() {
		// setRedPacketList can store null, so the count still guards against it.
		return redPacketList == null ? 0 : redPacketList.size();
	}

	/**
	 * Returns the typed bean, so getView reads its fields without a cast.
	 */
	@Override
	public BeanRedPacket getItem(int position) {
		return redPacketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(
					R.layout.lv_item_red_packet, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		BeanRedPacket redPacket = getItem(position);
		
		holder.tv_currency_symbol
				.setText(Utils.getCurrencyByTypeNum(redPacket.currency).symbol);
		holder.tv_red_packet_amount.setText(String.valueOf(redPacket.amount));
		holder.tv_red_packet_use_region.setText(redPacket.name);
		// Example: useLimit 100 and leftNum 3 give "满100使用" and "还剩3张".
		holder.tv_red_packet_use_condition.setText("满" + redPacket.useLimit + "使用");
		holder.tv_red_packet_remain.setText("还剩" + redPacket.leftNum + "张");
		holder.tv_red_packet_expiry.setText("有效期至"
				+ DateUtil.dateToString1(redPacket.deadline));
		// Both branches set all six colors because a recycled row keeps the colors of the row it
		// last showed. With leftNum 3, the symbol, amount and remaining count are red; with
		// leftNum 0, the whole row is grey.
		if (redPacket.leftNum!=0) {
			holder.tv_currency_symbol.setTextColor(context.getResources().getColor(R.color.red_text));
			holder.tv_red_packet_amount.setTextColor(context.getResources().getColor(R.color.red_text));
			holder.tv_red_packet_use_region.setTextColor(context.getResources().getColor(R.color.black));
			holder.tv_red_packet_use_condition.setTextColor(context.getResources().getColor(R.color.grey));
			holder.tv_red_packet_remain.setTextColor(context.getResources().getColor(R.color.red_text));
			holder.tv_red_packet_expiry.setTextColor(context.getResources().getColor(R.color.grey));
		}else {
			holder.tv_currency_symbol.setTextColor(context.getResources().getColor(R.color.grey));
			holder.tv_red_packet_amount.setTextColor(context.getResources().getColor(R.color.grey));
			holder.tv_red_packet_use_region.setTextColor(context.getResources().getColor(R.color.grey));
			holder.tv_red_packet_use_condition.setTextColor(context.getResources().getColor(R.color.grey));
			holder.tv_red_packet_remain.setTextColor(context.getResources().getColor(R.color.grey));
			holder.tv_red_packet_expiry.setTextColor(context.getResources().getColor(R.color.grey));
		}
		
		
		return convertView;
	}

	/**
	 * Creates the inflater on first use and caches it for later rows.
	 */
	private LayoutInflater getLayoutInflater() {
		if (layoutInflater == null)
			layoutInflater = LayoutInflater.from(context);
		return layoutInflater;
	}

	/**
	 * Recreates the list if setRedPacketList stored null, and a null argument adds nothing. This
	 * method does not notify the adapter, so the new rows show only after the caller does.
	 */
	public void addAll(List<BeanRedPacket> list) {
		if (redPacketList == null)
			redPacketList = new ArrayList<BeanRedPacket>();
		if (list != null)
			redPacketList.addAll(list);
	}

	public List<BeanRedPacket> getRedPacketList() {
		return redPacketList;
	}

	public void setRedPacketList(List<BeanRedPacket> redPacketList) {
		this.redPacketList = redPacketList;
	}

	/**
	 * Looks up each view once per inflated row, so binding a recycled row needs no findViewById
	 * calls.
	 */
	class Holder {
		// @formatter:off
		TextView tv_currency_symbol;
		TextView tv_red_packet_amount;
		TextView tv_red_packet_use_region;
		TextView tv_red_packet_use_condition;
		TextView tv_red_packet_remain;
		TextView tv_red_packet_expiry;
		
		public Holder(View view) {
			tv_currency_symbol = (TextView) view.findViewById(R.id.tv_currency_symbol);
			tv_red_packet_amount = (TextView) view.findViewById(R.id.tv_red_packet_amount);
			tv_red_packet_use_region = (TextView) view.findViewById(R.id.tv_red_packet_use_region);
			tv_red_packet_use_condition = (TextView) view.findViewById(R.id.tv_red_packet_use_condition);
			tv_red_packet_remain = (TextView) view.findViewById(R.id.tv_red_packet_remain);
			tv_red_packet_expiry = (TextView) view.findViewById(R.id.tv_red_packet_expiry);
		}
	}
}
