/*
 * Shows and edits the settings of one group chat. Each resume, unless a rename has happened,
 * fetches the member list from the server and treats the first member as the owner. The owner
 * decides the label of the leave/dissolve action and how many action cells follow the members in
 * the grid. The no-disturb and stick-top switches start from locally stored chat settings and
 * change only the in-memory config syncChatSetting on each tap. That config is saved locally and
 * sent to the server only when the left title button is clicked.
 */
package com.brivedor.meal.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.GroupMemberAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.AppConfigContentModel;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.service.ChatSettingService;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.MyDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,IResultDataListener {
	
	private ApiClient apiClient;
	private String groupId;
	private AppConfigContentModel syncChatSetting;
	/**
	 * Static, so shared by every instance of this screen. Each flag holds the state a tap would
	 * switch to, not the state shown: true means the switch currently shows off.
	 */
	static boolean mNoDisturbed;
	static boolean mIsStickTop;
	
	private ImageView setting_sticktop;
	private ImageView setting_nodisturb;
	private GridView groupmember;
	private TextView groupname;
	private TextView dealgroup;
	
	private String mGroupName;
	private ChatSettingService chatSettingService;
	String myUserId;
	String ownerId;
	/**
	 * Set to true once a rename returns successfully and never reset here, so later resumes of
	 * this instance skip refetching and keep the locally edited name.
	 */
	private boolean editNameFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupchatsetting);
		MealApplication.getInstance().addActivity(this);
		setContentTitle("群聊设置",TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetching after a rename would replace mGroupName with the server value before the
		// rename request may have landed.
		if(!editNameFlag)
			initData();
	}
	
	private void initView() {
		setting_sticktop = (ImageView) findViewById(R.id.activity_groupchatsetting_sticktop);
		setting_nodisturb = (ImageView) findViewById(R.id.activity_groupchatsetting_nodisturb);
		groupname = (TextView) findViewById(R.id.activity_groupchatsetting_groupname);
		dealgroup = (TextView) findViewById(R.id.activity_groupchatsetting_dealgroup);
		
		findViewById(R.id.activity_groupchatsetting_groupqrcode).setOnClickListener(this);
		findViewById(R.id.activity_groupchatsetting_groupnamelayout).setOnClickListener(this);
		setting_sticktop.setOnClickListener(this);
		setting_nodisturb.setOnClickListener(this);
		dealgroup.setOnClickListener(this);
	}
	
	List<Map<String, Object>> listems;
	List<ChattoInfo> groupMembers = new ArrayList<ChattoInfo>();
	List<String> members;
	/**
	 * Builds one map per grid cell: member cells first, then action cells. The owner gets two
	 * action cells, everyone else one, and onItemClick relies on these positions.
	 */
	private void setGroupMembers(List<ChattoInfo> selectdFriends) {
		groupmember = (GridView) findViewById(R.id.activity_groupchatsetting_groupmember);
		listems = new ArrayList<Map<String,Object>>();
		groupMembers = new ArrayList<ChattoInfo>();
		groupMembers = selectdFriends;
		int dealGroup;
		// ownerId is null until initDataView runs, so a response without groupMemberList gives the
		// non-owner layout. Example: an owner with 3 members gets memberSize 5, and cells 3 and 4
		// are the action cells.
		if(myUserId.equals(ownerId)){
			dealGroup = 2;
		}else {
			dealGroup = 1;
		}
		int memberSize = selectdFriends.size()+dealGroup;
		for(int i = 0; i < memberSize; i++){
			Map<String, Object> listem = new HashMap<String, Object>();
			
			if(myUserId.equals(ownerId)){
				if(i == memberSize-1){
					listem.put("name", "");
					listem.put("icon", "drawable://2130837512");
				}else if(i == memberSize-2){
					listem.put("name", "");
					listem.put("icon", "drawable://2130837511");
				}
			}else{
				if(i == memberSize -1){
					listem.put("name", "");
					listem.put("icon", "drawable://2130837511");
				}
			}
			
			// Member cells never match the action-cell branches above, since those indices are at
			// or beyond selectdFriends.size().
			if(i<selectdFriends.size()){
				listem.put("name", selectdFriends.get(i).nickname);
				listem.put("icon",selectdFriends.get(i).avatarUrl);
				listem.put("usersex", selectdFriends.get(i).userSex);
				listem.put("yuefanId", selectdFriends.get(i).yuefanId);
			}
			
			listems.add(listem);
		}
		groupmember.setOnItemClickListener(this);
		GroupMemberAdapter adapter = new GroupMemberAdapter(this, listems);
		groupmember.setAdapter(adapter);
		setGridViewHeightBasedOnChildren(groupmember,ScreenInfo.dip2px(this, 105));
	}
	
    /**
     * Sizes the grid to show every row without scrolling. Example: 5 items give (5-1)/4 + 1 = 2
     * rows, so the height is twice the 105dp row height in pixels; 0 items still give 1 row
     * because Java integer division truncates -1/4 to 0.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView,int height) {
        int col = 4;// 列数
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        int rRow = (listems.size()-1) / col;
        int row = rRow+1;
        params.height = height * row;
        gridView.setLayoutParams(params);
    }
	
	private void initData() {
		apiClient = new ApiClient(this);
		members = new ArrayList<String>();
		chatSettingService = new ChatSettingService(this);
		
		myUserId = new StringBuilder(String.valueOf(Utils.getUserId(getApplicationContext()))).toString();
		// groupId must be numeric text, because the toggles and initDataView pass it to
		// Long.parseLong.
		groupId = getIntent().getStringExtra("username");
		String chatSettingSync = Utils.getChatConfig(this);
		//Json转对象
		syncChatSetting = new JsonPaser<AppConfigContentModel>().paserJsonObject(chatSettingSync, AppConfigContentModel.class);
		reqGroupMembers(groupId);
	}
	
	private void initDataView(String owner) {
	    groupname.setText(mGroupName);
	    ownerId = owner;
	    Log.i("owner---", "owner:"+ownerId+" myUserId:"+myUserId);
	    // The owner id comes from the first entry of the member list, as passed in by dealData.
	    if(myUserId.equals(owner)){
	    	dealgroup.setText("解散群聊");
	    	dealGroupToast = getString(R.string.group_dealgroupchat_owner);
	    }else{
			dealgroup.setText("退出群聊");
			dealGroupToast = getString(R.string.group_dealgroupchat_noowner);
	    }
		
		/**
		 * 按本地保存的聊天设置初始化免打扰和置顶开关
		 */
		List<Long> noDisturbs = apiClient.getChatSetting(2);
		// Setting type 2 holds the no-disturb group ids and type 1 the stick-top ids, matching the
		// types used in onClick.
		if(noDisturbs != null && noDisturbs.contains(Long.parseLong(groupId))){
			dealNoDisturbed(true);
		}else{
			dealNoDisturbed(false);
		}
		List<Long> stickTopAccunts = apiClient.getChatSetting(1);
		if(stickTopAccunts != null && stickTopAccunts.contains(Long.parseLong(groupId))){
			dealChatStickTop(true);
		}else {
			dealChatStickTop(false);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.activity_groupchatsetting_groupqrcode:
			Bundle bundle = new Bundle();
			bundle.putString("groupNameTxt", mGroupName);
			bundle.putSerializable("groupMemberSizeTxt", new StringBuilder(String.valueOf(groupMembers.size())).toString());
			bundle.putString("groupId", groupId);
			CommonUtils.launchActivity(this, GroupQRCodeActivity.class, bundle);
			break;
		case R.id.activity_groupchatsetting_groupnamelayout:
			Intent infoIntent = new Intent(this, EditNameActivity.class);
			infoIntent.putExtra("edit_name", mGroupName);
			startActivityForResult(infoIntent,10019);
			break;
		case R.id.activity_groupchatsetting_nodisturb:
			// Toggle trace: while the switch shows off, mNoDisturbed is true, so
			// dealNoDisturbed(true) turns it on and sets the flag to false, and the id is added.
			// The reverse path removes it.
			dealNoDisturbed(mNoDisturbed);
			if(!mNoDisturbed){
				syncChatSetting = apiClient.addChatSettingSync(Long.parseLong(groupId), 2);
			}else{
				//删除对应的
				syncChatSetting = apiClient.removeChatSettingAccunt(Long.parseLong(groupId), 2);
			}
			break;
		case R.id.activity_groupchatsetting_sticktop:
			dealChatStickTop(mIsStickTop);
			if(!mIsStickTop){
				syncChatSetting = apiClient.addChatSettingSync(Long.parseLong(groupId), 1);
			}else {
				syncChatSetting = apiClient.removeChatSettingAccunt(Long.parseLong(groupId), 1);
			}
			break;
		case R.id.activity_groupchatsetting_dealgroup:
			MyDialog.showRadioDialog(this, "确定", dealGroupToast, new MyDialog.DialogClickListener() {
				
				@Override
				public void confirm() {
				    try {
						// The same owner test as the label, so the confirm action matches the text
						// shown.
						if(myUserId.equals(ownerId)){
							chatSettingService.reqRemoveGroupChat(groupId);
						}else{
							chatSettingService.reqExitGroupChat(groupId);
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void cancel() {
				}
			}, true);
			break;
		case R.id.base_title_btnleftll:
			//本地
			String syncConfigInfo = new JsonPaser<AppConfigContentModel>().paserToJsonString(syncChatSetting);
			Utils.saveChatConfig(this, syncConfigInfo);
			//远端
			chatSettingService.reqConfigSync(syncConfigInfo);
			
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		
		switch (requestCode) {
		case 10019:
			// 10019 is the request code used when opening EditNameActivity, and only result code
			// 10020 is treated as a completed rename.
			if(resultCode == 10020){
				editNameFlag = true;
				String resultName = result.getStringExtra("editName");
				mGroupName = resultName;
				groupname.setText(resultName);
				chatSettingService.reqUpdateGroupName(resultName, groupId);
			}
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 不接收群聊消息
	 */
	private void dealNoDisturbed(boolean noDisturbed){
		// Passing true shows the switch on and turns the IM voice setting off.
		if(noDisturbed){
			Utils.setIMVoice(this, false);
			setting_nodisturb.setImageResource(R.drawable.m_open_secret_on);
			mNoDisturbed = false;
		}else {
			Utils.setIMVoice(this, true);
			setting_nodisturb.setImageResource(R.drawable.m_open_secret_off);
			mNoDisturbed = true;
		}
	}
	
	/**
	 * 群聊置顶
	 */
	private void dealChatStickTop(boolean isStickTop){
		if(isStickTop){
			setting_sticktop.setImageResource(R.drawable.m_open_secret_on);
			mIsStickTop = false;
		}else {
			setting_sticktop.setImageResource(R.drawable.m_open_secret_off);
			mIsStickTop = true;
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		
		Bundle bundle = new Bundle();
		if(myUserId.equals(ownerId)){
			// Owner layout: the last cell opens member removal and the one before it opens member
			// adding. In the non-owner branch below, the last cell opens adding.
			if(position == listems.size()-1){//踢出群成员
				// Passes a copy without element 0, which dealData treats as the owner, so the owner is
				// not offered for removal. groupMembers itself stays whole.
				bundle.putString("dealmember", "remove");
				bundle.putSerializable("members", new ArrayList<ChattoInfo>(groupMembers.subList(1, groupMembers.size())));
				bundle.putString("groupChatId", groupId);
				CommonUtils.launchActivity(this, SeleteGroupMemberActivity.class, bundle);
			}else if(position == listems.size()-2){//添加群成员
				bundle.putString("dealmember", "add");
				bundle.putSerializable("members", (Serializable)groupMembers);
				bundle.putString("groupChatId", groupId);
				CommonUtils.launchActivity(this, SeleteGroupMemberActivity.class, bundle);
			}else {
				groupMemberItemClick(position);
			}
		}else{
			if(position == listems.size()-1){//添加群成员
				bundle.putString("dealmember", "add");
				bundle.putSerializable("members", (Serializable)groupMembers);
				bundle.putString("groupChatId", groupId);
				CommonUtils.launchActivity(this, SeleteGroupMemberActivity.class, bundle);
			}else{
				groupMemberItemClick(position);
			}
		}
		
	}
	
	/**
	 * Rebuilds a ChattoInfo from the clicked cell's map values by string conversion. It only works
	 * on member cells, which carry usersex and yuefanId.
	 */
	private void groupMemberItemClick(int position) {
		Map<String, Object> listem = new HashMap<String, Object>();
		listem = listems.get(position);
		
		ChattoInfo chattoInfo = new ChattoInfo();
		chattoInfo.avatarUrl = ""+listem.get("icon");
		chattoInfo.nickname = ""+listem.get("name");
		chattoInfo.userSex = Integer.parseInt(""+listem.get("usersex"));
		chattoInfo.yuefanId = Long.parseLong(""+listem.get("yuefanId"));
		
		String chattoInfoJsonStr = new JsonPaser<ChattoInfo>().paserToJsonString(chattoInfo);
		
		Intent ticketIntent = new Intent(this, HeaderBigImageActivity.class);
		ticketIntent.putExtra("chatto", chattoInfoJsonStr);
		startActivity(ticketIntent);
	}
	
	/**
	 * 获取群成员，并绑定成员至gridview
	 */
	public void reqGroupMembers(String hxGroupId){
		try {
			String userUri = AppAttrAPI.from(this).REQGROUPMEMBERS;
			RequestParams params = new RequestParams();
			params.put("hxGroupId", hxGroupId);
			params.put("yuefanToken", Utils.getToken(this));
			// 1023 is the request id that dealData switches on to route this response.
			AsynDealUtil.byAsyncHttpClientPost(this, userUri, params, 1023, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	String dealGroupToast;
	@Override
	public void dealData(int id, JSONObject resultData) {
		switch (id) {
		case 1023:
			try {
				Log.i("reqgroupmembers", resultData.toString());
				int status = resultData.getInt("status");
				switch (status) {
				case 0:
					List<ChattoInfo> selectdFriends = new ArrayList<ChattoInfo>();
					mGroupName = resultData.getJSONObject("data").getString("groupName");
					// When groupMemberList is null, initDataView is skipped, so the name, the
					// owner-dependent labels and the switch states are not set from this response.
					if(!resultData.getJSONObject("data").isNull("groupMemberList")){
						String groupMemberListStr = resultData.getJSONObject("data").getJSONArray("groupMemberList").toString();
						if(groupMemberListStr != null){
							Gson selectdFriendsGson = new Gson();
							Type listType = new TypeToken<List<ChattoInfo>>() {}.getType();
							selectdFriends = selectdFriendsGson.fromJson(groupMemberListStr, listType);
							initDataView(new StringBuilder(String.valueOf(selectdFriends.get(0).yuefanId)).toString());
						}
					}
					// The grid is rebuilt even when the list is absent, and then shows only action
					// cells.
					setGroupMembers(selectdFriends);
					break;
				case 40000:
					Log.i("datatost", "参数有误");
					break;
				case 40052:
					ScreenInfo.showContentDialog(this, resultData.getString("message"));
					// For status 40052 the server message is shown and the login screen is opened
					// on top of this one.
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					break;
				// Both statuses only surface the server's message, and the screen keeps its
				// previous contents.
				case 50000:
				case 50099:
					ScreenInfo.showContentDialog(this, resultData.getString("message"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void failedRequest(int id, int statusCode) {
	}

}
