// Stand-in for the EaseMob chat SDK (not served): connection state callbacks.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int errorCode);
}
