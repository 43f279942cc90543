/*
 * Lets the user rate a place and write a review, then send both to the server. The place's mark,
 * picture, name and address arrive as intent extras. Five cascading check boxes turn into a 1–5
 * mark, and the submit button is enabled only for a valid mark and length. Unsent text is kept as
 * a draft under a key built from the place ID, plus the user ID when logged in. The draft is saved
 * when the user leaves through the prompt and removed after a successful post.
 */
package me.onehome.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.fragment.PromptFragment;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.SoftInputUtils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.image.ImageLoaderUtil;
import me.onehome.map.utils.string.StringUtils;

/**
 * 评论页
 */
public class CommentActivity extends BaseActivity {

	private ImageView back;

	private TextView redact, numbers;

	private CheckBox range, bad, general, good, fabulous;

	private ImageView loadImage;

	private EditText review;

	/**
	 * Draft keys: a logged-in user gets prefix + placeId + "_useid_" + user ID, and a guest gets
	 * the second prefix + placeId.
	 */
	private static final String KEY_LOGIN_COMMENT_PREFIX = "comment_content_login_id_";
	private static final String KEY_UNLOGIN_COMMENT_PREFIX = "comment_content_unlogin_id";
	private String placeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_depict_activity);
		// initInfo must come first: it finds the review field, which initView's watcher and
		// updatesubmitButton read.
		initInfo();
		initView();
	}

	private void initInfo() {
		Intent intent = getIntent();
		double value = intent.getDoubleExtra("mark", 0);
		String newUrl = intent.getStringExtra("newUrl");
		String address = intent.getStringExtra("address");
		String title = intent.getStringExtra("title");
		placeId = intent.getStringExtra("placeId");
		// When address and title are equal, the title bar shows the text once rather than twice.
		if (address.equals(title))
			((TextView) findViewById(R.id.title)).setText(address);// 标题
		else
			((TextView) findViewById(R.id.title)).setText(address + title);
		((TextView) findViewById(R.id.name)).setText(title);// 名称
		((TextView) findViewById(R.id.place)).setText(address);// 地址
		((TextView) findViewById(R.id.score)).setText(String.valueOf(value));// 分数
		((RatingBar) findViewById(R.id.star)).setRating((float) value / 2);// 星等
		loadImage = (ImageView) findViewById(R.id.loadImage);
		review = (EditText) findViewById(R.id.review);
		ImageLoaderUtil.displayImage(newUrl, loadImage);// 缩略图加载
		review.setHint("为大家分享一下你眼中的" + title + "吧（不少于10个字）");
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		redact = (TextView) findViewById(R.id.redact);
		range = (CheckBox) findViewById(R.id.range);
		bad = (CheckBox) findViewById(R.id.bad);
		general = (CheckBox) findViewById(R.id.general);
		good = (CheckBox) findViewById(R.id.good);
		fabulous = (CheckBox) findViewById(R.id.fabulous);
		numbers = (TextView) findViewById(R.id.numbers);

		back.setOnClickListener(Listener);
		redact.setOnClickListener(Listener);
		range.setOnCheckedChangeListener(checkedChangeListener);
		bad.setOnCheckedChangeListener(checkedChangeListener);
		general.setOnCheckedChangeListener(checkedChangeListener);
		good.setOnCheckedChangeListener(checkedChangeListener);
		fabulous.setOnCheckedChangeListener(checkedChangeListener);
		review.addTextChangedListener(watcher);

		// This runs after the listeners are set, so the cascade also checks general, bad and
		// range, giving a default mark of 4 and an initial button state.
		good.setChecked(true);
		String content;
		if (OneHomeGlobals.userBean != null) {
			content = SPUtils
					.getString(KEY_LOGIN_COMMENT_PREFIX + placeId
							+ "_useid_" + OneHomeGlobals.userBean._id);
		} else {
			content = SPUtils
					.getString(KEY_UNLOGIN_COMMENT_PREFIX + placeId);
		}

		// Restores a draft saved earlier for this place and user, if there is one.
		if (!StringUtils.isEmpty(content)) {
			review.setText(content);
		}
	}

	/**
	 * 键盘事件监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the unfinished-review prompt instead of closing; repeated key events from a
		// held key are passed to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			showAlert();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void showAlert() {
		Utils.PromptFragmentShow(getSupportFragmentManager(),
				"点评未完成", "继续点评", "暂不点评", false,
				new PromptFragment.OnCancelListener() {
					@Override
					public void onProce(DialogFragment dialog, String str) {
						dialog.dismissAllowingStateLoss();
					}

					// Choosing not to continue keeps non-blank text as a draft for next time and
					// then closes; blank text saves nothing.
					@Override
					public void onCancel(DialogFragment dialog) {
						String content = review.getText().toString().trim();
						if (content.length() > 0) {
							if (OneHomeGlobals.userBean != null) {
								SPUtils.setString(KEY_LOGIN_COMMENT_PREFIX + placeId +
										"_useid_"
										+ OneHomeGlobals.userBean._id,
										content);
							} else {
								SPUtils.setString(KEY_UNLOGIN_COMMENT_PREFIX + placeId,
										content);
							}
						}
						finish();
					}
				});
	}

	/**
	 * 按钮监听器
	 */
	private View.OnClickListener Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				showAlert();
				break;
			case R.id.redact:
				// The button can only be tapped while updatesubmitButton has enabled it, which
				// means a mark of 1–5 and 10–500 characters.
				int mark = getMark();
				String message = review.getText().toString();
				sendMessage(String.valueOf(mark), message);
				break;
			}
		}
	};

	/**
	 * CheckBox切换监听器
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The boxes form a ladder: checking a level checks the one below, and each of those
			// checks cascades further down, while unchecking clears the one above. Checking
			// fabulous ticks all five; unchecking range clears them all and the mark becomes 0.
			switch (buttonView.getId()) {
			case R.id.range:
				if (!isChecked)
					bad.setChecked(false);
				break;
			case R.id.bad:
				if (isChecked) {
					range.setChecked(true);
				} else {
					general.setChecked(false);
				}
				break;
			case R.id.general:
				if (isChecked) {
					bad.setChecked(true);
				} else {
					good.setChecked(false);
				}
				break;
			case R.id.good:
				if (isChecked) {
					general.setChecked(true);
				} else {
					fabulous.setChecked(false);
				}
				break;
			case R.id.fabulous:
				if (isChecked) {
					good.setChecked(true);
				}
				break;
			}
			updatesubmitButton();
		}
	};

	@Override
	protected void onDestroy() {
		// Disable the field and detach the watcher before the views go away, and hide the keyboard
		// if it is still up.
		review.setEnabled(false);
		SoftInputUtils.hideSoft(review);
		review.removeTextChangedListener(watcher);
		super.onDestroy();
	}

	private AsyTaskHandler handler = new AsyTaskHandler() {

		@Override
		public void NtstatusSuccessful(String method, Object JsonObj) {

			LoadingFragmentHide();
			redact.setEnabled(true);
			ToastUtil.showShort("添加评论成功");
			// Once posted, the draft for this place and user is deleted so it is not restored
			// again.
			if (OneHomeGlobals.userBean != null) {
				SPUtils.remove(KEY_LOGIN_COMMENT_PREFIX + placeId + "_useid_"
						+ OneHomeGlobals.userBean._id);
			} else {
				SPUtils.remove(KEY_UNLOGIN_COMMENT_PREFIX + placeId);
			}
			finish();

		}

		@Override
		public void NtstatusReturnError(String method, String msg) {
			LoadingFragmentHide();
			redact.setEnabled(true);
			ToastUtil.showShort(msg);
		}

		@Override
		public void NtstatusNormalOperate(int error, Object JsonObj) {

		}

		@Override
		public void NtstatusAbnormalError(String method, int error) {
			LoadingFragmentHide();
			redact.setEnabled(true);
			ToastUtil.showShort("网络连接异常");
		}
	};

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updatesubmitButton();
		}
	};

	private void sendMessage(String mark, String message) {
		LoadingFragmentShow(R.id.content);
		// The button stays disabled while the request is pending, so the review cannot be sent
		// twice; every handler outcome either re-enables it or finishes.
		redact.setEnabled(false);
		ReqUtil.addViewPointComment(mark, message, placeId, handler);
	}

	private int getMark() {
		// The mark is the highest ticked level, and it is 0 when nothing is ticked.
		int mark = 0;
		if (fabulous.isChecked()) {
			mark = 5;
		} else if (good.isChecked()) {
			mark = 4;
		} else if (general.isChecked()) {
			mark = 3;
		} else if (bad.isChecked()) {
			mark = 2;
		} else if (range.isChecked()) {
			mark = 1;
		}
		return mark;
	}

	private void updatesubmitButton() {
		int len = review.getText().length();
		int markLevel = getMark();
		// Example: 9 characters, or 501 characters, or no mark, all disable the button; only the
		// over-500 case turns the counter red.
		if (len < 10 || len > 500 || markLevel <= 0) {
			redact.setEnabled(false);// 按钮不可用
			if (len > 500) {
				numbers.setTextColor(getResources().getColor(R.color.red_text));
			} else {
				numbers.setTextColor(getResources().getColor(R.color.grey));
			}
			redact.setTextColor(getResources().getColor(R.color.text_828488));
		} else {
			redact.setEnabled(true);
			redact.setTextColor(getResources().getColor(R.color.dark_blue));
			numbers.setTextColor(getResources().getColor(R.color.grey));
		}
		numbers.setText(len + "");
	}
}
