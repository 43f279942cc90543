/*
 * Inflates view_scenic_receive straight into this LinearLayout. There is only the attribute
 * constructor, so it is built from XML.
 */
package me.onehome.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import me.onehome.map.R;

public class ScenicLayoutView extends LinearLayout {




    public ScenicLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_scenic_receive, this);


    }

}
