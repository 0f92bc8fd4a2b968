package com.brivedor.meal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.service.UpLoadContacts;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.MyDialog;

/**
 * 去读取通讯录
 * 
 */
public class EnableFriendsActivity extends BaseActivity {

	private TextView toEnableFriends;
	private UpLoadContacts upLoadContacts;
	/**
	 * This is static so it outlives this instance while the user is in system settings. It is set
	 * only by confirming the dialog and is cleared before the upload it triggers.
	 */
	private static boolean reqContactPhoneState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enablefriends);
		MealApplication.getInstance().addActivity(this);
		setContentTitle("去认识朋友的朋友", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);

		upLoadContacts = new UpLoadContacts(this);

		toEnableFriends = (TextView) findViewById(R.id.activity_enablefriends_open);
		toEnableFriends.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		long perUpLoadTime = Utils.getUpLoadContactTime(this);
		// After returning, upload only if a request is pending and the stored value is still 101.
		// Clearing the flag first stops later resumes from uploading again.
		if (reqContactPhoneState) {
			if (perUpLoadTime == 101) {
				reqContactPhoneState = false;
				upLoadContacts.updateContacts(1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.activity_enablefriends_open:
			long perUpLoadTime = Utils.getUpLoadContactTime(this);
			// A stored value of 101 opens the permission dialog instead of uploading directly.
			if (perUpLoadTime == 101) {
				MyDialog.showRadioDialog(this, Color.parseColor("#555454"), "取消", "确定", "需要通讯录权限",
						"约饭通过手机号发现好友和群组，所以需要获取您的通讯录联系人。\n请您前往系统设置的应用权限管理页面，开启通讯录权限。",
						new MyDialog.DialogClickListener() {

							@Override
							public void confirm() {
								reqContactPhoneState = true;
								Intent intent = new Intent("android.settings.SETTINGS");
								startActivityForResult(intent, 11101);
							}

							@Override
							public void cancel() {
							}
						}, false, 3);
			} else {
				upLoadContacts.updateContacts(1);
			}
			break;
		default:
			break;
		}
	}
}
