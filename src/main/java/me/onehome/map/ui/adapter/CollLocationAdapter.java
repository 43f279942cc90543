/*
 * Shows a mixed list of collected places, where the runtime class of each row picks its layout.
 * HouseMini rows show title, address, a nightly price and a picture. Scenic rows show title, a
 * star rating, a grade text and a picture, and every other AddressBase gets a plain
 * title-and-address row. setListAddressBase appends rows to listBase, getItemViewType maps each
 * row to one of three type ids, and getView inflates or recycles the matching layout and holder
 * before binding the row's fields.
 */
package me.onehome.map.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import me.onehome.map.R;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;
import me.onehome.map.utils.image.ImageLoaderUtil;
import me.onehome.map.utils.string.StringUtils;

public class CollLocationAdapter extends BaseAdapter {
	public static final String TAG = CollLocationAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<AddressBase> listBase;
	ArrayList<AddressNode> addressNodeList;
	ArrayList<HouseMini> houseMiniList;
	ArrayList<Scenic> scenicBeanList;
	LayoutInflater inflater;
	HouseMini houseMini;
	Scenic scenicBean;
	AddressNode addressNode;
	/**
	 * Overwritten by each getItemViewType call, so it holds the last row whose type was asked for.
	 */
	public AddressBase address;
	private ArrayList<AddressBase> collectAddressBaseList;

	public CollLocationAdapter() {

	}

