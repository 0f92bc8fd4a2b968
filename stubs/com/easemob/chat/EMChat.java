// Stand-in for the EaseMob chat SDK (not served): SDK entry; keeps the app context, through which
// EMChatManager reads the signed-in user.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	/** 每个新的应用进程（Robolectric 每个测试一个）从没有监听器开始 */
	public void init(Context context) {
		appContext = context;
		EMChatManager.getInstance().clearListeners();
		EMGroupManager.listeners.clear();
	}

	Context getAppContext() {
		return appContext;
	}

	public void setDebugMode(boolean debugMode) {
		// 无网络、无日志：无事可做
	}
}
