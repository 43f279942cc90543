/*
 * Shows a swipeable guide of four full-screen images with a circle page indicator.
 * AndroidAnnotations builds the activity from guide_activity, injects the ViewById fields and then
 * calls init. Only the last page shows a launch button, which fades in, opens the world map
 * activity and finishes this one.
 */
package me.onehome.map.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import me.onehome.map.R;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.view.ViewPagerIndicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 引导页
 */
@EActivity(R.layout.guide_activity)
public class GuideActivity extends BaseActivity {

    @ViewById
    ViewPager vp_guide;
    @ViewById
    CirclePageIndicator cpi_guide_pager_indicator;
    GuidePagerAdapter guidePagerAdapter;
    /**
     * A single fade-in animation, loaded in init and attached only to the last page's launch
     * button.
     */
    Animation animation;

    /**
     * Runs after view injection, so vp_guide and the indicator are non-null here.
     */
    @AfterViews
    void init() {
        guidePagerAdapter = new GuidePagerAdapter(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        vp_guide.setAdapter(guidePagerAdapter);
        // The adapter is set on the pager before the indicator is bound to it.
        cpi_guide_pager_indicator.setViewPager(vp_guide);
    }

    class GuidePagerAdapter extends PagerAdapter {

        int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
        Context mContext;

        GuidePagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so identity comparison
            // matches a page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the view is added to the container explicitly below.
            View view = getLayoutInflater().inflate(
                    R.layout.view_guide_launch, null);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.iv_guide_page);
            imageView.setImageResource(guideImages[position]);

            // With four images, this is position 3.
            if (position == getCount() - 1) {
                Button launch = (Button) view.findViewById(R.id.bt_guide_launch);
                launch.setVisibility(View.VISIBLE);
                launch.setAnimation(animation);
                launch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ENavigate.startWorldMapActivity(GuideActivity.this);
                        // Finishing removes the guide from the back stack, so back from the map
                        // does not return to it.
                        finish();
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView in instantiateItem when the pager drops a page.
            container.removeView((View) object);
        }

    }

}
