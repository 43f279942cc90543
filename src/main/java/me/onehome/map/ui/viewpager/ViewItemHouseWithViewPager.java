/*
 * Binds one house to the row through initView: a picture pager built from the house's picture list
 * and id, plus its title, city name and price text. The pager's touch listener turns the list's
 * SwipeRefreshLayout off for the length of a gesture and back on when the gesture ends.
 */
package me.onehome.map.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.model.BeanHouseItem;
import me.onehome.map.ui.adapter.HouseItemPictureAdapter;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One row of the house list: the house's photos in a pager, its title, place and price per night.
 * While a finger swipes the photos the list's pull-to-refresh is held off.
 */
@EViewGroup(R.layout.view_item_house_with_view_pager)
public class ViewItemHouseWithViewPager extends LinearLayout {

    @ViewById
    ViewPager vp_house_picture;
    @ViewById
    TextView tv_house_title;
    @ViewById
    TextView tv_house_address;
    @ViewById
    TextView tv_house_price;

    private final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * swipeRefreshLayout is the layout that wraps the list, and it must not be null, since every
     * touch on the pager calls it.
     */
    public ViewItemHouseWithViewPager(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        super(context);
        setOrientation(VERTICAL);
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void initView(BeanHouseItem house) {
        vp_house_picture.setAdapter(new HouseItemPictureAdapter(getContext(), house.pictureList, house._id));
        vp_house_picture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Down and move disable refresh, and up or cancel enable it again. Returning false
                // leaves the touch to the pager, so swiping still works.
                swipeRefreshLayout.setEnabled(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
                return false;
            }
        });
        tv_house_title.setText(house.title);
        tv_house_address.setText(house.cityName);
        // The currency symbol is joined straight to the price: symbol ¥ and price 300 give ¥300.
        tv_house_price.setText(house.beanExchangeRate.symbol + house.pricePerNight);
    }
}
