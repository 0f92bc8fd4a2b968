package com.brivedor.meal.utility;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugUtil {

	private static final String TAG = "meal";

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
