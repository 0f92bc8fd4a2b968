/*
 * Version check result: latest flag, download link, forcedUpadate flag, title and description.
 */
package com.brivedor.meal.bean;

/**
 * 版本更新
 */
public class Update {
	public boolean isLatestVersion;
	public String downloadUrl;
	public boolean forcedUpadate;
	public String updateDescription;
	public String updateTitle;
}
