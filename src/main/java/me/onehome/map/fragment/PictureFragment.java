/*
 * Loads the image named by the "url" argument into the picture view through ImageLoaderUtil, and
 * gives that view the click listener set beforehand.
 */
package me.onehome.map.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.onehome.map.R;
import me.onehome.map.utils.image.ImageLoaderUtil;

/** One page of the picture viewer: the image at argument "url"; a tap runs the listener. */
public class PictureFragment extends Fragment {

    private View.OnClickListener onClickListener;

    /**
     * Must be called before the view is created; a later call does not reach the image view that
     * is already built.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.pictureIv);
        // The arguments Bundle must hold "url" before the fragment is shown.
        ImageLoaderUtil.displayImage(getArguments().getString("url"), imageView);
        imageView.setOnClickListener(onClickListener);
        return view;
    }
}
