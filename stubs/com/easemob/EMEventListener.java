// Stand-in for the EaseMob chat SDK (not served): listener for chat events.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
