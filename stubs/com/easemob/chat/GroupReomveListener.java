// Stand-in for the EaseMob chat SDK (not served): group change listener (sic); override what's needed.
package com.easemob.chat;

public abstract class GroupReomveListener {
	/** 当前用户被移出群 */
	public void onUserRemoved(String groupId, String groupName) {
	}

	/** 群被解散 */
	public void onGroupDestroy(String groupId, String groupName) {
	}
}
