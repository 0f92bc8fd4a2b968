package com.brivedor.meal.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.service.UpLoadContacts;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;

/**
 * Hosts two embedded child activities in msgmain through the LocalActivityManager:
 * RecentIMActivity under "04" and FriendListActivity under "05". The two bottom tabs switch
 * between them.
 */
public class MsgMainActivity extends BaseActivity {
	private LocalActivityManager loccalAM;
	private Intent menuIntent;
	public LinearLayout msgmain;
	TextView msgText;
	TextView FriendText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgmain);
		MealApplication.getInstance().addActivity(this);
		loccalAM = getLocalActivityManager();
		// The manager must receive the saved state before initView starts the first child activity
		// in it.
		loccalAM.dispatchCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentTitle("消息", TITLE_COLOR);
		MealApplication.getInstance().addActivity(this);
		setLeftImgBtn(R.drawable.m_backbutton);
		msgText = (TextView) findViewById(R.id.activity_recentim_msg);
		FriendText = (TextView) findViewById(R.id.activity_recentim_friends);
		bottomMenuView(msgText, R.drawable.activity_msgmain_msgs, "#8c533e");
		bottomMenuView(FriendText, R.drawable.activity_msgmain_friendnor,
				"#c1a498");
		msgmain = (LinearLayout) findViewById(R.id.activity_msgmainlayout);
		menuIntent = new Intent(this, RecentIMActivity.class);
		ScreenInfo.getContentView(msgmain, "04", menuIntent, loccalAM);
		findViewById(R.id.activity_recentim_msg).setOnClickListener(this);
		findViewById(R.id.activity_recentim_friends).setOnClickListener(this);
	}

	/**
	 * Styles one bottom tab. Color #8c533e with the plain icon marks the selected tab, and #c1a498
	 * with the "nor" icon marks the other. setCompoundDrawables draws nothing without bounds, so
	 * setBounds comes first. Each tab takes half the screen width.
	 */
	private void bottomMenuView(TextView bottemView, int tarResIcon,
			String textColor) {
		Drawable msgDrawable = getResources().getDrawable(tarResIcon);
		msgDrawable.setBounds(0, 0, msgDrawable.getMinimumWidth(),
				msgDrawable.getMinimumHeight());
		bottemView.setCompoundDrawables(null, msgDrawable, null, null);
		bottemView.setTextColor(Color.parseColor(textColor));
		bottemView.setGravity(Gravity.CENTER);
		bottemView.setCompoundDrawablePadding(7);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				new ScreenInfo(this).getWidth() / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 4;
		params.bottomMargin = 4;
		bottemView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UpLoadContacts upLoadContacts = new UpLoadContacts(this);
		if (Utils.getUpLoadContactTime(this) == 101) {
			upLoadContacts.updateContacts(1);
		}
		// Runs on every resume, so returning from another screen resets the page to the messages
		// tab unless the one-time flag is set.
		initMsgPageType();
	}

	private void initMsgPageType() {
		// The flag is cleared after use, so the friends tab is forced only on the first resume
		// after it is set.
		if (UpLoadContacts.isFristOpen) {
			findViewById(R.id.base_title_btnrightll).setVisibility(View.VISIBLE);
			setContentTitle("饭友", TITLE_COLOR);
			setRightTextBtn("发起群聊", TITLE_COLOR, 14);
			menuIntent = new Intent(this, FriendListActivity.class);
			ScreenInfo.getContentView(msgmain, "05", menuIntent, loccalAM);
			bottomMenuView(msgText, R.drawable.activity_msgmain_msgsnor,
					"#c1a498");
			bottomMenuView(FriendText, R.drawable.activity_msgmain_friend,
					"#8c533e");
			UpLoadContacts.isFristOpen = false;
		} else {
			findViewById(R.id.base_title_btnrightll).setVisibility(View.GONE);
			setContentTitle("消息", TITLE_COLOR);
			menuIntent = new Intent(this, RecentIMActivity.class);
			ScreenInfo.getContentView(msgmain, "04", menuIntent, loccalAM);
			bottomMenuView(msgText, R.drawable.activity_msgmain_msgs, "#8c533e");
			bottomMenuView(FriendText, R.drawable.activity_msgmain_friendnor,
					"#c1a498");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_recentim_msg:
			findViewById(R.id.base_title_btnrightll).setVisibility(View.GONE);
			setContentTitle("消息", TITLE_COLOR);
			menuIntent = new Intent(this, RecentIMActivity.class);
			ScreenInfo.getContentView(msgmain, "04", menuIntent, loccalAM);
			bottomMenuView(msgText, R.drawable.activity_msgmain_msgs, "#8c533e");
			bottomMenuView(FriendText, R.drawable.activity_msgmain_friendnor,
					"#c1a498");
			break;
		// The tab highlight switches even when contacts are off and initYFFriends opens another
		// screen instead. On return, onResume restores the messages tab.
		case R.id.activity_recentim_friends:
			bottomMenuView(msgText, R.drawable.activity_msgmain_msgsnor,
					"#c1a498");
			bottomMenuView(FriendText, R.drawable.activity_msgmain_friend,
					"#8c533e");
			initYFFriends();
			break;
		case R.id.base_title_btnrightll:
			Intent settingIntent = new Intent(MsgMainActivity.this,
					CreateChatGroupActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.base_title_btnleftll:
			finish();
			break;
		}
	}

	/**
	 * Without contacts enabled, this opens EnableFriendsActivity and leaves the embedded content
	 * unchanged.
	 */
	private void initYFFriends() {
		Log.i("myConfigId", "myConfigId:" + Utils.getOpenContacts(this));
		if (!Utils.getOpenContacts(this)) {
			Intent settingIntent = new Intent(MsgMainActivity.this,
					EnableFriendsActivity.class);
			startActivity(settingIntent);
		} else {
			findViewById(R.id.base_title_btnrightll).setVisibility(
					View.VISIBLE);
			setContentTitle("饭友", TITLE_COLOR);
			setRightTextBtn("发起群聊", TITLE_COLOR, 14);
			menuIntent = new Intent(this, FriendListActivity.class);
			ScreenInfo.getContentView(msgmain, "05", menuIntent, loccalAM);
		}
	}

}
