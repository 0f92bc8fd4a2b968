package com.brivedor.meal.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DBNAME = "yf_database";
	// 数据库版本号
	private static int version = 2;
	// 约饭邀请表invatemeal, 列序即 InvateMealManager 插入时的顺序
	private static final String CREATE_INVATEMEAL = "create table if not exists invatemeal(im_id varchar(20),message varchar(300),position varchar(80),distance double,title varchar(100),time varchar(30),invitation_state varchar(10),userImgSrc varchar(180),company varchar(80),name varchar(20),add_time varchar(30),choose varchar(10),telphone varchar(20))";

	/**
	 * onCreate runs only when the database file is first created; onUpgrade adds invatemeal to a
	 * file that version 1 created without it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建通知表
		db.execSQL("create table notice(id integer primary key autoincrement,title varchar(200),readtag integer,msgtime long)");
		// 创建聊天信息表
		db.execSQL("create table yfchatmsg(id integer primary key autoincrement,f varchar(10),t varchar(10),type varchar(10),msg varchar(100),time varchar(30),flag varchar(20),read int)");
		// 创建通讯表yfcontactmsg
		db.execSQL("create table yfcontactmsg(id integer primary key autoincrement,uid varchar(10),name varchar(20),imgsrc varchar(100),msg varchar(100),time varchar(30),localid varchar(20))");
		// 创建道可见通知消息表yfmealnotice
		db.execSQL("create table yfmealnotice(id integer primary key autoincrement,messageid long,title varchar(100),urltext varchar(80),content varchar(300),url varchar(180),type varchar(80),time long,readtag integer)");
		db.execSQL(CREATE_INVATEMEAL);
	}

	public DBHelper(Context context) {
		this(context, DBNAME, null, version);
	}

	public DBHelper(Context context, String name) {
		this(context, DBNAME, null, version);
	}

	public DBHelper(Context context, String name, int version) {
		this(context, DBNAME, null, version);
	}

	/**
	 * Every constructor ends here with DBNAME, so all managers share one file holding all five
	 * tables.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DBNAME, factory, version);
	}

	/** Runs an UPDATE or DELETE with its bound values and returns how many rows it changed. */
	static int executeUpdateDelete(SQLiteDatabase db, String sql, Object[] bindArgs) {
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			for (int i = 0; i < bindArgs.length; i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, bindArgs[i]);
			}
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(CREATE_INVATEMEAL);

	}

}
