/*
 * Callback pair for JSON requests: dealData receives the response object, and failedRequest
 * receives the request id and HTTP status.
 */
package com.brivedor.yflib.interfaces;

import org.json.JSONObject;

/** 
 * 	异步请求结果回调
 */
public interface IResultDataListener {
	public abstract void dealData(int id,JSONObject d);
	public abstract void failedRequest(int id,int code);
}
