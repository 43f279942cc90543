/*
 * Shows the user's saved favourite places in four swipeable tabs and lets them tick entries and
 * delete them on the server. initView builds one FavoritesFragment per type from the local
 * favourites database, and callMap keeps each fragment's listener so the activity can push lists,
 * the edit-mode flag and finished deletions back to it. Fragments report ticks through
 * StateListener into map; the cancel button turns those ticks into two comma-joined ID strings.
 * Two delete requests go out, and the handler waits for both before NotifyAdapter hands each tab
 * its ticked positions.
 */
package me.onehome.map.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.fragment.FavoritesFragment;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.utils.common.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

// 收藏
@EActivity(value = R.layout.collect_location_list_activity)
public class CollectLocationListActivity extends BaseActivity {
	/**
	 * The pager and the four radio buttons mirror each other: a page change checks the matching
	 * button, and a checked button moves the pager.
	 */
	@ViewById
	ViewPager viewPager;

	@ViewById
	RadioGroup radioGroup;

	@ViewById
	RadioButton scenic;

	@ViewById
	RadioButton cate, shop, city;

	@ViewById
	ImageView back, slider;

	@ViewById
	TextView redact, cancel;

	/**
	 * Layout params of the slider, shared by initLabel (which fixes the width) and onPageScrolled
	 * (which moves the left margin).
	 */
	private RelativeLayout.LayoutParams params;

	/**
	 * The first onResume follows initView, whose fragments already got their lists as arguments,
	 * so only later resumes reload from the database.
	 */
	private boolean isFirst = true;

	private CollectLocationDBManager collectLocationDBManager;

	/**
	 * Completion flags for the two delete requests; NotifyAdapter runs only once both are true.
	 */
	private boolean isDeleteMapCollect = false;
	private boolean isDeleteViewPointCollect = false;

	/**
	 * Keys are "Scenic", "Cate", "Shop" and "Place". CreateFragment fills one entry per page, the
	 * adapter points it at the fragment the pager shows, and onResume, NotifyAdapter and the edit
	 * toggle rely on all four being present.
	 */
	private HashMap<String, FavoritesFragment.CircularizeListener> callMap = new HashMap<String, FavoritesFragment.CircularizeListener>();

	// 缓存选中项
	private HashMap<String, HashMap<Integer, String>> map = new HashMap<String, HashMap<Integer, String>>();

	@AfterViews
	void initView() {
		initLabel();
		setOnListener();
		// The tag is the mode the next redact tap switches to: true means entering edit mode.
		redact.setTag(true);
		// A limit of 4 keeps every tab's fragment alive, so the listeners held in callMap stay
		// attached to live fragments.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),
				initFragment()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reload all four lists so that favourites changed on other screens appear when the user
		// comes back.
		if (!isFirst) {
			HashMap<String, ArrayList> map = collectLocationDBManager
					.queryMap(App.IMEI);
			callMap.get("Scenic").UpdateList(map.get("Scenic"));
			callMap.get("Cate").UpdateList(map.get("Cate"));
			callMap.get("Shop").UpdateList(map.get("Shop"));
			callMap.get("Place").UpdateList(map.get("Place"));
		} else
			isFirst = false;
	}

	/**
	 * 初始化标签
	 */
	private void initLabel() {
		params = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each of the four tabs gets a quarter of the screen; on a 1080-pixel-wide display the
		// slider is 270 pixels.
		params.width = (dm.widthPixels / 4);
		slider.setLayoutParams(params);
	}

	/**
	 * 设置监听器
	 */
	private void setOnListener() {
		back.setOnClickListener(Listener);
		redact.setOnClickListener(Listener);
		cancel.setOnClickListener(Listener);
		viewPager.setOnPageChangeListener(pageChangeListener);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
	}

