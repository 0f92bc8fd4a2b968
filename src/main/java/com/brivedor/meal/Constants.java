/*
 * Shared constants: intent extra keys, placeholder keys, a minimum password length, an image size,
 * dialog ids and Weibo and WeChat settings. It extends UrlAttr, so any class implementing it also
 * gets those members. Interface fields are implicitly public static final, so every value here is
 * fixed.
 */
package com.brivedor.meal;

import com.brivedor.meal.network.UrlAttr;

public interface Constants extends UrlAttr {

	/**
	 * Being an interface field, this flag is a constant false and cannot be switched on at
	 * runtime.
	 */
	public boolean DEBUG = false;

	public final String EXTRA_TAG = "tag";
	public final String EXTRA_INTENT = "intent";

    public final static String LOG_TAG = "LOG_TAG";

	public final static String PACKAGE_NAME = "com.brivedor";

	public final static String INTERNAL_SCHEME = "brivedor";

	public final static String DEFAULT_ITEM = "DEFAULT_ITEM";
	public final static String DEFAULT_USER = "DEFAULT_USER";
	public final static String DEFAULT_USER_LARGE = "DEFAULT_USER_LARGE";

	public final static int PWD_LENGTH_MIN = 6;

	public final static int IMAGE_HW = 600;

	/**
	 * Dialog ids run 10001 to 10010, plus 20005, 11001 and 11002. All are distinct, so a switch on
	 * the id can tell each dialog apart.
	 */
	public final static int DLG_NETWORK_ERROR = 10001;
	public final static int DLG_DATA_LOADING = 10002;
	public final static int DLG_GPS_LOADING = 10003;
	public final static int DLG_LOADING = 10004;
	public final static int DLG_SENDING = 10005;
	public final static int DLG_LOGIN = 10006;
	public final static int DLG_IMAGE = 10007;
	public final static int DLG_GETCOMMENTS = 10008;
	public final static int DLG_SUBMITCOMMENT = 10009;
	public final static int DLG_CHECK_LOADING = 10010;
	public final static int DLG_QXSENDING = 20005;

	public final static int DLG_SHARETOOPEN = 11001;// 分享饭局打开
	public final static int DLG_MEALSEND = 11002;// 发起饭局

	public final static int CALLBACK_PHONE_UPDATE = 132;

	// 新浪微博Oauth授权
	public final static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public final static String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	public final static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * The OAuth scope is one comma-separated string. The pieces are joined with no added
	 * separators, so each piece must keep its own trailing comma.
	 */
	public final static String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";

}
