/*
 * Declares a single callback that receives an arbitrary object from its caller.
 */
package com.brivedor.meal.ui.view;

public interface DialogListener {
	public void refreshActivity(Object object);
}
