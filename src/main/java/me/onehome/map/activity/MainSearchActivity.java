/*
 * Hosts a search screen where the edit box drives a search results page, while a two-page
 * ViewPager shows a history page and a favourites page. The ViewPager keeps the radio buttons and
 * a sliding underline in step. The first non-empty text adds a SearchFragment. Later text shows
 * that page and passes the keyword through the SeekListener captured in onAttachFragment, and
 * empty text hides it. When an address is picked, SkipListener sends it as a local broadcast whose
 * action is Skiptype, writes it to history and finishes. The listeners from onAttachFragment exist
 * only after their fragments attach, so each use checks them for null.
 */
package me.onehome.map.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.fragment.CollectFragment;
import me.onehome.map.fragment.RecordFragment;
import me.onehome.map.fragment.SearchFragment;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.KeyboardUtils;
import me.onehome.map.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_search_activity)
public class MainSearchActivity extends BaseActivity {

    @ViewById
    RadioGroup radioGroup;
    @ViewById
    RadioButton record, collect; //历史记录，收藏页
    @ViewById
    EditText searchEdit;
    @ViewById
    ViewPager viewPager;
    @ViewById
    ImageView label;
    @ViewById
    ImageView back, clear;//返回和清除
    /**
     * Extras from the launching intent. Skiptype becomes the action of the local broadcast sent on
     * a pick. endStr, startStr and isForResult are only handed on to the child fragments through
     * their argument bundles.
     */
    @Extra
    String endStr, startStr, Skiptype;
    @Extra
    boolean isForResult;

    /**
     * blue and grey are the resolved tab text colours, and width is half the screen width in
     * pixels. initLabel sets all three before the pager listener is attached, and onPageScrolled
     * reads them.
     */
    private int blue, grey, width;
    /**
     * The search results page. It stays null until the first non-empty text, then the same
     * instance is kept, hidden or shown, for the rest of the activity's life.
     */
    private SearchFragment fragment;
    /**
     * The underline's layout params, changed in place and set back on the label after each change.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Local history store, fetched at the end of init. Both ItemClick paths call delete and then
     * insert for the same device id and entry, in that order.
     */
    private HistoryLocationDBManager Manager;


