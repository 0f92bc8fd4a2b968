/*
 * Declares one callback that receives an int view index.
 */
package com.brivedor.meal.ui.scrollview;

public interface OnViewChangeListener {

	  public void OnViewChange(int viewIndex);
	}
