package org.jallania.tool;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸工具类
 */
public class Utils {

	/**
	 * dp 转 px, 四舍五入
	 */
	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕尺寸信息
	 */
	public static DisplayMetrics getDisplayMerics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
