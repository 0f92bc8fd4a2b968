package com.brivedor.meal.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.FriendsAdapter;
import com.brivedor.meal.adapter.GroupsAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.ContactList;
import com.brivedor.meal.bean.EMGroup;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.service.UpLoadContacts;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.CharacterParser;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.ClearEditText;
import com.brivedor.meal.view.SideBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    通讯录好友列表
 * 
 */
public class FriendListActivity extends BaseActivity implements IResultDataListener{

	private TextView title;
	private LinearLayout titleLayout;

	private ListView friendListView,bisfriendListView;
	private ListView groupListView;
	private ClearEditText mClearEditText;
	private TextView tvNofriends;

	private SideBar sideBar;
	private TextView dialog;
	private List<EMGroup> mGrouplist;
	/**
	 * mFriendsData holds direct friends. mDisFriendsData holds their friends, with duplicates and
	 * direct friends removed (see dealData).
	 */
	private List<ChattoInfo> mFriendsData,mDisFriendsData;
	
	private CharacterParser characterParser;
	private UpLoadContacts upLoadContacts;

	/**
	 * When set, the screen shows a title bar instead of the search box, and every adapter receives
	 * this text through shareRichText.
	 */
	private String mRichText;
   
	private int lastFirstVisibleItem = -1;
	private AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		}
	};

	private Comparator<? super ChattoInfo> sortChatInfoComparator = new Comparator<ChattoInfo>() {
		@Override
		public int compare(ChattoInfo lhs, ChattoInfo rhs) {
			int priority = 1;
			String preSort = lhs.nickname.substring(0, 1).toUpperCase();
			String nextSort = rhs.nickname.substring(0, 1).toUpperCase();
			if (preSort.equals("@") || nextSort.equals("#")) {
				priority = -1;
			} else if (preSort.equals("#") || nextSort.equals("@")) {
				priority = 1;
			} else {
				priority = preSort.compareTo(nextSort);
			}
			
			return priority;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		MealApplication.getInstance().addActivity(this);
		initViews();
   }
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so all lists are requested and rebuilt each time the screen
		// returns to the front.
		reqYFFriends();
	}

	private void initViews() {
		titleLayout = (LinearLayout) findViewById(R.id.activity_friends_title_layout);
		title = (TextView) findViewById(R.id.activity_friends_catalog);
		tvNofriends = (TextView) findViewById(R.id.activity_friends_none);
		
		characterParser = CharacterParser.getInstance();
		upLoadContacts = new UpLoadContacts(this);

		mGrouplist = new ArrayList<EMGroup>();
		mDisFriendsData = new ArrayList<ChattoInfo>();
		mFriendsData = new ArrayList<ChattoInfo>();
		sideBar = (SideBar) findViewById(R.id.activity_friends_sidrbar);
		dialog = (TextView) findViewById(R.id.activity_friends_dialog);
		sideBar.setTextView(dialog);
		
		bisfriendListView = (ListView) findViewById(R.id.activity_bisfriends_list);
		groupListView = (ListView) findViewById(R.id.activity_groups_list);
		friendListView = (ListView) findViewById(R.id.activity_friends_list);
		
		mClearEditText = (ClearEditText) findViewById(R.id.activity_friends_filter_edit);
		mRichText = getIntent().getStringExtra("richText");
		if (!TextUtils.isEmpty(mRichText)) {
			findViewById(R.id.activity_friends_titlelayout).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_friends_filter_editll).setVisibility(View.GONE);
			setContentTitle("选择好友", TITLE_COLOR);
			setLeftImgBtn(R.drawable.m_backbutton);
		}else{
			findViewById(R.id.activity_friends_filter_editll).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_friends_titlelayout).setVisibility(View.GONE);
		}
		mClearEditText.addTextChangedListener(myTextChangedListener);
	}

	/**
	 * An adapter is created only when its list is non-empty; otherwise it stays null, which
	 * filterData and the text watcher check for. Adapters are replaced on every successful
	 * response.
	 */
	private void initData(List<ChattoInfo> friendsData, List<ChattoInfo> bisFriendsData, List<EMGroup> myGroupList) {
		if (myGroupList.size() > 0) {
			groupsAdapter = new GroupsAdapter(this, myGroupList);
			if (!TextUtils.isEmpty(mRichText)) {
				groupsAdapter.shareRichText(mRichText);
			}
			groupListView.setAdapter(groupsAdapter);
			ScreenInfo.setListViewHeightBasedOnChildren(groupListView);
		}
		
		if (bisFriendsData.size() > 0) {
			bisFriendsAdapter = new FriendsAdapter(this, bisFriendsData,1);
			if (!TextUtils.isEmpty(mRichText)) {
				bisFriendsAdapter.shareRichText(mRichText);
			}
			bisfriendListView.setAdapter(bisFriendsAdapter);
			ScreenInfo.setListViewHeightBasedOnChildren(bisfriendListView);
		}
		
		// A null or empty friend list leaves mFriendsData from the previous response in place.
		if (friendsData!=null&&friendsData.size() > 0) {
			mFriendsData = friendsData;
			friendsAdapter = new FriendsAdapter(this, mFriendsData,1);
			if (!TextUtils.isEmpty(mRichText)) {
				friendsAdapter.shareRichText(mRichText);
			}
			friendListView.setAdapter(friendsAdapter);
			ScreenInfo.setListViewHeightBasedOnChildren(friendListView);
		}
			boolean isUpLoad = false;
				// 7天后重新上传联系人
				long perUpLoadTime = Utils.getUpLoadContactTime(FriendListActivity.this);
				Long currentTime = System.currentTimeMillis();
				// 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. The upload starts once
				// at least seven days have passed since the stored time.
				isUpLoad = (currentTime-perUpLoadTime < 7*24*60 * 60 * 1000) ? false : true;
				Log.i("isUpLoad", "isUpLoad:"+isUpLoad);
			if (isUpLoad) {
				upLoadContacts.updateContacts(0);
			}
	}

	GroupsAdapter groupsAdapter;
	
	private FriendsAdapter friendsAdapter;
	FriendsAdapter bisFriendsAdapter;
	
	private TextWatcher myTextChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// filterData calls friendsAdapter without a null check, so it may run only after a
			// non-empty friend list has created that adapter.
			if (friendsAdapter != null) {
				filterData(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// A name matches if it contains the filter text or its getSelling() result starts with it.
		// Friends of friends are not matched by name. They are gathered from the lists of matching
		// friends, and matching friends themselves are dropped from that set.
		List<ChattoInfo> filterDisFriends = new ArrayList<ChattoInfo>();
		List<ChattoInfo> filterFriends = new ArrayList<ChattoInfo>();
		List<EMGroup> myGroupList = new ArrayList<EMGroup>();
		if (TextUtils.isEmpty(filterStr)) {
			tvNofriends.setVisibility(View.GONE);
		} else {
			filterFriends.clear();
			filterDisFriends.clear();
			myGroupList.clear();
			for (EMGroup group : mGrouplist) {
				String groupName = group.groupName;
				if (groupName.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(groupName).startsWith(filterStr.toString())) {
					myGroupList.add(group);
				}
			}
			
			for (ChattoInfo sortModel : mFriendsData) {
				String name = sortModel.nickname;
				if (!TextUtils.isEmpty(name) && (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString()))) {
					for (ChattoInfo friend : sortModel.friendList) {
						if (!filterDisFriends.contains(friend)) {
							filterDisFriends.add(friend);
						}
					}
					filterFriends.add(sortModel);
					filterDisFriends.remove(sortModel);
				}
			}
			filterDisFriends.retainAll(mDisFriendsData);
		} 
		// An empty filter restores the full lists kept from the last response.
		if (filterStr.length() > 0) {
			// If none of the three lists has a match, the empty notice is shown and the section
			// headers are hidden.
			if (myGroupList.size() == 0 && filterFriends.size() == 0 && filterDisFriends.size() == 0) {
				tvNofriends.setVisibility(View.VISIBLE);
				findViewById(R.id.activity_friends_notice).setVisibility(View.GONE);
				findViewById(R.id.activity_tofriends_notice).setVisibility(View.GONE);
				findViewById(R.id.activity_groups_notice).setVisibility(View.GONE);
			}else{
				tvNofriends.setVisibility(View.GONE);
				findViewById(R.id.activity_friends_notice).setVisibility(View.VISIBLE);
				findViewById(R.id.activity_tofriends_notice).setVisibility(View.VISIBLE);
				findViewById(R.id.activity_groups_notice).setVisibility(View.VISIBLE);
			}
			if (groupsAdapter != null) {
				groupsAdapter.updateListView(myGroupList);
			}
			friendsAdapter.updateListView(filterFriends);
			if (bisFriendsAdapter != null) {
				bisFriendsAdapter.updateListView(filterDisFriends);
			}
		} else {
			findViewById(R.id.activity_friends_notice).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_tofriends_notice).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_groups_notice).setVisibility(View.VISIBLE);
			if (groupsAdapter != null) {
				groupsAdapter.updateListView(mGrouplist);
			}
			friendsAdapter.updateListView(mFriendsData);
			if (bisFriendsAdapter != null) {
				bisFriendsAdapter.updateListView(mDisFriendsData);
			}
			tvNofriends.setVisibility(View.GONE);
		}
		// Heights are recomputed for all three lists after every content change.
		ScreenInfo.setListViewHeightBasedOnChildren(groupListView);
		ScreenInfo.setListViewHeightBasedOnChildren(friendListView);
		ScreenInfo.setListViewHeightBasedOnChildren(bisfriendListView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void reqYFFriends() {
		try {
			String userUri = AppAttrAPI.from(this).REQUPYFFRIENDS;
			RequestParams params = new RequestParams();
			params.put("yuefanToken", Utils.getToken(FriendListActivity.this));
			// Request id 1018 must match the case handled in dealData.
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 1018, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void dealData(int id, JSONObject resultData) {
		switch (id) {
		case 1018:
			try {
				Log.i("reqcontactList", resultData.toString());
				int status = resultData.getInt("status");
				// Statuses other than those listed are ignored.
				switch (status) {
				case 0:
					// Both lists are cleared before refilling, so repeated resumes do not
					// duplicate entries. Owned groups are added before joined groups.
					mGrouplist.clear();
					mDisFriendsData.clear();
					String contactList = resultData.getJSONObject("data").toString();
					ContactList friendsData = new JsonPaser<ContactList>().paserJsonObject(contactList,
							ContactList.class);
					if (friendsData.myGroupList.size() > 0) {
						mGrouplist.addAll(friendsData.myGroupList);
					}
	
					if (friendsData.myJoinGroupList.size() > 0) {
						mGrouplist.addAll(friendsData.myJoinGroupList);
					}
					
					
					// Example: friend A lists [B, C] and friend D lists [C, E]. After A the set is
					// [B, C]. D's E is added, giving [B, C, E].
					for (ChattoInfo chattoInfo : friendsData.friendList) {
						for (ChattoInfo friend : chattoInfo.friendList) {
							if (!mDisFriendsData.contains(friend)) {
								mDisFriendsData.add(friend);
							}
						}
					}
					// Direct friends are then removed, matched by ChattoInfo equality.
					mDisFriendsData.removeAll(friendsData.friendList);
					
					initData(friendsData.friendList, mDisFriendsData, mGrouplist);
					break;
				// Shows the server message and opens the login screen.
				case 40052:
					ScreenInfo.showContentDialog(FriendListActivity.this,resultData.getString("message"));
					Intent intent = new Intent(FriendListActivity.this, LoginActivity.class);
					startActivity(intent);
					break;
				// This is only logged; nothing is shown to the user.
				case 40000:
					Log.i("datatost", "参数有误");
					break;
				case 50000:
				case 50099:
					ScreenInfo.showContentDialog(FriendListActivity.this,resultData.getString("message"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
	    }
	}

	@Override
	public void failedRequest(int reqcode, int statcode) {}
}