	public CollLocationAdapter(Context context,
			ArrayList<AddressBase> listAddressBase

	) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows arrive only through setListAddressBase; the list argument is not added here.
		listBase = new ArrayList<AddressBase>();
		// The collection fields are still null while the constructor runs, so each one is set to a
		// new empty list.
		if (collectAddressBaseList != null)
			this.collectAddressBaseList = listAddressBase;
		else
			this.collectAddressBaseList = new ArrayList<AddressBase>();
		if (addressNodeList != null)
			;
		else
			this.addressNodeList = new ArrayList<AddressNode>();
		if (houseMiniList != null)
			;
		else
			this.houseMiniList = new ArrayList<HouseMini>();
		if (scenicBeanList != null)
			;
		else
			this.scenicBeanList = new ArrayList<Scenic>();
	}

	/**
	 * Returns the live list the adapter displays, not a copy.
	 */
	public ArrayList<AddressBase> getListAddressBase() {
		return listBase;
	}

	/**
	 * Appends without clearing, so two calls with the same three rows show six rows; a null
	 * argument changes nothing.
	 */
	public void setListAddressBase(ArrayList<AddressBase> listAddressBase) {

		if (listAddressBase != null) {
			this.collectAddressBaseList = listAddressBase;
			listBase.addAll(listAddressBase);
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

	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	@Override
	public int getItemViewType(int position) {
		// Dispatch is by runtime class; an item that is none of the three classes falls back to
		// the plain TYPE_2 row.
		address = listBase.get(position);
		if (address instanceof AddressNode) {
			return TYPE_2;
		} else if (address instanceof HouseMini) {
			return TYPE_1;
		} else if (address instanceof Scenic) {
			return TYPE_3;
		} else {

			return TYPE_2;
		}

	}

	@Override
	public int getViewTypeCount() {

		// Three types, matching TYPE_1 to TYPE_3; ListView requires every returned type id to be
		// below this count.
		return VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final String MSG = "getView()";
		ViewHolder holder = null;
		ViewHolder1 holder2 = null;
		ViewHolder2 holder3 = null;
		int type = getItemViewType(position);

		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			switch (type) {

			case TYPE_1:
				convertView = inflater.from(context).inflate(
						R.layout.list_item_address_node, null);
				holder = new ViewHolder();
				holder.keyTv = (TextView) convertView
						.findViewById(R.id.addressTitleTv);
				holder.valueTv = (TextView) convertView
						.findViewById(R.id.addressInfoTv);
				holder.imgCollectIv = (ImageView) convertView
						.findViewById(R.id.collectIv);
				holder.pricePerNightTv = (TextView) convertView
						.findViewById(R.id.pricePerNightTv);
				convertView.setTag(holder);
				break;
			case TYPE_2:

				convertView = inflater.from(context).inflate(
						R.layout.list_item_address_history, null);
				holder2 = new ViewHolder1();
				holder2.keyTv = (TextView) convertView
						.findViewById(R.id.addressTitleTv);
				holder2.valueTv = (TextView) convertView
						.findViewById(R.id.addressInfoTv);

				convertView.setTag(holder2);
				break;
			case TYPE_3:

				convertView = inflater.from(context).inflate(
						R.layout.list_item_address_secnic, null);
				holder3 = new ViewHolder2();
				holder3.keyTv = (TextView) convertView
						.findViewById(R.id.titleTv_scenic);
				holder3.gradeTv_scenic = (TextView) convertView
						.findViewById(R.id.gradeTv_scenic);
				holder3.valueTv = (TextView) convertView
						.findViewById(R.id.RankTv_scenic);
				holder3.imageIv_scenic = (ImageView) convertView
						.findViewById(R.id.imageIv_scenic);
				
				holder3.rb_owner_evaluate = (RatingBar) convertView
						.findViewById(R.id.rb_owner_evaluate);
				convertView.setTag(holder3);
				break;

			}
		} else {
			switch (type) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_3:
				holder3 = (ViewHolder2) convertView.getTag();
				break;

			}
		}

		switch (type) {
		case TYPE_1:
			AddressBase addressBase = listBase.get(position);
			String key = addressBase.getTitle();
			String value = addressBase.getAddressInfo();
			// The cast holds because getItemViewType returns TYPE_1 only for HouseMini rows.
			houseMini = (HouseMini) addressBase;
			String money = houseMini.pricePerNight;
			holder.keyTv.setText(key);
			holder.valueTv.setText(value);
			// The price string is parsed as a float and truncated to an int, so "388.9" shows as
			// "¥ 388/晚". A null or non-numeric price throws from Float.valueOf.
			holder.pricePerNightTv.setText("¥ "
					+ (int) (Float.valueOf(money).floatValue()) + "/晚");

			ImageLoaderUtil
			.displayImage(
					ImageLoaderUtil.getHousePictureUrlNew(
							houseMini.newUrl, "large"),
							holder.imgCollectIv);
			
			// Logs a URL built with getHousePictureUrl, while the image above is loaded from the
			// URL built by getHousePictureUrlNew.
			Log.i(
					TAG,
					MSG
							+ "  "
							+ ImageLoaderUtil.getHousePictureUrl(
									houseMini.newUrl, "large"));
			break;
		case TYPE_2:
			AddressBase addressBase2 = listBase.get(position);
			String key2 = addressBase2.getTitle();
			String value2 = addressBase2.getAddressInfo();
			holder2.keyTv.setText(key2);
			holder2.valueTv.setText(value2);
			break;
		case TYPE_3:
			AddressBase addressBase3 = listBase.get(position);
			String key3 = addressBase3.getTitle();
			String value3 = addressBase3.getAddressInfo();
			holder3.keyTv.setText(key3);
			holder3.valueTv.setText(value3);
			// TYPE_3 is returned only for Scenic rows, so this cast matches.
			scenicBean = (Scenic) addressBase3;
			
			//星级设置start
			float mark = (float) scenicBean.mark;
			// The rating bar gets half the mark: a mark of 8.6 gives a rating of 4.3.
			holder3.rb_owner_evaluate.setRating(mark / 2);
			//星级设置end
			
			// 图片
			ImageLoaderUtil
			.displayImage(
					ImageLoaderUtil.getHousePictureUrlNew(
							scenicBean.newUrl,"medium"), holder3.imageIv_scenic);
			
			// The grade label shows the mark text as formatted by StringUtils.relBigDecimal,
			// followed by "分".
			String lastMark = StringUtils
					.relBigDecimal("" + scenicBean.mark);
			//分数值
			holder3.gradeTv_scenic.setText(lastMark+"分");
			break;
		default:
			break;
		}
		return convertView;
	}

	// 采集按钮点击回调
	public interface OnCollectListener {
		void onCollect(AddressBase address);
	}

	/**
	 * Holder for HouseMini rows inflated from list_item_address_node, including the picture and
	 * price views.
	 */
	class ViewHolder {
		TextView keyTv;
		TextView valueTv;
		TextView pricePerNightTv;
		ImageView imgCollectIv;
	}

	public class ViewHolder1 {
		TextView keyTv;
		TextView valueTv;
		ImageView collectIv;
	}

	/**
	 * Holder for Scenic rows; valueTv is bound to the RankTv_scenic view and shows the address
	 * info.
	 */
	public class ViewHolder2 {
		
		TextView keyTv;
		TextView valueTv;
		RatingBar rb_owner_evaluate;
		ImageView imageIv_scenic;
		
		TextView gradeTv_scenic;
		

	}

	public class ViewHolder3 {
		ImageView collectIv;
		TextView keyTv;
		TextView valueTv;
	}

	public OnCollectListener onCollectListener;

}
