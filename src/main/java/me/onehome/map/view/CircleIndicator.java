/*
 * Adds a looping indicator to a ViewPager whose adapter holds one extra page at each end around
 * the real pages. setViewPager binds the pager, installs pageListener and selects the first wanted
 * real page. pageListener keeps curIndex in step with each selected page. When scrolling stops on
 * an end page, it jumps without animation to the matching real page. Every pager event is then
 * passed on to the listener set through setOnPageChangeListener.
 */
package me.onehome.map.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 *
 *
 *         This is a view indicator from a ViewPager
 *
 */
public class CircleIndicator {

    private int curIndex = 1;   // initialize as 1, due to ViewPager initialize the first page: mPager.setCurrentItem(1)

    private ViewPager mViewPager;
    private int circleCount = 0;
    // |to save 0 <- |0 1 2 3| -> 0 |
    //         the length of list | is 4

    private ViewPager.OnPageChangeListener Listener;


    /**
     * initPos counts real pages from 0, so it is shifted by one to skip the leading extra page:
     * setViewPager(vp, 0) selects item 1.
     */
    public void setViewPager(ViewPager viewPager, int initPos) {
        // do nothing if it is the same as previous
        if (mViewPager == viewPager) {
            return;
        }

        if (mViewPager != null) {
            // clear out our existing listeners
            mViewPager.setOnPageChangeListener(null);
        }

        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // set up indicator from a viewPager
        mViewPager = viewPager;
        viewPager.setOnPageChangeListener(pageListener);

        // Real pages are those between the two end pages. For example, an adapter count of 6 gives
        // circleCount 4, with real pages at positions 1 to 4.
        circleCount = mViewPager.getAdapter().getCount() - 2;

        setCurrentItem(initPos + 1);
    }


    /**
     * item is an adapter position, so it includes the leading extra page. The call throws until
     * setViewPager has bound a pager.
     */
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        curIndex = item;
        mViewPager.setCurrentItem(item);
    }


    /**
     * The indicator owns the pager's own listener slot, so callers register here to get events
     * after the indicator has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        Listener = listener;

    }


    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (Listener != null) {
                Listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);      // set indicator current point
            if (Listener != null) {
                Listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The jump waits for SCROLL_STATE_IDLE so it does not cut into a running swipe. With
            // circleCount 4, resting on 0 jumps to 4 and resting on 5 jumps to 1.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (curIndex <= 0) {
                    mViewPager.setCurrentItem(circleCount, false);
                    curIndex = circleCount;
                } else if (curIndex >= circleCount + 1) {
                    mViewPager.setCurrentItem(1, false);
                    curIndex = 1;
                }
            }
            if (Listener != null) {
                Listener.onPageScrollStateChanged(state);
            }
        }
    };

}
