/*
 * Shows the place name and address passed in the launching Intent above four problem categories.
 * Tapping a category stacks a CorrectionFragment over the layout, with a type code "1" to "4", the
 * category title, and the source and contentId read from the Intent. onAttachFragment keeps that
 * fragment's StateListener, and onKeyDown checks it so the back key is swallowed while the
 * fragment reports itself shown; otherwise back finishes the activity. initLabel runs in onCreate
 * before any tap can forward the source and contentId fields it fills.
 */
package me.onehome.map.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.fragment.CorrectionFragment;
import me.onehome.map.fragment.JudgementListener;

/**
 * 纠错的entry
 */
public class CorrectionActivity extends BaseActivity {

	private ImageView back;
	private TextView place, location, information = null, other;
	/**
	 * Null until a CorrectionFragment attaches, so before the first category tap the back key
	 * always finishes the activity.
	 */
	private JudgementListener StateListener;
	private String source, contentId;
	private View.OnClickListener Listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.place:
					// Each category sends a fixed type code with its own title: place "1",
					// location "2", information "3", other "4".
					FragmentShow("1", contentId, source, "地点不存在");
					break;
				case R.id.location:
					FragmentShow("2", contentId, source, "位置错误");
					break;
				case R.id.information:
					FragmentShow("3", contentId, source, "信息错误");
					break;
				case R.id.other:
					FragmentShow("4", contentId, source, "其他问题");
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof CorrectionFragment) {
			// The fragment's public field is read at attach time, and each newly attached fragment
			// overwrites it, so only the latest fragment controls back handling.
			StateListener = ((CorrectionFragment) fragment).StateListener;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correction_information_activity);

		initLabel();
		initView();
	}


	private void initLabel() {
		String name = getIntent().getStringExtra("name");
		String address = getIntent().getStringExtra("address");
		source = getIntent().getStringExtra("source");
		contentId = getIntent().getStringExtra("contentId");
		((TextView) findViewById(R.id.name)).setText(name);
		((TextView) findViewById(R.id.address)).setText(address);
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		place = (TextView) findViewById(R.id.place);
		location = (TextView) findViewById(R.id.location);
		information = (TextView) findViewById(R.id.information);
		other = (TextView) findViewById(R.id.other);

		back.setOnClickListener(Listener);
		place.setOnClickListener(Listener);
		location.setOnClickListener(Listener);
		information.setOnClickListener(Listener);
		other.setOnClickListener(Listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring a repeat count of zero makes only the first event of a held back key act.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Returning true consumes the key while the fragment reports itself shown, so the
			// activity stays open under it.
			if (StateListener != null && StateListener.isShow()){
				return true;
			}else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void FragmentShow(String type, String contentId, String source, String title) {
		CorrectionFragment fragment = new CorrectionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("title", title);
		bundle.putString("source", source);
		bundle.putString("contentId", contentId);
		fragment.setArguments(bundle);
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// add rather than replace, so each tap layers another fragment in relativeLayout.
		// commitAllowingStateLoss lets the commit run even after state was saved, accepting that
		// the transaction may not survive a restore.
		mFragmentTransaction.add(R.id.relativeLayout, fragment).commitAllowingStateLoss();
	}
}
