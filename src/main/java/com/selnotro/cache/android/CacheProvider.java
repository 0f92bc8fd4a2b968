package com.selnotro.cache.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 缓存文件表: 每行记录一个地址(URL+post_hash+extra_hash+locale)的缓存文件; update_time在插入和更新时写入。
 */
public class CacheProvider extends ContentProvider {
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(CacheFiles.TABLE, projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put("update_time", System.currentTimeMillis());
		long id = mHelper.getWritableDatabase().insert(CacheFiles.TABLE, null, values);
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		values.put("update_time", System.currentTimeMillis());
		return mHelper.getWritableDatabase().update(CacheFiles.TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(CacheFiles.TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.selnotro.cache";
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "selnotro_cache.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + CacheFiles.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT,"
					+ " post_hash INTEGER, extra_hash INTEGER, locale TEXT, file_path TEXT, handle_mode INTEGER,"
					+ " expires INTEGER, update_time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
