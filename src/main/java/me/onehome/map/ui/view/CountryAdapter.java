/*
 * Fills each country row with the country's name and its dialing code, and passes taps on the
 * row's info area to the hosting context when that context implements OnCountryClickListener.
 */
package me.onehome.map.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import me.onehome.map.R;

public class CountryAdapter extends ContactListAdapter {
	OnCountryClickListener listener ;
	public CountryAdapter(Context _context, int _resource, List<ContactItemInterface> _items) {
		super(_context, _resource, _items);
		// The listener is taken from the context only; if the context does not implement the
		// interface, taps do nothing.
		if (_context instanceof OnCountryClickListener){
			listener= (OnCountryClickListener) _context;
		}
	}

	@Override
	public void populateDataForRow(View parentView, ContactItemInterface item, final int position) {
		View infoView = parentView.findViewById(R.id.infoRowContainer);
		TextView phonePrefixNum = (TextView) parentView.findViewById(R.id.tv_phonePrefixNum);
		TextView nicknameView = (TextView) infoView.findViewById(R.id.cityName);
		nicknameView.setText(item.getDisplayInfo());
		// Leading zeros are stripped before the plus sign is added, so "0044" shows as "+44".
		String phonePrefixNumStr =item.getPhonePrefixNum().replaceFirst("^0*", "");
		phonePrefixNum.setText("+"+phonePrefixNumStr);
		infoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onCountryClick(position);
			}
		});
	}


	public interface OnCountryClickListener {
		void onCountryClick(int position);
	}
}
