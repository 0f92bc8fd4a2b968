/*
 * Lets the user pick group chat members from their friends and from friends-of-friends, in a mode
 * set by the "dealmember" extra: "add", "remove", or anything else for a new group. Each onResume
 * posts a friends request, and dealData handles the reply with code 1018. It builds the
 * friends-of-friends list and hands both lists to initData, which binds them to two FriendsAdapter
 * lists. Typing in the filter box narrows both lists by nickname or pinyin prefix. The right title
 * button merges the picks into a JSON selection kept by Utils, then either opens ChatActivity or
 * asks ChatSettingService to add or remove members.
 */
package com.brivedor.meal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.FriendsAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.ContactList;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.service.ChatSettingService;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.CharacterParser;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.ClearEditText;
import com.brivedor.meal.view.SideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the listener to AsynDealUtil.byAsyncHttpClientPost, so server replies come back
 * through dealData and failedRequest.
 */
public class SeleteGroupMemberActivity extends BaseActivity implements IResultDataListener {
	/* ===============================view related========================================= */
	private TextView tvNofriends, dialog;

	private ClearEditText mClearEditText;
	private ListView friendListView, bisfriendListView;
	private SideBar sideBar;
	private InputMethodManager imm;
	private FriendsAdapter adapter, bisFriendsAdapter;

	/* ===============================data related========================================= */

	private CharacterParser characterParser;// 汉字转换成拼音的工具类
	private ChatSettingService chatSettingService;
	/**
	 * Direct friends shown in the top list; in remove mode this becomes the groupMembers list
	 * itself.
	 */
	private List<ChattoInfo> mFriendsData;
	/**
	 * Friends-of-friends who are not direct friends, cleared and rebuilt on every successful 1018
	 * reply.
	 */
	private List<ChattoInfo> mDisFriendsData;
	/**
	 * Running selection, loaded from the JSON that Utils stores and saved back as JSON by
	 * dealGroupMember.
	 */
	private List<ChattoInfo> selectdFriends;
	private List<ChattoInfo> groupMembers;
	private List<String> memberIds;
	private List<String> memberNames;
	/**
	 * Yuefan IDs picked on the last right-button tap, filled by dealGroupMember before onClick
	 * reads it.
	 */
	private String[] memberIdArray;
	private String groupchatid;
	private String dealmember;
	private String mGroupName;
	private GroupPathFinishReceiver groupPathFinishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		MealApplication.getInstance().addActivity(this);
		setRightTextBtn("完成", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		chatSettingService = new ChatSettingService(this);
		initViews();
		// The receiver registered here is unregistered in onDestroy.
		initPathFinish();
	}

	private void initViews() {
		findViewById(R.id.activity_friends_titlelayout).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_groups_list).setVisibility(View.GONE);
		findViewById(R.id.activity_groups_notice).setVisibility(View.GONE);
		// 实例化汉字转拼音类
		tvNofriends = (TextView) findViewById(R.id.activity_friends_none);
		characterParser = CharacterParser.getInstance();

		selectdFriends = new ArrayList<ChattoInfo>();
		groupMembers = new ArrayList<ChattoInfo>();
		mFriendsData = new ArrayList<ChattoInfo>();
		mDisFriendsData = new ArrayList<ChattoInfo>();
		memberIds = new ArrayList<String>();
		memberNames = new ArrayList<String>();
		// Replaces the empty list built a few lines above with the member list the caller passed
		// under "members".
		groupMembers = (List<ChattoInfo>) getIntent().getSerializableExtra("members");
		dealmember = getIntent().getStringExtra("dealmember");
		mGroupName = getIntent().getStringExtra("groupName");
		groupchatid = getIntent().getStringExtra("groupChatId");
		sideBar = (SideBar) findViewById(R.id.activity_friends_sidrbar);
		dialog = (TextView) findViewById(R.id.activity_friends_dialog);
		sideBar.setTextView(dialog);

		bisfriendListView = (ListView) findViewById(R.id.activity_bisfriends_list);
		friendListView = (ListView) findViewById(R.id.activity_friends_list);

