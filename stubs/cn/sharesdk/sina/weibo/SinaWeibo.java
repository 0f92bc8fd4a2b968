// Stand-in for the ShareSDK SinaWeibo platform (not served): only its platform name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
