package com.brivedor.meal.utility;

/**
 * 日期显示, 相对时间由 DateUtil 计算
 */
public class DateUtils {

	/** "yyyy-MM-dd HH:mm:ss" 转为距现在的相对时间 (如 "5分钟前") */
	public static String format(String dateTime) {
		return DateUtil.dateFormat(dateTime);
	}
}
