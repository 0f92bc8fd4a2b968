package com.brivedor.meal.bean;

/**
 * 微信用户信息(登录时以JSON作为oauthExtra发给服务器)
 */
public class WXUserInfo {
	private String headimgurl;
	private String nickname;
	private int sex;
	private String openid;
	private String unionid;

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
