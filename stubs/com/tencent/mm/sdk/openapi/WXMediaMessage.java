// Stand-in for the old WeChat SDK's WXMediaMessage (not served): what is shared (title, thumbnail, web page).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** 缩略图不超过 32KB，标题不超过 512 字 */
	boolean checkArgs() {
		return (thumbData == null || thumbData.length <= 32768) && (title == null || title.length() <= 512)
				&& mediaObject != null && mediaObject.checkArgs();
	}
}
