// Stand-in for ShareSDK's Platform (not served): signs in the account named by -Dsharesdk.user, whose head image
// is served on loopback by the server stand-in (a picture of the id at the app's host setting); sharing completes.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.brivedor.meal.utils.Utils;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/** Signed in: the account id is kept in the app's preferences, like the real SDK's stored token. */
	public boolean isValid() {
		return prefs().contains(name);
	}

	public void removeAccount() {
		prefs().edit().remove(name).commit();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	/**
	 * Signs in and answers the user info of the account named by the system property
	 * sharesdk.user (its WeChat openid/unionid); onError when none is set.
	 */
	public void showUser(String account) {
		String id = System.getProperty("sharesdk.user");
		if (id == null || id.length() == 0) {
			listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no account: set -Dsharesdk.user"));
			return;
		}
		prefs().edit().putString(name, id).commit();
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("openid", id);
		res.put("unionid", id);
		res.put("nickname", "wx_" + id);
		res.put("headimgurl", Utils.getUrlHost(context) + "qr?c=" + Uri.encode(id));
		res.put("sex", 0);
		listener.onComplete(this, ACTION_USER_INFOR, res);
	}

	public void share(ShareParams params) {
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
	}

	/** What is shared, kept by name. */
	public static class ShareParams extends HashMap<String, Object> {
		public void setTitle(String title) { put("title", title); }
		public void setText(String text) { put("text", text); }
		public void setUrl(String url) { put("url", url); }
		public void setTitleUrl(String titleUrl) { put("titleUrl", titleUrl); }
		public void setImageUrl(String imageUrl) { put("imageUrl", imageUrl); }
		public void setShareType(int shareType) { put("shareType", shareType); }
	}
}
