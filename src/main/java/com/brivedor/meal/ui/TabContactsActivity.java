/*
 * Shows the message tab: a list of chat conversations under a fixed header row for the message
 * secretary. getContactList refills the shared conversations list from the chat manager, newest
 * last message first, and the adapter is then told to redraw. This happens in onResume and again
 * for each new-message broadcast while the screen is resumed; the receiver forwards these through
 * the main-thread handler. initData fetches the secretary's latest content, which dataLoaded shows
 * in the header, with a new badge when it differs from the stored text. Row listeners subtract one
 * from list positions to skip the header.
 */
package com.brivedor.meal.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.api.ContactMsg;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.adapter.ContactMsgAdapter;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class TabContactsActivity extends RootActivity implements CacheManager.Callback {
	private static final String TAG="TabContactsActivity";
	private List<View> listViews;
	private ListView msgsLv;
	private View msgsView;
	private View secretary;
	private TextView nearcontent;
	public List<ContactMsg> msgs=new ArrayList<ContactMsg>();
	private String nearContent="";
	private Dialog dialog;
	private ListView contactsLv;
	private ContactMsgAdapter contactMsgAdapter;
	private CacheManager mCacheManager;
	/**
	 * Load id for the secretary request, matched in dataLoaded.
	 */
	private static final int CALLBACK_NEARMSGSECRETARY = 1001;
	private LinearLayout loadLayout;
	private NewMessageBroadcastReceiver receiver;
	/**
	 * Created once in onCreate and afterwards only cleared and refilled, so it stays the same
	 * object that initView hands to the adapter.
	 */
	private List<EMConversation> conversations;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheManager = getCacheManager();
		receiver = new NewMessageBroadcastReceiver();
		conversations = new ArrayList<EMConversation>();
		initView();
	}

	private void initData()
	{

		Uri uri = Uri.parse("https://api2.example/index.php/Message/message").buildUpon()
				.appendQueryParameter("userid",Utils.getUserId(this)).appendQueryParameter("token",Utils.getToken(this)).build();
		NetworkPath path = new Netpath(uri.toString());
		CacheParams cacheParams = new CacheParams(path);

		mCacheManager.load(CALLBACK_NEARMSGSECRETARY, cacheParams, this);
	}
	/**
	 * Keeps only conversations with at least one message, then sorts them by last message time,
	 * newest first. For times 200 and 100 the comparator returns -1, so the 200 conversation comes
	 * first.
	 */
	private void getContactList() {
		conversations.clear();
		Hashtable<String, EMConversation> conversationTable = EMChatManager
				.getInstance().getAllConversations();

		Iterator<String> iterator = conversationTable.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (conversationTable.get(key).getMsgCount() > 0)
				conversations.add(conversationTable.get(key));
		}
		if(conversations.size() > 1){
			Collections.sort(conversations, new Comparator<EMConversation>() {
				@Override
				public int compare(EMConversation o1, EMConversation o2) {
					long t1 = o1.getLastMessage().getMsgTime();
					long t2 = o2.getLastMessage().getMsgTime();
					if (t1 > t2)
						return -1;
					else if (t1 < t2)
						return 1;
					else
						return 0;
				}
			});
		}
	}
	public void initView() {
		setTitle("消息");
		setRightBtn("联系人", getResources().getColor(R.color.white_8));

		loadLayout = (LinearLayout)findViewById(R.id.contacts_load);
		loadLayout.setVisibility(View.GONE);

		msgsLv=(ListView)findViewById(R.id.contacts_msgs_lv);
		secretary = getLayoutInflater().inflate(R.layout.secretary_item, null);
		nearcontent = (TextView)secretary.findViewById(R.id.secretary_item_nearcontent);
		// The header takes list position 0, so each conversation row sits one position later. For
		// example, the first row is position 1 and index 0, which is why the listeners below use
		// position - 1.
		msgsLv.addHeaderView(secretary);
		secretary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(TabContactsActivity.this,MsgSecretaryActivity.class);
				startActivity(intent);				
			}
		});
		contactMsgAdapter = new ContactMsgAdapter(this,conversations);
		msgsLv.setAdapter(contactMsgAdapter);
		msgsLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position,final  long id) {
				
				final View dialogLayout = LayoutInflater.from(TabContactsActivity.this).inflate(R.layout.contacts_msg_item, null);
				dialogLayout.findViewById(R.id.contacts_msg_item_del).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EMChatManager.getInstance().deleteConversation(conversations.get(position-1).getUserName());
						conversations.remove(position-1);
						contactMsgAdapter.notifyDataSetInvalidated();
						dialog.dismiss();
					}
				});
				// The dialog field is assigned here and read by the delete handler above when it
				// is tapped.
				dialog = new Dialog(TabContactsActivity.this,R.style.Dialog);
				dialog.setContentView(dialogLayout);
				dialog.show();
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.setOwnerActivity(TabContactsActivity.this);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		msgsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				Intent intent= new Intent(TabContactsActivity.this,ChatActivity.class);
				Bundle mBundle = new Bundle();
				// Picks the chat partner from the last message. If the current user sent it, the
				// partner is the recipient, with tagerName and tagerHeadUrl attributes. Otherwise
				// it is the sender, with UserName and UserHeadUrl. Missing attributes default to
				// empty strings.
				if(conversations.get(position-1).getLastMessage().getFrom().equals(Utils.getUserId(getApplicationContext()))){
				mBundle.putString("uid",conversations.get(position-1).getLastMessage().getTo());//消息对方id
				mBundle.putString("name",conversations.get(position-1).getLastMessage().getStringAttribute("tagerName",""));//消息对方昵称
				mBundle.putString("imgsrc",conversations.get(position-1).getLastMessage().getStringAttribute("tagerHeadUrl",""));
				}else{
					mBundle.putString("uid",conversations.get(position-1).getLastMessage().getFrom());//消息对方id
					mBundle.putString("name",conversations.get(position-1).getLastMessage().getStringAttribute("UserName",""));//消息对方昵称
					mBundle.putString("imgsrc",conversations.get(position-1).getLastMessage().getStringAttribute("UserHeadUrl",""));//消息对方头像url
				}
				intent.putExtras(ChatActivity.singleChat(mBundle));
				TabContactsActivity.this.startActivity(intent);
			}
		});
	}
	private  void setNodataView(){
		
	}

	/**
	 * Created with the activity on the main thread, so refreshes posted from the receiver run
	 * there and can touch the adapter. Message 0 repeats the list refresh done in onResume.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			Log.e(TAG,"handler msgwaht"+msg.what);
			switch(msg.what){
			case 0:
				getContactList();
				setNodataView();
				contactMsgAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		Log.e(TAG,"onresume");
		// Registered on each resume with priority 3 and removed in onPause, so broadcasts refresh
		// the list only while the tab is in front.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(receiver, intentFilter);
		// The list is rebuilt on every resume to pick up messages that arrived while paused, and
		// the secretary content is fetched again.
		getContactList();
		setNodataView();
		contactMsgAdapter.notifyDataSetChanged();
		initData();
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			// Any unregister failure is swallowed, such as the IllegalArgumentException thrown for
			// a receiver that is not registered.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId())
		{
		// The left button is consumed here, so it never reaches the superclass handler.
		case R.id.btn_left:
			break;
			case R.id.btn_right:
				
				  intent= new Intent(this,MyContactsActivity.class);
				startActivity(intent);
				break;
		default:
			super.onClick(v);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.tab_mycontacts;
	}
	
	
	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// The loading layout is hidden whatever the outcome, before the result is checked.
		loadLayout.setVisibility(View.GONE);
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, id, params, result, true);
		if(safe) {
			switch(id){
			case CALLBACK_NEARMSGSECRETARY:
				RootData rootData=(RootData) result.getData();
				try {
					// A missing content key throws JSONException, which is caught below and leaves
					// the header text and badge unchanged.
					nearContent=rootData.mJson.getString("content");
					nearcontent.setText(nearContent);
					if(nearContent != null){
						if(nearContent.equals(Utils.getSecretaryNearContent(this))){
							secretary.findViewById(R.id.secretary_newnew).setVisibility(View.INVISIBLE);
						}else{
							secretary.findViewById(R.id.secretary_newnew).setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void finish() {
		// Cancels loads made with this activity as callback before finishing.
		if(mCacheManager!=null){
			mCacheManager.cancel(this);
		}
		super.finish();
	}
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only posts message 0; the list rebuild itself happens in the handler.
			handler.sendEmptyMessage(0);
			DebugUtil.error("TabContactsActivity", "---------联系人界面-------------");
		}
	}


}
