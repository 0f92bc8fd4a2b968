/*
 * Callback that receives the View clicked inside an adapter.
 */
package com.brivedor.meal.ui;

import android.view.View;

public interface AdapterListener {
	void onAdapterClick(View view);
}
