package me.onehome.map.model;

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

}
