package com.brivedor.meal.bean;

/**
 * Holds access and refresh tokens, expiry, openid and scope as public fields.
 */
public class WXToken {

	public String access_token;
	public long expires_in;
	public String refresh_token;
	public String openid;
	public String scope;

}
