package com.selnotro.cache.android;

import android.content.Context;
import android.net.Uri;

/**
 * 缓存文件表(CacheProvider)的地址; authority为 包名+".selnotro.cache"(见AndroidManifest.xml)。
 */
public class CacheFiles {
	static final String TABLE = "cache_files";

	public static Uri getContentUri(Context context) {
		return Uri.parse("content://" + context.getPackageName() + ".selnotro.cache/" + TABLE);
	}
}
