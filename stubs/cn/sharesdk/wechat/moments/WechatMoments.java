// Stand-in for the ShareSDK WechatMoments platform (not served): only its platform name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
