/*
 * Turns an elapsed time in milliseconds into a short Chinese "ago" label. It uses seconds below
 * one minute, minutes below 45 minutes, hours below one day, and a fixed one-day label for
 * anything longer. A count of zero is shown as 1.
 */
package org.jallania.pulltorefresh;

/**
 * UI显示时间格式处理类
 * @ClassName: Utils
 */
public class Utils {

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;

	// 时间计算
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";

	/**
	 * For example, 90,000 ms falls in the minutes branch and gives 90 s, then 1 minute. 3,000,000
	 * ms is at least 45 minutes, so it takes the hours branch, where 50 minutes truncates to 0
	 * hours and is shown as 1. Negative input lands in the seconds branch and is shown as 1.
	 */
	public static String longToString(long lTime) {
		String time = "";
		if (lTime < ONE_MINUTE) {
			long second = toSeconds(lTime);
			time = (second > 0 ? second : 1) + ONE_SECOND_AGO;
		} else if (lTime < ONE_MINUTE * 45) {
			long minute = toMinutes(lTime);
			time = (minute > 0 ? minute : 1) + ONE_MINUTE_AGO;
		} else if (lTime < ONE_HOUR * 24) {
			long hour = toHours(lTime);
			time = (hour > 0 ? hour : 1) + ONE_HOUR_AGO;
		} else {
			time = 1 + "天以前";
		}
		return time;
	}

	/**
	 * 秒数 / 1000 L表示long类型
	 * @param date
	 * @return
	 */
	private static long toSeconds(long date) {
		return date / 1000L;
	}

	/**
	 * 分钟数
	 * @param date
	 * @return
	 */
	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	/**
	 * 小时数
	 * @param date
	 * @return
	 */
	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}
	
}
