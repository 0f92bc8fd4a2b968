/*
 * Encodes and decodes Base64 by calling a platform codec by class name through JavaCalls. It uses
 * android.util.Base64 on API level 8 and up, and the Bouncy Castle encoder below that.
 */
package com.brivedor.meal.utility;

import android.os.Build;

/**
 * 
 * 用于处理base64 编码和解密
 */

public class Base64 {
	/** 数据编码 */
	public static byte[] encode(byte[] encData) {
		byte[] bytesEncoded;
		// NO_WRAP keeps the output on one line, and the check below still strips a final newline
		// byte if one appears.
		if (Build.VERSION.SDK_INT >= 8) {
			bytesEncoded = (byte[]) JavaCalls.callStaticMethod(
					"android.util.Base64", "encode", encData,
					android.util.Base64.NO_WRAP);
			// 去掉末尾的换行符
			if (bytesEncoded.length > 0
					&& bytesEncoded[bytesEncoded.length - 1] == 10) {
				byte[] temp = new byte[bytesEncoded.length - 1];
				System.arraycopy(bytesEncoded, 0, temp, 0, bytesEncoded.length - 1);
				bytesEncoded = temp;
			}
		} else {
			bytesEncoded = (byte[]) JavaCalls.callStaticMethod(
					"org.bouncycastle.util.encoders.Base64", "encode",
					new Object[] { encData });
		}
		return bytesEncoded;
	}

	/** 数据解码 */
	public static byte[] decode(String decData) {
		byte[] bytesEncoded;
		if (Build.VERSION.SDK_INT >= 8) {
			bytesEncoded = (byte[]) JavaCalls.callStaticMethod(
					"android.util.Base64", "decode", decData, 0);
		} else {
			bytesEncoded = (byte[]) JavaCalls.callStaticMethod(
					"org.bouncycastle.util.encoders.Base64", "decode", decData);
		}
		return bytesEncoded;
	}
}
