/*
 * Edits the basic profile fields (name, birth date, height, salary, hometown) that arrive as
 * intent extras and hands them back to the caller. onCreate copies the extras into the m* fields,
 * and initView shows them and routes taps to onClick. Birth date and hometown are picked in other
 * activities, and their results arrive in onActivityResult. Height and salary are picked from
 * string-array list dialogs built in onCreateDialog. The complete button returns every field plus
 * the derived constellation with result code 1001, but only when name and birth text are both
 * non-empty.
 */
package com.brivedor.meal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.CityActivity;
import com.brivedor.meal.utility.Utils;

import java.util.Calendar;

public class BasicEditActivity extends RootActivity {
	/**
	 * The DLG_* values are dialog ids that go through showDialog to onCreateDialog; the
	 * *_REQUEST_ID values are request codes matched in onActivityResult.
	 */
	private static final int DLG_USER_SALARY = 2001;
	private static final int DLG_USER_HEIGHT = 2002;
	private static final int HOME_REQUEST_ID = 2004;
	private static final int DATE_DIALOG_ID = 2003;
	
	private static final int DATE_REQUEST_ID = 10200;
	private TextView birthTv, heightTv, salaryTv, hometownTv;
	private EditText nameTv;
	private String mName = "";
	private String mBirth = "";
	private String mHeight = "";
	private String mSalary = "";
	private String mHomtown = "";
	/**
	 * Constellation string derived from the picked month and day; it stays empty unless a date is
	 * picked in this session and is returned as the xingzuo extra.
	 */
	private String mXingzuo = "";
	private int mYear, mMonth, mDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate because window features must be set before any content
		// is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
		Intent intent = getIntent();
		// The launching intent must carry extras, since the bundle is used without a check; a
		// missing key gives null, which the TextViews show as empty text.
		Bundle bundle = intent.getExtras();
		mName = bundle.getString("name");
		mBirth= bundle.getString("birth");
		mHeight= bundle.getString("height");
		mSalary= bundle.getString("salary");
		mHomtown= bundle.getString("hometown");
		setTitle("基本资料");
		setCompleteBtn();
		setCancelBtn();
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR)+1900;
		mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		initView();
	}
	public void initView() {
		nameTv = (EditText) findViewById(R.id.et_name);
		birthTv = (TextView) findViewById(R.id.et_birth);
		heightTv = (TextView) findViewById(R.id.et_height);
		salaryTv = (TextView) findViewById(R.id.et_salary);
		hometownTv = (TextView) findViewById(R.id.et_hometown);
		nameTv.setText(mName);
		birthTv.setText(mBirth);
		heightTv.setText(mHeight);
		salaryTv.setText(mSalary);
		hometownTv.setText(mHomtown);
		// The listener is the activity itself, so taps on these four fields reach onClick below
		// and are told apart by view id.
		birthTv.setOnClickListener(this);
		heightTv.setOnClickListener(this);
		salaryTv.setOnClickListener(this);
		hometownTv.setOnClickListener(this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle datebundle;
		String hometown;
		switch (requestCode) {	
		case HOME_REQUEST_ID:
			// Only result code 10016 from the city picker carries a city; any other code, such as
			// a cancel, leaves the hometown unchanged.
			if (resultCode == 10016) {
				hometown = data.getExtras().getString("city");
				hometownTv.setText(hometown);
				mHomtown = hometown;
			}
			break;
		case DATE_REQUEST_ID:
			datebundle = data.getExtras();
			// getInt returns 0 for an absent key, so a year of 0 means no date was picked and the
			// birth field keeps its old value.
			if(datebundle.getInt("year") != 0){
				mYear = datebundle.getInt("year");
				mMonth = datebundle.getInt("month");
				mDay = datebundle.getInt("day");
				mXingzuo = Utils.date2Constellation(mMonth, mDay);
				mBirth = new StringBuilder().append(mYear).append("/")
						.append((mMonth + 1)).append("/").append(mDay).toString();
					birthTv.setText(mBirth);
			}
		break;
			default:
		}
	}
	private void success(){
		Intent intent = new Intent();
		intent.putExtra("name", nameTv.getText().toString());
		intent.putExtra("birth", birthTv.getText().toString());
		intent.putExtra("height", heightTv.getText().toString());
		intent.putExtra("salary", salaryTv.getText().toString());
		intent.putExtra("hometown",hometownTv.getText().toString());
		intent.putExtra("xingzuo", mXingzuo);
		// The values are read from the views rather than the m* fields, so the returned name
		// includes whatever was typed into the name box.
		setResult(1001, intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.et_birth:
				Intent intent_age = new Intent(BasicEditActivity.this, DateWheelActivity.class);
				startActivityForResult(intent_age, DATE_REQUEST_ID);
				break;
			case R.id.et_height:
				showDialog(DLG_USER_HEIGHT);
				break;
			case R.id.et_salary:
				showDialog(DLG_USER_SALARY);
				break;
			case R.id.et_hometown:
				Intent intent_city = new Intent(BasicEditActivity.this, CityActivity.class);
				startActivityForResult(intent_city, HOME_REQUEST_ID);
				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_completed:
				// Name and birth are the required fields; height, salary and hometown may be
				// returned empty.
				if (!TextUtils.isEmpty(nameTv.getText().toString()) && !TextUtils.isEmpty(birthTv.getText().toString())){
						success();
					}else{
						Toast.makeText(this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
		// Every click, whether or not it is handled above, is passed on to RootActivity's onClick
		// as well.
		super.onClick(v);
	}
	@Override
	public Dialog onCreateDialog(int id) {
		Context context = ActivityUtils.getRootActivity(this);
		AlertDialog.Builder builder;
		Dialog dlg;
		switch (id) {
			case DLG_USER_SALARY:
				// Tapping an item stores that array entry in mSalary and shows it; showDialog
				// creates this dialog once and reuses it on later taps.
				builder = new AlertDialog.Builder(context).setTitle("收入").setItems(R.array.user_salary,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								String salary = getResources().getStringArray(
										R.array.user_salary)[which];
								if (which > getResources().getStringArray(
										R.array.user_salary).length - 1) {
									mSalary = "";
								} else {
									mSalary = salary;
									salaryTv.setText(salary);
								}			
							}
						});
				dlg = builder.create();
				break;
			case DLG_USER_HEIGHT:
				builder = new AlertDialog.Builder(context).setTitle("身高").setItems(R.array.user_height,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Looks the view up again instead of using the field; both refer
								// to the same et_height view.
								TextView heightTv = (TextView) findViewById(R.id.et_height);
								String height = getResources().getStringArray(
										R.array.user_height)[which];
								if (which >= getResources().getStringArray(
										R.array.user_height).length) {
									mHeight = "";
								} else {
									mHeight = height;
									heightTv.setText(height);
								}
							}
						});
				dlg = builder.create();
				break;
	
			default:
				// Any other id is left to RootActivity.
				dlg = super.onCreateDialog(id);
				break;
		}
		return dlg;
	}
	@Override
	protected int getContentViewId() {
		return R.layout.self_edit_basic;
	}
}
