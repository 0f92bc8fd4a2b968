/*
 * Shows the device's recent chat conversations from EMChatManager, with pinned accounts listed
 * first, and opens a chat when one is tapped. The conversations list is handed to RecentIMAdapter
 * in initView and is then cleared and refilled in place, so initView must run before any refresh.
 * onResume rebuilds the list and registers the activity with MealApplication as its NoticeMsgRed
 * listener. New-message notices, the broadcast receiver and deletions all post to the handler,
 * which sets mHxNoticeRedFlag and rebuilds the list.
 */
package com.brivedor.meal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.RecentIMAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.bean.RecentIM;
import com.brivedor.meal.db.NoticeManager;
import com.brivedor.meal.interfaces.NoticeMsgRed;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.view.CustomSwipeListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

public class RecentIMActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,NoticeMsgRed{
	private LinearLayout pageload_failed;
	private CustomSwipeListView msgsLv;
	private RecentIMAdapter contactMsgAdapter;
	public List<RecentIM> msgs = new ArrayList<RecentIM>();
	private NoticeManager noticeManager;
	private String mGroupId;
	private NewMessageBroadcastReceiver receiver;
	/**
	 * Created during activity construction, so it posts to the main thread: what 0 marks the
	 * notice flag on, what 2 marks it off, and both rebuild the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mHxNoticeRedFlag = true;
				getRefreshConversation();
				break;
			case 2:
				mHxNoticeRedFlag = false;
				getRefreshConversation();
				break;
			}
		};
	};
	private List<EMConversation> conversations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recentmsgs);
		initView();
	}

	/**
	 * Empties and refills the adapter-shared list; for pinned accounts 101 and 205, the
	 * conversations keyed "101" and "205" come first, followed by every other conversation.
	 */
	private void getRefreshConversation() {
		conversations.clear();
		List<EMConversation> showHxConversations = new ArrayList<EMConversation>();
		// The ids come back as Long, so each is turned into the string key that getConversation
		// expects.
		List<Long> stickTopAccunts = new ApiClient(RecentIMActivity.this).getChatSetting(1);
		List<EMConversation> stickTopConversations = new ArrayList<EMConversation>();
		if (stickTopAccunts != null && stickTopAccunts.size() > 0) {
			for (int i = 0; i < stickTopAccunts.size(); i++) {
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation("" + String.valueOf(stickTopAccunts.get(i)));
				stickTopConversations.add(conversation);
			}
			getContactList(showHxConversations);
			// retainAll keeps only the entries equal to a conversation looked up for a pinned id.
			showHxConversations.retainAll(stickTopConversations); //置顶的
			conversations.addAll(showHxConversations);
			getContactList(showHxConversations);
			// Drops the pinned conversations so they are not listed a second time after the pinned
			// block.
			showHxConversations.removeAll(stickTopConversations);//去置顶
			conversations.addAll(showHxConversations);
			contactMsgAdapter.setStickTopAccunts(stickTopAccunts);
		} else {
			getContactList(showHxConversations);
			// The list was cleared above, so inserting at index 0 gives the same order as
			// appending.
			conversations.addAll(0, showHxConversations);
			contactMsgAdapter.setStickTopAccunts(new ArrayList<Long>());
		}

		// mGroupId is set only by the broadcast receiver; that group's conversation is left out of
		// the list.
		if (mGroupId != null) {
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(mGroupId);
			conversations.remove(conversation);
		}
		// Unread counts are computed only when there is at least one conversation; the empty-state
		// view is toggled either way.
		if (conversations.size() > 0) {
			findViewById(R.id.contacts_msgs_none).setVisibility(View.GONE);
			conversationUnreadCount(conversations, noticeManager);
			contactMsgAdapter.notifyDataSetChanged();
		} else {
			findViewById(R.id.contacts_msgs_none).setVisibility(View.VISIBLE);
			contactMsgAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getRefreshConversation();
		// Registers this activity to receive newMsgNotice calls while it is in the foreground.
		MealApplication.getInstance().setNoticeMsgRed(this);
	}

	public void initView() {
		MealApplication.getInstance().addActivity(this);
		setContentTitle("消息", TITLE_COLOR);
		setLeftImgBtn("返回", R.drawable.m_backbutton, TITLE_COLOR);
		pageload_failed = (LinearLayout) findViewById(R.id.pageload_failedll);
		msgsLv = (CustomSwipeListView) findViewById(R.id.contacts_msgs_lv);
		conversations = new ArrayList<EMConversation>();
		contactMsgAdapter = new RecentIMAdapter(this, conversations);
		noticeManager = new NoticeManager(this);
		msgsLv.setAdapter(contactMsgAdapter);
		msgsLv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			Intent settingIntent = new Intent(this, SettingActivity.class);
			settingIntent.putExtra("intenttype", 1);
			startActivity(settingIntent);
			break;
		case R.id.base_title_btnrightll:
			Intent menuIntent = new Intent(this, WebLoadActivity.class);
			menuIntent.putExtra("url", AppAttrAPI.from(this).MYSELFPAGE);
			startActivity(menuIntent);
			break;
		case R.id.maincontent_mealnoticesll:
			Intent secretaryIntent = new Intent(this,
					MealSecretaryActivity.class);
			startActivity(secretaryIntent);
			break;
		case R.id.delete_layout:
			if (conversations.size() > 0) {
				// The delete button's tag must hold the row position as an Integer, or the cast
				// fails.
				int position = (Integer) v.getTag();
				EMChatManager.getInstance().deleteConversation(
						conversations.get(position).getUserName());
				// Removes the row from the chat manager and from the local list at the same index,
				// then message 2 rebuilds the list with the flag off.
				conversations.remove(position);
				contactMsgAdapter.notifyDataSetChanged();
				handler.sendEmptyMessage(2);
			}
			// 告诉首页刷新；
			Intent updateTableIntent = new Intent(
					"maincontent.notice");
			updateTableIntent.putExtra("noticetype", "nonenotice");
			sendBroadcast(updateTableIntent);
			break;
		}
	}

