// Stand-in for the ShareSDK Wechat platform (not served): only its platform name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
