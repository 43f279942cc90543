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
	Instance {

		@Override
		public HashMap<String, Object> QueryInfo(Context context,
				int currentPage, int pageSize, String number, int primary) {
			ArrayList<BeanChatMsg> Msg = new ArrayList<BeanChatMsg>();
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

				// Rows with id below number and _id above primary, newest _id first.
				c = db.query("message_center", null,
						"id<? and _id>?",
						new String[] { number, "" + primary }, null, null,
						"_id DESC", String.valueOf(firstResult) + "," + String.valueOf(pageSize));

				while (c.moveToNext()) {
					BeanChatMsg Msgs = new BeanChatMsg();
					Msgs.id = c.getString(c
							.getColumnIndex(("id")));
					Msgs.title = c.getString(c
							.getColumnIndex(("title")));
					Msgs.content = c.getString(c
							.getColumnIndex(("content")));
					Msgs.h5message = c.getString(c
							.getColumnIndex(("h5message")));
					Msgs.publishTime = c.getString(c
							.getColumnIndex(("publishTime")));
					Msgs.message_key = c
							.getString(c
									.getColumnIndex(("message_key")));
					Msgs.isNotifiFlag = c
							.getString(c
									.getColumnIndex(("isNotifiFlag")));
					int ids = c.getInt(c.getColumnIndex(("_id")));
					Msg.add(Msgs);
					// primary ends as the largest _id seen, or the value passed in when no row
					// exceeds it. Callers can feed it back as the next lower bound.
					if (primary < ids) {
						primary = ids;
					}
				}

				map.put("list", Msg);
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

		@Override
		public HashMap<String, Object> QueryInfo(Context context, int primary) {
			ArrayList<BeanChatMsg> Msg = new ArrayList<BeanChatMsg>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			DBHelper helper = new DBHelper(context);
			SQLiteDatabase db;
			db = helper.getReadableDatabase();

			Cursor c = null;
			// Unlike the paged query, this starts at 0. With no newer rows, the returned primary
			// is 0, not the value passed in.
			int mprimary = 0;
			db.beginTransaction();
			try {
				// All rows newer than primary, with no paging.
				c = db.query("message_center", null,
						"_id>?",
						new String[] { String.valueOf(primary) }, null, null,
						"_id DESC", null);
				while (c.moveToNext()) {
					BeanChatMsg Msgs = new BeanChatMsg();
					Msgs.id = c.getString(c
							.getColumnIndex(("id")));
					Msgs.title = c.getString(c
							.getColumnIndex(("title")));
					Msgs.content = c.getString(c
							.getColumnIndex(("content")));
					Msgs.h5message = c.getString(c
							.getColumnIndex(("h5message")));
					Msgs.publishTime = c.getString(c
							.getColumnIndex(("publishTime")));
					Msgs.message_key = c
							.getString(c
									.getColumnIndex(("message_key")));
					Msgs.isNotifiFlag = c
							.getString(c
									.getColumnIndex(("isNotifiFlag")));
					int ids = c.getInt(c.getColumnIndex(("_id")));
					Msg.add(Msgs);

					if (mprimary < ids) {
						mprimary = ids;
					}
				}

				map.put("list", Msg);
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

		@Override
		public void InsertInfo(Context context, ArrayList<BeanChatMsg> Msg) {
			DBHelper helper = new DBHelper(context);
			SQLiteDatabase db;
			db = helper.getWritableDatabase();
			Cursor c = null;

			// One transaction covers the whole batch, so a failure on any message rolls back every
			// insert from this call. A null list fails the same way.
			db.beginTransaction();
			try {
				int size = Msg.size();
				for (int i = 0; i < size; i++) {
					BeanChatMsg Msgs = Msg.get(i);

					// Messages whose id is already stored are skipped. Repeats within one batch
					// are also caught, because earlier inserts are visible inside the open
					// transaction.
					c = db.query("message_center", null,
							"id = ?",
							new String[] { String.valueOf(Msgs.id) }, null,
							null, null);

					ContentValues cv = new ContentValues();

					if (c.getCount() == 0) {

						cv.put("id", Msgs.id);
						cv.put("title", Msgs.title);
						cv.put("content", Msgs.content);
						cv.put("h5message", Msgs.h5message);
						cv.put("publishTime", Msgs.publishTime);
						cv.put("message_key", Msgs.message_key);
						cv.put("isNotifiFlag", Msgs.isNotifiFlag);
						db.insert("message_center", null, cv);
					}
					// A new cursor is opened on each pass, so each one is closed before the next.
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
	 * Returns a map with "list" (ArrayList<BeanChatMsg>) and "primary" (Integer). If an error
	 * occurs before they are put, the map comes back without them.
	 */
	public abstract HashMap<String, Object> QueryInfo(Context context,
			int primary);

	public abstract void InsertInfo(Context context, ArrayList<BeanChatMsg> Msg);

	/**
	 * Same map keys as the other query. The returned primary never drops below the primary passed
	 * in.
	 */
	public abstract HashMap<String, Object> QueryInfo(Context context,
			int currentPage, int pageSize, String number, int primary);
}
