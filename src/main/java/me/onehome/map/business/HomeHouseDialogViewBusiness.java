/*
 * Runs a tappable house preview panel inside an existing view hierarchy. The constructor finds the
 * panel's widgets, wires the click handler and hides the panel. setData fills in the title,
 * nightly price and image for a HouseMini and shows the panel, and dismiss hides it again. A tap
 * anywhere on the panel hands the house from the last setData call to the listener passed to the
 * constructor; before any setData call that house is null.
 */
package me.onehome.map.business;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.model.HouseMini;
import me.onehome.map.utils.image.ImageLoaderUtil;

public class HomeHouseDialogViewBusiness {
    public static final String TAG = "HomeHouseDialog";

    RelativeLayout rootRl;
    TextView titleTv;
    ImageView imageIv;
    TextView pricePerNightTv;
    HouseMini houseMini;
    
    OnDialogClickListener mOnDialogClickListener;
    View.OnClickListener mOnClickListener;

    public interface OnDialogClickListener {
        void onClick(HouseMini houseMini);
    }

    Activity context;
        
    /**
     * root must contain the image, title and price views. The panel itself is looked up from
     * root's top-level view, so it can lie outside root.
     */
    public HomeHouseDialogViewBusiness(Activity context, View root,
            OnDialogClickListener onDialogClickListener) {
        this.context = context;
        this.mOnDialogClickListener = onDialogClickListener;
        initControls(root);
    }

    public void setData(HouseMini houseMini) {
        final String MSG = "setData()";
        this.houseMini = houseMini;
        titleTv.setText(houseMini.title);
        pricePerNightTv.setText(houseMini.pricePerNight);
        String url = ImageLoaderUtil.getHousePictureUrl(houseMini.newUrl,
                "xlarge");
        url = "http://images.example/" + url;
        Log.i(TAG, MSG + "url = " + url);
        // The image shown is the "large" variant of newUrl, loaded into imageIv.
        ImageLoaderUtil.displayImage(
                ImageLoaderUtil.getHousePictureUrl(houseMini.newUrl, "large"),
                imageIv);
        rootRl.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        rootRl.setVisibility(View.GONE);
    }

    private void initControls(View root) {
        final String MSG = "initControls()";
        Log.i(TAG, MSG);
        // The listener reads houseMini when it is clicked, not when it is created, so it always
        // reports the value from the latest setData call.
        this.mOnClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mOnDialogClickListener.onClick(houseMini);
            }
        };
        
        rootRl = (RelativeLayout) root.getRootView().findViewById(R.id.rootRl);
        imageIv = (ImageView) root.findViewById(R.id.imageIv);
        titleTv = (TextView) root.findViewById(R.id.titleTv);
        pricePerNightTv = (TextView) root.findViewById(R.id.pricePerNightTv);
        
        rootRl.setOnClickListener(mOnClickListener);
        // Kept hidden until setData has something to show.
        rootRl.setVisibility(View.GONE);
    }
}
