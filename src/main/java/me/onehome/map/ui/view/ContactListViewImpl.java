package me.onehome.map.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the country picker; fast scrolling gives its index bar. */
public class ContactListViewImpl extends ListView {

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
