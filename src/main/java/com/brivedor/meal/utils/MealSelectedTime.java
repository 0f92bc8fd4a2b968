package com.brivedor.meal.utils;

import java.util.List;

/**
 * 可选的聚会时间：每天的时段列表和默认时间(网页 doGetTime 的参数)
 */
public class MealSelectedTime {
	public List<TimePeriod> timeList;
	public long defaultTime;

	/** 一天内的时段：start、end 为当天第几分钟，period 为间隔分钟数 */
	public class TimePeriod {
		public int start;
		public int end;
		public int period;
	}
}
