// Stand-in for Baidu push (com.baidu.android.pushservice, not served): binding and messages arrive as the SDK's broadcasts.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * startWork binds at once: the app's receivers get ACTION_RECEIVE with method "method_bind",
 * error_msg 0 and content = {"response_params":{"appid","user_id","channel_id"}} (JSON bytes).
 * The ids are made once per install and kept in the preferences "pushservice", as is the on/off flag.
 * deliverMessage stands for a push from the server: ACTION_MESSAGE with "message_string".
 */
public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = prefs(context);
		if (!prefs.contains("channel_id")) {
			Random random = new Random();
			prefs.edit().putString("channel_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
					.putString("user_id", String.valueOf(random.nextLong() & Long.MAX_VALUE)).commit();
		}
		prefs.edit().putBoolean("enabled", true).commit();
		String content = "{\"response_params\":{\"appid\":\"" + apiKey + "\",\"user_id\":\""
				+ prefs.getString("user_id", "") + "\",\"channel_id\":\"" + prefs.getString("channel_id", "") + "\"}}";
		Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("enabled", false).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("enabled", false);
	}

	/** A push message from the server; dropped while push is stopped. */
	public static void deliverMessage(Context context, String message) {
		if (isPushEnabled(context)) {
			context.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
					.putExtra("message_string", message));
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
	}
}
