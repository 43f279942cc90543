/*
 * Builds a dialog from a message and two button labels stored as arguments. Each button tap goes
 * to the listener given to newInstance, along with the dialog itself so the listener can dismiss
 * it. setCancelable, applied at creation, decides whether back and outside taps close it.
 */
package me.onehome.map.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.onehome.map.R;

/**
 * A question with two buttons: the first reports onProce, the second onCancel. The listener
 * decides whether the dialog is dismissed.
 */
public class PromptFragment extends DialogFragment {

    public interface OnCancelListener {
        void onProce(DialogFragment fragment, String path);

        void onCancel(DialogFragment fragment);
    }

    /**
     * Set only by newInstance and not saved with the arguments, so a dialog the system rebuilds
     * comes back without it, and its buttons then do nothing.
     */
    private OnCancelListener listener;

    /** cancelable: whether the back key and a tap outside close the prompt. */
    public static PromptFragment newInstance(String message, String proceText, String cancelText,
                                             boolean cancelable, OnCancelListener listener) {
        PromptFragment fragment = new PromptFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("proce", proceText);
        args.putString("cancel", cancelText);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prompt, container, false);
        ((TextView) view.findViewById(R.id.promptMessageTv)).setText(getArguments().getString("message"));
        TextView proce = (TextView) view.findViewById(R.id.promptProceBtn);
        TextView cancel = (TextView) view.findViewById(R.id.promptCancelBtn);
        proce.setText(getArguments().getString("proce"));
        cancel.setText(getArguments().getString("cancel"));
        proce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // path is always null from this dialog. Neither button dismisses it, so the
                // listener must call dismiss on the fragment it receives.
                if (listener != null)
                    listener.onProce(PromptFragment.this, null);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel(PromptFragment.this);
            }
        });
        return view;
    }
}
