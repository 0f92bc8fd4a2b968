/*
 * Keeps general notifications in the notice table and tracks whether each has been read through
 * readtag, where 0 means unread and 1 means read. DBHelper ignores the "yfnotice" name passed to
 * it, so this manager shares the single DBNAME file with the others. Each method opens a handle,
 * runs one statement or query, and closes the handle.
 */
package com.brivedor.meal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brivedor.meal.api.Notice;

import java.util.List;

/**
 * 通知类
 */
public class NoticeManager {
	private static final String TAG = "NoticeManager";
	private DBHelper dbHelper;

	public NoticeManager(Context context) {
		dbHelper = new DBHelper(context, "yfnotice");
	}

	/**
	 * 增加通知
	 */
	public void saveMealNotice(String title, long time, int read) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL(
				"INSERT INTO notice (title,readtag,msgtime)VALUES (?,?,?)",
				new Object[] { title, read, time });
		close(db);
	}

	/**
	 * 增加推送来的通知 (标题为通知的name, 未读, 时间为现在)
	 */
	public void saveNotices(List<Notice> notices) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Takes the time once, so every notice in one batch gets the same msgtime and is stored as
		// unread (0).
		long now = System.currentTimeMillis();
		for (Notice notice : notices) {
			db.execSQL("INSERT INTO notice (title,readtag,msgtime)VALUES (?,?,?)",
					new Object[] { notice.name, 0, now });
		}
		close(db);
	}

	/**
	 * 删除所有的通知
	 */
	public void deleMealNotices() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("delete from notice");
		close(db);
	}

	/**
	 * 所有未读变成已读
	 */
	public void updateMsgToReaded() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Has no WHERE clause, so every row becomes read, which drops getUnReadMsdCount to 0.
		db.execSQL("UPDATE notice SET readtag = 1 ");
		close(db);
	}

	/**
	 * 获得最新通知提醒
	 */
	public String getNewMsgTitle(int i) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM notice order by msgtime asc",
				null);
		String msg = "没有消息通知...";
		// Rows come in ascending msgtime order, so the last one visited is the newest: with times
		// 100 and 200, the title at 200 is returned. An empty table keeps the default text.
		while (c.moveToNext()) {
			msg = c.getString(c.getColumnIndex("title"));
		}
		c.close();
		close(db);
		return msg;
	}

	/**
	 * 消息总数
	 */
	public int getNoticesCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM notice ", null);
		c.moveToNext();
		Log.i(TAG, "获取消息总数" + c.getCount());
		int count = c.getCount();
		c.close();
		close(db);
		return count;
	}

	/**
	 * 获取未读消息的总数
	 */
	public int getUnReadMsdCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM notice where readtag = 0", null);
		c.moveToNext();
		Log.i(TAG, "获取未读消息数" + c.getCount());
		c.close();
		close(db);
		return c.getCount();
	}

	/**
	 * 关闭数据库
	 */
	public void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}
}
