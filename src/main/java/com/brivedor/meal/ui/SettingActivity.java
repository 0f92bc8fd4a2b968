/*
 * Drives the settings screen: onClick routes each button click to another screen, a share chooser,
 * the store listing, a feedback chat, an update check or a logout prompt. The update check is
 * asynchronous. initData asks the cache manager for load id 1, and dataLoaded parses the reply
 * into mUpdate and compares it with the installed versionName. Only after that is DLG_NEW_VERSION
 * shown, and its builder reads mUpdate. Confirming DLG_EXIT sends load id 1001, wipes the stored
 * login state and returns to MainActivity. finish cancels loads made with this activity as
 * callback.
 */
package com.brivedor.meal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.R;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.api.Update;
import com.brivedor.meal.ui.view.MyDialog;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

public class SettingActivity extends RootActivity implements CacheManager.Callback{

	/**
	 * Ids passed to showDialog and matched in onCreateDialog; they must differ from each other and
	 * from 10010, which initData and notifyView show, or that call would land in one of these
	 * cases.
	 */
	private static final int DLG_NEW_VERSION = 30008;
	private static final int DLG_EXIT = 3001;
	private CacheManager mCacheManager;
	/**
	 * Latest update info from the server. It stays null until dataLoaded parses a reply, and both
	 * the new-version dialog and its positive button read it.
	 */
	private Update mUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheManager = getCacheManager();
		initView();
	}
	
	/**
	 * Makes this activity the click listener for the nine settings buttons, so their clicks land
	 * in onClick below.
	 */
	private void initView() {
		initBackBtn();
		findViewById(R.id.btn_update_pwd).setOnClickListener(this);
		findViewById(R.id.btn_market).setOnClickListener(this);
		findViewById(R.id.btn_imsetting).setOnClickListener(this);
		findViewById(R.id.btn_about).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_help).setOnClickListener(this);
		findViewById(R.id.btn_update_version).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
	}
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Logout confirmation. Confirming runs mDialogExitListener.confirm, while cancelling does
		// nothing.
		case DLG_EXIT:
			dialog = MyDialog.showSelectDialog(this, "退出账号?", null, mDialogExitListener);
			dialog.setOwnerActivity(this);
			break;
		// Built only after dataLoaded has assigned mUpdate, since each field set below reads from
		// it.
		case DLG_NEW_VERSION:
			AlertDialog.Builder builder=new AlertDialog.Builder(getRootActivity(this));
			View  view =getLayoutInflater().inflate(R.layout.loading_apk, null);
			builder.setView(view);
			TextView verTv=(TextView)view.findViewById(R.id.tv_version);
			verTv.setText("版本号:"+mUpdate.version);
			
			TextView desTv=(TextView)view.findViewById(R.id.tv_des);
			String s=mUpdate.version.replace("\\n", "\n");
			desTv.setText(s);
			
			TextView dateTv=(TextView)view.findViewById(R.id.tv_date);
			dateTv.setText("发布时间:"+mUpdate.time);
			
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			AlertDialog r=builder.create();
			r.setTitle("发现新版本");
			// Not cancelable, so back or an outside tap cannot close it and the user has to pick a
			// button.
			r.setCancelable(false);
			r.setButton(DialogInterface.BUTTON_POSITIVE, "立即更新",mDialogListener);
			// A forced update gets no negative button, leaving only the update action. Otherwise
			// the later button has an empty listener, because pressing an AlertDialog button
			// already dismisses the dialog.
			if (!mUpdate.forced)
			{
			String lable="下次再说";
			r.setButton(DialogInterface.BUTTON_NEGATIVE, lable,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{	
							
						}
					});
			}
			dialog=r;
			break;
		// Ids not listed here, such as 10010, are passed on to the superclass.
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId())
		{
			
			case R.id.btn_update_pwd:
				intent= new Intent(this,UpdatePwdActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_about:
			  intent= new Intent(this,AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_share:
				//分享
					Intent forward = new Intent(Intent.ACTION_SEND);
					forward.setType("text/plain");
					forward.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_share));
					forward.putExtra(Intent.EXTRA_TEXT, getString(R.string.tip_share));
			        forward = Intent.createChooser(forward, getText(R.string.more_label_pushfrient));
			        forward.putExtra("go_out", true);
			        startActivity(forward);
				break;
			case R.id.btn_help:
				intent= new Intent(this,HelpActivity.class);
				startActivity(intent);
				break;
			// Starts the server version check; the result arrives later in dataLoaded.
			case R.id.btn_update_version:
				initData();
				break;
			case R.id.btn_exit:
				showDialog(DLG_EXIT);
				break;
			case R.id.btn_imsetting:
				intent= new Intent(this,IMSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_feedback:
				onFeedbackClick();
				break;
			case R.id.btn_market:
				// Builds this app's own store page address from the runtime package name and opens
				// it through the market scheme.
				String mAddress = "market://details?id="+getPackageName();
				Intent marketIntent = new Intent("android.intent.action.VIEW");
				marketIntent.setData(Uri.parse(mAddress));
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				break;
		default:
			super.onClick(v);
		}
	}

	/**
	 * Shows dialog 10010, then requests the update endpoint under load id 1, the id that
	 * dataLoaded switches on, with this activity as callback.
	 */
	private void initData() {
		showDialog(10010);
		NetworkPath path = new Netpath("https://api.example/index.php/Index/update");
		CacheParams params = new CacheParams(path);
			mCacheManager.load(1, params, this);
	}

	@Override
	public void finish() {
		if(mCacheManager!=null){
			mCacheManager.cancel(this);
		}
		super.finish();
	}
	
	@Override
	protected void notifyView() {
		showDialog(10010);
	}
	
	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		switch (id) {
		case 1:
			// Dialog 10010 is dismissed before the result is checked, so it closes on failure too.
			dismisDialog(10010);
			boolean safe = ActivityUtils.prehandleNetworkData(this, this, id, params, result, true);
			if(safe){
				RootData rootData=(RootData) result.getData();
				// Any exception from parsing, the package lookup or compareVersion lands in the
				// catch and shows the failure toast. One example is a NumberFormatException on a
				// version part like beta.
				try {
					mUpdate=JsonDataFactory.getData(Update.class, rootData.getJson());
					 // 获取packagemanager的实例
		            PackageManager packageManager = getPackageManager();
		            // getPackageName()是当前应用的包名
		            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		            String version = packInfo.versionName;
		            // An empty or missing version in the reply shows neither the dialog nor the
		            // up-to-date toast.
		            if(!TextUtils.isEmpty(mUpdate.version))
		            {
		            	 // The dialog appears only when the server version is strictly newer.
		            	 // Equal versions, such as 1.2 against 1.2.0, count as up to date.
		            	 if(compareVersion(mUpdate.version, version)>0)showDialog(DLG_NEW_VERSION);
		            	 else Toast.makeText(this, "已是最新版", Toast.LENGTH_SHORT).show();
		            }
		           
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
	
	private MyDialog.DialogClickListener mDialogExitListener = new MyDialog.DialogClickListener() {
		@Override
		public void confirm() {
			// The request URI is built before any local state is cleared, so the id and token are
			// read before the wipe below.
			Uri uri = Uri.parse("https://api2.example/index.php/User/clearclient").buildUpon()
					.appendQueryParameter("id",Utils.getUserId(SettingActivity.this)).appendQueryParameter("token",Utils.getToken(SettingActivity.this)).appendQueryParameter("dev","ANDROID").build();
			NetworkPath path = new Netpath(uri.toString());
			CacheParams cacheParams = new CacheParams(path);

			// Sent under id 1001, which dataLoaded does not handle, so logout carries on without
			// waiting for the reply.
			mCacheManager.load(1001, cacheParams, SettingActivity.this);

			Utils.clearIndex(getApplicationContext());

			//清除密码
			SharedPreferences loginSp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = loginSp.edit();
			// Only the stored password is removed from the default prefs; the other keys there
			// stay.
			editor.remove("password");
			editor.commit();

			Utils.saveMySelfPersonalName(SettingActivity.this, "", "", "");

			SharedPreferences mRefs = SettingActivity.this.getSharedPreferences("userinfo", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor mEditor = mRefs.edit();
			// Removes every key in the userinfo prefs file.
			mEditor.clear();
			mEditor.commit();

			PushManager.activityStoped(SettingActivity.this);
			MealApplication.getInstance().logout();

			Intent intent = new Intent(SettingActivity.this,MainActivity.class);
			startActivity(intent);
			// This goes through the finish override above, which cancels loads made with this
			// activity as callback.
			finish();

		}

		@Override
		public void cancel() {
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.setting;
	}

	/**
	 * Compares dotted version strings part by part as trimmed integers, treating missing parts of
	 * the shorter one as 0, and returns -1, 0 or 1. For example, 1.10 against 1.9 gives 1 because
	 * 10 > 9, and 2.0 against 2 gives 0. A part that is not an integer throws
	 * NumberFormatException to the caller.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) return x < y ? -1 : 1;
		}
		return 0;
	}
	private DialogInterface.OnClickListener mDialogListener=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which)
			{
			// Only the update button acts: it hands the download address from mUpdate to
			// UpdateManager.
			case DialogInterface.BUTTON_POSITIVE:
				UpdateManager manager = new UpdateManager(SettingActivity.this);
				manager.checkUpdate(mUpdate.download);
				break;
			}
			
		}
	};
	//意见反馈
	public void onFeedbackClick() {
		// Opens a chat with a fixed counterpart whose id is 1, passing a preset name and avatar.
		Intent intent = new Intent(this, ChatActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putString("uid", "1");// 消息对方id
		mBundle.putString("name", "约饭CEO");// 消息对方昵称
		mBundle.putString("imgsrc", "http://test.example/test_img/log.png");// 消息对方头像url
		intent.putExtras(mBundle);
		startActivity(intent);
	}

}
