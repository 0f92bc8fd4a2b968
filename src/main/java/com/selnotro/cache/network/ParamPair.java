package com.selnotro.cache.network;

import org.apache.http.message.BasicNameValuePair;

/**
 * 一个表单参数。
 */
public class ParamPair extends BasicNameValuePair {
	public ParamPair(String name, String value) {
		super(name, value);
	}
}
