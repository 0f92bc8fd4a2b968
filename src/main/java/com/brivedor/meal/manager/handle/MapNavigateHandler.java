package com.brivedor.meal.manager.handle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brivedor.meal.bean.AppInfo;
import com.brivedor.meal.bean.LocationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图导航：查找已安装的地图应用，打开百度/高德导航或网页地图
 */
public class MapNavigateHandler {

	/** 目的地名称 */
	public static String poiName = "";
	/** 调起方应用名 */
	public static String appName = "";

	private static final String[] MAP_PACKAGES = {"com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"};

	/**
	 * 已安装的地图应用
	 */
	public static List<AppInfo> getMapApps(Context context) {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		PackageManager pm = context.getPackageManager();
		for (String packageName : MAP_PACKAGES) {
			try {
				ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
				AppInfo app = new AppInfo();
				app.setAppIcon(pm.getApplicationIcon(info));
				app.setAppName(pm.getApplicationLabel(info).toString());
				app.setPackageName(packageName);
				apps.add(app);
			} catch (PackageManager.NameNotFoundException e) {
				// 未安装
			}
		}
		return apps;
	}

	/**
	 * 百度地图导航（定位坐标为 gcj02）
	 */
	public static void startNative_Baidu(Context context, LocationBean loc) {
		String uri = "baidumap://map/direction?destination=latlng:" + loc.getLatitude() + "," + loc.getLongitude()
				+ "|name:" + Uri.encode(poiName) + "&coord_type=gcj02&mode=driving&src=" + Uri.encode(appName);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage("com.baidu.BaiduMap");
		context.startActivity(intent);
	}

	/**
	 * 高德地图导航
	 */
	public static void startNative_Gaode(Context context, LocationBean loc) {
		String uri = "androidamap://navi?sourceApplication=" + Uri.encode(appName) + "&poiname=" + Uri.encode(poiName)
				+ "&lat=" + loc.getLatitude() + "&lon=" + loc.getLongitude() + "&dev=0&style=2";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.setPackage("com.autonavi.minimap");
		context.startActivity(intent);
	}

	/**
	 * 百度网页地图
	 */
	public static String getWebUrl_Baidu(LocationBean loc) {
		return "http://api.map.baidu.com/marker?location=" + loc.getLatitude() + "," + loc.getLongitude()
				+ "&title=" + Uri.encode(poiName) + "&content=" + Uri.encode(loc.getAddress())
				+ "&coord_type=gcj02&output=html&src=" + Uri.encode(appName);
	}
}