	// 重写监听手机返回按键功能
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		// Unregisters only when a receiver object exists, since unregistering one that was never
		// registered throws.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	private void itemIntentGroupChat(int position) {
		// For group conversations the user name is the group id, which ChatActivity receives as
		// groupChatId.
		String groupId = conversations.get(position).getUserName();
		Bundle bundle = new Bundle();
		bundle.putString("groupChatId", groupId);
		bundle.putInt("entrychat", 1);
		CommonUtils.launchActivity(this, ChatActivity.class, bundle);
	}

	private void itemIntentChat(int position) {
		Intent intent = new Intent(this, ChatActivity.class);
		Bundle data = new Bundle();
		// The sender name must parse as a long account id, or parseLong throws
		// NumberFormatException.
		String userFrom = conversations.get(position).getLastMessage().getUserName();
		 ChattoInfo chattoInfo = ApiClient.getChatInfoFromEmMessage(this,Long.parseLong(userFrom));
		data.putString("chatto", new JsonPaser<ChattoInfo>().paserToJsonString(chattoInfo));
		intent.putExtra("entrychat", 2);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (conversations.get(position).isGroup()) {
			itemIntentGroupChat(position);
		} else {
			itemIntentChat(position);
		}
	}

	@Override
	public void setNoticeRedFlag(boolean hxNoticeRedFlag,
			boolean secNoticeRedFlag) {

	}

	@Override
	public void newMsgNotice(EMConversation conversation) {
		// The flag is set right away, and the handler sets it again on the main thread before
		// refreshing.
		mHxNoticeRedFlag = true;
		handler.sendEmptyMessage(0);
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra sets mGroupId to null, so no conversation is excluded on the next
			// refresh.
			mGroupId = intent.getStringExtra("groupid");
			handler.sendEmptyMessage(0);
		}
	}
	
}
