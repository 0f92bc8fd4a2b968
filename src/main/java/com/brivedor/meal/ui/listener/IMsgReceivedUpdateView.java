/*
 * Declares a single parameterless onUpdate callback for implementers.
 */
package com.brivedor.meal.ui.listener;

public interface IMsgReceivedUpdateView {
	public void onUpdate();
}
