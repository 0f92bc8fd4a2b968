// Stand-in for ShareSDK's PlatformActionListener (not served): the callbacks of a sign-in or share.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable error);

	void onCancel(Platform platform, int action);
}
