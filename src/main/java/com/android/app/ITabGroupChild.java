/*
 * Callback contract through which a child screen receives activity results forwarded to it.
 */
package com.android.app;

import android.content.Intent;

public interface ITabGroupChild {

	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
}
