// Stand-in for the Sina Weibo SDK's SsoHandler (not served): signs in the Weibo account named by -Dweibo.user.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoHandler {
	/** 生成的 token 的有效期（秒） */
	static final long EXPIRES_IN = 30L * 24 * 3600;
	/** 发出的 access_token -> 它登录的 uid (微博接口的替身据此回答) */
	private static final Map<String, String> SIGNED_IN = new ConcurrentHashMap<>();

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/**
	 * Signs in the account whose uid the system property weibo.user names: onComplete with uid, a new
	 * access_token and expires_in; onWeiboException when none is set.
	 */
	public void authorize(WeiboAuthListener listener) {
		String uid = System.getProperty("weibo.user");
		if (uid == null || uid.length() == 0) {
			listener.onWeiboException(new WeiboException("no account: set -Dweibo.user"));
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		SIGNED_IN.put(token, uid);
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/** The uid that authorize signed in with accessToken, or null for a token it never gave. */
	public static String uid(String accessToken) {
		return SIGNED_IN.get(accessToken);
	}

	/** authorize answers at once (there is no Weibo client whose activity result would come back): nothing to do. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
