package com.brivedor.meal.bean;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用：图标、名称、包名
 */
public class AppInfo {
	private Drawable appIcon;
	private String appName;
	private String packageName;

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
