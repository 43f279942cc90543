/*
 * Bottom share sheet with three share targets and a cancel button, all wired to one click listener
 * supplied by the caller. The sheet spans the full width and wraps its content height. It slides
 * in with the AnimBottom style over a translucent dark backdrop. Releasing a touch above the
 * pop_layout panel dismisses it.
 */
package me.onehome.map.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import me.onehome.map.R;

public class SharePicPopupWindow extends PopupWindow{
    private View mMenuView;
    LinearLayout lnshare_weixin;
    LinearLayout lnshare_pengyou;
    LinearLayout lnshare_sina;
    TextView share_alert_canel;
    public SharePicPopupWindow(Activity context, View.OnClickListener itemsShareOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alert_share_dialog, null);
        share_alert_canel = (TextView) mMenuView.findViewById(R.id.share_alert_canel);
        lnshare_weixin = (LinearLayout) mMenuView.findViewById(R.id.lnshare_weixin);
        lnshare_pengyou = (LinearLayout) mMenuView.findViewById(R.id.lnshare_pengyou);
        lnshare_sina = (LinearLayout) mMenuView.findViewById(R.id.lnshare_sina);



        //取消按钮
        share_alert_canel.setOnClickListener(itemsShareOnClick);
        //设置按钮监听
        lnshare_weixin.setOnClickListener(itemsShareOnClick);
        // All four views share itemsShareOnClick, so the caller tells them apart by the clicked
        // view's id.
        lnshare_pengyou.setOnClickListener(itemsShareOnClick);
        lnshare_sina.setOnClickListener(itemsShareOnClick);

        //设置SharePicPopupWindow的View
        this.setContentView(mMenuView);
        //设置SharePicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置SharePicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置SharePicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SharePicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置SharePicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The touch y is measured in mMenuView and the panel's top in its parent. The test
                // therefore treats the area above the panel as outside. For example, with top 400,
                // a release at y 250 dismisses and a release at 500 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                // Only the release is checked, so a touch that starts on the panel but is lifted
                // above it still dismisses.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Every touch reaching mMenuView is consumed here, including ones inside the panel
                // that no child handled.
                return true;
            }
        });

    }
}
