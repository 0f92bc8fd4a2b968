// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk, not served): the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** WeChat 支持的 SDK 版本；未安装微信时为 0 */
	int getWXAppSupportAPI();

	/** 交给微信；参数不合规或未安装微信时返回 false */
	boolean sendReq(SendMessageToWX.Req req);
}
