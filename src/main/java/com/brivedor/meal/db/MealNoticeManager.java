/*
 * Stores and reads MealNotice rows in the yfmealnotice table of the shared database that DBHelper
 * opens. Each public method gets a database handle from its own DBHelper, runs its statements or
 * query, and closes the handle before returning, so no connection is kept between calls and
 * callers need no set-up order. The save methods bind the MealNotice fields as SQL parameters, and
 * getMealNotices maps each column back by name.
 */
package com.brivedor.meal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivedor.meal.bean.MealNotice;

import java.util.ArrayList;
import java.util.List;

/**
 * 道可见基本通知类
 */
public class MealNoticeManager {
	private static final String TAG = "MealNoticeManager";
	private DBHelper dbHelper;

	public MealNoticeManager(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 增加道可见通知消息
	 */
	public void saveMealNotice(MealNotice msg) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The id column fills itself through autoincrement; readtag is not in the column list, so
		// new rows leave it NULL.
		db.execSQL(
				"INSERT INTO yfmealnotice "
						+ "(messageid,title,urltext,content,url,type,time)"
						+ "VALUES (?,?,?,?,?,?,?)",
				new Object[] { msg.messageId, msg.messageTitle,
						msg.messageUrlText, msg.messageContent, msg.messageUrl,
						msg.messageType, msg.messageCreateTime });
		close(db);
	}

	/**
	 * 增加道可见通知消息-多个
	 */
	public void saveMealNotices(List<MealNotice> msgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Runs one INSERT per item with no surrounding transaction, so each row commits on its
		// own; an empty list opens and closes the database without writing anything.
		for (int i = 0; i < msgs.size(); i++) {
			db.execSQL(
					"INSERT INTO yfmealnotice "
							+ "(messageid,title,urltext,content,url,type,time)"
							+ "VALUES (?,?,?,?,?,?,?)",
					new Object[] { msgs.get(i).messageId,
							msgs.get(i).messageTitle, msgs.get(i).messageUrlText,
							msgs.get(i).messageContent, msgs.get(i).messageUrl,
							msgs.get(i).messageType, msgs.get(i).messageCreateTime });
		}
		close(db);
	}

	/**
	 * 根据id删除通知消息
	 */
	public void deleMealNoticeById(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Matches the table's autoincrement id, not MealNotice.messageId; getMealNotices never
		// copies that id into the beans it returns.
		db.delete("yfmealnotice", "id=?", new String[] { id });
		close(db);
	}

	/**
	 * 删除所有的通知消息
	 */
	public void deleMealNotices() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("delete from yfmealnotice");
		close(db);
	}

	/**
	 * 所有通知总数
	 */
	public int getNoticesCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM yfmealnotice ", null);
		c.moveToNext();
		c.close();
		close(db);
		return c.getCount();
	}

	/**
	 * 得到所有的通知
	 */
	public List<MealNotice> getMealNotices() {
		List<MealNotice> list = new ArrayList<MealNotice>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Has no ORDER BY, so rows come back in whatever order SQLite yields them.
		Cursor c = db.rawQuery("SELECT * FROM yfmealnotice ", null);
		while (c.moveToNext()) {
			MealNotice mealNotice = new MealNotice();
			mealNotice.messageId = c.getLong(c.getColumnIndex("messageid"));
			mealNotice.messageTitle = c.getString(c.getColumnIndex("title"));
			mealNotice.messageContent = c.getString(c.getColumnIndex("content"));
			mealNotice.messageUrl = c.getString(c.getColumnIndex("url"));
			mealNotice.messageCreateTime = c.getLong(c.getColumnIndex("time"));
			mealNotice.messageType = c.getString(c.getColumnIndex("type"));
			mealNotice.messageUrlText = c
					.getString(c.getColumnIndex("urltext"));
			list.add(mealNotice);
		}
		c.close();
		close(db);
		return list;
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
