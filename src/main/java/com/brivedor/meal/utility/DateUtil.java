/*
 * Turns a timestamp into a short Chinese relative-time label by measuring the gap to the current
 * clock and choosing the coarsest unit that fits.
 */
package com.brivedor.meal.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";

    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;
    private static final long ONE_WEEK = 604800000L;
   
    public  static String dateFormat(String times){
    	// Single m and s accept minutes and seconds with or without a leading zero; if parsing
    	// fails, the input string is returned unchanged.
    	SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:m:s" );  
    	try {
			Date date = sdf.parse(times);
			times = format( date );
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return times;
    }
    
    public static String format(Date date) {
        String ret = "";
        Date now = new Date();
        // The bands are seconds under 1 minute, minutes under 45 minutes, hours under 1 day, "昨天"
        // under 2 days, days under 30 days, 30-day months under 336 days, and 365-day years beyond
        // that. Each count is truncated, and a count of 0 is shown as 1.
        long diff = now.getTime() - date.getTime();
        // 数值不足 1 时按 1 显示
        if (diff < ONE_MINUTE) {
            // A date in the future makes diff negative, which lands here and prints 1秒前.
            long seconds = toSeconds(diff);
            ret = (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        } else if (diff < 45 * ONE_MINUTE) {
            long minutes = toMinutes(diff);
            ret = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        } else if (diff < ONE_DAY) {
            long hours = toHours(diff);
            ret = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        } else if (diff < 2 * ONE_DAY) {
            ret = "昨天";
        } else if (diff < (30 * ONE_DAY)) {
            long days = toDays(diff);
            ret = (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        } else if (diff < (336 * ONE_DAY)) {
            long months = toMonths(diff);
            ret = (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } else {
            // For example, 340 days passes the 336-day band, and 340 / 365 = 0 is shown as 1年前; in
            // the same way, 50 minutes gives 0 hours, shown as 1小时前.
            long years = toYears(diff);
            ret = (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }

        return ret;
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toDays(date) / 365L;
    }
}
