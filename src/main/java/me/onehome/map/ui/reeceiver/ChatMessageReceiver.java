/*
 * Handles callbacks from the Baidu push service and passes their results to listeners held in
 * public static fields, which act as shared state for the whole app. Bind and unbind results go to
 * CurrentOnBindListener and CurrentOnUnBindListener. A pass-through message is parsed into a
 * BeanChatMsg, filled in with the logged-in user as receiver, and handed to msgListListener. If
 * the app is not in the foreground, the message is also posted as a system notification. A
 * listener that is still null when a callback arrives simply misses that event.
 */
package me.onehome.map.ui.reeceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.ui.activity.SplashActivity_;
import me.onehome.map.ui.activity.WorldMapActivity_;
import me.onehome.map.utils.ActivityUtil;
import me.onehome.map.utils.common.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageReceiver extends PushMessageReceiver {
    public static final String TAG = ChatMessageReceiver.class.getSimpleName();

    /**
     * Every parsed chat message is passed to this listener; while it is null, messages are still
     * shown as notifications when the app is in the background.
     */
    public static OnMessageListener msgListListener = null;

    /**
     * 成功
     */
    public static final int BAIDUPUSHERRCODESUCCESS = 0;
    /**
     * 网络问题
     */
    public static final int BAIDUPUSHERRCODENETPROBLEM = 10001;

    /**
     * 参数	鉴权失败
     */
    public static final int BAIDUPUSHERRCODEAUTHFAILE = 30603;

    /**
     * 服务器内部错误
     */
    public static final int BAIDUPUSHERRCODEINTERSERVERERR = 30600;

    /**
     * HTTP	请求方法不被允许
     */
    public static final int BAIDUPUSHERRCODEMETHODNOTALLOW = 30601;

    /**
     * 参数	不合法的参数
     */
    public static final int BAIDUPUSHERRCODEUNVAILDPARAM = 30602;

    /**
     * 参数	超出每月免费服务的配额限制即超额
     */
    public static final int BAIDUPUSHERRCODENOQUOTA = 30604;

    /**
     * 参数	你指定的数据不存在
     */
    public static final int BAIDUPUSHERRCODEDATANOTFOUND = 30605;

    /**
     * 参数	请求超时
     */
    public static final int BAIDUPUSHERRCODEREQTIMEOUT = 30606;

    /**
     * 参数	渠道Token超时
     */
    public static final int BAIDUPUSHERRCODECHANTOKENTIMEOUT = 30607;

    /**
     * Bind关系未找到
     */
    public static final int BAIDUPUSHERRCODEBINDRELENOTFOUND = 30608;

    /**
     * Bind数量超过上限
     */
    public static final int BAIDUPUSHERRCODEBINDTOOMANY = 30609;

    /**
     * 设备与应用、用户、渠道的绑定关系重复
     */
    public static final int BAIDUPUSHERRCODEDUPOP = 30610;

    /**
     * 调用Bind接口
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appId     应用id。errorCode非0时为null
     * @param userId    应用user id。errorCode非0时为null
     * @param channelId 应用channel id。errorCode非0时为null
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind()";
        Log.i(TAG, responseString + " errorCode = " + errorCode
                + " appId = " + appId + " userId = " + userId
                + " channelId = " + channelId + " requestId = " + requestId);
        // Success needs error code 0 and all four ids to be non-null. For example, error code 0
        // with a null channelId still reports onBindFailed.
        if (errorCode == BAIDUPUSHERRCODESUCCESS) {
            if (appId != null && userId != null && channelId != null && requestId != null) {
                if (CurrentOnBindListener != null) {
                    CurrentOnBindListener.onBindSuccess(appId, userId, channelId);
                }
            } else {
                if (CurrentOnBindListener != null) {
                    CurrentOnBindListener.onBindFailed();
                }
            }
        } else {
            if (CurrentOnBindListener != null) {
                CurrentOnBindListener.onBindFailed();
            }
        }

    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param messageString       推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String messageString,
                          String customContentString) {
        BeanChatMsg beanChatMsg = new BeanChatMsg();
        // An empty payload, or one that is not a chat message, is ignored entirely: no listener
        // call and no notification.
        if (!TextUtils.isEmpty(messageString) && beanChatMsg.getChatMsgInfoFromStr(messageString)) {
            // With no logged-in user, the receiver fields keep whatever defaults BeanChatMsg gives
            // them.
            if (OneHomeGlobals.userBean != null) {
                beanChatMsg.chatReceiveUserId = OneHomeGlobals.userBean._id;
                beanChatMsg.chatReceiveUserNickname = OneHomeGlobals.userBean.nickName;
                beanChatMsg.chatReceiveUserFaceUrl = OneHomeGlobals.userBean.faceUrl;
            }
            beanChatMsg.isSendToFlag = false;

            beanChatMsg.isLastFlag = true;
            // A message with notify flag "1" gets "通知" as its sender nickname, and that text then
            // becomes the notification title.
            if ("1".equals(beanChatMsg.isNotifiFlag)) {
                beanChatMsg.chatSendUserNickname = "通知";
            }
            if (msgListListener != null) {
                msgListListener.onHasNewMessage(beanChatMsg);
            }


            // The listener above has already been told in every case; the foreground check only
            // decides whether a system notification is also posted.
            boolean isRun = ActivityUtil.isRunningForeground(context);
            if (!isRun) {

                createNotification(context, beanChatMsg.chatSendUserId, beanChatMsg.chatSendUserNickname,
                        beanChatMsg.chatSendUserFaceUrl, beanChatMsg.chatContent, beanChatMsg.msgKey);
            }
        }

    }

    /**
     * 接收通知点击的函数。
     *
     * @param context 上下文
     * @param title   推送的通知的标题
     * @param description 推送的通知的描述
     * customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {

        // The clicked notification's description is parsed as a chat message, and only a
        // successful parse opens an activity.
        if (!TextUtils.isEmpty(description)) {
            BeanChatMsg beanChatMsg = new BeanChatMsg();
            if (beanChatMsg.getChatMsgInfoFromStr(description)) {
                updateUi(context, beanChatMsg);
            }
        }

    }

    /**
     * Receives the result of onUnbind through the static CurrentOnUnBindListener.
     */
    public interface OnUnBindListener {
        void onUnBindSuccess();

        void onUnBindFailed();
    }

    /**
     * 初始化的时候设置的receiver
     */
    public static OnBindListener CurrentOnBindListener = null;

    /**
     * 解绑结果的监听
     */
    public static OnUnBindListener CurrentOnUnBindListener = null;


    /**
     * Receives the result of onBind through the static CurrentOnBindListener.
     */
    public interface OnBindListener {
        /**
         * 执行百度云推送绑定动作成功
         *
         * @param appId     应用id
         * @param userId    绑定的用户id
         * @param channelId 绑定的渠道id
         */
        void onBindSuccess(String appId, String userId, String channelId);

        /**
         * 执行百度云推送绑定失败
         */
        void onBindFailed();
    }

    /**
     * This receiver calls only the BeanChatMsg overload.
     */
    public interface OnMessageListener {
        void onHasNewMessage(String message);

        void onHasNewMessage(BeanChatMsg beanChatMsg);
    }

    /**
     * unbind结果
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // With no listener registered, the unbind result is dropped without logging.
        if (CurrentOnUnBindListener == null) {
            return;
        }
        if (errorCode == BAIDUPUSHERRCODESUCCESS) {
            //解绑定成功
            CurrentOnUnBindListener.onUnBindSuccess();
        } else {
            //解绑定失败
            CurrentOnUnBindListener.onUnBindFailed();
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context        上下文
     * @param errorCode      错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags    设置成功的tag;
     * @param failTags       设置失败的tag;
     * @param requestId      分配给对云推送的请求的id;
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        // Only a failure is shown to the user; a successful call stays silent. The same rule holds
        // for deleting and listing tags below.
        if (errorCode != BAIDUPUSHERRCODESUCCESS) {
            ToastUtil.showShort("设置标签失败");
        }
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context        上下文
     * @param successTags    成功删除的tag；
     * @param failTags       删除失败的tag；
     * @param errorCode      错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param requestId       分配给对云推送的请求的id;
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        if (errorCode != BAIDUPUSHERRCODESUCCESS) {
            ToastUtil.showShort("删除标签失败");
        }
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context     上下文
     * @param tags        当前应用设置的所有tag。
     * @param errorCode   错误码。0表示列举tag成功；非0表示失败。
     * @param requestId       分配给对云推送的请求的id;
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        if (errorCode != BAIDUPUSHERRCODESUCCESS) {
            ToastUtil.showShort("获取标签列表失败");
        }
    }


    /**
     * Chooses the activity to open from a notification click. A running app goes straight to the
     * map screen, otherwise the splash screen starts the app. Both get the extra fromWhere=1.
     */
    private void updateUi(Context context, BeanChatMsg beanChatMsg) {
        Intent intent = new Intent();

        if (ActivityUtil.isAppRunning(context)) { // 如果已经运行了，则直接调起tab界面
            intent.setClass(context, WorldMapActivity_.class);
        } else {// 如果没有有运行则启动，同时传一个参数在Intent里面
            intent.setClass(context, SplashActivity_.class);
        }
        // Starting an activity from a non-Activity context such as a receiver requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromWhere", 1);
        context.startActivity(intent);
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            // Malformed custom JSON is caught and its stack trace printed, so a bad payload never
            // stops the receiver.
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在通知栏提示收到的新消息，点击后打开地图界面
     */
    public static void createNotification(Context context, int chatSendUserId, String chatSendUserNickname, String faceUrl, String chatContent, String msgKey) {
        boolean msgIsRepeat = false;
        if (!msgIsRepeat) {
            // Posts a notification that opens the map screen with fromWhere=1 when tapped.
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, WorldMapActivity_.class);
            // With CLEAR_TOP, an existing map screen instance is reused and the activities above
            // it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除之前所有的Activity
            intent.putExtra("fromWhere", 1);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
            // screen. FLAG_IMMUTABLE stops the system from filling in the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // without a channel the notification is dropped
                notificationManager.createNotificationChannel(new NotificationChannel("chat", "新消息", NotificationManager.IMPORTANCE_DEFAULT));
            // On Android O and later the builder is tied to the "chat" channel created just above;
            // earlier versions use the builder without a channel.
            Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "chat") : new Notification.Builder(context)).setSmallIcon(R.mipmap.ic_launcher).setTicker("新消息")
                    .setWhen(System.currentTimeMillis()).setContentTitle(chatSendUserNickname).setContentText(chatContent)
                    .setContentIntent(pendingIntent).build();
            // The assignment replaces any flags set by the builder, leaving only auto-cancel, so a
            // tap removes the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The sender id is used as the notification id, so a new message from the same sender
            // replaces that sender's earlier notification. For example, two messages from user 42
            // leave one entry showing the later text, while a message from another sender gets its
            // own entry.
            notificationManager.notify(chatSendUserId, notification);
        }
    }


}
