/*
 * Polls the server for chat messages every five seconds while the service is alive and stores any
 * new ones. A timer thread posts an empty message to a handler, and the handler checks the network
 * and sends the list request. The response callback then writes a non-empty message list to the
 * database and raises the new-message signals. The timer is created in onCreate and cancelled in
 * onDestroy.
 */
package me.onehome.map.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.MessageManager;
import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.ui.activity.HomeMeActivity;
import me.onehome.map.utils.AppUtil;
import me.onehome.map.utils.http.IBindData;

public class ChatMsgService extends Service {
	private Timer timer;
	
	/**
	 * The handler is created with the service on the main thread, so each request is sent from
	 * there rather than from the timer thread. A tick that finds no network sends nothing and
	 * waits for the next tick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(AppUtil.networkCheck(ChatMsgService.this)){
				ReqUtil.getMessageList(ChatMsgService.this, CallBack);
			}
		}
	};

	private IBindData CallBack = new IBindData() {
		@SuppressWarnings("unchecked")
		@Override
		public void bindData(int tag, Object object) {
			if (object != null) {
				Map<String, Object> dataHm = (Map<String, Object>) object;
				// Only status 0 counts as success; any other code drops the response without
				// storing anything.
				int status_code = (Integer) dataHm.get("status_code");
				if (status_code == 0) {
					ArrayList<BeanChatMsg> beanChatMsgList = (ArrayList<BeanChatMsg>) dataHm.get("BeanChatMsgList");
					if (beanChatMsgList != null) {
						insertChatMsg(beanChatMsgList);
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		getMessageListInHandler();
	}

	private void getMessageListInHandler() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// 需要做的事:发送消息
				handler.sendMessage(handler.obtainMessage());
			}
		};
		// The first tick runs at once, then one follows every 5000 ms until the timer is
		// cancelled.
		timer.schedule(task, 0, 1 * 5000);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops all further ticks, so polling ends with the service.
		timer.cancel();
		super.onDestroy();
	}

	private void insertChatMsg(ArrayList<BeanChatMsg> beanChatMsgList) {
		if (beanChatMsgList == null || beanChatMsgList.size() == 0)
			return;
		
		MessageManager.Instance.InsertInfo(ChatMsgService.this, beanChatMsgList);
		
		// Listeners and the "me" screen's mark are told only after a non-empty list has been stored.
		ObserverLocation.getInstance().setObserver(true);
		HomeMeActivity.mIsHasNewMessage = true;
	}

}
