/*
 * Shows a full-width share chooser with a cancel text and three share entries, all reporting to
 * one caller-supplied click listener. The popup takes focus, animates with AnimBottom and dims the
 * rest with a semi-transparent background, and a release above the chooser panel dismisses it.
 */
package me.onehome.map.ui.view;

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

//分享选择弹框
public class SharePicPopupWindow extends PopupWindow {

	private View mMenuView;

	TextView share_alert_canel;
	LinearLayout lnshare_weixin;
	LinearLayout lnshare_pengyou;
	LinearLayout lnshare_sina;

	/**
	 * itemsShareOnClick receives clicks from all four views, so it must branch on the clicked
	 * view's id; the popup does not dismiss itself on these clicks.
	 */
	public SharePicPopupWindow(Activity context,View.OnClickListener itemsShareOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_share_dialog,null);

		share_alert_canel = (TextView) mMenuView.findViewById(R.id.share_alert_canel);
		lnshare_weixin = (LinearLayout) mMenuView.findViewById(R.id.lnshare_weixin);
		lnshare_pengyou = (LinearLayout) mMenuView.findViewById(R.id.lnshare_pengyou);
		lnshare_sina = (LinearLayout) mMenuView.findViewById(R.id.lnshare_sina);

		//取消按钮
		share_alert_canel.setOnClickListener(itemsShareOnClick);
		//设置按钮监听
		lnshare_weixin.setOnClickListener(itemsShareOnClick);
		lnshare_pengyou.setOnClickListener(itemsShareOnClick);
		lnshare_sina.setOnClickListener(itemsShareOnClick);
		//设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		//设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		//设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		//设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		//设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Both getTop and getY are relative to mMenuView, so with the panel top at 300 a
				// release at y 120 dismisses and one at 400 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
