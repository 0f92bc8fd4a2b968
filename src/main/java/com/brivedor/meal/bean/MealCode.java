package com.brivedor.meal.bean;

/**
 * Meal 验证码及场地信息
 */
public class MealCode {

	public String codeUrl;
	public long verifyCode;
	public String shareUrl;// 分享地址
	public SiteInfo simpleSiteInfo;

	public class SiteInfo {
		public String mealId;// 道可见id
		public String siteName;// 场地名称
		public String siteAddress;// 场地地址
		public String siteContact;// 联系方式，电话
		public double longitude;// 经度
		public double latitude;// 纬度
	}

}
