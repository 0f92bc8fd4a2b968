/*
 * Keeps one contact message row per uid in the yfcontactmsg table. Each row is stamped with the
 * current user's id in localid, so getContactMsgs lists only that user's rows, newest time first.
 * The writers insert a row for an unseen uid and otherwise refresh its image, message and time;
 * the name written at insert is left unchanged. Each method gets its database from the DBHelper.
 * delete and getContactMsgs close it when done, whereas the save methods leave it open.
 */
package com.brivedor.meal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brivedor.meal.api.ContactMsg;
import com.brivedor.meal.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 *  存储联系人消息记录的管理类
 */
public class ContactMsgManager {

	private static final String TAG ="ContactMsgManager";
	private Context context;
	private DBHelper dbHelper;
	/**
	 * Set once a lookup in saveOrUpdateContactMsg finds an existing uid; from then on that method
	 * skips the lookup for every uid passed to this instance.
	 */
	private boolean isSaved = false;

	public ContactMsgManager(Context context) {
		dbHelper = new DBHelper(context);
		this.context = context;
	}

	/**
	 * 如果数据库中不存在则，插入，存在则进行更新
	 */
	public void saveOrUpdateContactMsg(ContactMsg contactMsg) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Log.e(TAG, "更新联系人数据");
		// This path runs an UPDATE without looking the uid up first, and inserts the row when the
		// UPDATE matches nothing.
		if (isSaved) {
			Log.e(TAG, "插入数据库");
			if (DBHelper.executeUpdateDelete(db, "UPDATE yfcontactmsg SET imgsrc=?, msg=?,time=? WHERE uid=?",
					new Object[]{contactMsg.imgsrc, contactMsg.msg, contactMsg.time, contactMsg.uid}) == 0) {
				db.execSQL("INSERT INTO yfcontactmsg(uid,name,imgsrc,msg,time,localid) VALUES ( ?,?, ?, ?, ?, ?)",
						new Object[]{contactMsg.uid, contactMsg.name, contactMsg.imgsrc, contactMsg.msg,
								contactMsg.time, Utils.getUserId(context)});
			}
		} else {
			Cursor query = db.rawQuery("select id from yfcontactmsg where" +
					" uid=?", new String[]{String.valueOf(contactMsg.uid)});
			// A null or empty cursor means the uid has no row yet, so the else branch inserts it
			// with the current user id.
			if (query != null && query.getCount() > 0) {
				Log.e(TAG, "数据库中已经存在");
				isSaved = true;
				db.execSQL("UPDATE yfcontactmsg SET imgsrc=?,msg=?,time=? WHERE uid=?",
						new Object[]{contactMsg.imgsrc,contactMsg.msg, contactMsg.time, contactMsg.uid});
				Log.e(TAG, "数据库中已经存在，进行更新");
			} else {
				Log.e(TAG, "数据库不存在");
				db.execSQL("INSERT INTO yfcontactmsg(uid,name,imgsrc,msg,time,localid) VALUES ( ?,?, ?, ?, ?, ?)",
						new Object[]{contactMsg.uid, contactMsg.name, contactMsg.imgsrc, contactMsg.msg,
								contactMsg.time, Utils.getUserId(context)});
				Log.e(TAG, "数据库不存在，插入完成");
			}
			if (query != null) {
				query.close();
			}
		}

	}

	/**
	 * 如果数据库中不存在则，插入，存在则进行更新
	 */
	public void saveOrUpdateOtherContactMsg(ContactMsg contactMsg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Log.e(TAG, "更新联系人数据");
			// Unlike saveOrUpdateContactMsg, this always looks the uid up first, and its update
			// also rewrites localid, moving an existing row to the current user.
			Cursor query = db.rawQuery("select id from yfcontactmsg where" +
					" uid=?", new String[]{String.valueOf(contactMsg.uid)});
			if (query != null && query.getCount() > 0) {
				db.execSQL("UPDATE yfcontactmsg SET imgsrc=?, msg=?,time=?,localid=? WHERE uid=?",
						new Object[]{contactMsg.imgsrc, contactMsg.msg, contactMsg.time, Utils.getUserId(context), contactMsg.uid});
				Log.e(TAG, "数据库中已经存在，进行更新");
			} else {
				Log.e(TAG, "数据库不存在");
				db.execSQL("INSERT INTO yfcontactmsg(uid,name,imgsrc,msg,time,localid) VALUES ( ?,?, ?, ?, ?, ?)",
						new Object[]{contactMsg.uid, contactMsg.name, contactMsg.imgsrc, contactMsg.msg,
								contactMsg.time, Utils.getUserId(context)});
				Log.e(TAG, "数据库不存在，插入完成");
			}
			if (query != null) {
				query.close();
			}

	}

	/**
	 * 根据uid删除元素
	 */
	public void delete(String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE from yfcontactmsg WHERE uid=?",new Object[]{uid});
		close();
	}

	/**
	 * 根据当前用户，查询联系人记录，按时间逆序排序
	 */
	public List<ContactMsg> getContactMsgs() {
		List<ContactMsg> contactMsgs = new ArrayList<ContactMsg>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM yfcontactmsg where localid=? order by time DESC", new String[]{Utils.getUserId(context)});
		while (cursor.moveToNext()) {

			ContactMsg contactMsg = new ContactMsg();

			String headImage = cursor.getString(cursor.getColumnIndex("imgsrc"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String uid = cursor.getString(cursor.getColumnIndex("uid"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String msg = cursor.getString(cursor.getColumnIndex("msg"));
			contactMsg.imgsrc = headImage;
			contactMsg.name = name;
			contactMsg.uid = uid;
			contactMsg.time = time;
			contactMsg.msg = msg;
			contactMsgs.add(contactMsg);
		}
		cursor.close();
		// After this close, later calls get the database again through
		// dbHelper.getWritableDatabase, as every method here does at its start.
		close();
		return contactMsgs;
	}

	/**
	 * 关闭数据库操作
	 */
	public void close() {
		// Closes the handle returned by getWritableDatabase; delete and getContactMsgs call this
		// after their own work.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			db.close();
		}
	}

}
