/*
 * Shows a full-screen, fully transparent popup whose close-button container is placed against the
 * right edge at a caller-given top offset and size. The close button and the receive text share
 * the caller's click listener, which must tell them apart by view id. setLayout works out the
 * margins from the screen size and status bar height, and the getters expose inner views so the
 * caller can adjust or animate them.
 */
package me.onehome.map.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.utils.WindowsUtils;
import me.onehome.map.utils.common.DisplayUtil;

public class RedPacketPopupWindow extends PopupWindow {
    String TAG = "RedPacketPopupWindow";
    private View mMenuView;
    private LinearLayout btn_close_red_pop;
    private TextView tv_to_receive;
    private TextView tv_bg_line;

    int width;
    int height;

    /**
     * roundTop and roundRight arrive as top and right, but setLayout uses only top; the right
     * margin comes from the screen width instead.
     */
    public RedPacketPopupWindow(Activity context, View.OnClickListener itemsOnClick,
                                int roundTop, int roundRight, int width, int height) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.world_popwindows, null);


        btn_close_red_pop = (LinearLayout) mMenuView.findViewById(R.id.btn_close_red_pop);
        tv_to_receive = (TextView) mMenuView.findViewById(R.id.tv_to_receive);
        tv_bg_line = (TextView) mMenuView.findViewById(R.id.tv_bg_line);

        // Screen size is read here in pixels and passed on so setLayout can choose the top offset
        // rule and the right margin.
        int diswidth = DisplayUtil.getScreenWidth(context);
        int disheight= DisplayUtil.getScreenHeight(context);
        setLayout(context, btn_close_red_pop,roundTop,roundRight,
                width,height,diswidth,disheight);

        //取消按钮
        btn_close_red_pop.setOnClickListener(itemsOnClick);
        //设置按钮监听
        tv_to_receive.setOnClickListener(itemsOnClick);
        //设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //窗外点击
        this.setOutsideTouchable(true);
        //实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        //mMenuView添加OnTouchListener监听，拦截所有触屏事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layouts).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                    }
                }
                return true;
            }
        });

    }

    public View getMainView(){
        return mMenuView.findViewById(R.id.pop_layouts);
    }

    public View getRootView(){
        return mMenuView.findViewById(R.id.rl_root);
    }
    public View getLineView(){
        return mMenuView.findViewById(R.id.tv_bg_line);
    }
    /**
     * 设置悬浮框的位置
     */

     public static void setLayout(Activity context, View view, int top, int right, int width, int height, int diswidth, int disheight) {

        //右边距
        int lastWith = diswidth * 3 / 100;

        Log.i("setLayout", "titleTop==" + WindowsUtils.getStatusBarHeight(context) + "  diswidth ==>" + diswidth + "disheight ==>" + disheight + " width  ==>" + width + "right == >" + right + "top ==>" + top + "disWith==>" + diswidth + "lastWith==> " + lastWith);
        // Starts from a copy of the view's current layout params, so its width and height carry
        // over until overwritten below.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        // On screens taller than 1280 px the top offset is used as is; otherwise the status bar
        // height is added, so top 100 with a 60 px status bar gives a margin of 160.
        if (disheight > 1280) {
            // The right margin is 3% of screen width with integer division: 1080 px gives 32400 /
            // 100 = 32.
            margin.setMargins(0, top, lastWith, 0);
            Log.i("setLayout", "top==>" + top);
        } else {
            margin.setMargins(0, WindowsUtils.getStatusBarHeight(context) + top, lastWith, 0);
            Log.i("setLayout", "top < 1280==>" + WindowsUtils.getStatusBarHeight(context) + top);
        }

        // The RelativeLayout params copy the margins that margin holds; the size is set on the copy.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        // Each side gets 5 px beyond the requested size.
        layoutParams.width = width + 5;
        layoutParams.height = height + 5;

        // Aligning to the parent's right edge makes the right margin measure from that edge.
        layoutParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(layoutParams);
    }

}
