package com.brivedor.meal.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载的新版本APK以 content:// 地址交给安装程序(targetSdk 24 起不许 file://)；
 * 地址的路径即文件路径，只读，只有得到授权的安装程序能读
 */
public class ApkProvider extends ContentProvider {
	public static final String AUTHORITY = "com.brivedor.meal.apk";

	/** 文件的 content:// 地址 */
	public static Uri uriFor(File file) {
		return Uri.fromFile(file).buildUpon().scheme("content").authority(AUTHORITY).build();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
