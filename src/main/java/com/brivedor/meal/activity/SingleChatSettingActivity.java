/*
 * Shows per-contact chat settings for the user id in the "username" extra: a stick-to-top switch,
 * a black-list switch and a report dialog. On creation it parses the locally stored chat config,
 * then sets both switch icons. The black-list state comes from the EaseMob server on a worker
 * thread, and the stick-top list comes from ApiClient. A click flips the icon first and then
 * pushes the change. Every onPause saves the config locally and sends it through
 * ChatSettingService.
 */
package com.brivedor.meal.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.AppConfigContentModel;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.service.ChatSettingService;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.MyDialog;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.List;

public class SingleChatSettingActivity extends BaseActivity {
	/**
	 * Static, so shared by every instance of this activity. Each flag holds the opposite of what
	 * its icon shows: true means the switch is drawn off and the next click turns it on.
	 */
	static boolean mIsBlackList;
	static boolean mIsStickTop;
	private ImageView setting_sticktop;
	private ImageView setting_toblacklist;
	private TextView setting_toreport;
	private ChatSettingService chatSettingService;
	private AppConfigContentModel syncChatSetting;
	private String username;
	private ApiClient apiClient;
	List<String> blackLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlechatsetting);
		MealApplication.getInstance().addActivity(this);
		setContentTitle("聊天设置", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		initView();
		initData();
	}

	private void initView() {
		setting_sticktop = (ImageView) findViewById(R.id.activity_singlechatsetting_sticktop);
		setting_toblacklist = (ImageView) findViewById(R.id.activity_singlechatsetting_toblacklist);
		setting_toreport = (TextView) findViewById(R.id.activity_singlechatsetting_toreport);
		setting_sticktop.setOnClickListener(this);
		setting_toblacklist.setOnClickListener(this);
		setting_toreport.setOnClickListener(this);
	}

	private void initData() {
		apiClient = new ApiClient(this);
		chatSettingService = new ChatSettingService(this);
		// Must be a decimal number, because the stick-top code passes it to Long.parseLong, which
		// otherwise throws NumberFormatException.
		username = getIntent().getStringExtra("username");
		String chatSettingSync = Utils.getChatConfig(this);
		syncChatSetting = new JsonPaser<AppConfigContentModel>()
				.paserJsonObject(chatSettingSync, AppConfigContentModel.class);
		initDataView();
	}

	/**
	 * Loads the black list and the stick-top state and shows them.
	 */
	private void initDataView() {
		try {
			/** Get the BlackList from the server off the main thread, show it on the main thread */
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The network call stays off the main thread, and the result is applied
						// inside runOnUiThread because delContactBlackList changes an ImageView. A
						// null list, or one without username, draws the switch off.
						blackLists = EMContactManager.getInstance()
								.getBlackListUsernamesFromServer();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (blackLists == null
										|| !blackLists.contains(username)) {
									delContactBlackList(false);
								} else {
									delContactBlackList(true);
								}
							}
						});
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
			}).start();
			/** Stick to top UI */
			List<Long> stickTopAccunts = apiClient.getChatSetting(1);
			if (stickTopAccunts == null
					|| !stickTopAccunts.contains(Long.parseLong(username))) {
				delChatStickTop(false);
			} else {
				delChatStickTop(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_singlechatsetting_sticktop:
			// Example: the switch is off, so mIsStickTop is true; delChatStickTop(true) draws it
			// on and stores false, so !mIsStickTop picks addChatSettingSync, whose returned model
			// replaces syncChatSetting.
			delChatStickTop(mIsStickTop);
			if (!mIsStickTop) {
				syncChatSetting = apiClient.addChatSettingSync(Long
						.parseLong(username), 1);
			} else {
				syncChatSetting = apiClient.removeChatSettingAccunt(Long
						.parseLong(username), 1);
			}
			break;
		case R.id.activity_singlechatsetting_toblacklist:
			// The worker thread reads mIsBlackList after the flip, so false (now drawn on) adds
			// the user and true removes them. Failures are only logged and the icon is not
			// restored.
			delContactBlackList(mIsBlackList);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (!mIsBlackList) {
							EMContactManager.getInstance()
							.addUserToBlackList(username, true);
						} else {
							EMContactManager.getInstance()
							.deleteUserFromBlackList(username);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		case R.id.activity_singlechatsetting_toreport:
			// The chosen reason is only echoed back in a dialog; nothing is sent in this code.
			final String[] reportContents = { "广告", "色情","骚扰频繁"};
			MyDialog.showListDialog(this, "举报账户", reportContents,
					new MyDialog.DialogItemClickListener() {
						@Override
						public void confirm(String result) {
							ScreenInfo.showContentDialog(getApplicationContext(),"你举报的原因是:"+result);
						}
					} ,80, false);
			break;
		case R.id.base_title_btnleftll:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so the latest syncChatSetting is stored locally and the same JSON
		// string is then handed to reqConfigSync.
		String syncSettingInfo = new JsonPaser<AppConfigContentModel>()
				.paserToJsonString(syncChatSetting);
		Log.i("chatSettingSync--onPause--", "chatSettingSync:" + syncSettingInfo);
		Utils.saveChatConfig(this, syncSettingInfo);
		Log.i("chatSettingSync--onPause", "chatSettingSync:" + syncSettingInfo);

		/** Sync the settings to the server */
		chatSettingService.reqConfigSync(syncSettingInfo);
	}

	/**
	 * true draws the switch on and stores false, keeping the inverted meaning of mIsBlackList;
	 * delChatStickTop does the same for mIsStickTop.
	 */
	private void delContactBlackList(boolean isBlackList) {
		if (isBlackList) {
			setting_toblacklist.setImageResource(R.drawable.m_open_secret_on);
			mIsBlackList = false;
		} else {
			setting_toblacklist.setImageResource(R.drawable.m_open_secret_off);
			mIsBlackList = true;
		}
	}

	private void delChatStickTop(boolean isStickTop) {
		if (isStickTop) {
			setting_sticktop.setImageResource(R.drawable.m_open_secret_on);
			mIsStickTop = false;
		} else {
			setting_sticktop.setImageResource(R.drawable.m_open_secret_off);
			mIsStickTop = true;
		}
	}
}
