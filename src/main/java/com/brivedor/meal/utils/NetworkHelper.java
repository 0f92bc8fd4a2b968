package com.brivedor.meal.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

/**
 * 网络状态
 */
public class NetworkHelper {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 有网络时隐藏加载失败的面板，没有时显示 */
	public static void checkNet(View failedView, Activity activity) {
		failedView.setVisibility(isNetworkAvailable(activity) ? View.GONE : View.VISIBLE);
	}
}