    // 选中地址后广播给 Skiptype 对应的接收方，并记录历史
    public SkipToRouteLineListener SkipListener = new SkipToRouteLineListener() {
        @Override
        public void ItemClick(AddressBase base) {
            // Only receivers registered for the Skiptype action get the picked address, under the
            // extra key addressBase.
            Intent intent = new Intent(Skiptype);
            intent.putExtra("addressBase", base);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // 不是我的位置，就上传历史
            if (!base.getTitle().equals("我的位置")) {
                // The entry titled "我的位置" is sent to neither the server nor local history;
                // the server's history takes places and scenic spots, not houses.
                if (!(base instanceof HouseMini))
                    ReqUtil.addMapHistory(null, 0, 0, 0, 0, base, null);
                Manager.delete(App.IMEI, base);
                Manager.insert(App.IMEI, base);
            }
            // finish runs on every pick, including the one that skips history.
            finish();
        }

        @Override
        public void ItemClick(AddressNode node, double northLat, double northLng, double southLat, double southLng) {
            Intent intent = new Intent(Skiptype);
            intent.putExtra("addressBase", node);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // searchType is turned into a string with + "" and sent along with the two corners.
            // Unlike the AddressBase overload, this path records every node, with no title or type
            // check.
            ReqUtil.addMapHistory(node.searchType + "", northLat, northLng, southLat, southLng, node, null);
            Manager.delete(App.IMEI, node);
            Manager.insert(App.IMEI, node);
            finish();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
					// Back hides the keyboard and opens the world map activity; this activity is
					// not finished here.
					KeyboardUtils.hideSoft(searchEdit);
                    ENavigate.startWorldMapActivity(context);
                    break;
                case R.id.clear:
                    // Emptying the text makes the watcher hide the search page. renewal then asks
                    // the history page to refresh, if it has attached.
                    searchEdit.clearFocus();
                    searchEdit.setText("");
                    if (updateListener != null)
                        updateListener.renewal();
                    break;
            }
        }
    };

    // radio切换
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Radio ids map to pages 0 and 1, the order in which initFragment adds the history and
            // favourites pages.
            switch (i) {
                case R.id.record:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.collect:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };
    // 滑动，单个item，百分比，
    // position表示左边的位置, offset动态变化的offset*width是相对左边的多出的部分
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging from page 0 towards page 1, positionOffset rises from 0 to 1, so
            // record's colour is blended from blue towards grey and collect's from grey towards
            // blue. Once position is 1, the roles swap.
            if (position == 0) {
                record.setTextColor(Utils.getBackgroundColor(positionOffset, blue, grey));
                collect.setTextColor(Utils.getBackgroundColor(positionOffset, grey, blue));
            } else {
                collect.setTextColor(Utils.getBackgroundColor(positionOffset, blue, grey));
                record.setTextColor(Utils.getBackgroundColor(positionOffset, grey, blue));
            }
            // With the underline half the screen wide, leftMargin = (position + offset) * width
            // slides it across. Example: on a 1080 px screen width is 540, so halfway between the
            // pages (0 + 0.5) gives a margin of 270.
            params.leftMargin = (int) ((position + positionOffset) * width);
            label.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            // Checking a radio button here fires checkedChangeListener, which only sets the pager
            // to the page it is already on.
            if (position == 0)
                record.setChecked(true);
            else if (position == 1)
                collect.setChecked(true);

            KeyboardUtils.hideSoft(searchEdit);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The fragments expose their listener fields, and capturing them at attach time is how
        // this activity drives the search and history pages. Both stay null until the matching
        // fragment attaches.
        if (fragment instanceof SearchFragment)
            seekListener = ((SearchFragment) fragment).Listener;
        if (fragment instanceof RecordFragment)
            updateListener = ((RecordFragment) fragment).Listener;
    }

    @AfterViews
    void init() {
        // initLabel must run before the pager listener is set, because onPageScrolled reads the
        // colours, params and width that it fills in.
        initLabel();

        searchEdit.addTextChangedListener(watcher);
        searchEdit.setOnEditorActionListener(actionListener);

        viewPager.setOnPageChangeListener(pageChangeListener);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);

        // A limit of 2 keeps both pages alive, since the adapter holds only two.
        viewPager.setOffscreenPageLimit(2);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), initFragment());
        viewPager.setAdapter(adapter);

        back.setOnClickListener(clickListener);
        clear.setOnClickListener(clickListener);

        Manager = HistoryLocationDBManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        searchEdit.removeTextChangedListener(watcher);

        // dismissAllowingStateLoss is used because the activity's state may already be saved by
        // the time onDestroy runs.
        if (null != fragment) {
            fragment.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled here: the keyboard is hidden and the
        // activity finished, and the event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            KeyboardUtils.hideSoft(searchEdit);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is shown only while the box holds text.
            if (TextUtils.isEmpty(s))
                clear.setVisibility(View.GONE);
            else
                clear.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the search page rather than removing it, so the next keyword reuses
            // the same instance.
            if (TextUtils.isEmpty(s)) {
                if (null != fragment) {
                    getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            } else {
                FragmentShow(s.toString());
            }
        }
    };

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // SearchFunction runs only when the search page exists, is visible and has
                // attached its listener; otherwise the keyboard is just hidden. The search action
                // is consumed in both cases.
                if (null != fragment && fragment.isVisible() && seekListener != null)
                    seekListener.SearchFunction();
                else {
                    KeyboardUtils.hideSoft(searchEdit);
                }
                return true;
            }
            return false;
        }
    };

    private SearchFragment.SeekListener seekListener;
    private RecordFragment.UpdateRecordListener updateListener;

    private void initLabel() {
        Resources resources = getResources();
        blue = resources.getColor(R.color.dark_blue);
        grey = resources.getColor(R.color.collect_grey);

        params = (RelativeLayout.LayoutParams) label.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Half the screen width, because the underline spans one of the two tabs.
        width = metrics.widthPixels / 2;
        params.width = width;
        label.setLayoutParams(params);
    }

    // 历史记录和收藏两页，共用同一份参数
    private ArrayList<Fragment> initFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("endStr", endStr);
        bundle.putString("startStr", startStr);
        bundle.putBoolean("isForResult", isForResult);
        ArrayList<Fragment> list = new ArrayList<>();
        RecordFragment recordFragment = new RecordFragment();
        recordFragment.setArguments(bundle);
        list.add(recordFragment);
        CollectFragment collectFragment = new CollectFragment();
        collectFragment.setArguments(bundle);
        list.add(collectFragment);
        return list;
    }

    /**
     * getItem returns the prebuilt instances from initFragment instead of creating new ones. A
     * null list gives a count of 0.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> list;

        public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            list = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return null == list ? 0 : list.size();
        }
    }

    // 第一次输入时添加搜索页，之后只做 show 并刷新关键字
    private void FragmentShow(String keyWord) {
        try {
            // The first call passes the keyword in the fragment's arguments. Later calls need
            // seekListener: while it is still null, because the added fragment has not attached
            // yet, the keyword is not passed on and the page is not shown.
            if (null == fragment) {
                fragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("keyWord", keyWord);
                bundle.putBoolean("isForResult", isForResult);
                fragment.setArguments(bundle);

                getSupportFragmentManager().beginTransaction().add(R.id.relativeLayout, fragment).commitAllowingStateLoss();
            } else {
                if (seekListener != null) {
                    if (!fragment.isVisible())
                        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
                    seekListener.StartFunction(keyWord);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Called by the pages when an address is chosen. The five-argument form also carries a north
     * and a south corner, which are sent to the server with the history record.
     */
    public interface SkipToRouteLineListener {
        void ItemClick(AddressBase base);

        void ItemClick(AddressNode node, double northLat, double northLng, double southLat, double southLng);
    }
}
