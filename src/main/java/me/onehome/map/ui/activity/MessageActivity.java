/*
 * Lists the logged-in user's stored notifications and adds new ones as they arrive. init registers
 * the activity as ChatMessageReceiver's static listener, starts ChatMsgService, and loads up to 30
 * stored notifications from ChatMessageLocationDBManager into MyAdapter; without a user only the
 * empty-state background is shown. Each incoming message has its key queued by type, and the first
 * queued key starts a 5-second background wait, after which all queued keys are sent in one
 * ReqUtil call whose reply returns as tag 1026. Flagged notifications are stored on a serial
 * background thread unless already stored, then put at the top of the list.
 */
package me.onehome.map.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.ChatMessageLocationDBManager;
import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.ui.reeceiver.ChatMessageReceiver;
import me.onehome.map.ui.service.ChatMsgService;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.string.DateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 消息动态主页面
 */
@EActivity(R.layout.message_activity)
public class MessageActivity extends BaseActivity implements ChatMessageReceiver.OnMessageListener, IBindData {

    /**
     * Batch size for each database read; start stays 0, so only the newest batch is read.
     */
    public static final int OLD_MSG_READ_NUM_PER_TIME = 30;
    @ViewById
    LinearLayout ln_message_bg;

    @ViewById
    ListView lv_notification;

    private List<BeanChatMsg> mBeanChatMsgs;

    private MyAdapter mMyAdapter;
    /**
     * Set when fewer than 10 notifications come back from the database.
     */
    private boolean isFinish = false;
    private int start = 0;
    private ChatMessageLocationDBManager chatMessageLocationDBManager;

    @AfterViews
    void init() {
        // The receiver listener, service and list are set up only for a logged-in user.
        if (OneHomeGlobals.userBean != null) {
            ChatMessageReceiver.msgListListener = this;
            EAPIConsts.isChatServiceLaunch = true;
            startService(new Intent(this, ChatMsgService.class));
            mMyAdapter = new MyAdapter();
            mBeanChatMsgs = new ArrayList<BeanChatMsg>();
            updateMsgList();
            lv_notification.setAdapter(mMyAdapter);
        } else {
            ln_message_bg.setVisibility(View.VISIBLE);
        }

    }

    protected void updateMsgList() {
        List<BeanChatMsg> newData = new ArrayList<>();
        newData = getHistoryChatMsg();

        // A null or empty read shows the empty-state background.
        if (newData == null) {
            ln_message_bg.setVisibility(View.VISIBLE);
        } else if (newData.size() == 0) {
            ln_message_bg.setVisibility(View.VISIBLE);
        } else {
            if (newData.size() < 10) {
                isFinish = true;
            }
            // Inserting at index 0 puts the batch before any items already shown.
            mBeanChatMsgs.addAll(0, newData);
            mMyAdapter.initData(mBeanChatMsgs);
        }
    }

    public List<BeanChatMsg> getHistoryChatMsg() {
        if (chatMessageLocationDBManager == null) {
            chatMessageLocationDBManager = ChatMessageLocationDBManager.getInstance(this.context);
        }
        // Reads from offset start, at most 30 rows, for the current user's id.
        List<BeanChatMsg> list = chatMessageLocationDBManager.getHistoryNotificationList(start, OLD_MSG_READ_NUM_PER_TIME, OneHomeGlobals.userBean._id);
        if (list.size() == 0) {
        }
        return list;
    }



    @Click
    void backtrack() {
        ChatMessageReceiver.msgListListener = null;
        finish();
    }

    @Override
    protected void onDestroy() {
        ChatMessageReceiver.msgListListener = null;
        super.onDestroy();
    }

    @Override
    public void onHasNewMessage(String msgStr) {

    }

    /**
     * True while no read-receipt send is pending; the first new message clears it and the timer
     * sets it back.
     */
    boolean isNotifyRead = true;
    //已读功能
    List<String> msgKeys = new ArrayList<>();
    List<String> notifyMsgKeys = new ArrayList<>();
    List<String> SendMsgKeys = new ArrayList<>();

