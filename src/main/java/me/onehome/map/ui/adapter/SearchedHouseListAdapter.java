/*
 * Shows a list of house beans as rows for a list view, each row a ViewItemHouseWithViewPager that
 * is built once and then reused as Android recycles views. setData only replaces the list
 * reference and does not notify the adapter's observers, so the caller has to trigger the redraw.
 */
package me.onehome.map.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.map.model.BeanHouseItem;
import me.onehome.map.ui.viewpager.ViewItemHouseWithViewPager;
import me.onehome.map.ui.viewpager.ViewItemHouseWithViewPager_;

public class SearchedHouseListAdapter extends BaseAdapter {

	private List<BeanHouseItem> beanHouseList;
	LayoutInflater inflater;
	Context context;
	/**
	 * Handed to every row the adapter builds, together with the context.
	 */
	SwipeRefreshLayout swipeRefreshLayout;

	public SearchedHouseListAdapter(Context context,SwipeRefreshLayout swipeRefreshLayout) {
		super();
		this.context=context;
		this.swipeRefreshLayout=swipeRefreshLayout;
		inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<BeanHouseItem> beanHouseList) {
		this.beanHouseList=beanHouseList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never calls getItem or getView before
		// setData has supplied data.
		return beanHouseList == null ? 0 :beanHouseList.size();
	}

	@Override
	public BeanHouseItem getItem(int position) {
		return beanHouseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemHouseWithViewPager v;
		if(convertView==null){
			// The context must be an Activity, or this cast throws a ClassCastException.
			v = ViewItemHouseWithViewPager_.build((Activity)context,swipeRefreshLayout);
		}else{
			// Any recycled view was built by this adapter, so the cast holds.
			v=(ViewItemHouseWithViewPager) convertView;
		}
		
		// Binding runs on every call, so a recycled row shows the item at its new position rather
		// than the one it last held.
		v.initView(beanHouseList.get(position));
		return v;
	}
}
