package org.jallania.interfaces.control_switchview;

/**
 * Listener told which view id was replaced by which.
 */
public abstract interface ISwitchChangeListener {

	/**
	 * SwitchView切换监听
	 * @param oldViewId oldId
	 * @param newViewId: newId
	 */ 
	public void onSwitchChange(int oldViewId, int newViewId);
}
