// Stand-in for the old WeChat SDK's WXWebpageObject (not served): a web page to share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;

	/** 链接不为空且不超过 10KB */
	boolean checkArgs() {
		return webpageUrl != null && webpageUrl.length() > 0 && webpageUrl.length() <= 10240;
	}
}
