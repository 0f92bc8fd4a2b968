package com.brivedor.meal.view;

import android.app.Activity;

/**
 * 与 utils.ScreenInfo 相同（showContentDialog、showProgressDialog、dip2px 等）
 */
public class ScreenInfo extends com.brivedor.meal.utils.ScreenInfo {

	public ScreenInfo(Activity activity) {
		super(activity);
	}
}
