package com.brivedor.meal.bean;

/**
 *  微信分享内容信息
 */
public class WXShare {
	/**
	 * All fields are public and unchecked, so any may be null.
	 */
	public int shareType;// 分享类型
	public String shareTitle;// 分享标题
	public String shareUrl;// 分享链接
	public String shareIcoUrl;// 分享图标url
	public String shareDescription;// 分享描述
}
