/*
 * Shows picture URLs, passed as a JSON array string, in a dialog whose pager wraps from the last
 * picture to the first. initList pads the list with a copy of the last picture in front and of the
 * first at the end. size keeps the real count, which the page counter uses. Each page is a
 * PictureFragment given the dialog's close listener, and the activity theme is swapped while the
 * dialog is attached.
 */
package me.onehome.map.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.onehome.map.R;
import me.onehome.map.view.CircleIndicator;

import org.json.JSONArray;

public class ScenicPictureFragment extends DialogFragment {

    private TextView currentPage;
    private ViewPager viewPager;
    /**
     * Number of real pictures, not counting the two padding copies; initList leaves it unchanged
     * when the JSON cannot be parsed.
     */
    private int size;
    private ImageView close;
    private ArrayList<String> list;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
        }
    };

    /**
     * Same test-and-dismiss contract as PopupFragment's isShow: it returns whether the dialog was
     * visible and closes it if so.
     */
    public JudgementListener Listener = new JudgementListener() {
        @Override
        public boolean isShow() {
            boolean isVisible = isVisible();
            if (isVisible) {
                dismissAllowingStateLoss();
            }
            return isVisible;
        }
    };

    // Pages 0 and size + 1 are wrap-around copies of the last and first picture
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With size 3 the pages run from 0 to 4: page 4 shows 1/3, page 0 shows 3/3 and page 2
            // shows 2/3.
            if (position > size) {
                currentPage.setText("1/" + size);
            } else if (position == 0) {
                currentPage.setText(size + "/" + size);
            } else {
                currentPage.setText(position + "/" + size);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity theme changes while the dialog exists, and onDetach puts AppTheme back.
        getActivity().setTheme(R.style.ProgressTheme);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built at attach time so list and size are ready when onViewCreated creates the adapter
        // and the counter.
        list = initList(getArguments().getString("json"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scenic_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        close = (ImageView) view.findViewById(R.id.close);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        currentPage = (TextView) view.findViewById(R.id.currentPage);

        close.setOnClickListener(onClickListener);
        // Keeps three pages on each side of the current one alive instead of recreating them on
        // every swipe.
        viewPager.setOffscreenPageLimit(3);

        int currNum = getArguments().getInt("currNum", 0);
        StateAdapter adapter = new StateAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // The int addition runs before the string concatenation, so currNum 0 gives 1/size.
        currentPage.setText(currNum + 1 + "/" + size);

        CircleIndicator circlePageIndicators = new CircleIndicator();
        circlePageIndicators.setViewPager(viewPager, currNum);
        // The page listener is handed to the indicator, which received the pager and the starting
        // page above.
        circlePageIndicators.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onDetach() {
        // The theme is restored before super.onDetach, while getActivity still returns the host.
        getActivity().setTheme(R.style.AppTheme);
        super.onDetach();
    }


    // Builds [last, all pictures..., first] so the pager can wrap around
    private ArrayList<String> initList(String str) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(str);
            size = array.length();
            // For the JSON array [a, b, c] the result is [c, a, b, c, a]. An empty array throws on
            // index -1 and returns an empty list with size 0, and unreadable JSON also returns an
            // empty list.
            list.add(array.get(size - 1).toString());
            for (int i = 0; i < size; i++) {
                list.add(array.get(i).toString());
            }
            list.add(array.get(0).toString());
        } catch (Exception e) {

        } catch (Throwable throwable) {

        }
        return list;
    }

    private class StateAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> list;

        public StateAdapter(FragmentManager fm, ArrayList<String> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Fragment getItem(int position) {
            // getCount equals list.size(), so every requested position is already in range and the
            // modulo leaves it unchanged.
            position = position % list.size();
            PictureFragment fragment = new PictureFragment();
            Bundle args = new Bundle();
            args.putString("url", list.get(position));
            fragment.setArguments(args);
            // Every page gets the dialog's close listener, which dismisses the dialog when
            // invoked.
            fragment.setOnClickListener(onClickListener);
            return fragment;
        }
    }

}
