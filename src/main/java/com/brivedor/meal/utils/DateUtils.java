package com.brivedor.meal.utils;

import com.brivedor.meal.utility.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具，相对时间("x分钟前/昨天…")由 utility.DateUtil 计算
 */
public class DateUtils {

	/** "yyyy-MM-dd HH:mm:ss" 转为距现在的相对时间 */
	public static String format(String time) {
		return DateUtil.dateFormat(time);
	}

	/** 毫秒时间按pattern格式化 */
	public static String longToString(long time, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static Long dateToLong(Date date) {
		return date.getTime();
	}
}
