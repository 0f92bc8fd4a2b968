// Stand-in for the old WeChat SDK's SendMessageToWX (not served): a share request to WeChat.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneTimeline = 1;
		static final int COMMAND_TYPE = 2;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		boolean checkArgs() {
			return message != null && message.checkArgs();
		}
	}
}
