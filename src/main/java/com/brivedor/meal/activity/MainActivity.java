package com.brivedor.meal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.BottomMenuAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.db.NoticeManager;
import com.brivedor.meal.interfaces.NoticeMsgRed;
import com.brivedor.meal.manager.handle.EntryMealEditHandler;
import com.brivedor.meal.service.AppLaunchCheck;
import com.brivedor.meal.ui.MsgRefreshListener;
import com.brivedor.meal.utils.ScreenInfo;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部菜单（首页 / 发起饭局 / 我的），首页和我的以子Activity内嵌在 maincontent_restaurantll 中
 * 启动参数 msgType：1 首页，2 回到"我的"（消息一侧）
 */
public class MainActivity extends BaseActivity implements NoticeMsgRed, MsgRefreshListener {
	private LinearLayout mainContent;
	private BottomMenuAdapter bottomMenuAdapter;
	private NoticeManager noticeManager;
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private NoticeReceiver noticeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MealApplication.getInstance().addActivity(this);
		noticeManager = new NoticeManager(this);
		mainContent = (LinearLayout) findViewById(R.id.maincontent_restaurantll);
		GridView bottomMenu = (GridView) findViewById(R.id.maincontent_bottommenu);
		bottomMenuAdapter = new BottomMenuAdapter(this, new int[]{R.drawable.tabbar_home_selector,
				R.drawable.tabbar_createmeal_selector, R.drawable.tabbar_myself_selector});
		bottomMenu.setAdapter(bottomMenuAdapter);
		switchTab(getIntent().getIntExtra("msgType", 1) == 2 ? 2 : 0);

		noticeReceiver = new NoticeReceiver();
		registerReceiver(noticeReceiver, new IntentFilter("maincontent.notice"));
		// 版本检查，之后以token自动登录（仅主界面）
		new AppLaunchCheck(this).reqAppUpdateLoader();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MealApplication.getInstance().setNoticeMsgRed(this);
		MealApplication.getInstance().setRefreshListener(this);
		getContactList(conversations);
		conversationUnreadCount(conversations, noticeManager);
		refreshNoticeRed();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(noticeReceiver);
		super.onDestroy();
	}

	/**
	 * 0 首页，1 发起饭局（弹出菜单，不切换），2 我的
	 */
	private void switchTab(int position) {
		if (position == 1) {
			new EntryMealEditHandler(this).initDialogMealEdit();
			return;
		}
		bottomMenuAdapter.setItemPosition(position);
		bottomMenuAdapter.notifyDataSetChanged();
		if (position == 0) {
			ScreenInfo.getContentView(mainContent, "01", new Intent(this, HomeActivity.class), getLocalActivityManager());
		} else {
			ScreenInfo.getContentView(mainContent, "03", new Intent(this, MySelfActivity.class), getLocalActivityManager());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Integer) {
			switchTab((Integer) v.getTag());
		}
	}

	private void refreshNoticeRed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bottomMenuAdapter.setNoticeRedFlag(mHxNoticeRedFlag, mSecNoticeRedFlag);
				bottomMenuAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void setNoticeRedFlag(boolean hxNoticeRedFlag, boolean secNoticeRedFlag) {
		mHxNoticeRedFlag = hxNoticeRedFlag;
		mSecNoticeRedFlag = secNoticeRedFlag;
		refreshNoticeRed();
	}

	@Override
	public void newMsgNotice(EMConversation conversation) {
		mHxNoticeRedFlag = true;
		refreshNoticeRed();
	}

	/** 推送或轮询后 (ui.MsgReceiver): 和 nonenotice 一样按未读数重算红点 */
	@Override
	public void refreshMsg() {
		noticeReceiver.onReceive(this, new Intent());
	}

	/**
	 * "maincontent.notice"：noticetype=newnotice 亮红点，nonenotice 按未读数重新计算
	 */
	private class NoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("newnotice".equals(intent.getStringExtra("noticetype"))) {
				mHxNoticeRedFlag = true;
			} else {
				getContactList(conversations);
				conversationUnreadCount(conversations, noticeManager);
			}
			refreshNoticeRed();
		}
	}

	// 返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MealApplication.getInstance().finishActivity(1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
