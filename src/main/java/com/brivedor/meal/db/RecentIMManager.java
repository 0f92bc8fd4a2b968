/*
 * Stores recent chat entries in the SQLite table yfcontactmsg through DBHelper, one row per uid,
 * each tagged with the current user's id from Utils.getUserId in the localid column. The two save
 * methods write a RecentIM, updating image, text and time when a row for its uid exists and
 * inserting a full row otherwise. getContactMsgs reads back the current user's rows, newest first.
 * delete and getContactMsgs close the database when they finish, while the save methods leave it
 * open; every method fetches the database again from dbHelper.
 */
package com.brivedor.meal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brivedor.meal.bean.RecentIM;
import com.brivedor.meal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Func:最近会话数据的管理类
 */

public class RecentIMManager {

    private static final String TAG = "RecentIMManager";
    private DBHelper dbHelper;
    private Context context;
    /**
     * Set to true the first time saveOrUpdateContactMsg finds an existing row, whatever its uid,
     * and never reset, so it then governs every later message handled by this instance.
     */
    private boolean isSaved = false;

    public RecentIMManager(Context context) {
        this.dbHelper = new DBHelper(context);
        this.context = context;
    }

    /**
     * Inserts a row for msg.uid or updates its image, text and time. Once a row has been found,
     * isSaved stays true for this instance, so later calls UPDATE first and insert when no row matched.
     */
    public void saveOrUpdateContactMsg(RecentIM msg) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Log.e(TAG, "更新联系人数据");
        if (isSaved) {//如果已经保存过
            Log.e(TAG, "插入数据库");
            // When DBHelper.executeUpdateDelete reports 0 for the UPDATE, no row has this uid yet,
            // so a full row is inserted instead; name is written only on insert and never updated.
            if (DBHelper.executeUpdateDelete(db, "UPDATE yfcontactmsg SET imgsrc=?, msg=?,time=? WHERE uid=?",
                    new Object[]{msg.imgsrc, msg.msg, msg.time, msg.uid}) == 0) {
                db.execSQL("INSERT INTO yfcontactmsg(uid,name,imgsrc,msg,time,localid) VALUES ( ?,?, ?, ?, ?, ?)",
                        new Object[]{msg.uid, msg.name, msg.imgsrc, msg.msg, msg.time, Utils.getUserId(context)});
            }
        } else {
            // The lookup does not filter by localid, so a row stored under any user's id counts as
            // existing for this uid.
            Cursor c = db.rawQuery("select id from yfcontactmsg where uid=?",
                    new String[]{String.valueOf(msg.uid)});
            if ((!(c == null)) && (c.getCount() > 0)) {
                Log.e(TAG, "数据库中已经存在");
                isSaved = true;
                // This UPDATE keeps the stored name and localid.
                db.execSQL(
                        "UPDATE yfcontactmsg SET imgsrc=?,msg=?,time=? WHERE uid=?",
                        new Object[]{msg.imgsrc, msg.msg, msg.time, msg.uid});
                Log.e(TAG, "数据库中已经存在，进行更新");
            } else {
                Log.e(TAG, "数据库不存在");
                db.execSQL(
                        "INSERT INTO yfcontactmsg(uid,name,imgsrc,msg,time,localid) VALUES ( ?,?, ?, ?, ?, ?)",
                        new Object[]{msg.uid, msg.name, msg.imgsrc,
                                msg.msg, msg.time, Utils.getUserId(context)});
                Log.e(TAG, "数据库不存在，插入完成");
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Unlike saveOrUpdateContactMsg, checks for an existing row on every call, and its update also
     * rewrites localid to the current user, so a row found under another user's id moves into this
     * user's list.
     */
    public void saveOrUpdateOtherContactMsg(RecentIM msg) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Log.e(TAG, "更新联系人数据");
        Cursor c = db.rawQuery("select id from yfcontactmsg where uid=?",
                new String[]{String.valueOf(msg.uid)});
        if ((!(c == null)) && (c.getCount() > 0)) {
            db.execSQL(
                    "UPDATE yfcontactmsg SET imgsrc=?, msg=?,time=?,localid=? WHERE uid=?",
                    new Object[]{msg.imgsrc, msg.msg, msg.time, Utils.getUserId(context), msg.uid});
            Log.e(TAG, "数据库中已经存在，进行更新");
        } else {
            Log.e(TAG, "数据库不存在");
            db.execSQL(
                    "INSERT INTO yfcontactmsg(uid,name,imgsrc,msg,time,localid) VALUES ( ?,?, ?, ?, ?, ?)",
                    new Object[]{msg.uid, msg.name, msg.imgsrc,
                            msg.msg, msg.time, Utils.getUserId(context)});
            Log.e(TAG, "数据库不存在，插入完成");
        }
        if (c != null) {
            c.close();
        }
    }

    /*删除对应id的数据*/
    public void delete(String uid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE from yfcontactmsg WHERE uid=?", new Object[]{uid});
        // Closes the database after the delete, so the next call gets a reopened database from
        // dbHelper.
        close();
    }

    public List<RecentIM> getContactMsgs() {
        List<RecentIM> contactMsgs = new ArrayList<RecentIM>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only rows whose localid equals the current user id, passed as text, are returned,
        // ordered by time descending; an empty result gives an empty list.
        Cursor c = db.rawQuery("SELECT * FROM yfcontactmsg where localid=? order by time DESC", new String[]{Utils.getUserId(context) + ""});
        RecentIM contactMsg;
        while (c.moveToNext()) {
            contactMsg = new RecentIM();
            // Columns are looked up by name, so their order in the table does not matter; id and
            // localid are not copied into the bean.
            contactMsg.imgsrc = c.getString(c.getColumnIndex("imgsrc"));
            contactMsg.name = c.getString(c.getColumnIndex("name"));
            contactMsg.uid = c.getString(c.getColumnIndex("uid"));
            contactMsg.time = c.getString(c.getColumnIndex("time"));
            contactMsg.msg = c.getString(c.getColumnIndex("msg"));
            contactMsgs.add(contactMsg);
        }
        c.close();
        close();
        return contactMsgs;
    }


    /**
     * Gets the database from dbHelper only to close it; delete and getContactMsgs call this to
     * release it once they are done.
     */
    public void close() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.close();
        }
    }

}
