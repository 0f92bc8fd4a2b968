package com.brivedor.meal.bean;

/**
 * 自动更新
 */
public class TestUpdate {
	public String versionShort; // 版本名
	public String build; // 版本号
	public String installUrl; // 安装链接
	/**
	 * A separate field from installUrl; nothing here keeps the two in step.
	 */
	public String install_url;// 安装链接
	public String changelog; // 更新日志
	public long updated_at; // 版本时间
}
