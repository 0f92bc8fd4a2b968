/*
 * Binds a phone number to the current account by means of an SMS verification code. Tapping the
 * request button checks the number, starts a 60-second countdown thread and posts a code request.
 * An SMS receiver is registered in onCreate and given its listener in onResume, and it fills the
 * code field from incoming messages. Tapping submit checks both fields and posts the bind request
 * with the stored token. Replies return through dealData, keyed by request id: status 0 on the
 * bind reply opens MainActivity and closes this screen, and the listed error statuses show the
 * server's message in a dialog.
 */
package com.brivedor.meal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.event.EditTextChanged;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.receiver.SMSBroadcastReceiver;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements IResultDataListener{
	/**
	 * Request ids are handed to AsynDealUtil and come back to dealData. The code request uses the
	 * literal 4 rather than a named constant.
	 */
	private final static int DEALDATA_REQLOGIN = 1;
	private final static int DEALDATA_REQVERIFY = 2;

	private EditText input_userphone;
	private EditText inputcode;
	private TextView tostartmeal;
	private TextView toreqauthcode;
	private String phoneNumber;
	/**
	 * True while the countdown label shows remaining seconds. numDown starts a new thread only
	 * when this is false.
	 */
	private boolean reqauthcode_flag;
	/**
	 * Seconds left in the countdown. The countdown thread writes it and the main-thread handler
	 * reads it. It is saved and restored across recreation.
	 */
	private int timenum;
	private ImageView isphone;
	private Thread numDownThread;
	private String codestr;
	private List<TextView> texts;
	private SMSBroadcastReceiver mSMSBroadcastReceiver;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread for each tick posted by numDown's thread, so all view changes
		// happen there. At zero it restores the request label and re-enables the button.
		public void handleMessage(Message msg) {
			if (timenum > 0) {
				toreqauthcode.setText(timenum + "s后重新获取");
				reqauthcode_flag = true;
				toreqauthcode.setEnabled(false);

			} else {
				toreqauthcode.setText("获取验证码");
				reqauthcode_flag = false;
				toreqauthcode.setEnabled(true);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binduserphone);
		MealApplication.getInstance().addActivity(this);
		initView();
		initData();
		// Restores the values that onSaveInstanceState wrote. The field text itself comes from
		// initData above.
		if (null != savedInstanceState) {
			phoneNumber = savedInstanceState.getString("phoneNumber");
			timenum = savedInstanceState.getInt("timenum");
		}
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Ordered SMS broadcasts reach higher-priority receivers first, so this receiver asks for
		// the highest priority.
		intentFilter.setPriority(Integer.MAX_VALUE);

		registerReceiver(mSMSBroadcastReceiver, intentFilter);

	}

	private void initView() {
		setContentTitle("手机绑定", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		isphone = (ImageView) findViewById(R.id.binduserphone_input_img);
		toreqauthcode = (TextView) findViewById(R.id.binduserphone_reqauthcode_toreqauthcode);
		inputcode = (EditText) findViewById(R.id.binduserphone_reqauthcode_inputcode);
		input_userphone = (EditText) findViewById(R.id.binduserphone_input_userphone);
		tostartmeal = (TextView) findViewById(R.id.binduserphone_tostartmeal);
		toreqauthcode.setOnClickListener(this);
		tostartmeal.setOnClickListener(this);
		texts = new ArrayList<>();
		texts.add(toreqauthcode);
		texts.add(tostartmeal);
		input_userphone.addTextChangedListener(new EditTextChanged(
				input_userphone, isphone, texts));
		inputcode.addTextChangedListener(inputCodeWatcher);
	}
	
	private void initData(){
		// This local shadows the phoneNumber field, which stays unset until a click or a restore.
		String phoneNumber = Utils.getPhoneNumber(this);
		input_userphone.setText(phoneNumber);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set on every resume. It extracts a code with length argument 4, the same
		// length the watcher treats as complete, and overwrites the field only when a code is
		// found.
		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

					@Override
					public void onReceived(String message) {

						codestr = Utils.getyzm(BindPhoneActivity.this, message, 4);
						if (codestr != null)
							inputcode.setText(codestr);
					}
				});

	}

	/**
	 * The reply arrives in dealData under DEALDATA_REQVERIFY. A NameNotFoundException from
	 * AppAttrAPI.from is passed on to the caller.
	 */
	private void reqPhoneBindApi(String phoneId, String verifyCode)
			throws PackageManager.NameNotFoundException {
		String userUri = AppAttrAPI.from(this).REQBINDPHONE;
		RequestParams params = new RequestParams();
		params.put("yuefanToken", Utils.getToken(this));
		params.put("phoneId", phoneId);
		params.put("verifyCode", verifyCode);
		AsynDealUtil.byAsyncHttpClientPost(this, userUri, params,
				DEALDATA_REQVERIFY, this);
	}

	/**
	 * The only type passed here is 1. The reply arrives in dealData under id 4, and a lookup
	 * failure is only printed.
	 */
	private void reqAuthCode(String phoneNumber, int type) {
		try {
			String userUri = AppAttrAPI.from(this).REQGETCODE;
			RequestParams params = new RequestParams();
			params.put("phoneId", phoneNumber);
			params.put("type", type);
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params,
					4, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: timenum starts at 60, and the loop drops it to 59 before the first one-second sleep
	 * and then posts a tick, so the label reads 59s after one second. After sixty ticks timenum is
	 * 0 and the handler re-enables the button. Because timenum is reset before the flag check, a
	 * call during a running countdown restarts that count without starting a second thread.
	 */
	private void numDown() {
		this.timenum = 60;
		numDownThread = new Thread() {
			@Override
			public void run() {
				while (timenum > 0) {
					timenum--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
			}
		};
		if (reqauthcode_flag != true) {
			numDownThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including the back button, so validation and the bind request use
		// the number as currently typed.
		phoneNumber = input_userphone.getText().toString();
		switch (v.getId()) {
		case R.id.binduserphone_reqauthcode_toreqauthcode:
			if (TextUtils.isEmpty(phoneNumber)) {
				ScreenInfo.showContentDialog(this, "请输入您的手机号码~");
				return;
			}
			// A false result means the number is rejected, and a dialog is shown instead of
			// requesting a code.
			boolean isphoneNull = EditTextChanged.isPhone(phoneNumber,
					isphone, texts);
			if (isphoneNull != true) {
				ScreenInfo.showContentDialog(this, "请输入合法手机号!");
				return;
			}
			// The countdown starts before the request is sent and runs whatever the request's
			// outcome.
			numDown();
			reqAuthCode(phoneNumber, 1);
			break;
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.binduserphone_tostartmeal:
			final String input_content = inputcode.getText().toString();
			try {
				if (TextUtils.isEmpty(phoneNumber)) {
					ScreenInfo.showContentDialog(this, "请输入您的手机号码~");
					return;
				}
				if (EditTextChanged.isPhone(phoneNumber, isphone,
						texts) != true) {
					ScreenInfo.showContentDialog(this, "请输入合法手机号!");
					return;
				}
				if (TextUtils.isEmpty(input_content)) {
					ScreenInfo.showContentDialog(this, "验证码不能为空~");
					return;
				}
				// Forces the active background before sending. Otherwise the watcher sets it only
				// when the code is exactly four characters.
				tostartmeal
						.setBackgroundResource(R.drawable.activity_mealtheme_post);
				reqPhoneBindApi(phoneNumber, input_content);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private TextWatcher inputCodeWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Any length other than 4, including an empty field or a longer paste, switches submit
			// back to the inactive background.
			if(s.toString().length() == 4 ){
				tostartmeal.setBackgroundResource(R.drawable.activity_mealtheme_post);
			}else{
				tostartmeal.setBackgroundResource(R.drawable.activity_mealtheme_postnor);
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("phoneNumber", phoneNumber);
		outState.putInt("timenum", timenum);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate. The null check covers a destroy before
		// that assignment.
		if(null !=mSMSBroadcastReceiver){			
			unregisterReceiver(mSMSBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void failedRequest(int id, int statusCode) {

	}

	@Override
	public void dealData(int id, JSONObject datas) {
		// Each case parses "status". Statuses not listed fall through silently, and a
		// JSONException is only printed.
		switch (id) {
		case DEALDATA_REQLOGIN:
			try {
				int status = datas.getInt("status");
				Log.i("text-login", datas.toString());
				switch (status) {
				// Stores the returned account data, then sends the bind request with the code
				// currently in the field.
				case 0:
					try {
						JSONObject userInfoJSON = datas.getJSONObject("data");
						Utils.saveAccountInfo(this, userInfoJSON.toString());
						final String input_content = inputcode.getText()
								.toString();
						reqPhoneBindApi(phoneNumber, input_content);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					break;

				// 失败并且提示
				case 40000:
					Log.i("datatost", "参数有误");
					break;
				case 50000:
				case 50099:
					ScreenInfo.showContentDialog(this,
							datas.getString("message"));
					break;
				case 40051:
					ScreenInfo.showContentDialog(this,
							datas.getString("message"));
					break;

				case 40053:
					ScreenInfo.showContentDialog(this,
							datas.getString("message"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case DEALDATA_REQVERIFY:
			try {
				int status1 = datas.getInt("status");
				Log.i("text-login", datas.toString());
				switch (status1) {
				// Success opens MainActivity with extras msgType 1 and login 1, then finishes this
				// screen so Back does not return here.
				case 0:
					Log.i("verify", datas.toString());
					Intent regSretIntent = new Intent(this, MainActivity.class);
					regSretIntent.putExtra("msgType", 1);
					regSretIntent.putExtra("login", 1);
					startActivity(regSretIntent);
					finish();
					break;

				// 失败并且提示
				case 40000:
					Log.i("datatost", "参数有误");
					break;
				case 40051:
					ScreenInfo.showContentDialog(this,
							datas.getString("message"));
					break;

				case 40053:
					ScreenInfo.showContentDialog(this,
							datas.getString("message"));
					break;
				case 50000:
				case 50099:
					ScreenInfo.showContentDialog(this,
							datas.getString("message"));
					break;
				case 40066:
					ScreenInfo.showContentDialog(this,
							datas.getString("message"));
					break;
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			break;
			
		// Only error statuses are handled here. A successful code request needs no further action
		// because the countdown is already running.
		case 4://获取验证码
    		try{
    			Log.i("getCode", datas.toString());
    			int status = datas.getInt("status");
          		switch (status) {
          		// 失败并且提示
          		
          		case 50000:case 50099:
          			ScreenInfo.showContentDialog(this,datas.getString("message"));
          			break;
				case 40000:Log.i("datatost", "参数有误");
          			break;
				case 40053:
					ScreenInfo.showContentDialog(this,
							datas.getString("message"));
					break;
				case 40051:
					ScreenInfo.showContentDialog(this,
							datas.getString("message"));
					break;
          		}
          	} catch (JSONException e) {
      			e.printStackTrace();
      		}
    		break;

		default:
			break;
		}
	}

}
