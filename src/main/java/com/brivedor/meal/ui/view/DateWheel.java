package com.brivedor.meal.ui.view;

import android.view.View;

import com.brivedor.meal.R;
import com.brivedor.meal.ui.wheelview.OnWheelChangedListener;
import com.brivedor.meal.ui.wheelview.WheelAdapter;
import com.brivedor.meal.ui.wheelview.WheelView;

import java.util.Calendar;

/**
 * 日期滚轮: 在view中的年/月/日 (可选时) 四个 WheelView (id year, month, day, hour) 上选日期
 */
public class DateWheel {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 屏幕高度, 滚轮文字按它缩放 (为0时用默认大小) */
	public int screenheight;
	public WheelView wv_year, wv_month, wv_day, wv_hours;
	private final boolean hasHours;

	public DateWheel(View view) {
		this(view, false);
	}

	public DateWheel(View view, boolean hasHours) {
		this.hasHours = hasHours;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
	}

	/** month 从0开始 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setAdapter(new NumberAdapter(START_YEAR, END_YEAR, "年"));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new NumberAdapter(1, 12, "月"));
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);
		wv_day.setCyclic(true);
		updateDays();
		wv_day.setCurrentItem(day - 1);
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(dayUpdater);
		wv_month.addChangingListener(dayUpdater);
		if (hasHours) {
			wv_hours.setAdapter(new NumberAdapter(0, 23, "时"));
			wv_hours.setCyclic(true);
			// 默认下一个整点
			wv_hours.setCurrentItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
		} else {
			wv_hours.setVisibility(View.GONE);
		}
		if (screenheight > 0) {
			for (WheelView wheel : new WheelView[] { wv_year, wv_month, wv_day, wv_hours }) {
				wheel.setTextSize(screenheight / 40);
			}
		}
	}

	// 日数随年月变化
	private void updateDays() {
		wv_day.setAdapter(new NumberAdapter(1, getCalendar(1).getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	private Calendar getCalendar(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), wv_month.getCurrentItem(), day);
		return calendar;
	}

	// 年滚轮隐藏时, 早于当前月的月份是明年
	private int getYear() {
		int year = wv_year.getCurrentItem() + START_YEAR;
		return wv_year.getVisibility() == View.GONE && wv_month.getCurrentItem() < Calendar.getInstance().get(Calendar.MONTH)
				? year + 1 : year;
	}

	/** "yyyy-M-d", 有时时为 "yyyy-M-d HH时" */
	public String getTime() {
		String date = getYear() + "-" + (wv_month.getCurrentItem() + 1) + "-"
				+ (wv_day.getCurrentItem() + 1);
		int hour = wv_hours.getCurrentItem();
		return hasHours ? date + " " + (hour < 10 ? "0" : "") + hour + "时" : date;
	}

	/** 所选日期是星期几, 如 "星期一" */
	public String getWeek() {
		return WEEK[getCalendar(wv_day.getCurrentItem() + 1).get(Calendar.DAY_OF_WEEK) - 1];
	}

	// min..max 的数字加单位
	private static class NumberAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String unit;

		NumberAdapter(int min, int max, String unit) {
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return (min + index) + unit;
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(max).length() + unit.length();
		}
	}
}
