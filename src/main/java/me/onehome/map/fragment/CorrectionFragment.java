/*
 * Dialog for reporting an error in a piece of content. The user writes a description and a phone
 * number, which are submitted with the type, source and content id taken from the arguments. A
 * text watcher updates a character counter and enables submit only when the description is
 * non-empty. Submitting shows the inherited loading overlay. Success closes the dialog and
 * finishes the host activity, while errors hide the overlay and show a toast.
 */
package me.onehome.map.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.utils.KeyboardUtils;
import me.onehome.map.utils.common.ToastUtil;

public class CorrectionFragment extends BaseDialogFragment {

    private TextView numbers,submit;
    private EditText review,telephone;
    private String title,source,contentId,type;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.type = getArguments().getString("type");
        this.title = getArguments().getString("title");
        this.source = getArguments().getString("source");
        this.contentId = getArguments().getString("contentId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_correction_submit,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        submit = (TextView)view.findViewById(R.id.submit);

        ((TextView)view.findViewById(R.id.title)).setText(title);
        view.findViewById(R.id.back).setOnClickListener(Listener);
        submit.setOnClickListener(Listener);

        numbers = (TextView)view.findViewById(R.id.numbers);
        review = (EditText)view.findViewById(R.id.review);
        telephone = (EditText)view.findViewById(R.id.telephone);

        review.addTextChangedListener(watcher);
    }
    private View.OnClickListener Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.back:
                    dismissAllowingStateLoss();
                    break;
                case R.id.submit:
                    String Describe = review.getText().toString();
                    // The overlay goes into R.id.relativeLayout, which must exist in this dialog's
                    // layout. It stays up until one of the handler callbacks runs.
                    LoadingFragmentShow(R.id.relativeLayout);
                    ReqUtil.addFindError(Describe,contentId,telephone.getText().toString(),type,source,handler);
                    break;
            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(TextUtils.isEmpty(editable)){
                // The 1500 appears only in the counter text. This watcher does not limit length,
                // so 1600 characters shows "1600/1500" and submit stays enabled.
                numbers.setText("0/1500");
                submit.setEnabled(false);
                submit.setTextColor(getResources().getColor(R.color.grey));
            }else{
                int position = editable.length();
                numbers.setText(position + "/1500");
                submit.setEnabled(true);
                submit.setTextColor(getResources().getColor(R.color.blue_normal));
            }
        }
    };

    /**
     * Lets the host ask whether the dialog is visible. If it is, the call also dismisses it and
     * returns true; otherwise it returns false and does nothing.
     */
    public JudgementListener StateListener = new JudgementListener() {
        @Override
        public boolean isShow() {
            boolean isShow = isVisible();
            if(isShow)
                dismissAllowingStateLoss();
            return isShow;
        }
    };

    private AsyTaskHandler handler = new AsyTaskHandler() {
        @Override
        public void NtstatusNormalOperate(int type, Object object) {

        }

        @Override
        public void NtstatusSuccessful(String method, Object object) {
            dismissAllowingStateLoss();
            // Finishes the whole host activity, not just the dialog, once the report is accepted.
            getActivity().finish();
            ToastUtil.showShort("提交成功");
        }

        @Override
        public void NtstatusReturnError(String method, String errMess) {
            LoadingFragmentHide();
            ToastUtil.showShort(errMess);
        }

        @Override
        public void NtstatusAbnormalError(String method, int type) {
            LoadingFragmentHide();
            ToastUtil.showShort("网络连接异常");
        }
    };

    @Override
    public void onDestroy() {
        // review is assigned in onViewCreated, so this assumes the view was created. The base
        // onDestroy then dismisses the loading overlay.
        review.removeTextChangedListener(watcher);
        KeyboardUtils.hideSoft(review);
        super.onDestroy();
    }
}
