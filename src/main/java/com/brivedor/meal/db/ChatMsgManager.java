package com.brivedor.meal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brivedor.meal.api.ChatMsg;
import com.brivedor.meal.bean.ChatContent;
import com.brivedor.meal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户聊天信息管理类
 */
public class ChatMsgManager {
	/**
	 * Every method opens the database through dbHelper for one operation, and most close it before
	 * returning.
	 */
	private static final String TAG = "ChatMsgManager";
	private DBHelper dbHelper;
	private Context context;

	public ChatMsgManager(Context context) {
		dbHelper = new DBHelper(context);
		this.context = context;
	}

	/**
	 * 增加聊天信息
	 */
	public void saveChatMsg(ChatContent msg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// read is stored as given; the unread counts below only match rows where read is 0.
		db.execSQL(
				"INSERT INTO yfchatmsg(f,t,type,msg,time,flag,read) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { msg.from, msg.to, msg.type, msg.msg, msg.time,
						msg.flag, msg.read });
		close();
	}

	/**
	 * 增加聊天信息 (旧版 ChatClient 收到的消息)
	 */
	public void saveChatMsg(ChatMsg msg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"INSERT INTO yfchatmsg(f,t,type,msg,time,flag,read) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { msg.from, msg.to, msg.type, msg.msg, msg.time,
						msg.flag, msg.read });
		close();
	}

	/**
	 * 增加聊天消息-多个记录
	 */
	public void saveChatMsgs(List<ChatContent> chatcontents) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Rows are inserted one at a time with no transaction, so an exception partway leaves the
		// earlier rows saved.
		for (int i = 0; i < chatcontents.size(); i++) {
			db.execSQL(
					"INSERT INTO yfchatmsg(f,t,type,msg,time,flag,read) VALUES (?, ?, ?, ?, ?, ?, ?)",
					new Object[] { chatcontents.get(i).from,
							chatcontents.get(i).to, chatcontents.get(i).type,
							chatcontents.get(i).msg, chatcontents.get(i).time,
							chatcontents.get(i).flag, chatcontents.get(i).read });
		}
		close();
	}

	/**
	 * 根据uid删除聊天信息
	 */
	public void deleChatMsgsByUid(String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// flag is matched against the current user id followed by uid, e.g. user id 12 and uid 34
		// match flag "1234".
		db.delete("yfchatmsg", "flag=?",
				new String[] { Utils.getUserId(context) + uid });
		close();
	}

	/**
	 * 更新聊天信息-根据uid 所有未读消息更新为已读
	 * 
	 * @param uid
	 * 当前用户的uid
	 */
	public void updateAllUnreadMsgReaded(String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Marks every message addressed to uid as read, whoever sent it.
		db.execSQL("UPDATE yfchatmsg SET read=1 where t=?", new String[] { uid });
		close();
	}

	/**
	 * 更新聊天信息-根据uid 所有未读消息更新为已读
	 * 
	 * @param uid
	 * 对方的uid，将来自该uid的消息都更新为已读
	 */
	public void updateAllUnreadMsgReadedById(String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Marks every message sent by uid as read, whoever received it.
		db.execSQL("UPDATE yfchatmsg SET read=1 where f=?", new String[] { uid });
		close();
	}

	/**
	 * 根据flag更新所有消息为已读状态
	 */
	public void updateUnreadMsgReadedByUid(String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Unlike deleChatMsgsByUid, the argument is compared with flag as is, with no user id
		// prefix added.
		db.execSQL("UPDATE yfchatmsg SET read=1 where flag=?", new String[] { uid });
		close();
	}

	/**
	 * 根据id删除聊天信息
	 */
	public void deleChatMsgById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("yfchatmsg", "id=?", new String[] { id });
		close();
	}

	/**
	 * 根据uid获取所有未读的消息条数
	 * 
	 * @param uid
	 * 当前用户的uid
	 */
	public int getAllUnreadMsgCount(String uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT count(*) total FROM yfchatmsg where t=? and read=0",
				new String[] { String.valueOf(uid) });
		int count = 0;
		// count(*) always yields exactly one row, so the loop runs once and count is that total.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("total"));
			}
		}
		cursor.close();
		Log.e(TAG, "我的所有未读消息数：" + count);
		return count;
	}

	/**
	 * 根据uid获取对方uid的所有未读的消息条数
	 * 
	 * @param uid
	 * 当前用户的uid
	 * 
	 * @param from
	 * 来自某个用户的未读消息的条数
	 */
	public int getAllUnreadMsgFromCount(String uid, String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT count(*) total FROM yfchatmsg where t=? and read=0 and f=?",
				new String[] { String.valueOf(uid), String.valueOf(from) });
		int count = 0;
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("total"));
			}
		}
		cursor.close();
		close();
		Log.e(TAG, uid + "--所有未读消息数：" + count);
		return count;
	}

	/**
	 * 根据flag获取最近10条聊天记录
	 */
	public List<ChatContent> getRecentChatMsgsByUid(String uid) {
		List<ChatContent> chatmsgs = new ArrayList<ChatContent>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The newest ten rows by id, left in descending order; read is not copied into the
		// results.
		Cursor cursor = db
				.rawQuery("SELECT * FROM yfchatmsg where flag=? order by id DESC limit 0 ,10",
						new String[] { String.valueOf(uid) });
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ChatContent chatcontent = new ChatContent();
				chatcontent.from = cursor
						.getString(cursor.getColumnIndex("f"));
				chatcontent.to = cursor.getString(cursor.getColumnIndex("t"));
				chatcontent.type = cursor.getString(cursor
						.getColumnIndex("type"));
				chatcontent.msg = cursor.getString(cursor.getColumnIndex("msg"));
				chatcontent.time = cursor.getString(cursor
						.getColumnIndex("time"));
				chatmsgs.add(chatcontent);
			}
		}
		cursor.close();
		close();
		return chatmsgs;
	}

	/**
	 * 根据page和flag分页获取聊天记录（最多100条，按id正序返回）
	 */
	public List<ChatContent> getRecentChatMsgsByPager(String uid, int page) {
		Log.e(TAG, "查询用户聊天记录");
		List<ChatContent> chatmsgs = new ArrayList<ChatContent>();
		List<ChatContent> chatmsgstem = new ArrayList<ChatContent>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Page 0 or below starts at offset 0; page n starts at (n - 1) * 10, e.g. page 3 starts at
		// offset 20.
		int p1 = 0;
		int p2 = 0;
		if (page <= 0) {
		} else {
			p1 = (page - 1) * 10;
			p2 = page * 10;
		}
		// Up to 100 rows are read from that offset, so consecutive pages overlap: page 1 covers
		// rows 0-99, page 2 rows 10-109.
		int pz=100;
		Cursor cursor = db.rawQuery("SELECT * FROM yfchatmsg where flag=?"
				+ " order by id desc limit " + p1 + " ," + pz,
				new String[] { String.valueOf(uid) });
		if (cursor != null && cursor.getCount() > 0) {
			Log.e(TAG, "数据记录不为空");
			while (cursor.moveToNext()) {
				ChatContent chatcontent = new ChatContent();
				chatcontent.from = cursor
						.getString(cursor.getColumnIndex("f"));
				chatcontent.to = cursor.getString(cursor.getColumnIndex("t"));
				chatcontent.type = cursor.getString(cursor
						.getColumnIndex("type"));
				chatcontent.msg = cursor.getString(cursor.getColumnIndex("msg"));
				chatcontent.time = cursor.getString(cursor
						.getColumnIndex("time"));
				chatcontent.read = cursor.getInt(cursor.getColumnIndex("read"));
				chatmsgstem.add(chatcontent);
			}
			// 查询结果为倒序，反转为正序
			for (int i = chatmsgstem.size() - 1; i >= 0; i--) {
				chatmsgs.add(chatmsgstem.get(i));
			}

		} else {
			Log.e(TAG, "聊天记录为空");
		}
		Log.i(TAG, "getChatMsgs:" + chatmsgs.size());
		cursor.close();
		close();
		return chatmsgs;
	}

	/**
	 * Called at the end of most methods here; the next operation reopens the database through
	 * dbHelper.
	 */
	public void close() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db != null) {
			db.close();
		}
	}

}
