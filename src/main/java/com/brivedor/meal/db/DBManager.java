package com.brivedor.meal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brivedor.meal.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 城市库：随应用带在 assets/yf_city.db，第一次打开时复制到应用的数据库目录
 * (表 yf_city(id, name, proid)，yf_promary(id, proname))
 */
public class DBManager {
	public static final String DB_NAME = "yf_city.db";
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			copyDatabase(dbFile);
		}
		if (dbFile.exists()) {
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		} else {
			database = SQLiteDatabase.create(null);
		}
	}

	private void copyDatabase(File dbFile) {
		dbFile.getParentFile().mkdirs();
		File tmpFile = new File(dbFile.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(DB_NAME);
			out = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			if (!tmpFile.renameTo(dbFile)) {
				throw new IOException("rename failed");
			}
		} catch (IOException e) {
			e.printStackTrace();
			FileUtil.closeQuietly(out);
			FileUtil.closeQuietly(in);
			tmpFile.delete();
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}
}
