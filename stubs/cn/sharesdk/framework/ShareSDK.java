// Stand-in for ShareSDK (cn.sharesdk, not served): hands out the Platform of a known platform name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShareSDK {
	private static final List<String> NAMES = Arrays.asList(Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME);
	private static Context context;

	public static void initSDK(Context ctx, String appKey) {
		context = ctx.getApplicationContext();
	}

	/** The app id/secret only matter to the real platform servers; nothing keeps them here. */
	public static void setPlatformDevInfo(String platformName, HashMap<String, Object> devInfo) {
	}

	public static Platform getPlatform(Context ctx, String platformName) {
		context = ctx.getApplicationContext();
		return getPlatform(platformName);
	}

	/** null for a name that is no platform, as the real SDK. */
	public static Platform getPlatform(String platformName) {
		return NAMES.contains(platformName) ? new Platform(context, platformName) : null;
	}

	public static void stopSDK() {
	}

	public static void stopSDK(Context ctx) {
	}
}
