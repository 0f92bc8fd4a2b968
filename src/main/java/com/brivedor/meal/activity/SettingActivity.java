/*
 * Shows the app version and handles settings buttons in onClick: a careers link, the store page
 * for rating, an update check, and clearing the web view cache or logging out after a confirm
 * dialog. Logging out through clearData ends the stored third-party login and zeroes the saved
 * token expiry. It then calls ApiClient.logout, stops push if it is on, opens LoginActivity and
 * finishes activities.
 */
package com.brivedor.meal.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.AppUserInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.service.AppLaunchCheck;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.MyDialog;
import com.brivedor.meal.view.WebViewUtils;

public class SettingActivity extends BaseActivity {
	private AppLaunchCheck appUpdateLoader;
	/**
	 * Created only when the clear-cache button is tapped, before its confirm dialog can appear, so
	 * mDialogClearListener finds it set.
	 */
	private WebViewUtils webViewUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView sets the layout first, because initData looks up the version label in it.
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_setting);
		MealApplication.getInstance().addActivity(this);
		appUpdateLoader = new AppLaunchCheck(SettingActivity.this);
		setContentTitle("设置", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		findViewById(R.id.btn_evaluate).setOnClickListener(this);
		findViewById(R.id.btn_update_version).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		findViewById(R.id.btn_clearcache).setOnClickListener(this);
		findViewById(R.id.btn_joinus).setOnClickListener(this);
		findViewById(R.id.btn_scanqrcode).setOnClickListener(this);
	}

	private void initData() {
		try {
			((TextView) findViewById(R.id.app_version)).setText("V " + ScreenInfo.getAppVersion(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出账号
	 */
	private MyDialog.DialogClickListener mDialogExitListener = new MyDialog.DialogClickListener() {

		@Override
		public void confirm() {
			// Confirming runs the whole logout; cancel only closes the dialog.
			clearData();
		}

		@Override
		public void cancel() {

		}
	};

	/**
	 * 清除缓存
	 */
	private MyDialog.DialogClickListener mDialogClearListener = new MyDialog.DialogClickListener() {

		@Override
		public void confirm() {
			try {
				webViewUtils.clearWebViewCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void cancel() {

		}
	};

	private void clearData() {
		Utils.isUsedApp(SettingActivity.this, false);
		Platform weixin_friendsplatform = ShareSDK.getPlatform(Utils.getPlatformName(SettingActivity.this));
		Log.i("getPlatformName", "getPlatformName:" + Utils.getPlatformName(SettingActivity.this));
		// The account is removed only when the platform reports a valid session.
		if (weixin_friendsplatform.isValid()) {
			weixin_friendsplatform.removeAccount();
		}
		AppUserInfo appUserInfo = Utils.getAccountObj(SettingActivity.this);
		// Only the token expiry is zeroed; the rest of the stored account info is saved back
		// unchanged.
		appUserInfo.yuefanTokenExpired = 0;
		String appUserInfoStr = new JsonPaser<AppUserInfo>().paserToJsonString(appUserInfo);
		Utils.saveAccountInfo(SettingActivity.this, appUserInfoStr.toString());
		ApiClient.logout();
		if (PushManager.isPushEnabled(getApplicationContext())) {
			PushManager.stopWork(getApplicationContext());
		}
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		// Runs after LoginActivity is started and this screen finishes.
		MealApplication.getInstance().finishActivity(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_joinus:
			Intent btnjoinusintent = new Intent();
			btnjoinusintent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(AppAttrAPI.from(this).LINKHR);// 招贤纳士
			btnjoinusintent.setData(content_url);
			startActivity(btnjoinusintent);
			break;
		case R.id.btn_evaluate:
			// Builds a market URI from this app's package name.
			String mAddress = "market://details?id=" + getPackageName();
			Intent marketIntent = new Intent("android.intent.action.VIEW");
			marketIntent.setData(Uri.parse(mAddress));
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_scanqrcode:
			break;
		case R.id.btn_update_version:
			try {
				appUpdateLoader.reqAppUpdateLoader();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_clearcache:
			try {
				webViewUtils = new WebViewUtils(this);
				// The dialog shows the current cache size before the user confirms clearing.
				MyDialog.showSelectDialog(this, "清除缓存", "缓存大小:" + webViewUtils.getWebViewFileSize() + "\n确定要清除缓存吗？",
						mDialogClearListener, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_exit:
			MyDialog.showSelectDialog(this, "退出账号?", null, mDialogExitListener, true);
			break;
		case R.id.base_title_btnleftll:
			finish();
			break;
		default:
			// Other views, such as other title buttons, fall back to BaseActivity.onClick.
			super.onClick(v);
			break;
		}
	}

}