		mClearEditText = (ClearEditText) findViewById(R.id.activity_friends_filter_edit);
		mClearEditText.addTextChangedListener(myTextChangedListener);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Starts the screen with the soft keyboard closed.
		imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/*
		 * 从network获取好友列表数据,并返回至mFriendsData
		 */
		reqYFFriends();

	}

	/*
	 * 初始化数据
	 */
	private void initData(List<ChattoInfo> friendsData, List<ChattoInfo> bisFriendsData) {
		// Add mode drops current members from both lists; List.remove(Object) matches by equals
		// and removes only the first equal entry.
		if ("add".equals(dealmember)) {
			for (int i = 0; i < groupMembers.size(); i++) {
				friendsData.remove(groupMembers.get(i));
				bisFriendsData.remove(groupMembers.get(i));
			}
			setContentTitle("添加群成员", TITLE_COLOR);
			findViewById(R.id.activity_friends_filter_editll).setVisibility(View.VISIBLE);
			showFriends(friendsData, bisFriendsData);
		} else if ("remove".equals(dealmember)) {
			setContentTitle("移除群成员", TITLE_COLOR);
			findViewById(R.id.activity_friends_filter_editll).setVisibility(View.GONE);
			findViewById(R.id.activity_friends_notice).setVisibility(View.GONE);
			findViewById(R.id.activity_tofriends_notice).setVisibility(View.GONE);
			// Remove mode offers only the current members, in the top list; the bottom list gets
			// no adapter here, and the filter box is hidden.
			mFriendsData = groupMembers;
			adapter = new FriendsAdapter(this, mFriendsData, 2);
			friendListView.setAdapter(adapter);
			ScreenInfo.setListViewHeightBasedOnChildren(friendListView);
		} else {
			setContentTitle("选择群成员", TITLE_COLOR);
			findViewById(R.id.activity_friends_filter_editll).setVisibility(View.VISIBLE);
			showFriends(friendsData, bisFriendsData);
		}

	}

	/**
	 * Notices show only for non-empty lists, and both adapters are rebuilt, so filterData can
	 * later call updateListView on them.
	 */
	private void showFriends(List<ChattoInfo> friendsData, List<ChattoInfo> bisFriendsData) {
		if (friendsData.size() > 0) {
			findViewById(R.id.activity_friends_notice).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.activity_friends_notice).setVisibility(View.GONE);

		}
		if (bisFriendsData.size() > 0) {
			findViewById(R.id.activity_tofriends_notice).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.activity_tofriends_notice).setVisibility(View.GONE);
		}
		mFriendsData = friendsData;
		adapter = new FriendsAdapter(this, mFriendsData, 2);
		friendListView.setAdapter(adapter);
		// Called after every adapter change in this class, for both lists.
		ScreenInfo.setListViewHeightBasedOnChildren(friendListView);
		bisFriendsAdapter = new FriendsAdapter(this, bisFriendsData, 2);
		bisfriendListView.setAdapter(bisFriendsAdapter);
		ScreenInfo.setListViewHeightBasedOnChildren(bisfriendListView);

	}

	/* ========================================================================================== */
	/**
	 * 获取用户悦饭好友列表
	 */
	private void reqYFFriends() {
		try {
			// If AppAttrAPI.from throws NameNotFoundException, the trace is printed, no request is
			// sent and the lists stay as they were.
			String userUri = AppAttrAPI.from(this).REQUPYFFRIENDS;
			RequestParams params = new RequestParams();
			params.put("yuefanToken", Utils.getToken(SeleteGroupMemberActivity.this));
			// 1018 is the request code that dealData switches on to recognise this reply.
			AsynDealUtil.byAsyncHttpClientPost(SeleteGroupMemberActivity.this, userUri, params, 1018,
					this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 输入框内容改变时监听
	 */
	private TextWatcher myTextChangedListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Filters again on every keystroke, using the whole current text.
			filterData(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {
		}
	};

	/* ========================================================================================== */
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// With text entered, a friend matches if the nickname contains the text or its pinyin from
		// getSelling starts with it. Each match goes to the top list, and the match's own
		// friendList is merged without repeats into the bottom list. Example: typing "li" matches
		// a friend whose friendList is [Han, Lucy], so the bottom list becomes whichever of Han
		// and Lucy are in mDisFriendsData.
		List<ChattoInfo> filterDateList = new ArrayList<ChattoInfo>();
		List<ChattoInfo> filterDisFriends = new ArrayList<ChattoInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			// With empty text the full lists come back, and the branch at the empty-text case
			// below shows mFriendsData and mDisFriendsData directly.
			filterDateList = mFriendsData;
			tvNofriends.setVisibility(View.GONE);
		} else {
			filterDateList.clear();
			filterDisFriends.clear();
			for (ChattoInfo sortModel : mFriendsData) {
				String name = sortModel.nickname;
				// Friends with no nickname can never match, so they are skipped.
				if (TextUtils.isEmpty(name)) {
					continue;
				}

				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(filterStr.toString())) {
					// The matched friend's own friends are merged in without repeats.
					for (ChattoInfo friend : sortModel.friendList) {
						if (!filterDisFriends.contains(friend)) {
							filterDisFriends.add(friend);
						}
					}
					filterDateList.add(sortModel);
					// Keeps a matched direct friend out of the bottom list right after its own
					// friends are merged in.
					filterDisFriends.remove(sortModel);
				}
			}
			// Keeps only friends-of-friends. This also drops any direct friend a later match
			// re-added, since mDisFriendsData holds none.
			filterDisFriends.retainAll(mDisFriendsData);
		}

		if (filterStr.length() > 0) {

			// The no-match label shows only when both filtered lists are empty; otherwise both
			// section notices show.
			if (filterDateList.size() == 0 && filterDisFriends.size() == 0) {
				tvNofriends.setVisibility(View.VISIBLE);
				findViewById(R.id.activity_friends_notice).setVisibility(View.GONE);
				findViewById(R.id.activity_tofriends_notice).setVisibility(View.GONE);

			} else {
				findViewById(R.id.activity_friends_notice).setVisibility(View.VISIBLE);
				findViewById(R.id.activity_tofriends_notice).setVisibility(View.VISIBLE);
				tvNofriends.setVisibility(View.GONE);
			}
			adapter.updateListView(filterDateList);
			bisFriendsAdapter.updateListView(filterDisFriends);
		} else {
			findViewById(R.id.activity_friends_notice).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_tofriends_notice).setVisibility(View.VISIBLE);
			adapter.updateListView(mFriendsData);
			bisFriendsAdapter.updateListView(mDisFriendsData);
			tvNofriends.setVisibility(View.GONE);
		}

		ScreenInfo.setListViewHeightBasedOnChildren(friendListView);
		ScreenInfo.setListViewHeightBasedOnChildren(bisfriendListView);

	}

	/*
	 * 为ListView设置OnScroll监听
	 */
	private AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	/*
	 * 按昵称首字母排序，"@"排在最前，"#"排在最后
	 */
	private Comparator<? super ChattoInfo> sortChatInfoComparator = new Comparator<ChattoInfo>() {

		@Override
		public int compare(ChattoInfo firstInfo, ChattoInfo nextInfo) {
			// Sorting goes by the upper-cased first character of the nickname. If the first name
			// starts with "@" or the second with "#", the result is -1. If the first starts with
			// "#" or the second with "@", the result stays 1. Otherwise the characters are
			// compared as strings. Example: "#ann" vs "bob" gives 1, so "#ann" sorts after "bob".
			int result = 1;
			String preSort = firstInfo.nickname.substring(0, 1).toUpperCase();
			String nextSort = nextInfo.nickname.substring(0, 1).toUpperCase();
			if (!preSort.equals("@") && !nextSort.equals("#")) {
				if (!preSort.equals("#") && !nextSort.equals("@")) {
					result = preSort.compareTo(nextSort);
				}
			} else {
				result = -1;
			}
			return result;
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.base_title_btnrightll:
			// Must run first, because the branches below read the memberIdArray and memberNames it
			// fills.
			dealGroupMember();
			// A group name marks the new-group path. It opens ChatActivity with entrychat 1, and
			// the array stored under "memberNames" holds yuefanId strings.
			if (mGroupName != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("entrychat", 1);
				bundle.putString("groupName", mGroupName);
				bundle.putStringArray("memberNames", memberIdArray);
				CommonUtils.launchActivity(SeleteGroupMemberActivity.this, ChatActivity.class, bundle);
			} else {
				memberIds.clear();
				for (int i = 0; i < memberIdArray.length; i++) {
					memberIds.add(memberIdArray[i]);
				}
				// An empty pick shows a toast, and break leaves the switch without any request.
				if (memberIds.size() == 0) {
					Toast.makeText(SeleteGroupMemberActivity.this, "您还没有选择成员~", Toast.LENGTH_SHORT).show();
					break;
				}

				// Both lists become JSON arrays in the same order, since dealGroupMember fills IDs
				// and names in one loop.
				String memberIDsJsonStr = new JsonPaser<String>().paserToJsonArray(memberIds);
				String membersNamesJsonStr = new JsonPaser<String>().paserToJsonArray(memberNames);
				// Any mode other than "add" sends a remove request.
				if ("add".equals(dealmember)) {
					chatSettingService.reqGroupAddMember(membersNamesJsonStr, memberIDsJsonStr, groupchatid);
				} else {
					chatSettingService.reqGroupRemoveMember(membersNamesJsonStr, memberIDsJsonStr, groupchatid);

				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * In add mode, both adapters' picks are merged into the stored selection without repeats. In
	 * remove mode, the top list's picks are deleted from it. Otherwise both adapters' picks are
	 * appended, repeats allowed. The ID array and names come only from this tap's picks, not the
	 * stored set.
	 */
	private void dealGroupMember() {
		List<ChattoInfo> adapterSelectdFriends = new ArrayList<ChattoInfo>();
		Gson selectdFriendsGson = new Gson();
		Type selectdFriendsType = new TypeToken<List<ChattoInfo>>() {
		}.getType();
		String friends = Utils.getSeletedYFFriends(SeleteGroupMemberActivity.this);
		if (!TextUtils.isEmpty(friends)) {
			// With nothing stored, the selection in memory is kept as is, starting as the empty
			// list from initViews.
			selectdFriends = selectdFriendsGson.fromJson(friends, selectdFriendsType);
		}
		adapterSelectdFriends.addAll(adapter.getSelectedFriends());
		if ("add".equals(dealmember)) {
			adapterSelectdFriends.addAll(bisFriendsAdapter.getSelectedFriends());
			for (int i = 0; i < adapterSelectdFriends.size(); i++) {
				if (!selectdFriends.contains(adapterSelectdFriends.get(i))) {
					selectdFriends.add(adapterSelectdFriends.get(i));
				}
			}
		} else if ("remove".equals(dealmember)) {
			for (int i = 0; i < adapterSelectdFriends.size(); i++) {
				if (selectdFriends.contains(adapterSelectdFriends.get(i))) {
					selectdFriends.remove(adapterSelectdFriends.get(i));
				}
			}
		} else {
			adapterSelectdFriends.addAll(bisFriendsAdapter.getSelectedFriends());
			for (int i = 0; i < adapterSelectdFriends.size(); i++) {
				selectdFriends.add(adapterSelectdFriends.get(i));
			}
		}
		Utils.saveSeletedYFFriends(SeleteGroupMemberActivity.this, "");
		memberIdArray = new String[adapterSelectdFriends.size()];
		memberNames.clear();
		for (int i = 0; i < adapterSelectdFriends.size(); i++) {
			// Turns the numeric yuefanId into its string form.
			memberIdArray[i] = adapterSelectdFriends.get(i).yuefanId + "";
			memberNames.add(adapterSelectdFriends.get(i).nickname);
		}
		String selectd_friends = new JsonPaser<ChattoInfo>().paserToJsonArray(selectdFriends);
		Utils.saveSeletedYFFriends(SeleteGroupMemberActivity.this, selectd_friends);
	}



	/*
	 * 解析json
	 */
	@Override
	public void dealData(int url, JSONObject object) {
		JsonPaser<ContactList> jpochat = new JsonPaser<ContactList>();
		switch (url) {
		case 1018:
			try {
				Log.i("reqcontactList", object.toString());
				int status = object.getInt("status");
				switch (status) {
				case 0:
					// Cleared first so repeated resumes do not pile up entries from earlier
					// replies.
					mDisFriendsData.clear();
					String contactList = object.getJSONObject("data").toString();
					ContactList friendsData = jpochat.paserJsonObject(contactList, ContactList.class);
					// Builds the friends-of-friends list as a union with no repeats, then removes
					// direct friends. Example: A knows [C,D] and B knows [D,E]; the result is
					// [C,D,E] minus A and B.
					for (ChattoInfo chattoInfo : friendsData.friendList) {
						for (ChattoInfo friend : chattoInfo.friendList) {
							if (!mDisFriendsData.contains(friend)) {
								mDisFriendsData.add(friend);
							}
						}
					}
					mDisFriendsData.removeAll(friendsData.friendList);
					// Direct friends and friends-of-friends are both ready here, and initData then
					// filters them or swaps in members by mode.
					initData(friendsData.friendList, mDisFriendsData);
					break;
				// An expired login shows the server message and opens LoginActivity; this screen
				// is not finished.
				case 40052:
					ScreenInfo.showContentDialog(this, object.getString("message"));
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					break;
				case 40000:
					Log.i("datatost", "参数有误");
					break;
				case 50000:
				case 50099:
					ScreenInfo.showContentDialog(this, object.getString("message"));
					break;
				default:
					break;
				}

				// A JSONException prints its trace, and control falls to the default case, which
				// does nothing more.
				break;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		default:
			break;
		}

	}

	private void initPathFinish() {
		groupPathFinishReceiver = new GroupPathFinishReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("grouppath.finish");
		// Priority 5 orders this receiver among ordered-broadcast receivers of "grouppath.finish".
		intentFilter.setPriority(5);
		registerReceiver(groupPathFinishReceiver, intentFilter);
	}

	private class GroupPathFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent finishIntent = new Intent();
			// Result 2002 goes back to the caller when the broadcast arrives, before the screen
			// closes.
			SeleteGroupMemberActivity.this.setResult(2002, finishIntent);// 通知上一个界面更新
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against unregistering when the receiver was never created.
		if (groupPathFinishReceiver != null) {
			unregisterReceiver(groupPathFinishReceiver);
		}
	}

	/**
	 * Failed requests are ignored, so the lists keep whatever they showed before.
	 */
	@Override
	public void failedRequest(int url, int errCode) {
		
	}
}
