/*
 * Polls the server for chat messages in the background. onCreate sends the first request, and each
 * tag 1027 response stores new messages in the local database and sets
 * HomeMeActivity.mIsHasNewMessage. Every response then schedules the next request 5 s later, until
 * flag turns false. The key of each fetched message is collected by type and reported as read in
 * one batch 4 s after the first key arrives. A tag 1026 response re-arms that batching.
 */
package me.onehome.map.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.ChatMessageLocationDBManager;
import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.ui.activity.HomeMeActivity;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;

public class ChatMsgService extends Service implements IBindData {
    public static OnFetchChatListener onFetchChatListener;

    public interface OnFetchChatListener {
        void onFetch();
    }


    public static final String TAG = "ChatService";
    private Handler mHandler = new Handler();
    /**
     * Taken from the global switch when the service is created and read again whenever polling
     * restarts.
     */
    boolean flag = EAPIConsts.isChatServiceLaunch;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startFetchMySendChat(5000);
    }

    public void startFetchMySendChat(long time) {
        // Refreshing the flag here lets a restart respect the current value of the global switch.
        flag = EAPIConsts.isChatServiceLaunch;
        ReqUtil.getMessageList(this, this);
    }

    private void getMessageListInHandler() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The global flag is re-read before every poll, so clearing
                // EAPIConsts.isChatServiceLaunch ends the loop, as does stopFetchChat.
                flag = flag && EAPIConsts.isChatServiceLaunch;
                if (flag) {
                    ReqUtil.getMessageList(ChatMsgService.this, ChatMsgService.this);
                }

            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        stopFetchChat();
        super.onDestroy();
    }

    public void stopFetchChat() {
        flag = false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindData(int tag, Object object) {
        switch (tag) {
            case 1027:
                // A null result still schedules the next poll, so one empty response does not end
                // the loop.
                if (object == null) {
                    getMessageListInHandler();
                    break;
                }
                Map<String, Object> dataHm = (Map<String, Object>) object;
                // The unboxing cast throws if the map has no status_code entry.
                int status_code = (int) dataHm.get("status_code");
                String statusReason = (String) dataHm.get("status_reason");
                // A nonzero status skips storing the messages, but the poll below is still
                // scheduled.
                if (status_code == 0) {
                    List<BeanChatMsg> beanChatMsgList = (List<BeanChatMsg>) dataHm.get("BeanChatMsgList");

                    if (beanChatMsgList != null) {

                        insertChatMsg(beanChatMsgList);

                        // An empty list leaves the new-message flag and the fetch listener
                        // untouched.
                        if (beanChatMsgList.size() > 0) {
                            HomeMeActivity.mIsHasNewMessage = true;
                            if (onFetchChatListener != null) {
                                onFetchChatListener.onFetch();
                            }
                        }

                    }

                }
                getMessageListInHandler();

                break;

            case 1026:
                // The read list has been acknowledged, so the next message can start a new 4 s
                // batch.
                isNotifyRead = true;
                break;

        }

    }

    /**
     * True while no read-report timer is pending. It stays false from the moment a timer starts
     * until the 1026 response arrives, so if that response never comes, no further batch is
     * started.
     */
    public static boolean isNotifyRead = true;
    /**
     * Keys of message type 0, 1 and 2 go to these three lists in that order; keys of any other
     * type are not reported.
     */
    List<String> msgKeys = new ArrayList<String>();
    List<String> notifyMsgKeys = new ArrayList<String>();
    List<String> SendMsgKeys = new ArrayList<String>();
    private ChatMessageLocationDBManager chatMessageLocationDBManager;

    public void onHasNewMessage(BeanChatMsg beanChatMsg) {

        if (beanChatMsg.messageType == 0) {
            msgKeys.add(beanChatMsg.msgKey);
        } else if (beanChatMsg.messageType == 1) {
            notifyMsgKeys.add(beanChatMsg.msgKey);
        } else if (beanChatMsg.messageType == 2) {
            SendMsgKeys.add(beanChatMsg.msgKey);
        }
        // Only the first key of a batch starts the timer, and later keys join it. For example,
        // keys arriving at 0 s, 1 s and 3 s are all sent in one request at about 4 s.
        if (isNotifyRead) {
            isNotifyRead = false;
            startTimer();
        }
    }

    private void startTimer() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThreadTOPost();

            }
        }, 4000);
    }

    private void runOnUiThreadTOPost() {
        ReqUtil.notifyReadListToServer(this, this, msgKeys, notifyMsgKeys, SendMsgKeys);
        // Clearing the lists means the next batch starts empty.
        msgKeys.clear();
        notifyMsgKeys.clear();
        SendMsgKeys.clear();
    }

    private void insertChatMsg(List<BeanChatMsg> beanChatMsgList) {

        // With no logged-in user, nothing is stored and no keys are queued for the read report.
        if (OneHomeGlobals.userBean == null) {
            return;
        }
        if (beanChatMsgList == null || beanChatMsgList.size() == 0) {
            return;
        }
        if (chatMessageLocationDBManager == null) {
            chatMessageLocationDBManager = ChatMessageLocationDBManager.getInstance(this);
        }
        for (BeanChatMsg beanChatMsg : beanChatMsgList) {
            // A message already in the database, matched by msgKey, is not inserted again, but its
            // key is still queued as read.
            boolean notificationIsRepeat = chatMessageLocationDBManager.notificationIsRepeat(this, beanChatMsg.msgKey);
            if (!notificationIsRepeat) {
                chatMessageLocationDBManager.insertNotification(beanChatMsg, OneHomeGlobals.userBean._id);
            }
            onHasNewMessage(beanChatMsg);

        }
    }


}
