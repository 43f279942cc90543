/*
 * Stores and reads chat messages in the message_center table. InsertInfo adds each message whose
 * id is not already stored. The two QueryInfo variants return a map with a "list" of BeanChatMsg
 * and a "primary" value taken from the largest _id read, which a caller can pass back to fetch
 * only newer rows. Each call runs in one transaction, so a failed insert rolls back its whole
 * batch, and a failed query returns a map without its keys.
 */
package me.onehome.map.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import me.onehome.map.model.BeanChatMsg;

/**
 * Single-constant enum used as a singleton over the message_center table. Each call builds its own
 * DBHelper, opens a new connection and closes it before it returns.
 */
public enum MessageManager {
	/**
	 * The only constant; its body supplies the implementations of all three abstract methods.
	 */
	Instance {

		// Pages through rows with id below number and _id above primary, highest _id first. The
		// returned primary is the larger of the given primary and the highest _id on this page.
		@Override
		public HashMap<String, Object> QueryInfo(Context context,
				int currentPage, int pageSize, String number, int primary) {
			ArrayList<BeanChatMsg> msgList = new ArrayList<BeanChatMsg>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			DBHelper helper = new DBHelper(context);
			SQLiteDatabase db;
			db = helper.getReadableDatabase();

			Cursor c = null;
			// currentPage counts from 1. Page 3 with pageSize 10 gives firstResult 20, passed to
			// SQLite as the limit "20,10" (offset, count).
			int firstResult = (currentPage - 1) * pageSize;

			db.beginTransaction();
			try {

				c = db.query("message_center", null,
						"id<? and _id>?",
						new String[] { number, "" + primary }, null, null,
						"_id DESC", String.valueOf(firstResult) + "," + String.valueOf(pageSize));

				while (c.moveToNext()) {
					BeanChatMsg msg = new BeanChatMsg();
					msg.id = c.getString(c
							.getColumnIndex(("id")));
					msg.title = c.getString(c
							.getColumnIndex(("title")));
					msg.content = c.getString(c
							.getColumnIndex(("content")));
					msg.h5message = c.getString(c
							.getColumnIndex(("h5message")));
					msg.publishTime = c.getString(c
							.getColumnIndex(("publishTime")));
					msg.message_key = c
							.getString(c
									.getColumnIndex(("message_key")));
					msg.isNotifiFlag = c
							.getString(c
									.getColumnIndex(("isNotifiFlag")));
					// _id is read only to track the largest row seen; it is not stored on the
					// message.
					int rowId = c.getInt(c.getColumnIndex(("_id")));
					msgList.add(msg);
					if (primary < rowId) {
						primary = rowId;
					}
				}

				map.put("list", msgList);
				map.put("primary", primary);
				db.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				db.endTransaction();
				if (c != null)
					c.close();
				helper.close();
			}
			return map;
		}

		// Returns every row with _id above primary, highest first, without paging. The returned
		// primary starts from 0, not from the argument, so it is 0 when no newer rows exist.
		@Override
		public HashMap<String, Object> QueryInfo(Context context, int primary) {
			ArrayList<BeanChatMsg> msgList = new ArrayList<BeanChatMsg>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			DBHelper helper = new DBHelper(context);
			SQLiteDatabase db;
			db = helper.getReadableDatabase();

			Cursor c = null;
			int mprimary = 0;
			db.beginTransaction();
			try {
				c = db.query("message_center", null,
						"_id>?",
						new String[] { String.valueOf(primary) }, null, null,
						"_id DESC", null);
				while (c.moveToNext()) {
					BeanChatMsg msg = new BeanChatMsg();
					msg.id = c.getString(c
							.getColumnIndex(("id")));
					msg.title = c.getString(c
							.getColumnIndex(("title")));
					msg.content = c.getString(c
							.getColumnIndex(("content")));
					msg.h5message = c.getString(c
							.getColumnIndex(("h5message")));
					msg.publishTime = c.getString(c
							.getColumnIndex(("publishTime")));
					msg.message_key = c
							.getString(c
									.getColumnIndex(("message_key")));
					msg.isNotifiFlag = c
							.getString(c
									.getColumnIndex(("isNotifiFlag")));
					int rowId = c.getInt(c.getColumnIndex(("_id")));
					msgList.add(msg);

					if (mprimary < rowId) {
						mprimary = rowId;
					}
				}

				map.put("list", msgList);
				map.put("primary", mprimary);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
				if (c != null)
					c.close();
				helper.close();
			}
			return map;
		}

		// All inserts share one transaction, so an exception on any message undoes every insert
		// from this list. An empty list commits nothing.
		@Override
		public void InsertInfo(Context context, ArrayList<BeanChatMsg> msgList) {
			DBHelper helper = new DBHelper(context);
			SQLiteDatabase db;
			db = helper.getWritableDatabase();
			Cursor c = null;

			db.beginTransaction();
			try {
				int size = msgList.size();
				for (int i = 0; i < size; i++) {
					BeanChatMsg msg = msgList.get(i);

					// One lookup per message; a count of zero means this id is not stored yet.
					c = db.query("message_center", null,
							"id = ?",
							new String[] { String.valueOf(msg.id) }, null,
							null, null);

					ContentValues cv = new ContentValues();

					if (c.getCount() == 0) {

						cv.put("id", msg.id);
						cv.put("title", msg.title);
						cv.put("content", msg.content);
						cv.put("h5message", msg.h5message);
						cv.put("publishTime", msg.publishTime);
						cv.put("message_key", msg.message_key);
						cv.put("isNotifiFlag", msg.isNotifiFlag);
						db.insert("message_center", null, cv);
					}
					// Closed on each pass because c is reassigned on the next pass. The close in
					// finally covers an exception thrown before this line.
					c.close();
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {

			} finally {
				db.endTransaction();
				if (c != null)
					c.close();
				helper.close();
			}
		}
	};

	/**
	 * Callers reach these through Instance, whose body holds the implementations.
	 */
	public abstract HashMap<String, Object> QueryInfo(Context context,
			int primary);

	public abstract void InsertInfo(Context context, ArrayList<BeanChatMsg> msgList);

	public abstract HashMap<String, Object> QueryInfo(Context context,
			int currentPage, int pageSize, String number, int primary);
}
