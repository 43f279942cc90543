/*
 * Inflates view_scenic_receive into itself as its children; only the XML-inflation constructor
 * exists.
 */
package me.onehome.map.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import me.onehome.map.R;

public class ScenicLayoutView extends LinearLayout {

    public ScenicLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_scenic_receive, this);

    }

}
