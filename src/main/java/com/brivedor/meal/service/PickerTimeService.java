/*
 * Builds and runs a bottom dialog with two linked pickers, one for the day and one for the time of
 * day, and reports the chosen moment as epoch milliseconds. The constructor inflates and shows the
 * dialog at once. getPickeredTime must then fill the day picker; after that, each day selection
 * rebuilds the time list from a shared set of hour and minute slots, dropping slots earlier than
 * the moment getPickeredTime ran. The confirm button combines the chosen day and time and passes
 * the result to DialogClickListener. convertPickerTime and getOneMonthDate produce the slot lists
 * and day lists that callers pass in.
 */
package com.brivedor.meal.service;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.bean.PickerDate;
import com.brivedor.meal.utils.DateUtils;
import com.brivedor.meal.utils.MealSelectedTime;
import com.brivedor.meal.view.MyDialog;
import com.brivedor.meal.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickerTimeService {

	Dialog dialog;
	TextView pickertime_complete;//完成按钮

	PickerView pickerTime_date; // 选择的日期
	PickerView pickertime_time; // 选择的时间

	private Activity mActivity;
	/**
	 * Hour and minute taken from the last time pick seen on confirm; they stay set across clicks.
	 */
	int mHour;
	int mMinute;
	/**
	 * picker_time is the result sent to the listener. pickerDate is local midnight of the chosen
	 * day and pickerTime is the chosen slot, both in milliseconds and 0 until a picker reports.
	 */
	long picker_time;
	/**
	 * Captured in getPickeredTime; slots before it are hidden.
	 */
	long current_time;
	long pickerDate;
	long pickerTime;


	List<Long> mPickerDates; // 可选的日期
	List<Long>pickerTimes; // 某一天的时间段

	public PickerTimeService(Activity activity) {
		mActivity = activity;
		mPickerDates = new ArrayList<Long>();
		pickerTimes = new ArrayList<Long>();
		initPickerTime();
	}

	private void initPickerTime() {

		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_pickertime, null);
		dialog = new Dialog(mActivity, R.style.DialogStyle);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		pickerTime_date = (PickerView) view
				.findViewById(R.id.dialog_pickertime_date);
		pickertime_time = (PickerView) view
				.findViewById(R.id.dialog_pickertime_time);
		pickertime_complete = (TextView) view
				.findViewById(R.id.dialog_pickertime_complete);

		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Full screen width, anchored to the bottom.
		lp.width = MyDialog.getScreenWidth(mActivity);
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(R.style.dialogAnim);
		mWindow.setAttributes(lp);
		// The dialog is visible as soon as the service is constructed, before any picker data is
		// set.
		dialog.show();
	}

	/**
	 * 根据餐期时间表生成客户选择的时间段
	 *
	 */
	public List<PickerDate.TimeObj> convertPickerTime(MealSelectedTime mealSelectedTime) {
		List<MealSelectedTime.TimePeriod> timeList = mealSelectedTime.timeList;
		List<PickerDate.TimeObj> somesTime = new ArrayList<PickerDate.TimeObj>();
		for (int i = 0; i < timeList.size(); i++) {
			MealSelectedTime time = new MealSelectedTime();
			MealSelectedTime.TimePeriod timePeriodItem = time.new TimePeriod();
			timePeriodItem = timeList.get(i);
			// Values are minutes since midnight. For start 660, end 780 and period 30:
			// (780+1-660)/30 = 4, giving 11:00, 11:30, 12:00 and 12:30. Integer division drops a
			// partial step, and a period of 0 throws ArithmeticException.
			int times = (timePeriodItem.end + 1 - timePeriodItem.start) / timePeriodItem.period;// 餐期生成一天内有多少时间点
			int aTime = timePeriodItem.start;

			for (int j = 0; j < times; j++) {
				PickerDate pickerDate = new PickerDate();
				PickerDate.TimeObj timeObj = pickerDate.new TimeObj();
				timeObj.hour = aTime / 60;
				timeObj.minute = aTime % 60;
				somesTime.add(timeObj);
				aTime = aTime + timePeriodItem.period;
			}
		}
		return somesTime;
	}

	public static List<Long> getOneMonthDate() {
		return getOneMonthDate(30);
	}

	public static List<Long> getOneMonthDate(int days) {
		Calendar c = Calendar.getInstance();
		List<Long> timeMillisList = new ArrayList<Long>();
		// The first entry is the current moment, then each following day at the same clock time,
		// each converted by DateUtils.dateToLong.
		for (int i = 0; i < days; i++) {
			Date dateMillis = new Date(c.getTimeInMillis());
			c.add(Calendar.DATE, 1);
			Long timeMillis = DateUtils.dateToLong(dateMillis);
			timeMillisList.add(timeMillis);
		}
		return timeMillisList;
	}

	/**
	 * 设置日期和时间选择器的数据及监听
	 *
	 * @param defaultTime
	 */
	public void getPickeredTime(List<Long> pickerDates, final List<PickerDate.TimeObj> pickerTimeObjs, final long defaultTime, final DialogClickListener dialogClickListener,boolean isOutsideCanceled) {
		mDialogClickListener = dialogClickListener;
		mPickerDates.clear();
		current_time = System.currentTimeMillis();

		for (int i = 0; i < pickerDates.size(); i++) {
			// Normalized to local midnight, so a default time can be matched by day and slot
			// offsets can be added in gangedPickerTime.
			long picker_inittime = localDayStart(pickerDates.get(i));
			mPickerDates.add(picker_inittime);
		}

		pickerTime_date.setData(mPickerDates, "MM-dd E");
		// A non-zero default selects the day with the same midnight; if none matches, no day is
		// selected explicitly.
		if (defaultTime != 0) {
			long default_inittime = localDayStart(defaultTime);
			for (int i = 0; i < mPickerDates.size(); i++) {
				if (mPickerDates.get(i) == default_inittime) {
					pickerTime_date.setSelected(i);
				}
			}
		} else {
			pickerTime_date.setSelected(0);
		}

		pickerTime_date.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(long time) {
				pickerDate = time;
				// Both a user pick and the picker's default report rebuild the time list for that
				// day.
				gangedPickerTime(defaultTime, pickerTimeObjs);
			}

			@Override
			public void onDefault(long defaultDate) {
				pickerDate = defaultDate;
				gangedPickerTime(defaultTime, pickerTimeObjs);
			}
		});

		pickertime_time.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(long time) {
				pickerTime = time;
			}

			@Override
			public void onDefault(long defaultDate) {
				pickerTime = defaultDate;
			}
		});

		pickertime_complete.setOnClickListener(comfirmPickerTime);
	}

	private static long localDayStart(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private void gangedPickerTime(long defaultTime, List<PickerDate.TimeObj> pickerTimeObjs) {
		pickerTimes.clear();
		for (int j = 0; j < pickerTimeObjs.size(); j++) {
			PickerDate.TimeObj timeObj = pickerTimeObjs.get(j);
			// The slot offset is added to the day's midnight: 11:30 adds 11*3600000 + 30*60000 =
			// 41,400,000 ms. Slots before current_time are skipped, so today shows only later
			// slots.
			long selected_time = pickerDate + timeObj.hour * 60 * 60 * 1000 + timeObj.minute * 60 * 1000;
			if(selected_time>=current_time){
				pickerTimes.add(selected_time);
			}
		}
		pickertime_time.setData(pickerTimes, "HH:mm");

		if (defaultTime != 0) {
			for (int i = 0; i < pickerTimes.size(); i++) {
				// Only an exact millisecond match counts; a default that falls between slots
				// selects nothing.
				if (pickerTimes.get(i) == defaultTime) {
					pickertime_time.setSelected(i);
				}
			}
		} else {
			pickertime_time.setSelected(0);
		}
	}

	private View.OnClickListener comfirmPickerTime = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A pickerTime of 0 means the time picker never reported, so the earlier mHour and
			// mMinute are kept.
			if (pickerTime != 0) {
				// 用Calendar获取时间
				Calendar c = Calendar.getInstance();

				// 将毫秒时间转换成Calendar类型时间
				c.setTimeInMillis(pickerTime);

				mHour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);

			}
			// With pickerDate at midnight and pickerTime at 12:30, the result is midnight +
			// 45,000,000 ms. When both pickerDate and mHour are 0, picker_time keeps its earlier
			// value.
			if (pickerDate != 0 || mHour != 0) {
				picker_time = pickerDate + mHour * 60 * 60 * 1000 + mMinute
						* 60 * 1000;
			}

			Log.i("pickerDate", "pickerDate:" + pickerDate + " mHour:" + mHour
					+ " mMinute:" + mMinute);

			// Still 0 only if nothing was ever picked; the dialog stays open and a toast is shown.
			if (picker_time == 0) {
				Toast.makeText(mActivity, "您还没选择时间~", Toast.LENGTH_SHORT)
						.show();
			} else {
				mDialogClickListener.confirm(picker_time);
				dialog.dismiss();
			}

		}
	};


	/**
	 * Set in getPickeredTime; the confirm button works only after that call installs its click
	 * listener.
	 */
	private DialogClickListener mDialogClickListener;
	public interface DialogClickListener{
		void confirm(long picker_time);
	}
}
