/*
 * Holds an error code and message as public fields for parsed responses.
 */
package com.brivedor.meal.bean;

public class WXError {
	public int errcode;
	public String errmsg ;
}
