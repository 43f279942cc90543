/*
 * Fills country rows with the country name and its dialing code. Row clicks are reported by
 * position to the context, if the context implements OnCountryClickListener.
 */
package me.onehome.map.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import me.onehome.map.R;

public class CountryAdapter extends ContactListAdapter{
    public interface OnCountryClickListener {
        void onCountryClick(int position);
    }

    OnCountryClickListener listener;

    public CountryAdapter(Context _context, int _resource, List<ContactItemInterface> _items) {
        super(_context, _resource, _items);
        // A context that is not a listener leaves listener null, and taps on rows then do nothing.
        if (_context instanceof OnCountryClickListener) {
            listener = (OnCountryClickListener) _context;
        }
    }

    @Override
    public void populateDataForRow(View parentView, ContactItemInterface item, final int position) {
        View infoView= (View)parentView.findViewById(R.id.infoRowContainer);
        TextView phonePrefixNum= (TextView)parentView.findViewById(R.id.tv_phonePrefixNum);
        TextView nicknameView=(TextView)infoView.findViewById(R.id.cityName);
        nicknameView.setText(item.getDisplayInfo());
        // The regex strips only leading zeros. For example, "0086" becomes "86" and is shown as
        // "+86", and "000" shows as just "+".
        String phonePrefixNumStr= item.getPhonePrefixNum().replaceFirst("^0*", "");
        phonePrefixNum.setText("+"+phonePrefixNumStr);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the final parameter captured when the row was filled, so it
                    // identifies the row's item in the adapter's list.
                    listener.onCountryClick(position);
                }
            }
        });
    }
}
