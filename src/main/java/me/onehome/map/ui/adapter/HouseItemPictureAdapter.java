/*
 * Pages through a house's photos in a ViewPager, one inflated page per BeanHousePhoto.
 * instantiateItem loads the photo with a size key chosen from the screen, adds the page to the
 * container and returns the page view itself as the key. isViewFromObject compares that key by
 * identity, and destroyItem removes the same view. Tapping a photo opens the house details screen
 * for houseId when the network check passes, and shows a toast otherwise.
 */
package me.onehome.map.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.onehome.map.R;
import me.onehome.map.model.BeanHousePhoto;
import me.onehome.map.model.HouseMini;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.common.DisplayUtil;
import me.onehome.map.utils.common.NetworkUtil;
import me.onehome.map.utils.common.ToastUtil;

/**
 * 房源详情图片
 * 
 */
public class HouseItemPictureAdapter extends PagerAdapter {
	Context context;
	List<BeanHousePhoto> housePhotoList;
	/**
	 * Overwritten by each instantiateItem call, so it refers to the last page created.
	 */
	ImageView iv_house_picture;
	int houseId;

	public HouseItemPictureAdapter(Context context,
			List<BeanHousePhoto> housePhotoList, int houseId) {
		this.context = context;
		this.housePhotoList = housePhotoList;
		this.houseId = houseId;
	}

	@Override
	public int getCount() {
		// A null photo list yields zero pages.
		return housePhotoList == null ? 0 : housePhotoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.fragment_house_picture, null);
		iv_house_picture = (ImageView) view
				.findViewById(R.id.iv_house_picture);
		// Screens where DisplayUtil.is1080P is true request the "xxlarge" photo; all others
		// request "xlarge".
		if (DisplayUtil.is1080P(context)) {
			ImageLoader.getInstance().displayImage(
					housePhotoList.get(position).getUrl(
							"xxlarge"),
					iv_house_picture);
		} else {
			ImageLoader.getInstance().displayImage(
					housePhotoList.get(position).getUrl(
							"xlarge"),
					iv_house_picture);
		}
		iv_house_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.networkCheck(context)) {
					// Only id and title are filled in; that is all the navigation call receives
					// for the details screen.
					HouseMini house=new HouseMini();
					house.id=houseId;
					house.title="房源详情";
					// The cast requires an Activity as the adapter's context; any other Context
					// throws ClassCastException on tap.
					ENavigate.startHouseDetailsActivity(
							(Activity) context, house);
				} else {
					ToastUtil.showShort(
							"请检查网络");
				}
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.e("destroyItem", position + "个");
		// The object is the page view that instantiateItem returned as its key.
		container.removeView((View) object);
	}

}
