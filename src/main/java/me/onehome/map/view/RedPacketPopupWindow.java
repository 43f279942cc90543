/*
 * Full-screen transparent popup that shows a red-packet panel with a close button and a receive
 * button. setLayout places the close button at a top-right or bottom-left position passed in by
 * the caller. startAnim shrinks and fades the panel toward its upper right edge, then dismisses
 * the window.
 */
package me.onehome.map.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.DisplayUtil;

public class RedPacketPopupWindow extends PopupWindow {
    private View mMenuView;
    private TextView tv_bg_line;
    private LinearLayout btn_close_red_pop;
    private TextView tv_to_receive;
    private View mMainView;
    private AnimationSet animationSet;

    /**
     * The round* values and w and h are handed straight to setLayout to position the close button
     * and size it. itemsOnClick handles both buttons, so it must tell them apart by view.
     */
    public RedPacketPopupWindow(Activity context, View.OnClickListener itemsOnClick,
                                int roundTop, int roundBottom, int roundLefte, int roundright, int w, int h) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.world_popwindows, null);

        btn_close_red_pop = (LinearLayout) mMenuView.findViewById(R.id.btn_close_red_pop);
        tv_to_receive = (TextView) mMenuView.findViewById(R.id.tv_to_receive);
        tv_bg_line = (TextView) mMenuView.findViewById(R.id.tv_bg_line);
        mMainView = mMenuView.findViewById(R.id.pop_layouts);

        // The screen size is passed on so that setLayout can choose margins from it.
        int diswidth = DisplayUtil.getScreenWidth(context);
        int disheight = DisplayUtil.getScreenHeight(context);
        setLayout(context, btn_close_red_pop, roundTop, roundBottom, roundLefte, roundright, w, h, diswidth, disheight);



        btn_close_red_pop.setOnClickListener(itemsOnClick);
        tv_to_receive.setOnClickListener(itemsOnClick);

        //设置RedPacketPopupWindow的View
        this.setContentView(mMenuView);
        //设置RedPacketPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置RedPacketPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置RedPacketPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // The window is full screen, so almost no touch falls outside it.
        this.setOutsideTouchable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置RedPacketPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        //拦截mMenuView上的所有触摸事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true swallows every touch that no child handles. Taps on the empty
                // backdrop therefore do nothing and don't reach the screen below, while the two
                // buttons still get their clicks.
                return true;
            }
        });

    }

    /**
     * The first case applies when roundTop and roundRight are both non-zero. The view is pinned to
     * the parent's right edge, with a right margin of 3% of the screen width (integer division, so
     * 720 gives 21). The second case applies when roundBottom and roundLefte are both non-zero.
     * The view is pinned to the bottom, with roundLefte converted from dp to pixels as its left
     * margin. In both cases the size is popWidth+5 by popHeight+5 pixels. If neither pair is fully
     * non-zero, the view keeps its layout params from XML.
     */
    public static void setLayout(Activity context, View view, int roundTop, int roundBottom,
                                 int roundLefte, int roundRight, int popWidth, int popHeight, int diswidth, int disheight) {
        if (roundTop != 0 && roundRight != 0) {

            int lastWith = diswidth * 3 / 100;
            // The current params are copied and rebuilt as RelativeLayout params so addRule can
            // pin the view. The rule only takes effect inside a RelativeLayout parent.
            ViewGroup.MarginLayoutParams magin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
            // On screens taller than 1280 px roundTop is used as given. On shorter screens the
            // status bar height is added to it.
            if (disheight > 1280) {
                magin.setMargins(0, roundTop, lastWith, 0);
            } else {
                magin.setMargins(0, Utils.getStatusBarHeight(context) + roundTop, lastWith, 0);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(magin);
            layoutParams.width = popWidth + 5;
            layoutParams.height = popHeight + 5;

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(layoutParams);
        } else if (roundBottom != 0 && roundLefte != 0) {

            ViewGroup.MarginLayoutParams magin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
            // For example, 10 dp at density 3 gives a 30 px left margin. roundBottom is used as
            // raw pixels.
            magin.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, roundLefte * 1f, context.getResources().getDisplayMetrics()), 0, 0, roundBottom);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(magin);
            layoutParams.width = popWidth + 5;
            layoutParams.height = popHeight + 5;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(layoutParams);
        }
    }


    public void startAnim() {
        // The animation set is built on the first call and reused by later calls.
        if (null == animationSet) {
            // The pivot sits at the view's right edge (1 of its width) and 20% of its height, so
            // the panel collapses toward the upper right. AnimationSet(false) lets each child keep
            // its own interpolator.
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.2f);
            scaleAnimation.setDuration(800);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(800);
            animationSet = new AnimationSet(false);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);

        }
        mMainView.startAnimation(animationSet);
        tv_bg_line.setVisibility(View.GONE);
        // The dismiss runs at 799 ms, just before the 800 ms animation ends. With no fillAfter,
        // the panel would otherwise be drawn at full size again once the animation finished.
        mMainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RedPacketPopupWindow.this.dismiss();
            }
        }, 799);
    }
}
