package me.onehome.map.utils.view.ViewPagerIndicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     *
     */
    public void setViewPager(ViewPager view);
    
    /**
     * Same binding, but starts on initialPosition rather than the pager's current page.
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Call when the pager's adapter contents change so the indicator can follow.
	 */
	void notifyDataSetChanged();
	
}
