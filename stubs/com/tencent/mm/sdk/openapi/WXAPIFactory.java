// Stand-in for the old WeChat SDK's WXAPIFactory (not served): an IWXAPI whose registration always succeeds.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}
		};
	}
}
