package com.brivedor.meal.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 新版接口地址表：所有地址都是 主机地址(Utils.getUrlHost，以"/"结尾) + 路径，
 * 接口为 "api/小写字段名"，网页在 "p/" 下
 */
public class AppAttrAPI {

	/** 未存储主机地址时使用的默认地址 */
	private static final String DEFAULT_HOST = "http://localhost:8080/";
	/** 短信验证码的开头，Utils.getyzm只解析以它开头的短信 */
	public static final String GETCODE = "【约饭】";
	public static final String WEIXIN_APPID = com.brivedor.meal.Constants.WEIXIN_APPID;
	public static final String WEIXIN_SECRET = "YOUR_WEIXIN_SECRET";
	/** 普通饭局页面(/p/new/meal/common)，setUrlHostApi、from时设置 */
	public static String hostUrl;

	// 接口
	public String REQLOGINAPI, REQAPPUPDATE, REQGETCODE, REQBINDPHONE, REQSTATISTICSAPI, IMAGEUPLOAD,
			CREATECHATGROUP, REQCREATEMEAL, REQCREATEWEDDINGMEAL, REQCREATEQRCODE, REQGROUPMEMBERS,
			REQUPDATEGROUPNAME, REQADDGROUPMEMBERS, REQREMOVEGROUPMEMBERS, REQEXITGROUP, REQREMOVWGROUP,
			REQCONFIGUPDATE, REQAPPLYJOINGROUP, REQISGROUPMEMBER, MEALPAY, REQUPYFFRIENDS,
			REQUPLOADCONTACTPHONE, REQNOTICES, REQMYSELFCODES, REQHOMEMEALFAVOUR, REQMEALTYPES;
	// 网页
	public String MEALLISTS, MYSELFMEALS, MYSELFFAVORITES, MYSELFPAGE, LINKHR, MEALFAVOURLINK, MEALWEDDING;

	public static AppAttrAPI from(Context context) {
		String host = Utils.getUrlHost(context);
		AppAttrAPI api = new AppAttrAPI();
		api.REQLOGINAPI = host + "api/reqloginapi";
		api.REQAPPUPDATE = host + "api/reqappupdate";
		api.REQGETCODE = host + "api/reqgetcode";
		api.REQBINDPHONE = host + "api/reqbindphone";
		api.REQSTATISTICSAPI = host + "api/reqstatisticsapi";
		api.IMAGEUPLOAD = host + "api/imageupload";
		api.CREATECHATGROUP = host + "api/createchatgroup";
		api.REQCREATEMEAL = host + "api/reqcreatemeal";
		api.REQCREATEWEDDINGMEAL = host + "api/reqcreateweddingmeal";
		api.REQCREATEQRCODE = host + "api/reqcreateqrcode";
		api.REQGROUPMEMBERS = host + "api/reqgroupmembers";
		api.REQUPDATEGROUPNAME = host + "api/requpdategroupname";
		api.REQADDGROUPMEMBERS = host + "api/reqaddgroupmembers";
		api.REQREMOVEGROUPMEMBERS = host + "api/reqremovegroupmembers";
		api.REQEXITGROUP = host + "api/reqexitgroup";
		api.REQREMOVWGROUP = host + "api/reqremovwgroup";
		api.REQCONFIGUPDATE = host + "api/reqconfigupdate";
		api.REQAPPLYJOINGROUP = host + "api/reqapplyjoingroup";
		api.REQISGROUPMEMBER = host + "api/reqisgroupmember";
		api.MEALPAY = host + "api/mealpay";
		api.REQUPYFFRIENDS = host + "api/requpyffriends";
		api.REQUPLOADCONTACTPHONE = host + "api/requploadcontactphone";
		api.REQNOTICES = host + "api/reqnotices";
		api.REQMYSELFCODES = host + "api/reqmyselfcodes";
		api.REQHOMEMEALFAVOUR = host + "api/reqhomemealfavour";
		api.REQMEALTYPES = host + "api/reqmealtypes";
		api.MEALLISTS = host + "p/meal/lists";
		api.MYSELFMEALS = host + "p/myself/meals";
		api.MYSELFFAVORITES = host + "p/myself/favorites";
		api.MYSELFPAGE = host + "p/myself/page";
		api.LINKHR = host + "p/linkhr";
		api.MEALFAVOURLINK = host + "p/meal/favour/comboId"; //comboId 由调用者替换
		api.MEALWEDDING = host + "p/meal/wedding/"; //后接 mealId
		hostUrl = host + "p/new/meal/common";
		return api;
	}

	/**
	 * 设置主机地址：保留已存储的地址，只有未存储时才存默认地址(正式/测试版用同一个默认地址)
	 */
	public static void setUrlHostApi(Context context, boolean isRelease) {
		String host = Utils.getUrlHost(context);
		if (TextUtils.isEmpty(host)) {
			host = DEFAULT_HOST;
			Utils.saveUrlHost(context, host, host + "api/imageupload");
		}
		hostUrl = host + "p/new/meal/common";
	}

	/**
	 * 由app处理的地址：网页桥的动作(brivedor://...?actionName=...)和公开列表(publicList)
	 */
	public static boolean interceptUrl(String url) {
		return url.startsWith(com.brivedor.meal.Constants.INTERNAL_SCHEME + "://") || url.contains("publicList");
	}

	/**
	 * 本站网页地址加上当前城市参数(city)，已带city的和其他站点的地址不变
	 */
	public static String getWebUrl(Context context, String url) {
		String host = Utils.getUrlHost(context);
		if (TextUtils.isEmpty(host) || !url.startsWith(host) || url.contains("city=")) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "city=" + Uri.encode(Utils.getCityName(context));
	}
}
