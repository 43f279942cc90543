/*
 * Shows two address lists in one ListView. setListAddressBase fills listBase with the
 * listAddressBase rows followed by the searchListAddress rows, and getCount, getItem and getView
 * all index that combined list. getItemViewType splits positions by the size of listAddressBase,
 * and getView inflates a different layout and holder for each type, reusing recycled rows through
 * the holder kept in the view tag. Titles that contain the public specialStr get that substring
 * colored blue; getView reads specialStr when it binds, so set it before the list redraws.
 */
package me.onehome.map.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.onehome.map.R;
import me.onehome.map.model.AddressBase;

public class AddressResultListViewAdapter3 extends BaseAdapter {
	public static final String TAG = AddressResultListViewAdapter3.class.getSimpleName();
	/**
	 * Substring to highlight in titles; getView finds it in each title with indexOf.
	 */
	public String specialStr = "";
	private Context context;
	private ArrayList<AddressBase> listAddressBase;
	private ArrayList<AddressBase> searchListAddress;
	/**
	 * Combined rows actually displayed; setListAddressBase clears and refills this same list
	 * object rather than replacing it.
	 */
	private ArrayList<AddressBase> listBase;
	LayoutInflater inflater;
	public boolean isShowCollect;

	public AddressResultListViewAdapter3() {

	}

	public AddressResultListViewAdapter3(Context context,
			ArrayList<AddressBase> listAddressBase

	) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null argument becomes an empty list so getItemViewType can always read its size.
		if (listAddressBase != null)
			this.listAddressBase = listAddressBase;
		else
			this.listAddressBase = new ArrayList<AddressBase>();
		// The fields tested here are still null while the constructor runs, so searchListAddress
		// and listBase both start as new empty lists, and no rows show until setListAddressBase is
		// called.
		if (searchListAddress != null)
			this.searchListAddress = listAddressBase;
		else
			this.searchListAddress = new ArrayList<AddressBase>();
		if (listBase != null)
			this.listBase = listAddressBase;
		else
			this.listBase = new ArrayList<AddressBase>();

	}

	/**
	 * Returns only the first list, not the combined listBase shown on screen.
	 */
	public ArrayList<AddressBase> getListAddressBase() {
		return listAddressBase;
	}

	public void setListAddressBase(ArrayList<AddressBase> listAddressBase,
			ArrayList<AddressBase> searchBaseList) {
		// Clearing first makes each call replace the shown rows instead of appending. The order of
		// the two addAll calls puts address rows before search rows, which getItemViewType relies
		// on.
		listBase.clear();
		// A null argument leaves the matching field on its previous list but adds none of its
		// rows.
		if (listAddressBase != null) {
			this.listAddressBase = listAddressBase;
			listBase.addAll(listAddressBase);
		}
		if (searchBaseList != null) {
			searchListAddress = searchBaseList;
			listBase.addAll(searchBaseList);
		}

	}

	public int getCount() {
		return listBase.size();

	}

	public Object getItem(int position) {
		return listBase.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * View type ids must lie between 0 and getViewTypeCount() minus one for ListView recycling to
	 * work.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	@Override
	public int getItemViewType(int position) {
		// listBase holds the listAddressBase rows first: those positions use TYPE_2 and the
		// searchListAddress rows after them use TYPE_1. With 3 address rows and 2 search rows,
		// positions 0 to 2 are TYPE_2 and positions 3 and 4 are TYPE_1.
		if (position >= listAddressBase.size()) {
			return TYPE_1;}
		else if (position > searchListAddress.size()) {
			return TYPE_2;
		}
		return TYPE_2;
	}

	@Override
	public int getViewTypeCount() {

		// Must equal the number of distinct values getItemViewType returns, so the ListView keeps
		// a separate recycle pool for each layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		ViewHolder1 holder2 = null;
		int type = getItemViewType(position);

		// ListView only passes back a convertView of the same view type, so the tag cast in the
		// else branch matches the holder created here.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			switch (type) {
			case TYPE_1:

				holder2 = new ViewHolder1();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.searchlist_result_foot, null);
				holder2.keyTv = (TextView) convertView.findViewById(R.id.tv_find_title);
				holder2.valueTv = (TextView) convertView
						.findViewById(R.id.tv_find_address);
				convertView.setTag(holder2);
				break;
			case TYPE_2:				
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_address_result_back, null);
				holder.keyTv = (TextView) convertView
						.findViewById(R.id.addressTitleTv);
				holder.valueTv = (TextView) convertView
						.findViewById(R.id.addressInfoTv);
				convertView.setTag(holder);
				break;

			}
		} else {
			switch (type) {
			case TYPE_1:
				holder2 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder = (ViewHolder) convertView.getTag();
				break;

			}
		}
		switch (type) {
		case TYPE_1:
			
			
			AddressBase addressBases = listBase.get(position);
			// Null rows are skipped, so the view keeps whatever text it held before.
			if (addressBases != null) {
				SpannableStringBuilder builder = new SpannableStringBuilder(
						addressBases.getTitle());

				ForegroundColorSpan blueSpan = new ForegroundColorSpan(
						Color.BLUE);

				// Example: title "Beijing Station" and specialStr "Station" give bstart 8 and bend
				// 15, so characters 8 to 14 turn blue. When the title lacks the substring, indexOf
				// returns -1 and the plain title is shown.
				int bstart = addressBases.getTitle().indexOf(specialStr);
				int bend = bstart + specialStr.length();
				if (bstart >= 0) {
					builder.setSpan(blueSpan, bstart, bend,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					String value = addressBases.getAddressInfo();
					
					holder2.keyTv.setText(builder);
					holder2.valueTv.setText(value);

				} else {
					String key = addressBases.getTitle();
					String value = addressBases.getAddressInfo();
					holder2.keyTv.setText(key);
					holder2.valueTv.setText(value);
				}
			}

			break;
		case TYPE_2:
			AddressBase addressBase = listBase.get(position);
			if (addressBase != null) {
				SpannableStringBuilder builder = new SpannableStringBuilder(
						addressBase.getTitle());

				ForegroundColorSpan blueSpan = new ForegroundColorSpan(
						Color.BLUE);

				int bstart = addressBase.getTitle().indexOf(specialStr);
				int bend = bstart + specialStr.length();
				if (bstart >= 0) {
					builder.setSpan(blueSpan, bstart, bend,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					String value = addressBase.getAddressInfo();
					holder.keyTv.setText(builder);
					holder.valueTv.setText(value);

				} else {
					String key = addressBase.getTitle();
					String value = addressBase.getAddressInfo();
					holder.keyTv.setText(key);
					holder.valueTv.setText(value);
				}
			}
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Returns the same value as getCount: the size of the combined list.
	 */
	public int getSize() {
		return listBase.size();
	}

	// 采集按钮点击回调
	public interface OnCollectListener {
		void onCollect(AddressBase address);
	}

	class ViewHolder {
		TextView keyTv;
		TextView valueTv;
	}

	public class ViewHolder1 {
		TextView keyTv;
		TextView valueTv;
	}

	public OnCollectListener onCollectListener;

}
