// Stand-in for the Sina Weibo SDK's WeiboAuth (not served): the app's Weibo registration that SsoHandler signs in with.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	/** app key, redirect URL and scope only matter to the Weibo servers: nothing keeps them here */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
