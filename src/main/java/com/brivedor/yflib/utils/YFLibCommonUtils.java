package com.brivedor.yflib.utils;

import android.content.Context;

/** 
 * 	屏幕尺寸工具
 */
public class YFLibCommonUtils {

	/** 屏幕宽度(像素) */
	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
