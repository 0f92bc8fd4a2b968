package com.brivedor.meal.utility;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸, 在 utils.ScreenInfo 之上加高度和密度
 */
public class ScreenInfo extends com.brivedor.meal.utils.ScreenInfo {
	private final DisplayMetrics dm;

	public ScreenInfo(Activity activity) {
		super(activity);
		dm = activity.getResources().getDisplayMetrics();
	}

	/** 屏幕高度(像素) */
	public int getHeight() {
		return dm.heightPixels;
	}

	public float getDensity() {
		return dm.density;
	}
}
