/*
 * Shows a dialog card for one map place, filled from the name, red, black, rank, url, isShow and
 * isCollect arguments. The layout, texts and buttons depend on the Constants.Type stored through
 * setType. Taps on collect, route, circum and details are passed to the OnCallBackListener
 * together with the current type. The collect view's tag holds the collected flag. ChangeListener
 * writes that flag and the collect tap reads it, so the icon and the reported state stay in step.
 * ChangeListener also lets an outside caller close the card if it is open.
 */
package me.onehome.map.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.utils.Constants;
import me.onehome.map.utils.image.ImageLoaderUtil;

public class PopupFragment extends DialogFragment {

    /**
     * Place kind that picks the branch in showAtLocation and is sent back with every callback; it
     * stays null until setType or showAtLocation assigns it.
     */
    private Constants.Type type;
    private RatingBar rate;
    private ImageView imageView;
    private ImageView loadImage;
    private OnCallBackListener Listener;
    private View evaluate, collect, line;
    private TextView grade, title, redColor, blackColor, routeText;

    /**
     * Routes taps by view id; every branch checks Listener first, so taps made before setType do
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.collect:
                    if (Listener != null) {
                        // The tag is the Boolean stored by onImageChange; a missing tag counts as
                        // not collected, so the listener then receives false.
                        if (v.getTag() != null && (boolean) v.getTag())
                            Listener.onCollectClick(true, type);
                        else
                            Listener.onCollectClick(false, type);
                    }
                    break;
                case R.id.route:
                    if (Listener != null) {
                        Listener.onRouteClick(type);
                    }
                    break;
                case R.id.circum:
                    if (Listener != null)
                        Listener.onCircumClick(type);
                    break;
                case R.id.details:
                    // Details are not offered for Normal places, so this tap is ignored for them.
                    if (Listener != null && type != Constants.Type.Normal)
                        Listener.onDetailsClick(type);
                    break;

            }
        }
    };

    /**
     * Public so the host can update the collect icon and close the card without reaching into the
     * fragment's views.
     */
    public OnStateChangeListener ChangeListener = new OnStateChangeListener() {
        @Override
        public void onImageChange(boolean isCollected) {
            // The collect tap later reads this flag back to report the current state.
            collect.setTag(isCollected);
            if (isCollected)
                imageView.setImageResource(R.drawable.ic_collect_checked);
            else
                imageView.setImageResource(R.drawable.ic_collect_default);
        }

        @Override
        public boolean isShow() {
            // Returns whether the card was showing and closes it in that case, so one call both
            // tests and dismisses; dismissAllowingStateLoss lets the close go through even after
            // the host has saved its state.
            boolean isVisible = isVisible();
            if (isVisible) {
                dismissAllowingStateLoss();
            }
            return isVisible;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_label_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rate = (RatingBar) view.findViewById(R.id.rate);
        evaluate = view.findViewById(R.id.evaluate);
        collect = view.findViewById(R.id.collect);
        line = view.findViewById(R.id.line);
        grade = (TextView) view.findViewById(R.id.grade);
        title = (TextView) view.findViewById(R.id.title);
        redColor = (TextView) view.findViewById(R.id.redColor);
        blackColor = (TextView) view.findViewById(R.id.blackColor);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        loadImage = (ImageView) view.findViewById(R.id.loadImage);
        routeText = (TextView) view.findViewById(R.id.routeText);

        collect.setOnClickListener(clickListener);
        view.findViewById(R.id.route).setOnClickListener(clickListener);
        view.findViewById(R.id.circum).setOnClickListener(clickListener);
        view.findViewById(R.id.details).setOnClickListener(clickListener);

        // All values come from the arguments Bundle; a missing string key yields null, and a
        // missing float or boolean key yields 0 or false.
        String name = getArguments().getString("name");
        String red = getArguments().getString("red");
        String black = getArguments().getString("black");
        float rank = getArguments().getFloat("rank");
        String url = getArguments().getString("url");
        boolean isShow = getArguments().getBoolean("isShow");
        boolean isCollect = getArguments().getBoolean("isCollect");

        // Passes the field type, so setType has to run before the view is created; with type still
        // null the switch throws, and the catch in showAtLocation leaves the card unfilled.
        showAtLocation(name, black, red, url, rank, isShow, isCollect, type);
    }

    /**
     * Stores the place kind and the callback receiver; onViewCreated and every tap read them
     * later.
     */
    public void setType(Constants.Type type, OnCallBackListener Listener) {
        this.type = type;
        this.Listener = Listener;
    }

    /**
     * Fills the card for one place kind and can be called again on the same view; each case sets
     * the visibility of the views it changes, so leftovers from an earlier kind are overridden.
     * Cases that do not show black, red, url or rank ignore those arguments.
     */
    public void showAtLocation(String name, String black, String red, String url, float rank, boolean isShow, boolean isCollect, Constants.Type type) {
        // Any exception, such as views not yet bound when this is called before onViewCreated,
        // ends the update silently and leaves the card partly filled.
        try {
            this.type = type;
            switch (type) {
                case Scenic:
                    line.setVisibility(View.VISIBLE);
                    collect.setVisibility(View.VISIBLE);
                    evaluate.setVisibility(View.VISIBLE);
                    loadImage.setVisibility(View.VISIBLE);
                    redColor.setVisibility(View.VISIBLE);
                    blackColor.setVisibility(View.VISIBLE);

                    title.setText(name);
                    routeText.setText("到这去");
                    blackColor.setText(black);
                    redColor.setText(red);
                    // Rank is halved for the rating bar while the grade text keeps the raw value:
                    // a rank of 8.0 gives a rating of 4.0 and the text 8.0分.
                    rate.setRating(rank / 2f);

                    grade.setText(rank + "分");
                    ImageLoaderUtil.displayImage(url, loadImage);
                    break;
                case Normal:
                    // Only Normal places use isShow, and it decides whether the collect button and
                    // the line view appear.
                    if (isShow) {
                        line.setVisibility(View.VISIBLE);
                        collect.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.GONE);
                        collect.setVisibility(View.GONE);
                    }
                    redColor.setVisibility(View.GONE);
                    evaluate.setVisibility(View.GONE);
                    loadImage.setVisibility(View.GONE);

                    title.setText(name);
                    routeText.setText("路线");
                    blackColor.setText(black);
                    blackColor.setVisibility(View.VISIBLE);
                    break;
                case House:
                    evaluate.setVisibility(View.GONE);
                    blackColor.setVisibility(View.GONE);

                    title.setText(name);
                    redColor.setText(red);
                    routeText.setText("到这去");
                    line.setVisibility(View.GONE);
                    collect.setVisibility(View.GONE);
                    redColor.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.displayImage(url, loadImage);
                    loadImage.setVisibility(View.VISIBLE);
                    break;
                case City:
                    redColor.setVisibility(View.GONE);
                    evaluate.setVisibility(View.GONE);

                    title.setText(name);
                    blackColor.setText(black);
                    routeText.setText("到这去");
                    line.setVisibility(View.VISIBLE);
                    collect.setVisibility(View.VISIBLE);
                    redColor.setText(red);
                    blackColor.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.displayImage(url, loadImage);
                    loadImage.setVisibility(View.VISIBLE);
                    break;
            }

            // Runs after the switch so the collect icon and tag match isCollect for every kind; an
            // exception thrown earlier in the method skips it.
            ChangeListener.onImageChange(isCollect);

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Callbacks for the card's buttons, each carrying the place kind the card was filled for.
     */
    public interface OnCallBackListener {
        void onCollectClick(boolean isCollect, Constants.Type type);

        void onRouteClick(Constants.Type type);

        void onDetailsClick(Constants.Type type);

        void onCircumClick(Constants.Type type);
    }

    /**
     * Handle the host uses to drive the card: set the collected icon, or close the card if it is
     * showing.
     */
    public interface OnStateChangeListener {
        void onImageChange(boolean isCollect);

        boolean isShow();
    }
}
