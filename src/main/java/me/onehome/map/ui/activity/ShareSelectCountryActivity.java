/*
 * Lets the user pick a country phone prefix from a fast-scroll list and returns it to the caller.
 * init requests the country list; the response reaches bindData with tag 1023, which swaps in the
 * received list and builds the adapter through updateList. Tapping a row puts that row's prefix
 * under "country_number" in a RESULT_OK result and finishes.
 */
package me.onehome.map.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.ui.view.ContactItemInterface;
import me.onehome.map.ui.view.ContactListViewImpl;
import me.onehome.map.ui.view.CountryAdapter;
import me.onehome.map.utils.http.IBindData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.share_select_country_activity)
public class ShareSelectCountryActivity extends BaseActivity implements IBindData, CountryAdapter.OnCountryClickListener
{
	CountryAdapter cityAdapter;
	@ViewById
	ContactListViewImpl lv_country;
	/**
	 * Starts empty and is replaced, not filled, by a non-empty list from the response; the item
	 * click reads whichever list is current.
	 */
	List<ContactItemInterface> mCountryList = new ArrayList<ContactItemInterface>();

	@Click
	void backtrack()
	{
		finish();
	}

	@AfterViews
	void init()
	{
		this.lv_country.setFastScrollEnabled(true);
		ReqUtil.getCountryListForSelectPhonePre(getContext(), this, null);
	}

	@Background
	void getCountryList()
	{
		ReqUtil.getCountryListForSelectPhonePre(getContext(), this, null);
		updateList();
	}

	@UiThread
	void updateList()
	{
		cityAdapter = new CountryAdapter(this, R.layout.lv_item_country, mCountryList);
		lv_country.setAdapter(cityAdapter);
		lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.putExtra("country_number",mCountryList.get(position).getPhonePrefixNum());
				setResult(RESULT_OK, intent);
				ShareSelectCountryActivity.this.finish();
			}
		});
	}

	// a tap on a row reaches the adapter's row listener, not the list's: pick it as the list would
	@Override
	public void onCountryClick(int position)
	{
		// The null view and an id equal to position are enough because the list's listener uses
		// only position.
		lv_country.performItemClick(null, position, position);
	}

	@Override
	public void bindData(int tag, Object object)
	{
		String MSG = "bindData() ";
		switch (tag)
		{
			// country list request
			case 1023:
				// The response is a map holding status_code as an Integer, status_reason and, on
				// success, CountryList. Only status_code 0 counts as success; a null or empty list
				// keeps the old list but still refreshes the view.
				if (object != null)
				{
					@SuppressWarnings("unchecked")
					Map<String, Object> dataHm = (Map<String, Object>) object;
					String keyStr = "status_code";
					int status_code = (Integer) dataHm.get(keyStr);
					Log.i("BaseActivity", MSG + " status_code = " + status_code);

					keyStr = "status_reason";
					String statusReason = (String) dataHm.get(keyStr);
					if (status_code == 0)
					{
						keyStr = "CountryList";
						Log.i("BaseActivity", MSG + "获取区号成功");
						if (dataHm.containsKey(keyStr))
						{
							Log.i("BaseActivity", MSG + "获取区号成功!" + keyStr);
							@SuppressWarnings("unchecked")
							List<ContactItemInterface> list = (List<ContactItemInterface>) dataHm.get(keyStr);
							if ((list != null) && (list.size() > 0))
							{
								mCountryList = list;
							}
							updateList();
						}
					}
				}
				break;
		}
	}
}
