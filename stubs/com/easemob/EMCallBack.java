// Stand-in for the EaseMob chat SDK (not served): result of an asynchronous call such as sendMessage.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);
}
