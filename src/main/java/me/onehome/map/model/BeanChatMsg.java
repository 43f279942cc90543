package me.onehome.map.model;

import java.util.Date;

import me.onehome.map.utils.string.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录信息实体类
 */
public class BeanChatMsg {
    public String id;
    public String title;
    public String publishTime;//发送时间
    public String content;
    public String isNotifiFlag;//是否已读标识
    public String message_key;
    public String h5message;

    // The chat-message form that the push receiver, the ui poller and the local chat store use.
    public int messageType;
    public String msgKey;
    public String chatContent;
    public Date chatMsgSendTime;
    public boolean hasReadFlag;
    public boolean isLastFlag;
    public boolean isSendToFlag;
    public int chatSendUserId;
    public String chatSendUserNickname;
    public String chatSendUserFaceUrl;
    public int chatReceiveUserId;
    public String chatReceiveUserNickname;
    public String chatReceiveUserFaceUrl;

    /**
     * Fills the message from a pushed JSON text (keys as the fields; isNotifiFlag "1" for a
     * notice). False when the text is not such JSON.
     */
    public boolean getChatMsgInfoFromStr(String str) {
        try {
            JSONObject json = new JSONObject(str);
            messageType = json.optInt("messageType");
            msgKey = json.optString("msgKey");
            chatContent = json.optString("chatContent");
            chatMsgSendTime = DateUtil.strToDate1(json.optString("chatMsgSendTime"));
            isNotifiFlag = json.optString("isNotifiFlag");
            chatSendUserId = json.optInt("chatSendUserId");
            chatSendUserNickname = json.optString("chatSendUserNickname");
            chatSendUserFaceUrl = json.optString("chatSendUserFaceUrl");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