	/**
	 * 按钮监听器
	 */
	private View.OnClickListener Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.redact:
				// Every fragment gets the same flag, so all four tabs enter or leave edit mode
				// together.
				boolean redact = (Boolean) v.getTag();
				Iterator<Map.Entry<String, FavoritesFragment.CircularizeListener>> iterator = callMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					FavoritesFragment.CircularizeListener callBack = iterator
							.next().getValue();
					callBack.Syntony(redact);
				}
				if (redact) {
					CollectLocationListActivity.this.redact.setText("完成");
					cancel.setVisibility(View.VISIBLE);
				} else {
					CollectLocationListActivity.this.redact.setText("编辑");
					cancel.setVisibility(View.GONE);
				}

				// Flip the tag so the next tap reverses the mode; entering edit mode shows the
				// delete button, leaving it hides it.
				v.setTag(!redact);
				break;
			case R.id.cancel:
				ProgressIds();
				break;
			}
		}
	};

	public interface StateChangeListener {
		/**
		 * 选中一个条目
		 */
		void Select(String type, int position, String _id);

		/**
		 * 取消选中一个条目
		 */
		void Cancel(String type, int position);

		/**
		 * 加载提示框显示
		 */
		void LoadingShow();

		/**
		 * 加载隐藏显示
		 */
		void LoadingHide();

	}

	/**
	 * Fragments call this to record ticks and to show or hide the loading view over the activity.
	 */
	public StateChangeListener StateListener = new StateChangeListener() {

		@Override
		public void Select(String type, int position, String _id) {
			HashMap<Integer, String> internalMap;
			if (map.containsKey(type))
				internalMap = map.get(type);
			else
				internalMap = new HashMap<Integer, String>();
			// Keyed by list position, so ticking the same row twice keeps one ID for it.
			internalMap.put(position, _id);
			map.put(type, internalMap);
		}

		@Override
		public void Cancel(String type, int position) {
			// An emptied type is removed, so containsKey means "has selections". A type with none
			// (its ticks were cleared after a delete) has nothing to cancel.
			if (!map.containsKey(type))
				return;
			HashMap<Integer, String> internalMap = map.get(type);
			internalMap.remove(position);
			if (internalMap.size() == 0)
				map.remove(type);
		}

		@Override
		public void LoadingShow() {
			LoadingFragmentShow(R.id.relativeLayout);
		}

		@Override
		public void LoadingHide() {
			LoadingFragmentHide();
		}
	};

	private AsyTaskHandler handler = new AsyTaskHandler() {

		@Override
		public void NtstatusSuccessful(String pathAPI, Object JsonObj) {
			// Each response sets its own flag and only starts NotifyAdapter if the other request
			// has also finished; the one completing second does the refresh.
			switch (pathAPI) {
			case "onehome/collect/deleteMapCollect":
				isDeleteMapCollect = true;
				if (isDeleteViewPointCollect)
					NotifyAdapter();
				break;
			case "onehome/viewPoint/deleteViewPointCollect":
				isDeleteViewPointCollect = true;
				if (isDeleteMapCollect)
					NotifyAdapter();
				break;
			default:
				break;
			}
			LoadingFragmentHide();
		}

		@Override
		public void NtstatusReturnError(String pathAPI, String msg) {
			// On failure the flags stay false and map keeps its ticks, so the lists are left
			// unchanged.
			LoadingFragmentHide();
			ToastUtil.showShort(msg);
		}

		@Override
		public void NtstatusNormalOperate(int error, Object JsonObj) {

		}

		@Override
		public void NtstatusAbnormalError(String pathAPI, int error) {
			LoadingFragmentHide();
			ToastUtil.showShort("网络连接异常");
		}
	};

	/**
	 * 提交选中项的 ID 进行删除
	 */
	private void ProgressIds() {
		// Scenic, Cate and Shop IDs all go to the view-point delete request; only Place IDs go to
		// the map-collect request.
		StringBuilder viewpoint = new StringBuilder();
		StringBuilder place = new StringBuilder();
		if (map.containsKey("Scenic")) {
			HashMap<Integer, String> map_id = map.get("Scenic");
			Iterator<Map.Entry<Integer, String>> iterator = map_id.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, String> entry = iterator.next();
				// Each ID is followed by a comma, and the last comma is cut off with substring
				// before sending: IDs a and b give "a,b," and then "a,b".
				viewpoint.append(entry.getValue()).append(",");
			}
		}
		if (map.containsKey("Cate")) {
			HashMap<Integer, String> map_id = map.get("Cate");
			Iterator<Map.Entry<Integer, String>> iterator = map_id.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, String> entry = iterator.next();
				viewpoint.append(entry.getValue()).append(",");
			}
		}
		if (map.containsKey("Shop")) {
			HashMap<Integer, String> map_id = map.get("Shop");
			Iterator<Map.Entry<Integer, String>> iterator = map_id.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, String> entry = iterator.next();
				viewpoint.append(entry.getValue()).append(",");
			}
		}
		if (map.containsKey("Place")) {
			HashMap<Integer, String> map_id = map.get("Place");
			Iterator<Map.Entry<Integer, String>> iterator = map_id.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, String> entry = iterator.next();
				place.append(entry.getValue()).append(",");
			}
		}
		// With nothing ticked, no request is sent and the loading view is not shown.
		if (place.length() != 0 || viewpoint.length() != 0) {
			StateListener.LoadingShow();
			if (place.length() > 0) {
				// A request that is not needed is marked finished at once, so the handler can
				// refresh after the single request that was sent.
				isDeleteMapCollect = false;
				ReqUtil.deleteMapCollect(
						place.substring(0, place.length() - 1), handler);
			} else
				isDeleteMapCollect = true;

			if (viewpoint.length() > 0) {
				isDeleteViewPointCollect = false;
				ReqUtil.deleteViewPointCollect(
						viewpoint.substring(0, viewpoint.length() - 1), handler);
			} else
				isDeleteViewPointCollect = true;
		}
	}

	/**
	 * 页面切换监听器
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float scrollRate, int offsetPixels) {
			// The slider follows the finger: with 270-pixel tabs, page 1 scrolled halfway gives a
			// margin of (1 + 0.5) × 270 = 405.
			params.leftMargin = (int) ((position + scrollRate) * params.width);
			slider.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				scenic.setChecked(true);
			} else if (position == 1) {
				cate.setChecked(true);
			} else if (position == 2) {
				shop.setChecked(true);
			} else if (position == 3) {
				city.setChecked(true);
			}
		}
	};

	/**
	 * RadioButton切换监听器
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.scenic:
				viewPager.setCurrentItem(0);
				break;
			case R.id.cate:
				viewPager.setCurrentItem(1);
				break;
			case R.id.shop:
				viewPager.setCurrentItem(2);
				break;
			case R.id.city:
				viewPager.setCurrentItem(3);
				break;
			}
		}
	};

	/**
	 * Serves the four fixed fragments built by initFragment, in tab order.
	 */
	private class FragmentAdapter extends FragmentPagerAdapter {
		private ArrayList<FavoritesFragment> list;

		public FragmentAdapter(FragmentManager fm,
				ArrayList<FavoritesFragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public FavoritesFragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a recreation the pager shows the restored fragment, not getItem's: its
			// listener is the one callMap must hold.
			FavoritesFragment fragment = (FavoritesFragment) super.instantiateItem(container, position);
			// Pages are keyed by the fragment's own "type" argument, so callMap ends up with the
			// same four keys.
			callMap.put(fragment.getArguments().getString("type"), fragment.Listener);
			return fragment;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager.
			if (list == null)
				return 0;
			return list.size();
		}
	}

	/**
	 * 初始化所有的Fragment
	 */
	private ArrayList<FavoritesFragment> initFragment() {
		// The database manager is kept in a field because onResume and NotifyAdapter also use it.
		collectLocationDBManager = CollectLocationDBManager
				.getInstance(this);
		ArrayList<FavoritesFragment> list = new ArrayList<FavoritesFragment>();
		HashMap<String, ArrayList> map = collectLocationDBManager
				.queryMap(App.IMEI);
		// This order sets the tab order, and it must match the positions used by the page and
		// radio listeners.
		list.add(CreateFragment(map, "Scenic"));
		list.add(CreateFragment(map, "Cate"));
		list.add(CreateFragment(map, "Shop"));
		list.add(CreateFragment(map, "Place"));
		return list;
	}

	/**
	 * 创建一个Fragment
	 */
	private FavoritesFragment CreateFragment(HashMap<String, ArrayList> map,
			String marker) {
		FavoritesFragment fragment = new FavoritesFragment();
		Bundle args = new Bundle();
		args.putString("type", marker);
		// A type with no rows in the database gets a null list argument.
		if (map.containsKey(marker))
			args.putSerializable("list", map.get(marker));
		else
			args.putSerializable("list", null);
		fragment.setArguments(args);
		callMap.put(marker, fragment.Listener);
		return fragment;
	}

	/**
	 * 通知更新 Adapter
	 */
	private void NotifyAdapter() {
		// Only tabs with ticks get Submit, which passes their position-to-ID map and the database
		// manager to the fragment.
		if (map.containsKey("Scenic"))
			callMap.get("Scenic").Submit(map.get("Scenic"),
					collectLocationDBManager);
		if (map.containsKey("Cate"))
			callMap.get("Cate").Submit(map.get("Cate"), collectLocationDBManager);
		if (map.containsKey("Shop"))
			callMap.get("Shop").Submit(map.get("Shop"), collectLocationDBManager);
		if (map.containsKey("Place"))
			callMap.get("Place").Submit(map.get("Place"),
					collectLocationDBManager);
		// Clearing the ticks after submitting means the next delete starts from an empty
		// selection.
		map.clear();
		StateListener.LoadingHide();
	}
}
