/*
 * Error record carrying a numeric code, a message and a related FileInfo, with string code
 * constants for unknown, network and account failures.
 */
package com.brivedor.meal.api;

import com.selnotro.cache.network.FileInfo;

public class Error extends AbsApiData {

	public static final String ERROR_UNKNOW = "404";
	public static final String ERROR_NETWORK = "400";
	public static final String ERROR_ACCOUNT_FAILED = "003";

	public int Code;
	public String Message;
	public FileInfo fileinfo;

	public Error(String error_code, String error_msg, FileInfo fileinfo) {
		super();
		// A null or non-numeric code is caught and ignored, leaving Code at 0. For example, "003"
		// parses to 3.
		try {
			this.Code = Integer.parseInt(error_code);
		} catch (Exception e) {

		}
		this.Message = error_msg;
		this.fileinfo = fileinfo;
	}

	public Error() {
		super();
	}

}
