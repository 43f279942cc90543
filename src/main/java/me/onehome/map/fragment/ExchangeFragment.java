/*
 * Reads the typed code with its surrounding spaces trimmed. An empty code shows a toast and keeps
 * the panel open. Otherwise the panel removes itself and passes the code to the host's
 * Listener.convert. The host must be a RedPacketActivity, because the cast fails under any other
 * activity.
 */
package me.onehome.map.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import me.onehome.map.R;
import me.onehome.map.activity.RedPacketActivity;
import me.onehome.map.utils.common.ToastUtil;

/** The coupon-code panel of the red-packet screen: hands the code to the screen's exchange, then closes. */
public class ExchangeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange, container, false);
        final EditText codeEt = (EditText) view.findViewById(R.id.exchangeCodeEt);
        view.findViewById(R.id.exchangeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort("请输入兑换码");
                    return;
                }
                // The transaction only schedules the removal, so getActivity still returns the
                // host on the next line.
                close();
                ((RedPacketActivity) getActivity()).Listener.convert(code);
            }
        });
        view.findViewById(R.id.exchangeCancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    private void close() {
        // Allowing state loss lets the panel close even after the host has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
