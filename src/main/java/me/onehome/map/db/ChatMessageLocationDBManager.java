/*
 * Stores and reads chat notifications in the Notification table through one shared writable SQLite
 * database. On its first call, getInstance opens that database from DBHelper and keeps it in
 * static fields, so every other method depends on getInstance having run first. Each query method
 * reopens the database if it was closed in the meantime. insertNotification clears the
 * last-message flag on an existing row for the user before inserting the new one, and
 * getHistoryNotificationList pages through a user's rows newest first.
 */
package me.onehome.map.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.utils.string.DateUtil;

public class ChatMessageLocationDBManager {

    public static final String TAG = ChatMessageLocationDBManager.class
            .getSimpleName();
    /**
     * Lazily created singleton. The helper and db fields are static, so every instance shares
     * them.
     */
    private static ChatMessageLocationDBManager chatMessageLocationDBManager = null;
    private String tableName="chat_location";
    private static DBHelper helper ;
    private static SQLiteDatabase db ;
   private  Context mContext=null;

    public ChatMessageLocationDBManager(Context context) {
        mContext=context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static ChatMessageLocationDBManager getInstance(Context context) {
        if (chatMessageLocationDBManager == null) {
            helper = DBHelper.getInstance(context);
            // The database is opened while holding the helper's monitor.
            synchronized (helper) {
                db = helper.getWritableDatabase();
            }
            chatMessageLocationDBManager = new ChatMessageLocationDBManager(context);

        }
        return chatMessageLocationDBManager;
    }

    /**
     * Returns true when at least one row with this msgKey exists, which lets callers skip
     * duplicate notifications.
     */
    public boolean notificationIsRepeat(Context context, String msgKey) {
        String sql = "select * from Notification where msgKey=?";

        if(!db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        Cursor curs = db.rawQuery(sql, new String[] {msgKey});
        boolean repeat = curs.moveToFirst();
        curs.close();
        return repeat;
    }

    /**
     * Synchronized on this instance and wrapped in one transaction, so the flag reset and the
     * insert are committed together. Boolean flags are stored as 1 or 0, and the send time is
     * stored as a string formatted by DateUtil.
     */
    public synchronized void insertNotification(BeanChatMsg chatMsg, int userId ) {
        String sql = "insert into Notification(chatContent,chatMsgSendTime,hasReadFlag,isLastFlag,msgKey,userId)" +
                " values(?,?,?,?,?,?)";
        String selectSql = "select * from Notification where userId=? and isLastFlag=1";
        if(!db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        db.beginTransaction();
        Cursor curs = db.rawQuery(selectSql, new String[] {String.valueOf(userId)});
        // Only the first matching row is reset. For example, if user 7 has row 12 flagged as last,
        // row 12 gets isLastFlag 0 before the new row goes in.
        if (curs.moveToFirst()) {
            int id = curs.getInt(curs.getColumnIndex("id"));
            String updateSql = "update Notification set isLastFlag=0 where id=?";
            db.execSQL(updateSql, new Object[] { id });
        }
        curs.close();
        db.execSQL(sql,
                new Object[] { chatMsg.chatContent, DateUtil.dateToString2(chatMsg.chatMsgSendTime),(chatMsg.hasReadFlag ? 1:0), (chatMsg.isLastFlag ? 1 : 0),chatMsg.msgKey,userId});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public List<BeanChatMsg> getHistoryNotificationList(int offset, int number,int userId) {
        List<BeanChatMsg> dataList = new ArrayList<BeanChatMsg>();
        // The two trailing parameters feed SQLite's LIMIT offset,count. With offset 20 and number
        // 10 the query returns the user's 21st to 30th newest rows.
        String sql = "select * from Notification where userId=? order by chatMsgSendTime desc limit ?,?";
        if(!db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        Cursor curs = db.rawQuery(sql, new String[] {"" + userId,
                "" + offset, "" + number });
        while (curs.moveToNext()) {
            BeanChatMsg beanChatMsg = new BeanChatMsg();
            beanChatMsg.id = curs.getString(curs.getColumnIndex("id"));
            beanChatMsg.chatContent = curs.getString(curs
                    .getColumnIndex("chatContent"));
            beanChatMsg.chatMsgSendTime = DateUtil.strToDate1(curs
                    .getString(curs.getColumnIndex("chatMsgSendTime")));
            beanChatMsg.msgKey = curs.getString(curs
                    .getColumnIndex("msgKey"));
            // Only the stored value 1 counts as read. isLastFlag is not read back, and every item
            // gets isNotifiFlag "1".
            int flag = curs.getInt(curs.getColumnIndex("hasReadFlag"));
            beanChatMsg.hasReadFlag = flag == 1 ? true : false;
            beanChatMsg.isNotifiFlag = "1";
            // Inserting at the front reverses the newest-first query order, and the reverse below
            // restores it. Rows A (newest), B, C become [C,B,A], then [A,B,C], so the result is
            // newest first.
            dataList.add(0, beanChatMsg);
        }
        curs.close();
        Collections.reverse(dataList);
        return dataList;
    }
}
