/*
 * Feedback form with a main text box and a contact box, sent to the server through
 * ReqUtil.submitFeedBack. The text is kept as a draft in SPUtils under two keys. The draft is
 * loaded in onCreate and saved when there is no network, when the request fails, or when the user
 * confirms leaving. It is removed after a successful send or when both boxes are empty on leaving.
 * A TextWatcher on the main box enables submit only for 1 to 2000 trimmed characters and shows the
 * count. Both the back key and the back view go through showAlertDialog, so leaving with any text
 * always asks first.
 */
package me.onehome.map.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.fragment.PromptFragment;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.utils.AppUtil;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.string.StringUtils;

public class ActivityFeedBackText extends BaseActivity {

    private EditText content_edt_text, content_relation;
    private String content_text_feedback, content_text_relation;
    private TextView submit, word_count_tv;
    /**
     * SPUtils keys for the stored draft; every save and remove in this class uses the same pair.
     */
    private final static String KEY_CONTENT = "feedback_content";
    private final static String KEY_RELATION = "feedback_relation";

    /**
     * Colour values read once in onCreate and used by the watcher to show whether submit is
     * allowed.
     */
    private int blue, grey, red, unsubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit_touch);
        blue = getResources().getColor(R.color.dark_blue);
        grey = getResources().getColor(R.color.grey);
        red = getResources().getColor(R.color.red_text);
        unsubmit = getResources().getColor(R.color.text_828488);
        word_count_tv = (TextView) findViewById(R.id.word_count_tv);
        content_relation = (EditText) findViewById(R.id.content_relation);
        content_edt_text = (EditText) findViewById(R.id.content_edt_text);
        // The watcher is attached before the draft is restored below, so setText on a stored draft
        // also runs afterTextChanged and sets the button state and count.
        content_edt_text.addTextChangedListener(watcher);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(Listener);
        findViewById(R.id.back).setOnClickListener(Listener);
        // A stored draft refills the box, and the caret is moved to its end so typing continues
        // after it.
        content_text_feedback = SPUtils.getString(KEY_CONTENT);
        if (!StringUtils.isEmpty(content_text_feedback)) {
            content_edt_text.setText(content_text_feedback);
            content_edt_text.setSelection(content_text_feedback.length());
        }
        content_text_relation = SPUtils.getString(KEY_RELATION);
        if (!StringUtils.isEmpty(content_text_relation)) {
            content_relation.setText(content_text_relation);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the watcher added in onCreate before the activity is torn down.
        content_edt_text.removeTextChangedListener(watcher);
        super.onDestroy();
    }

    private View.OnClickListener Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.back:
                // The on-screen back view behaves like the hardware back key and may ask for
                // confirmation instead of closing.
                showAlertDialog();
                break;
            case R.id.submit:
                // Trimmed values are kept in fields because the async handler later saves these
                // same fields as the draft if the request fails.
                content_text_feedback = content_edt_text.getText().toString().trim();
                content_text_relation = content_relation.getText().toString().trim();
                // Offline, nothing is sent: the text is stored as a draft and the screen closes,
                // so it comes back on the next visit.
                if (!AppUtil.networkCheck(context)) {
                    ToastUtil.showShort(R.string.no_network);
                    SPUtils.setString(KEY_CONTENT, content_text_feedback);
                    SPUtils.setString(KEY_RELATION, content_text_relation);
                    finish();
                    return;
                }
                submit(content_text_relation, content_text_feedback);
                break;
            default:
                break;
            }
        }
    };

    public void submit(String content_relation_str, String content_text_feedback) {
        // Shows the shared loading overlay inside relativeLayout until the handler reports a
        // result.
        LoadingFragmentShow(R.id.relativeLayout);
        ReqUtil.submitFeedBack(content_text_feedback, content_relation_str, handler);
    }

    private AsyTaskHandler handler = new AsyTaskHandler() {

        @Override
        public void NtstatusSuccessful(String daoname, Object result) {
            ToastUtil.showShort("吐槽成功");
            SPUtils.remove(KEY_CONTENT);
            SPUtils.remove(KEY_RELATION);
            finish();
        }

        @Override
        public void NtstatusReturnError(String daoname, String resultmessage) {
            LoadingFragmentHide();
            SPUtils.setString(KEY_CONTENT, content_text_feedback);
            SPUtils.setString(KEY_RELATION, content_text_relation);
            ToastUtil.showShort(resultmessage);
        }

        @Override
        public void NtstatusAbnormalError(String daoname, int resultcode) {
            LoadingFragmentHide();
            ToastUtil.showShort("网络连接异常");
            SPUtils.setString(KEY_CONTENT, content_text_feedback);
            SPUtils.setString(KEY_RELATION, content_text_relation);
        }

        @Override
        public void NtstatusNormalOperate(int type, Object object) {

        }
    };

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The count uses trimmed text, so spaces alone give 0. For example, 0 disables submit
            // with a grey count, 2000 enables it, and 2001 disables it with a red count.
            int length = editable.toString().trim().length();
            if (length > 0 && length <= 2000) {
                submit.setEnabled(true);
                submit.setTextColor(blue);
                word_count_tv.setTextColor(grey);
            } else if (length > 2000) {
                submit.setEnabled(false);
                submit.setTextColor(unsubmit);
                word_count_tv.setTextColor(red);
            } else {
                submit.setEnabled(false);
                submit.setTextColor(unsubmit);
                word_count_tv.setTextColor(grey);
            }
            word_count_tv.setText(String.valueOf(length));
        }
    };

    /**
     * Consumes the back key so the system never closes the screen directly; showAlertDialog
     * decides instead.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAlertDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showAlertDialog() {
        // Reads both boxes fresh so the confirm callback saves what is on screen now, not the
        // values from the last submit.
        content_text_relation = content_relation.getText().toString().trim();
        content_text_feedback = content_edt_text.getText().toString().trim();
        // With both fields empty there is nothing to lose, so the screen closes without asking and
        // drops any stored draft.
        if (TextUtils.isEmpty(content_text_feedback) && TextUtils.isEmpty(content_text_relation)) {
            SPUtils.remove(KEY_CONTENT);
            SPUtils.remove(KEY_RELATION);
            finish();
        } else
            Utils.PromptFragmentShow(getSupportFragmentManager(), "确定要放弃吐槽么？", "确定", "取消", true,
                    cancelListener);

    }

    private PromptFragment.OnCancelListener cancelListener = new PromptFragment.OnCancelListener() {
        @Override
        public void onProce(DialogFragment fragment, String path) {
            SPUtils.setString(KEY_CONTENT, content_text_feedback);
            SPUtils.setString(KEY_RELATION, content_text_relation);
            finish();
        }

        @Override
        public void onCancel(DialogFragment fragment) {
            // Cancelling only closes the prompt and leaves the user on the form.
            fragment.dismissAllowingStateLoss();
        }
    };
}
