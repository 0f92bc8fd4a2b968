// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk, not served): registering the app id.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
