// Stand-in for the old WeChat SDK's WXAPIFactory (not served): an IWXAPI whose registration always succeeds
// and which hands requests to the installed WeChat app (package com.tencent.mm), as the real SDK does.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered = appId;

			@Override
			public boolean registerApp(String appId) {
				registered = appId;
				return true;
			}

			/** 微信在其 meta-data com.tencent.mm.BuildInfo.OPEN_SDK_VERSION 中声明所支持的版本 */
			@Override
			public int getWXAppSupportAPI() {
				try {
					ApplicationInfo info = context.getPackageManager().getApplicationInfo(WECHAT, PackageManager.GET_META_DATA);
					return info.metaData == null ? 0 : info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION");
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!req.checkArgs() || getWXAppSupportAPI() == 0) {
					return false;
				}
				WXMediaMessage msg = req.message;
				Intent intent = new Intent().setComponent(new ComponentName(WECHAT, WECHAT + ".plugin.base.stub.WXEntryActivity"))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("_wxapi_command_type", SendMessageToWX.Req.COMMAND_TYPE)
						.putExtra("_wxapi_appid", registered)
						.putExtra("_wxapi_basereq_transaction", req.transaction)
						.putExtra("_wxapi_sendmessagetowx_req_scene", req.scene)
						.putExtra("_wxobject_title", msg.title)
						.putExtra("_wxobject_thumbdata", msg.thumbData)
						.putExtra("_wxwebpageobject_webpageUrl", msg.mediaObject.webpageUrl);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
