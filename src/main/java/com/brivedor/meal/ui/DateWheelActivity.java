/*
 * Shows a date wheel as a bottom-anchored window without a title and returns the chosen date to
 * the caller under result code 2001. onCreate records today's year, 0-based month and day, which
 * later bound the choice, and opens the wheel at 1990 with today's month and day.
 * DateSelectedClick parses the wheel's "year-month-day" text, treating its month as 1-based,
 * rejects dates after today with a toast and otherwise sends them; Back sends zeros instead.
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.ui.view.DateWheel;
import com.brivedor.meal.utility.ScreenInfo;

import java.util.Calendar;

public class DateWheelActivity extends Activity {

	private static final int DATE_RESULT_ID = 2001;
	/**
	 * year, month and day hold today until a valid pick overwrites them; month is 0-based like
	 * Calendar.MONTH.
	 */
	int year,month,day,year_sel,month_sel,day_sel;
	DateWheel datewheel;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除自带标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置点击外部界面不退出界面
		setFinishOnTouchOutside(false);
		// 绑定界面
		LinearLayout ll = (LinearLayout) this.getLayoutInflater().inflate(R.layout.activity_datewheel, null);
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.datewheel, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		datewheel = new DateWheel(timepickerview);
		datewheel.screenheight = screenInfo.getHeight();
		// 设置初始系统时间
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day= calendar.get(Calendar.DAY_OF_MONTH);
		datewheel.initDateTimePicker(1990, month, day);
		ll.addView(timepickerview);
		setContentView(ll);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * 日期确定
	 * @param v
	 */
	public void DateSelectedClick(View v) {
		v.setSelected(true);
		String [] datearray=datewheel.getTime().split("-");
		year_sel=Integer.parseInt(datearray[0]);
		month_sel=Integer.parseInt(datearray[1]);
		day_sel=Integer.parseInt(datearray[2]);
		// 所选日期不能晚于今天
		if(year_sel<=year&&(year_sel!=year||month_sel<=month+1)
				&&(year_sel!=year||month_sel!=month+1||day_sel<=day)){
			//正确日期
			year=year_sel;month=month_sel-1;day=day_sel;
			sendDate();
		}else{
			Toast.makeText(this, "选择日期不正确!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 发送选择的日期
	 */
	private void sendDate(){
		Intent intent = new Intent();
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		DateWheelActivity.this.setResult(DATE_RESULT_ID, intent);
		finish();
	}
	
	/**
	 * 发送上一界面不要改变
	 */
	private void sendNoDate(){
		Intent intent = new Intent();
		intent.putExtra("year", 0);
		intent.putExtra("month", 0);
		intent.putExtra("day", 0);
		// Uses the same result code as a real pick, so the caller tells the two apart only by the
		// zero values.
		DateWheelActivity.this.setResult(DATE_RESULT_ID, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // 返回键：不改变日期
		if (keyCode == KeyEvent.KEYCODE_BACK){
			month++;
			sendNoDate();
		}
		// The Back event still reaches the default handling after the result has been set.
		return super.onKeyDown(keyCode, event);
	}
}