    @Override
    public void onHasNewMessage(BeanChatMsg beanChatMsg) {
        if (beanChatMsg.messageType == 0) {
            msgKeys.add(beanChatMsg.msgKey);
        } else if (beanChatMsg.messageType == 1) {
            notifyMsgKeys.add(beanChatMsg.msgKey);
        } else if (beanChatMsg.messageType == 2) {
            SendMsgKeys.add(beanChatMsg.msgKey);
        }

        // Messages arriving during the 5-second wait only add keys, so one request covers them
        // all.
        if (isNotifyRead) {
            isNotifyRead = false;
            startTimer();
        }

        // Every message reaches insertChatMsg, whatever its type.
        insertChatMsg(beanChatMsg);
    }

    @Background
    void startTimer() {
        try {
            // Waits on a background thread, so the screen stays responsive.
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Posts the send to the UI thread, where the queues are read and cleared.
        runOnUiThreadTOPost();
        isNotifyRead = true;
    }

    @UiThread
    void runOnUiThreadTOPost() {
        // The reply arrives in bindData as tag 1026.
        ReqUtil.notifyReadListToServer(this, this, msgKeys, notifyMsgKeys, SendMsgKeys);
        msgKeys.clear();
        notifyMsgKeys.clear();
        SendMsgKeys.clear();
    }

    /**
     * The serial id runs these calls one at a time in arrival order, so a duplicate check never
     * overlaps an insert of the same key.
     */
    @Background(serial = "insertChatMsg")
    void insertChatMsg(BeanChatMsg beanChatMsg) {
        if (chatMessageLocationDBManager == null) {
            chatMessageLocationDBManager = ChatMessageLocationDBManager.getInstance(this.context);
            Log.i("BaseActivity", "新消息insertChatMsg ");
        }
        // Only messages flagged "1" are stored and shown; others only add read-receipt keys.
        if ("1".equals(beanChatMsg.isNotifiFlag))
        {
            if (!chatMessageLocationDBManager.notificationIsRepeat(this, beanChatMsg.msgKey)) {
                chatMessageLocationDBManager.insertNotification(beanChatMsg, OneHomeGlobals.userBean._id);
                updateChatList(beanChatMsg);
            }
        }

    }

    @UiThread
    void updateChatList(BeanChatMsg beanChatMsg) {
        // Newest first; the adapter is handed the same list and the empty-state background is
        // hidden.
        mBeanChatMsgs.add(0, beanChatMsg);
        mMyAdapter.initData(mBeanChatMsgs);
        ln_message_bg.setVisibility(View.GONE);

    }

    @Override
    public void bindData(int tag, Object object) {

        String MSG = "bindData()";
        switch (tag) {
            // Reply to the read-receipt request; its status is read and logged but does not change
            // the screen.
            case 1026:
                Log.i("BaseActivity", MSG + "通知后台完毕");
                if (object != null) {
                    Map<String, Object> dataHm = (Map) object;
                    String keyStr = "status_code";
                    int status_code = (int) dataHm.get(keyStr);
                    Log.i("BaseActivity", MSG + " status_code = " + status_code);

                    keyStr = "status_reason";
                    String statusReason = (String) dataHm.get(keyStr);
                }
                break;
        }
    }

    static class ViewHolder {
        public TextView tv_notification_content;
        public TextView tv_notification_time;


    }

    public class MyAdapter extends BaseAdapter {

        private List<BeanChatMsg> chatMsgList;



        /**
         * 将数据重新添加并刷新
         */
        public void initData(List<BeanChatMsg> chatMsgList) {
            // Keeps the caller's list itself, so later changes to it show after the next notify.
            this.chatMsgList = chatMsgList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before initData has been called the list has no rows.
            return chatMsgList == null ? 0 : chatMsgList.size();
        }

        @Override
        public Object getItem(int position) {
            return chatMsgList == null ? null : chatMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row gets a fresh holder, and a reused row brings its holder back through
            // getTag; setTag below stores it either way.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.lv_item_notification_msg, null);
                viewHolder = new ViewHolder();
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_notification_content = (TextView) convertView.findViewById(R.id.tv_notification_content);
            viewHolder.tv_notification_time = (TextView) convertView.findViewById(R.id.tv_notification_time);

            BeanChatMsg beanChatMsg = chatMsgList.get(position);
            viewHolder.tv_notification_content.setText(beanChatMsg.chatContent);
            // Only the first 10 characters of the formatted send time are shown; a shorter string
            // would throw StringIndexOutOfBoundsException.
            String chatSendTime = DateUtil.dateToString2(beanChatMsg.chatMsgSendTime).substring(0, 10);
            viewHolder.tv_notification_time.setText(chatSendTime);
            convertView.setTag(viewHolder);
            return convertView;
        }
    }
}
