/*
 * Runs one chat screen that serves either a group conversation or a one-to-one conversation,
 * picked by the "entrychat" extra (1 for group, 2 for single). onCreate binds the views and input
 * panels first: text, three expression pages, press-to-talk voice, and camera, album, location and
 * multi-photo pickers. initData then resolves the conversation; group mode either creates the
 * group over HTTP or fetches an existing id on a worker thread, and hands the result back through
 * the handler. Each outgoing message is built by a send* method and passed to setSendMsessage.
 * That method tags chat type and sender attributes, appends the message to the local conversation
 * and sends it, after which the list is refreshed and scrolled to the end. Incoming messages,
 * group broadcasts, group removal and connection changes all reach the views through the main
 * thread, and every listener is removed in onDestroy.
 */
package com.brivedor.meal.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.ChatMsgAdapter;
import com.brivedor.meal.adapter.ExpressionPagerAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.ChatContent;
import com.brivedor.meal.bean.ChatEntity;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.bean.WXShare;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.interfaces.NoticeMsgRed;
import com.brivedor.meal.nativedata.ChatNativeData;
import com.brivedor.meal.service.VoicePlayClickListener;
import com.brivedor.meal.ui.InvateFanYou;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.CommonUtils;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.easemob.util.VoiceRecorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 *
 */
public class ChatActivity extends BaseActivity implements IResultDataListener,NoticeMsgRed{
	private static final String TAG = "ChatActivity";
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult; the multi-photo
	 * picker uses the literal 1010 there instead of a constant.
	 */
	public static final int REQUEST_CODE_FROM_ALBUM = 100;
	public static final int REQUEST_CODE_FROM_CAMERA = 101;
	public static final int REQUEST_CODE_FROM_LOCATION = 102;
	/**
	 * Callback id for the statistics request; dealData switches on it, and reqStatisticsApi passes
	 * the literal 1, which has the same value.
	 */
	private static final int DEALDATA_REQSTATISTICS = 1;
	/**
	 * Callback id for the location snapshot upload; when dealData receives it, the pending
	 * location message is finally sent.
	 */
	private static final int CALLBACK_UPLOAD_LOCATION = 1002;
	/**
	 * Server path of the uploaded location snapshot, filled in dealData and copied into
	 * tempLocMsg.location just before sending.
	 */
	private String locPath = null;
	/**
	 * Filled by addExpressesToItem: slot i holds the drawable id of expression i (0..50), and the
	 * last slot of each page gets the delete icon. Pages are built in order 1, 2, 3, so slot 20
	 * ends up as f020 and slot 40 as f040, while slot 51 keeps the delete icon. Clicks read it at
	 * (page-1)*20+position; 55 slots cover index 51.
	 */
	private int[] imageIds = new int[55];//表情资源数组
	/**
	 * Pending image or location message; getImgMsg replaces it on every call, and for a location
	 * it waits here until the upload response supplies the server path.
	 */
	private ChatContent tempLocMsg = new ChatContent();//临时保存的位置msg
	ChatEntity chatMsg = null;
	InputMethodManager imm = null;
	ChatContent newMsg = null;
	ChatContent picMsg = null;
	ChatContent camMsg = null;
	ChatContent locMsg = null;
	private Timer timer;                            //定时器    用于控制新消息显示
	/**
	 * Unread count plus one screenful of rows, set by controlUnReadMsg; handler case 1 subtracts
	 * it from the row count to jump back to the first unread message.
	 */
	private int newMsgsCount;                       //新消息条数
	private SoundPool sp;                           //声音池 新消息声音提示
	private Bundle data;                            //传送聊天用户的Bundle数据
	private ChatMsgAdapter adapter;					//消息列表数据适配器
	/**
	 * File uri handed to the camera as its output target; onActivityResult rebuilds the captured
	 * file from it.
	 */
	private Uri imageFromCameraUri = null;

	/**
	 * Guards accuntConflict so repeated -1014 disconnects log the user out only once.
	 */
	private boolean connection_conflict;            //重复登录标记
	/** 滚动事件 **/
	private final int pagesize = 20;//每页显示多少数据，用于加载更多处理 	
	/**
	 * Cleared when a load-more page comes back shorter than pagesize or empty, which stops further
	 * database loads from the scroll listener.
	 */
	private boolean haveMoreData = true;//判断是否还有更多数据

	ChattoInfo chattoInfo;
	private String msgContent = "";
	/**
	 * Current conversation, keyed by toUid in single mode (initData) or by groupchatid in group
	 * mode (initGroup). In group mode it is null until the group has been fetched.
	 */
	private EMConversation conversation;
	private EMConversation newConversation;
	private ImageView micImage;
	private Drawable[] micImages;                   //录音时话筒图片集合
	private ProgressBar loadmorePB;
	TextView txt_disconnect;
	private PowerManager.WakeLock wakeLock;
	private VoiceRecorder voiceRecorder;
	//其他用户的信息
	private String toUid;
	private String toName;
	private String toImgsrc;
	private int toSex;
	//本人的信息
	private String myName;
	private String myHeader;
	private int mySex;
	private int entryType;//进入聊天界面的入口(1,群聊；2,单聊)
	String groupName;
	List<String> members ;
	String[] memberNames;
	/**
	 * Paths returned by the multi-photo picker; handler case 4 sends each one as its own image
	 * message.
	 */
	private ArrayList<String> photos;
	private String groupchatid;
	private String groupchatname;
	/**
	 * Set by GroupListener so its toast and finish run once. isUserRemoved is set by
	 * onGroupDestroy and is also checked in onClick before text is sent.
	 */
	boolean isGroupRemoved;
	boolean isUserRemoved;
	private String groupurl;
	private EMGroup group;
	/**
	 * Share-card JSON passed in the intent. When present, sendText turns the next text message
	 * into a rich share message and then clears this field, so the card goes out once.
	 */
	private String mRichText;
	/**
	 * Set after the first disconnect dialog, so later disconnects show only the banner and no
	 * further dialogs.
	 */
	private boolean network_flag;
	/**
	 * One-shot switch set by the group-change methods: the next sendText puts the text into a
	 * groupStatus attribute with a fallback body, then clears it.
	 */
	private boolean groupStatusFlag;
	
	
	/**
	 * VoiceRecorder posts microphone levels here as msg.what. Each level indexes micImages, so it
	 * must stay within 0..13, the 14 entries built by setMicImagesRes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler micImageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			micImage.setImageDrawable(micImages[msg.what]);
        }
	};
	private GroupStatusReceiver mGroupStatusReceiver;	
	private MyConnectionListener connectionListener;
	private GroupListener groupListener;
	private float touchDownY;
	/**
	 * Main-thread dispatcher keyed by msg.what: 0 refreshes after an incoming message, 1 scrolls
	 * to the first unread, 2 shows the unread banner, 3 receives the fetched group from
	 * createGroupById, and 4 sends the picked photos.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://有新消息区显示相关处理
				EMConversation newconversation = (EMConversation) msg.obj;
				// When the latest message carries a groupName attribute and belongs to the open
				// conversation, the title follows the renamed group; other conversations only
				// trigger the list refresh.
				String group_name = newconversation.getLastMessage().getStringAttribute("groupName","");
				if(!TextUtils.isEmpty(group_name)){
					if(newconversation.getUserName().equals(conversation.getUserName())){
						setContentTitle(group_name,TITLE_COLOR);		
					}
				}
				Log.e(TAG, "更新消息列表");
				// The message is now on screen, so the system notification for it is cancelled.
				MealApplication.getInstance().cancelEMNotification();
				adapter.notifyDataSetChanged();
				chatLv.setSelection(adapter.getCount() - 1);
				break;
			case 1:
				// Example: 50 rows with newMsgsCount 13 (5 unread + 8 visible) selects row 37,
				// which brings the oldest unread message into view near the bottom.
				chatLv.setSelection(adapter.getCount() - newMsgsCount);
				break;
			case 2:
				controlUnReadMsg();
				break;
			case 3:
				EMGroup group = (EMGroup) msg.obj;
				initGroup(group);
				break;
			case 4://多图发送
				// Photos are sent one after another in picker order; lat 0 makes getImgMsg take
				// the plain image path instead of the location upload.
				for(int i = 0; i < photos.size(); i++){
					getImgMsg(0, 0, new File(photos.get(i)), "");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The order inside matters. init binds chatLv and the input views before initData, which sets
	 * the adapter and may send the share card or invitation text at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "oncreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Registered before anything else so group-change broadcasts are received from the start;
        // unregistered in onDestroy.
        groupStatusReceiver();
        MealApplication.getInstance().addActivity(this);
        setLeftImgBtn(R.drawable.m_backbutton);
        setRightImgBtn(R.drawable.activity_myself_setting);
        MealApplication.getInstance().registerEMEvent();
		/**加载声音资源文件**/
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);          // 创建SoundPool
		// A one-stream pool holding the new-message tip sound; released in onDestroy.
		sp.load(this, R.raw.tip, 5); //加入音频文件 
        chatMsg = new ChatEntity();
        /**获取本人用户信息**/
        myName = Utils.getUserName(this);
        // Own name, avatar and sex are read from local storage once; setSendMsessage stamps them
        // onto every outgoing message.
        myHeader = Utils.getUserHeader(this);
        mySex = Utils.getUserSex(this);

		init();
		initData();
	}
	
	/** 旧版界面(ui包)的单聊extras(uid、name、imgsrc)换成本界面的单聊(entrychat 2 + chatto) */
	public static Bundle singleChat(Bundle older) {
		// Rewrites the given Bundle in place and returns it. uid must parse as a long or parseLong
		// throws. Example: uid "42", name "A" gives chatto JSON with yuefanId 42 and nickname "A",
		// plus entrychat 2.
		ChattoInfo to = new ChattoInfo();
		to.yuefanId = Long.parseLong(older.getString("uid"));
		to.nickname = older.getString("name", "");
		to.avatarUrl = older.getString("imgsrc", "");
		older.putString("chatto", new JsonPaser<ChattoInfo>().paserToJsonString(to));
		older.putInt("entrychat", 2);
		return older;
	}


	/**
	 * 初始化消息数据
	 */
	private void initData() {
		// Reads the entry extras and builds the conversation for that mode. Any entrychat other
		// than 1 or 2 falls to default and leaves conversation and adapter null.
		photos = new ArrayList<String>();//多图
        members = new ArrayList<String>();
        entryType = getIntent().getIntExtra("entrychat", 0); 
        groupName = getIntent().getStringExtra("groupName");
        memberNames = getIntent().getStringArrayExtra("memberNames");
        mRichText = getIntent().getStringExtra("richText");
        connectionListener = new MyConnectionListener();
        // Added in both modes and removed in onDestroy.
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        switch (entryType) {
			case 1:
		        try {
		        	if(memberNames != null){//有成员列表时为新组建群，调用此接口		        		
			        	for(int i = 0; i < memberNames.length; i++){
			        		members.add(memberNames[i]);
			        	}
						// Member names become a JSON array sent as userIdList. The server answers
						// under id 1016, and dealData then stores the returned group id and loads
						// the group.
						String membersJsonStr = new JsonPaser<String>().paserToJsonArray(members);
						reqCreateChatGroup(groupName,membersJsonStr);
		        	}else{//groupchatid为已经创建过的群，调用此方法
						groupchatid = getIntent().getStringExtra("groupChatId");
						createGroupById();
		        	}
				} catch (Exception e) {
					e.printStackTrace();
				}
		        
			break;
			case 2:
				data = getIntent().getExtras();//传递来的Bundle数据
				JsonPaser<ChattoInfo> paser = new JsonPaser<ChattoInfo>();
				// chatto must hold ChattoInfo JSON, such as the string produced by singleChat.
				chattoInfo = paser.paserJsonObject(data.getString("chatto"), ChattoInfo.class);
		        /**对方的用户信息*/
				toUid = chattoInfo.yuefanId + "";
				// The peer's numeric yuefanId, in string form, doubles as the conversation id used
				// for getConversation and as the message recipient.
				toImgsrc = chattoInfo.avatarUrl;
				toName = chattoInfo.nickname;
				toSex = chattoInfo.userSex;
				setContentTitle(toName,TITLE_COLOR);
				Log.i("chatto", "chatto:" + data.getString("chatto"));
				
		        conversation = EMChatManager.getInstance().getConversation(toUid);
		        conversation.markAllMessagesAsRead();//将所有未读消息设置成read
		        adapter = new ChatMsgAdapter(this,toUid);
		        // A share card passed in is sent as soon as the conversation exists.
		        if(!TextUtils.isEmpty(mRichText)){
		        	setMsgContent(mRichText);
		        }	
		        // Static one-shot flag: the "content" extra is sent as a message and the flag
		        // cleared, so returning to this screen does not resend it.
		        if(InvateFanYou.isToast){//旧版邀约发出后，提示并把邀约内容发一次
		        	Toast.makeText(this, "邀约已发送~~", Toast.LENGTH_LONG).show();
		        	setMsgContent(data.getString("content"));
		        	InvateFanYou.isToast = false;
		        }
		      //放页头信息
				addUserInfoHeader();
				chatLv.setAdapter(adapter);
				chatLv.setSelection(adapter.getCount()-1);
			break;
			default:
			break;
			}
	}

	/**
	 * getGroupFromServer blocks, so it runs on a background thread. On EaseMobException the group
	 * field keeps its previous value, which is null on a first load, and handler case 3 then
	 * closes the screen.
	 */
	private void createGroupById() {
		new Thread(){
			@Override
			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(groupchatid);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				// Handed to the main thread because initGroup touches views.
				Message msg = Message.obtain();
				msg.obj = group;
				msg.what = 3;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * A null group means the fetch failed or the group no longer exists; the user sees a toast and
	 * the screen finishes.
	 */
	private void initGroup(EMGroup group) {
		
		if(group == null){
			Toast.makeText(this, "这个群已经不存在了~", Toast.LENGTH_SHORT).show();
			finish();
		}else{		
			groupurl = "";
			groupchatname = group.getGroupName(); 
			setContentTitle(groupchatname,TITLE_COLOR);
			// Stores the server copy locally before the listener and conversation are set up.
			EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
			groupListener = new GroupListener();
			EMGroupManager.getInstance().addGroupChangeListener(groupListener);//设置此群组的监听器
			// The adapter and conversation are keyed by group id and must exist before
			// setMsgContent sends a share card, because sending appends to conversation and
			// refreshes the adapter.
			adapter = new ChatMsgAdapter(this,groupchatid);
			conversation = EMChatManager.getInstance().getConversation(groupchatid);
			if(!TextUtils.isEmpty(mRichText)){
	        	setMsgContent(mRichText);
	        }
			conversation.markAllMessagesAsRead();
			chatLv.setAdapter(adapter);//设置聊天列表适配器
			chatLv.setSelection(adapter.getCount()-1);
			} 
	}



	/**
	 * 获取某个用户的统计数据
	 */
	private void reqStatisticsApi() {
		// Posts the token and the peer's toUid; the JSON answer arrives in dealData under
		// DEALDATA_REQSTATISTICS.
		try {
			String userUri = AppAttrAPI.from(this).REQSTATISTICSAPI;
			RequestParams params = new RequestParams();
			params.put("yuefanToken", Utils.getToken(ChatActivity.this));
			params.put("yuefanId", toUid);
			
			AsynDealUtil.byAsyncHttpClientPost(ChatActivity.this,userUri, params, 1, this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 单聊创建群组聊天
	 * @param groupName
	 * @param userIdList
	 * @throws PackageManager.NameNotFoundException 
	 */
	private void reqCreateChatGroup(String groupName,String userIdList) throws PackageManager.NameNotFoundException{
		// Callback id 1016 routes the answer to dealData, which reads the new group id from its
		// data field.
		String userUri = AppAttrAPI.from(this).CREATECHATGROUP;
		RequestParams params = new RequestParams();
		params.put("groupName",groupName);
        params.put("userIdList",userIdList);
		params.put("yuefanToken", Utils.getToken(ChatActivity.this));
		AsynDealUtil.byAsyncHttpClientPost(ChatActivity.this,userUri, params, 1016, this);
	}
	/**
	 * 初始化个人信息
	 * @param userCompany 
	 */
	private void initPersonalData(String userCompany,int createNumber,int joinNumber){		
		// Fills the profile header: the first child is shown, and the company is appended to the
		// nickname unless it is the literal string "null". Example: nickname "A" with company "X"
		// gives "A , X".
		if(userInfoLL != null){
			userInfoLL.getChildAt(0).setVisibility(View.VISIBLE);
		}		

		if (!"null".equals(userCompany)) 
			userinfo.setText(chattoInfo.nickname + " , " + userCompany);
		else
			userinfo.setText(chattoInfo.nickname);
		
		// Example: join 3, create 12 gives "参加饭局  3 次,组织饭局  12 次", the string whose digit
		// positions setUserInfoFont relies on.
		String mealTimes = "参加饭局  "+ joinNumber +" 次,组织饭局  "+ createNumber +" 次";	
		userinfo_meal.setText(mealTimes);
		setUserInfoFont(mealTimes,createNumber,joinNumber);
	}	

	/**
	 * 对聊天界面的第一行userinfo设置颜色和字号
	 * @param mealTimes 饭局次数
	 * @param createNumber 
	 * @param joinNumber 
	 */
	private void setUserInfoFont(String mealTimes,int createNumber,int joinNumber) {
		// Colours the name by sex and the rest grey, and enlarges the two counts. The nickname
		// must be a prefix of userinfo's text, as initPersonalData writes it.
		String userInfoStr = userinfo.getText().toString();
		int sex = chattoInfo.userSex;

		ForegroundColorSpan nameColorSpan = null;
		// Sex 0 and 1 both get the male colour and 2 the female colour; any other value leaves
		// nameColorSpan null.
		switch (sex) {
		case 0:
		case 1:
			nameColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.chat_username_sex_man));
			break;
		case 2:
			nameColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.chat_username_sex_woman));
			break;
		default:
			break;
		}
		
		ForegroundColorSpan infoOthorSpan = new ForegroundColorSpan(getResources().getColor(R.color.chat_userinfo_other));
		
		// Both counts use 19dp converted to pixels for the current screen density.
		AbsoluteSizeSpan timeSpan_first = new AbsoluteSizeSpan(ScreenInfo.dip2px(this, 19));//字体大小
		AbsoluteSizeSpan timeSpan_sendcond = new AbsoluteSizeSpan(ScreenInfo.dip2px(this, 19));//字体大小
		SpannableString nameSpan = new SpannableString(userInfoStr);
		nameSpan.setSpan(nameColorSpan,0,chattoInfo.nickname.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameSpan.setSpan(infoOthorSpan,chattoInfo.nickname.length(),userInfoStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString timesSpan = new SpannableString(mealTimes);
		timesSpan.setSpan(infoOthorSpan,0,mealTimes.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The label before the first count is four characters plus two spaces, so the span runs
		// from 5 to digits+6. Example: join 3 gives [5,7), the second space and "3".
		timesSpan.setSpan(timeSpan_first,5,new StringBuilder(joinNumber + "").length()+6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second count ends two characters before the end, just before " 次". Example: the
		// 20-character string with create 12 gives [20-2-2, 18) = [16,18), which is "12".
		timesSpan.setSpan(timeSpan_sendcond,mealTimes.length()- new StringBuilder(createNumber + "").length()-2,mealTimes.length()-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		userinfo.setText(nameSpan);
		userinfo_meal.setText(timesSpan);
	}

	/**
	 * 控制未读消息显示
	 */
	private void controlUnReadMsg() {				
        // Estimates how many rows fit above the input bar: (screen height − input bar height) /
        // adapter.getAdapterView(). Example: 1920 px, 120 px bar and 150 gives 12; with 5 unread,
        // newMsgsCount becomes 17. A zero divisor only cancels the timer.
        DisplayMetrics dm = new DisplayMetrics();          // 获取分辨率
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenH = dm.heightPixels;
        int adapterViewW = adapter.getAdapterView();
        int inputll = findViewById(R.id.chat_field).getHeight();
        if(adapterViewW == 0){
        	timer.cancel();
        }else{
	    	int screenVisibleCount = (screenH - inputll)/adapterViewW;
	    	timer.cancel();
	    	if( conversation.getUnreadMsgCount() > 0){
	    		newMsgsCount = conversation.getUnreadMsgCount()+ screenVisibleCount;
	    		// The banner shows the unread count; tapping it goes to the chat_newmsgsll case in
	    		// onClick.
	    		findViewById(R.id.chat_newmsgsll).setVisibility(View.VISIBLE);
	    		((TextView)findViewById(R.id.chat_newmsgs)).setText(conversation.getUnreadMsgCount()+"条新消息");
	    		((LinearLayout)findViewById(R.id.chat_newmsgsll)).setOnClickListener(this);
	    	}
        }  
	}

	

	/**
	 * Clears the local usage record, logs out, removes the stored ShareSDK platform account if it
	 * is valid, and shows a dialog. It then opens LoginActivity and finishes this screen.
	 */
	private void accuntConflict() {
		Utils.isUsedApp(this, false);// 清除用户使用程序的记录
		ApiClient.logout();
		Platform wechat = ShareSDK.getPlatform(Utils.getPlatformName(this));//每次退出后移除微信帐号
		if (wechat.isValid()) {
			wechat.removeAccount();
		}
		ScreenInfo.showContentDialog(this, "您的帐号在其他设备上登录！");	
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		MealApplication.getInstance().finishActivity(0);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MealApplication.getInstance().setNoticeMsgRed(this);
		MealApplication.getInstance().cancelEMNotification();
	}

	/**
	 * 传过来的消息内容
	 *
	 */
	private void setMsgContent(String msgContent) {
		// Wraps text in a ChatContent addressed to groupchatid (entry 1) or toUid (entry 2) and
		// sends it through sendText. On success the input box is cleared and the list scrolled to
		// the end; false means setSendMsessage caught an exception.
		ChatContent newMsg = new ChatContent();
		newMsg.from = Utils.getUserId(ChatActivity.this)+"";
		switch (entryType) {
		case 1:	
			newMsg.to = groupchatid;
			break;
		case 2:
			newMsg.to = toUid;
			break;
		default:
			break;
		}		
		newMsg.name = myName;
		newMsg.text = msgContent;
		newMsg.imgsrc = myHeader;
		if(sendText(newMsg)){//消息发送
			chatInputMsgEt.setText("");
			adapter.notifyDataSetChanged();
			chatLv.setSelection(adapter.getCount()-1);	
		}else{
			Toast.makeText(ChatActivity.this, "发送失败，网络连接失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Drives the input area: the text row, voice row, expression panel and "more" panel are shown
	 * and hidden here so that at most one extra panel is open.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {			
		case R.id.chat_input_image:
			Intent photoSelectorIntent = new Intent(this, PhotoSelectorActivity.class);
			photoSelectorIntent.putExtra("photoType", 1);
			// The picker must answer with result code 1011 and a serializable "photos" list, which
			// onActivityResult checks under request 1010.
			startActivityForResult(photoSelectorIntent, 1010);
			break;
		case R.id.chat_voice://发送语音按钮区，显示键盘按钮区
			ll_expression.setVisibility(View.GONE);
			chatMoreLL.setVisibility(View.GONE);
			chatMoreExit.setVisibility(View.GONE);
			chatInputMore.setVisibility(View.VISIBLE);
			chatKeyboardTv.setVisibility(View.VISIBLE);
			chat_voiceTv.setVisibility(View.GONE);
			chatRecord.setVisibility(View.VISIBLE);
			chatMsgll.setVisibility(View.GONE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.chat_keyword://显示发送语音按钮区，键盘按钮区
			chatKeyboardTv.setVisibility(View.GONE);
			chat_voiceTv.setVisibility(View.VISIBLE);
			chatRecord.setVisibility(View.GONE);
			chatMsgll.setVisibility(View.VISIBLE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.chat_input_msg://点击edittext键盘自动上移到最后一行        
			ll_expression.setVisibility(View.GONE);
			chatMoreLL.setVisibility(View.GONE);
			findViewById(R.id.chat_more).setVisibility(View.GONE);
			findViewById(R.id.chat_more_exit).setVisibility(View.GONE);
			// The "more" button returns only while send is hidden. afterTextChanged never hides
			// send again, so after any text has been typed this stays false.
			if(findViewById(R.id.chat_input_send).getVisibility() == View.GONE){
				findViewById(R.id.chat_input_more).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.chat_expression:
			/**切换表情面板**/
			if (ll_expression.getVisibility() == View.GONE) {
				ll_expression.setVisibility(View.VISIBLE);
			}else{
				ll_expression.setVisibility(View.GONE);				
			}
			findViewById(R.id.chat_more).setVisibility(View.GONE);
			findViewById(R.id.chat_more_exit).setVisibility(View.GONE);
			if(findViewById(R.id.chat_input_send).getVisibility() == View.GONE){
				findViewById(R.id.chat_input_more).setVisibility(View.VISIBLE);
			}
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(chatInputMsgEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.chat_input_more:
			chatInputMore.setVisibility(View.GONE);
			chatMoreExit.setVisibility(View.VISIBLE);
			ll_expression.setVisibility(View.GONE);
			chatMoreLL.setVisibility(View.VISIBLE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(chatInputMsgEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.chat_more_exit:
			chatInputMore.setVisibility(View.VISIBLE);
			chatMoreExit.setVisibility(View.GONE);
			ll_expression.setVisibility(View.GONE);
			chatMoreLL.setVisibility(View.GONE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(chatInputMsgEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.chat_input_send://发送消息
			// toString never gives null, so this is a non-empty check; whitespace-only text still
			// passes.
			if(chatInputMsgEt.getText().toString() != null && !(chatInputMsgEt.getText().toString()).equals("")){
				msgContent = chatInputMsgEt.getText().toString();
				// Once onGroupDestroy has run, text can no longer be sent from the box.
				if(!isUserRemoved){
					setMsgContent(msgContent);
				}else{
					Toast.makeText(ChatActivity.this, "您已经不在这个群里，不能发送消息了~", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(ChatActivity.this, "消息不能为空", Toast.LENGTH_SHORT).show();        				
			}
			break;
		case R.id.chat_more_camera://拍摄照片
			File sorCamera;
			try {
				// If creating the file throws, imageFromCameraUri keeps its old value, which is
				// null on first use, and the camera is still launched.
				sorCamera = FileUtil.createFile(ChatActivity.this, "temp/pictures");
				imageFromCameraUri = Uri.fromFile(sorCamera);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,imageFromCameraUri);
			startActivityForResult(intentCamera, REQUEST_CODE_FROM_CAMERA);
			break;
		case R.id.chat_more_album:
			Intent intentAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			intentAlbum.addCategory(Intent.CATEGORY_OPENABLE);
			intentAlbum.setType("image/*");
			startActivityForResult(intentAlbum, REQUEST_CODE_FROM_ALBUM);
			break;
		case R.id.chat_more_location:
			CommonUtils.launchActivityForResult(this, LocationActivity.class, REQUEST_CODE_FROM_LOCATION);
			break;
		case R.id.chat_newmsgsll:
			// Scrolls back to the first unread message, hides the banner, and marks everything
			// read so the count resets.
			handler.sendEmptyMessage(1);
			findViewById(R.id.chat_newmsgsll).setVisibility(View.GONE);
			conversation.markAllMessagesAsRead();
			break;
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.base_title_btnrightll://圈子聊天设置
			Bundle bundle = new Bundle();
			// Group mode opens group settings with the group id; any other mode opens single
			// settings with the peer's toUid.
			if (entryType == 1) {
				bundle.putString("username", groupchatid);	
				CommonUtils.launchActivity(this, GroupChatSettingActivity.class,bundle);
			}else{
				bundle.putString("username", toUid);	
				CommonUtils.launchActivity(this, SingleChatSettingActivity.class, bundle);
			}
			
			break;
		default:
			break;

		}
	}

	private LinearLayout userInfoLL;
	private TextView userinfo;
	private TextView userinfo_meal;
	public int expressionSize;
	private ListView chatLv;
	private LinearLayout chatInputLL;
	private EditText chatInputMsgEt;
	private TextView chatInputSendTv;
	private TextView chatInputMore;
	private TextView chatMoreExit;
	private LinearLayout chatMoreLL;
	private TextView chatKeyboardTv;
	private TextView chat_voiceTv;
	private TextView chatMoreCameraTv;
	private TextView chatMoreAlbumTv;
	private TextView chatMoreLoactionTv;
	private TextView chatRecord;
	private RelativeLayout recordingContainer;
	private LinearLayout chatMsgll;
	private LinearLayout ll_expression;
	private ViewPager expressionViewpager;
	/**
	 * 顶部人员信息
	 */
	private void addUserInfoHeader() {
		// Inflated without a parent; initPersonalData later writes into userinfo and
		// userinfo_meal.
		userInfoLL = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chat_userinfo, null);
		userinfo = (TextView) userInfoLL.findViewById(R.id.chat_userinfo_name);
		userinfo_meal = (TextView) userInfoLL.findViewById(R.id.chat_userinfo_mealtimes);
	}

	/**
	 * Binds the views, creates a screen-dim wake lock that is held only while recording, builds
	 * the three expression pages in order 1, 2, 3, and wires all listeners.
	 */
	public void init() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");  
		loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
	    txt_disconnect = (TextView) findViewById(R.id.txt_disconnect);
	    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    DisplayMetrics metric = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    // Expression images are one ninth of the screen width; for example, 1080 px gives 120 px
	    // square spans.
	    expressionSize = metric.widthPixels/9;
	    // The recorder reports microphone levels to micImageHandler, which swaps the overlay
	    // image.
	    voiceRecorder = new VoiceRecorder(micImageHandler);
		setMicImagesRes();
		micImage = (ImageView) findViewById(R.id.mic_image);
		chatMsgll = (LinearLayout)findViewById(R.id.ll_msg);
		chatLv = (ListView) findViewById(R.id.chat_lv);
		
		chatInputLL = (LinearLayout) findViewById(R.id.chat_input);
		chatInputMsgEt = (EditText) findViewById(R.id.chat_input_msg);
		chatInputSendTv = (TextView) findViewById(R.id.chat_input_send);
		chatInputMore = (TextView) findViewById(R.id.chat_input_more);
		chatMoreExit = (TextView) findViewById(R.id.chat_more_exit);
		chatMoreLL = (LinearLayout) findViewById(R.id.chat_more);
		chatKeyboardTv = (TextView) findViewById(R.id.chat_keyword);
		chat_voiceTv = (TextView) findViewById(R.id.chat_voice);
		chatMoreCameraTv = (TextView) findViewById(R.id.chat_more_camera);
		chatMoreAlbumTv = (TextView) findViewById(R.id.chat_more_album);
		chatMoreLoactionTv = (TextView) findViewById(R.id.chat_more_location);
		chatRecord = (TextView) findViewById(R.id.chat_input_voice);
		
		recordingContainer = (RelativeLayout) findViewById(R.id.recording_container);
		
		ll_expression = (LinearLayout) findViewById(R.id.chat_expression_keybord);
		List<View> views = new ArrayList<View>();
		views.add(createGridView(1));
		views.add(createGridView(2));
		views.add(createGridView(3));
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		
		setUIListener();
	}
	
	/**
	 * 界面事件监听
	 */
	private void setUIListener() {
		findViewById(R.id.chat_input_image).setOnClickListener(this);    // 选取图片
		chatInputMsgEt.setOnFocusChangeListener(setInputMsgFocusChangedListener);
		chatInputSendTv.setOnClickListener(this);     //发送消息
		chatLv.setOnScrollListener(new ListScrollListener());   // 聊天区域滚动停止后，键盘消失             
		chatInputMore.setOnClickListener(this);
		chatMoreExit.setOnClickListener(this);
		
		chatInputMsgEt.setOnClickListener(this);
		chatInputMsgEt.addTextChangedListener(sendContentChangedListener);    // 判断是否显示发送按钮或拍照按钮
		findViewById(R.id.chat_expression).setOnClickListener(this);          //点击表情按钮
		chatKeyboardTv.setOnClickListener(this);      //点击键盘按钮，录音区消失，编辑区出现
		chat_voiceTv.setOnClickListener(this);        //点击录音按钮，编辑区消失。录音区出现
		chatMoreCameraTv.setOnClickListener(this);     //更多
		chatMoreAlbumTv.setOnClickListener(this);
		chatMoreLoactionTv.setOnClickListener(this);
		expressionViewpager.setOnPageChangeListener(exPressionViewPager);    //表情面板
		// Press-to-talk: recording runs while the finger is held on the voice button.
		chatRecord.setOnTouchListener(new PressToSpeakListen());
		
	}
	
	/**
	 * 14 images for levels 0..13; levels 4 and above all show chat_mc5, so loud input saturates
	 * the icon.
	 */
	private void setMicImagesRes(){
        micImages = new Drawable[]{ 
        		getResources().getDrawable(R.drawable.chat_mc1),getResources().getDrawable(R.drawable.chat_mc2),
        		getResources().getDrawable(R.drawable.chat_mc3),getResources().getDrawable(R.drawable.chat_mc4),
        		getResources().getDrawable(R.drawable.chat_mc5), getResources().getDrawable(R.drawable.chat_mc5),
        		getResources().getDrawable(R.drawable.chat_mc5), getResources().getDrawable(R.drawable.chat_mc5),
        		getResources().getDrawable(R.drawable.chat_mc5), getResources().getDrawable(R.drawable.chat_mc5),
        		getResources().getDrawable(R.drawable.chat_mc5), getResources().getDrawable(R.drawable.chat_mc5),
        		getResources().getDrawable(R.drawable.chat_mc5), getResources().getDrawable(R.drawable.chat_mc5)
        		};
	}
	/**
	 * 获取表情面板
	 * 
	 * @param page
	 * @return
	 */
	int expressesPage;
	/**
	 * Each call overwrites expressesPage, so after init it holds 3. The page number travels with
	 * the view as its tag, and the click listener reads it back.
	 */
	private GridView createGridView(int page) {
		GridView view = new GridView(this);
		expressesPage = page;
		view.setTag(page);// 记录面板页码，点击时据此定位表情
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		setExpressesPage(expressesPage,listItems);
		// 生成一个适配器，此处使用SimpleAdapter
		view.setOnItemClickListener(expressesItemClickListener);
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.chat_expression_cell, new String[] { "image" },
				new int[] { R.id.image });
		view.setAdapter(simpleAdapter);
		// Seven columns: pages 1 and 2 have 21 cells (20 expressions plus delete), filling three
		// rows, and page 3 has 12.
		view.setNumColumns(7);
		view.setBackgroundColor(Color.WHITE);
		view.setHorizontalSpacing(10);
		view.setVerticalSpacing(1);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		return view;
	}
	
	/**
	 * Page 1 maps to indices 0..19, page 2 to 20..39 and page 3 to 40..50, and the end index also
	 * receives the delete cell. Any other page gives range 0..0 and only a delete cell.
	 */
	private void setExpressesPage(int page, List<Map<String, Object>> listItems) {
		int pagenumStart = 0;
		int pagenumEnd = 0;
		switch (page) {
			case 1:
				pagenumStart = 0;
				pagenumEnd = 20;
				break;
			case 2:
				pagenumStart = 20;
				pagenumEnd = 40;
				break;
			case 3:
				pagenumStart = 40;
				pagenumEnd = 51;
				break;
			default:
				break;
		}
		addExpressesToItem(pagenumStart,pagenumEnd,listItems);
	}

	/**
	 * Resolves drawable fields named "f" plus the zero-padded three-digit index by reflection; i=7
	 * gives f007 and i=42 gives f042. A missing field is printed and the slot keeps its old value
	 * (0 if never set), yet a cell is still added.
	 */
	private void addExpressesToItem(int pagenumStart, int pagenumEnd,
			List<Map<String, Object>> listItems) {
		int resourceId;
		for(int i = pagenumStart; i < pagenumEnd; i++){
				try {
					if(i < 10){
						resourceId = Integer.parseInt(R.drawable.class.getDeclaredField("f00"+ i).get(null).toString());
						imageIds[i] = resourceId;
					}else if(i<100){
						resourceId = Integer.parseInt(R.drawable.class.getDeclaredField("f0"+ i).get(null).toString());
						imageIds[i] = resourceId;
					}else{
						resourceId = Integer.parseInt(R.drawable.class.getDeclaredField("f"+ i).get(null).toString());
						imageIds[i] = resourceId;
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", imageIds[i]);
				listItems.add(listItem);
		}
		Map<String, Object> listItem = new HashMap<String, Object>();
		// The delete icon goes into the slot after the page's last expression. The next page later
		// overwrites slots 20 and 40 with its first expression, but the cell added here already
		// holds the delete id.
		imageIds[pagenumEnd]= R.drawable.chat_expression_del;
		listItem.put("image", imageIds[pagenumEnd]);
		listItems.add(listItem);
	}

	private AdapterView.OnItemClickListener expressesItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The page number comes from the tag set in createGridView.
			int page = (Integer) parent.getTag();
			// The delete cell sits at position 20 on pages 1 and 2 and at 11 on page 3, which has
			// 11 expressions; tapping it sends a DEL key to the input box.
			if (position == 20 || (page==3 && position == 11)) {//如果点击了最后一个回退按钮,则调用删除键事件
				KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
				chatInputMsgEt.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
			}else{
				// Global index = (page−1)*20 + position; for example, page 2 position 3 gives 23,
				// drawable f023.
				Drawable drawable = getResources().getDrawable(imageIds[(page-1)*20 + position]);
				drawable.setBounds(0, 0, expressionSize, expressionSize);
				ImageSpan imageSpan = new ImageSpan(drawable);
				int imgid = position + (page-1)*20;
				String str = "";
				if(imgid < 10){
					str = "f00" + imgid;
				}else if(imgid < 100){
					str = "f0" + imgid;
				}else{
					str = "f" + imgid;
				}

				// The four-character code, such as "f023", is the actual text, and the ImageSpan
				// over [0,4) draws the icon in its place. The sent text body therefore carries the
				// codes, because sending uses getText().toString().
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, 4,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 编辑框设置数据
				chatInputMsgEt.append(spannableString);
			}
		}
	};
	/**
	 * Swaps the page indicator image to match the selected page 0, 1 or 2; scroll callbacks are
	 * unused.
	 */
	private ViewPager.OnPageChangeListener exPressionViewPager = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				((ImageView) findViewById(R.id.viewpager_pager)).setImageResource(R.drawable.chat_viewpager);
				break;
			case 1:
				((ImageView) findViewById(R.id.viewpager_pager)).setImageResource(R.drawable.chat_viewpager1);
				break;
			case 2:
				((ImageView) findViewById(R.id.viewpager_pager)).setImageResource(R.drawable.chat_viewpager2);
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};

	
	
	/**
     * 发送消息编辑状态监听器
     */
    private TextWatcher sendContentChangedListener = new TextWatcher() {
		
		// Only afterTextChanged acts.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Non-empty text replaces the "more" buttons with the send button; nothing in this
			// listener swaps them back when the text is deleted.
			if(!"".equals(chatInputMsgEt.getText().toString())){   
				chatMoreExit.setVisibility(View.GONE);
				chatInputMore.setVisibility(View.GONE);
				chatInputSendTv.setVisibility(View.VISIBLE);   // 发送按钮显示
			}
			
			// The send button's background switches between pressed and normal looks depending on
			// whether the box has text.
			if (s.length() > 0) {//编辑框里文字不为空
				chatInputSendTv.setBackgroundResource(R.drawable.chat_send_pressed);
        	} else {
        		chatInputSendTv.setBackgroundResource(R.drawable.chat_send_normal);
        	}
		}
	};

    /**
     * 编辑框监听
     * 
     * 
     */
    private View.OnFocusChangeListener setInputMsgFocusChangedListener = new View.OnFocusChangeListener() {
		
		// Runs on both gaining and losing focus, closing the expression and "more" panels either
		// way.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ll_expression.setVisibility(View.GONE);
			chatMoreLL.setVisibility(View.GONE);
			findViewById(R.id.chat_more).setVisibility(View.GONE);
			findViewById(R.id.chat_more_exit).setVisibility(View.GONE);
			if(findViewById(R.id.chat_input_send).getVisibility() == View.GONE){
				findViewById(R.id.chat_input_more).setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri imgUri;
		File imgFile;
		switch (requestCode) {
		case REQUEST_CODE_FROM_ALBUM:
			// A cancelled album pick returns null data and sends nothing; a uri that cannot be
			// turned into a file is skipped the same way.
			if (data == null) {// 未选择图片
				break;
			}
			imgUri = data.getData();	
			imgFile = FileUtil.uri2File(this, imgUri);
			if (imgFile == null) {
				break;
			}
			getImgMsg(0,0,imgFile,"");//获得图片message
			break;
		case REQUEST_CODE_FROM_CAMERA:
			if(resultCode == RESULT_OK && imageFromCameraUri != null && !imageFromCameraUri.equals("")){
				File imgCameraFile = null;
				try {
					imgCameraFile = new File(new URI(imageFromCameraUri.toString()));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				getImgMsg(0,0,imgCameraFile,"");//获得图片message
				
			}
			break;
		case REQUEST_CODE_FROM_LOCATION:		
			if (data == null) {// 未返回位置
				break;
			}
		    Bundle bundle = data.getExtras();
		    String locImgPath = bundle.getString("imgpath");
		    // Degrees become micro-degree ints, for example 31.2304 gives 31230400. A zero in
		    // either value or a missing snapshot path counts as no selection, so a point exactly
		    // at 0 latitude or longitude is rejected too.
		    int lat = (int) (bundle.getDouble("mLat") * 1e6);
		    int lon = (int) (bundle.getDouble("mLon") * 1e6);
		    if(lat == 0 || lon == 0 || locImgPath == null){
		    	Toast.makeText(this, "未选择位置", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    File locFile = new File(locImgPath);
		    // getImgMsg divides by 1e6 again, and its non-zero lat selects the upload-then-send
		    // path.
		    getImgMsg(lat, lon,locFile,locImgPath);//获得图片message
			break;
		case 1010:
		    // Result code 1011 with a non-empty "photos" list hands sending to handler case 4; an
		    // empty list shows a dialog instead.
		    if (resultCode == 1011 && data != null && data.getExtras() != null) {
		    	photos = (ArrayList<String>) data.getExtras().getSerializable( "photos" );
		    	if (photos == null || photos.isEmpty()) {
	    			ScreenInfo.showContentDialog(this, "没有图片哦~~");
				}else{
					if(photos != null){
						handler.sendEmptyMessage(4);//图片发送
					}
				}
		    }
		    break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * 多文件上传
	 */
	private void reqFileUpload(File headimgfile) {
		// Uploads the location snapshot with the token. The response comes back under
		// CALLBACK_UPLOAD_LOCATION, and dealData then sends the location message; an exception
		// here is only printed and nothing is sent.
		try {
			String userUri = AppAttrAPI.from(ChatActivity.this).IMAGEUPLOAD;
			RequestParams params = new RequestParams();
			params.put("uploadFile", headimgfile);
			params.put("yuefanToken", Utils.getToken(ChatActivity.this));
			AsynDealUtil.byAsyncHttpClientPost(ChatActivity.this,userUri, params, CALLBACK_UPLOAD_LOCATION, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取ImageMsg发送图片或位置msg
	 * @param lat 
	 * @param lon 
	 * @param locFile 
	 * @param locImgPath 
	 */
	private void getImgMsg(double lat, double lon,File locFile,String locImgPath) {
		// A non-zero lat selects the location path: the snapshot is uploaded first and the message
		// is sent later from dealData. lat 0 sends an image at once. tempLocMsg holds only the
		// latest pending location, so an upload response uses whatever it holds when it arrives.
		tempLocMsg = new ChatContent();
		tempLocMsg.from = Utils.getUserName(ChatActivity.this);
		switch (entryType) {
		case 1:
			tempLocMsg.to = groupchatid;
			break;
		case 2:
			tempLocMsg.to = toUid;
			break;
		default:
			break;
		}
		tempLocMsg.name = myName;
		tempLocMsg.imgsrc = myHeader;
		tempLocMsg.img = locFile.getAbsolutePath();
		// Coordinates come back as degrees, for example 31230400 / 1e6 = 31.2304.
		if (lat!=0) {
			tempLocMsg.localLocationImg = locImgPath;
			tempLocMsg.lat = lat/1e6;
			tempLocMsg.lon = lon/1e6;
			reqFileUpload(locFile);
		}else if (sendPicture(tempLocMsg)) {//发送图片
			adapter.notifyDataSetChanged();
			chatLv.setSelection(adapter.getCount()-1);
		}else{
			Toast.makeText(ChatActivity.this, "发送失败，无法连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 发送图片
	 * @param picMsg
	 */
	private boolean sendPicture(ChatContent picMsg) {
		 // The image body is built from the local file path; chat type and extra attributes are
		 // added by setSendMsessage.
		 EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		 ImageMessageBody body = new ImageMessageBody(new File(picMsg.img));
		 message.addBody(body);
		 message.setReceipt(picMsg.to);
		 return setSendMsessage(message);
	}

	/**
	 * The location body has an empty address. The uploaded snapshot path (location) and the local
	 * file path travel as message attributes alongside the coordinates.
	 */
	private boolean sendLocationMsg(ChatContent msg) {
		 EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
		 LocationMessageBody locBody = new LocationMessageBody("", msg.lat, msg.lon);
		 message.setAttribute("LocationImg", msg.location);
		 message.setAttribute("LocalLocationImg", msg.localLocationImg);
		 message.setReceipt(msg.to);
		 message.addBody(locBody);
		return setSendMsessage(message);
	}
	
	/**
	 * Builds one of three shapes. A share card comes from mRichText with yfType 2 and a fallback
	 * body for clients that cannot show it. A group status notice puts the text in a groupStatus
	 * attribute with the same fallback body. Otherwise the message is plain text. mRichText must
	 * parse as WXShare JSON; a parse error is thrown to the caller.
	 */
	private boolean sendText(ChatContent chatMsg) {
		 EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		 if (!TextUtils.isEmpty(mRichText)) {
			 Gson wxShareGson = new Gson();
			 WXShare wxShare= wxShareGson.fromJson(mRichText.trim().toString(), WXShare.class);
			 message.setAttribute("shareUrl", wxShare.shareUrl);
			 message.setAttribute("shareIcoUrl", wxShare.shareIcoUrl);
			 message.setAttribute("shareDescription", wxShare.shareDescription);
			 message.setAttribute("shareTitle", wxShare.shareTitle);
			 message.setAttribute("yfType", 2);
			 TextMessageBody txtBody = new TextMessageBody("当前版本不支持此类型消息，请下载最新版本");
			 message.addBody(txtBody);
			 // Cleared so the card goes out once and later sends are plain text.
			 mRichText = "";
		}else if(groupStatusFlag){
			TextMessageBody txtBody = new TextMessageBody("当前版本不支持此类型消息，请下载最新版本");
			message.addBody(txtBody);
			message.setAttribute("groupStatus",chatMsg.text);
			// One-shot: only the notice triggered by a group change uses the groupStatus
			// attribute.
			groupStatusFlag = false;
		}else{
			TextMessageBody txtBody = new TextMessageBody(chatMsg.text);
			message.addBody(txtBody);
		}
		 message.setReceipt(chatMsg.to);
		 return setSendMsessage(message);
	}
	
	/**
	 * 发送语音
	 * 
	 * @param filePath
	 * @param fileName
	 * @param length
	 * @param isResend
	 */
	private boolean sendVoice(String filePath, String fileName, String length, boolean isResend) {
		// Returns false before building anything if the recording file is missing. length must be
		// a decimal int string; the touch listener passes Integer.toString of the recorded length.
		boolean sent = false;
		if (!(new File(filePath).exists())) {
			return false;
		}
		String to="";
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			// Entry types other than 1 and 2 leave the recipient empty.
			switch (entryType) {
			case 1:
				to = groupchatid;
				break;
			case 2:
				to = toUid;
				break;
			}
		message.setReceipt(to);
		int len = Integer.parseInt(length);
		VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);		
		message.addBody(body);
		 sent = setSendMsessage(message);
		return sent;
	}
	
	/**
	 * 为发送的消息设置附加参数并发送
	 * @param message
	 * @return 是否发送成功
	 */
	private boolean setSendMsessage(EMMessage message) {
		// Group mode sets GroupChat and groupName. Single mode sets Chat plus the peer's name, sex
		// and avatar, and refreshes the locally stored chat user list from this message. True
		// means nothing threw up to and including sendMessage; any exception returns false.
		try {
			boolean success = true;
			switch (entryType) {
			case 1:
				message.setChatType(EMMessage.ChatType.GroupChat);
				message.setAttribute("groupName", groupchatname);
				break;
			case 2:
				message.setChatType(EMMessage.ChatType.Chat);
				message.setAttribute("tagerName", toName);
				message.setAttribute("tagerSex", toSex);
				message.setAttribute("tagerHeadUrl", toImgsrc);
				List<ChattoInfo> chatInfos = new ArrayList<ChattoInfo>();
				// toUid must parse as a long here.
				chatInfos = ApiClient.getChatInfosFromEmMessage(this, Long.parseLong(toUid), message, false);
				String chatInfosStr = new JsonPaser<ChattoInfo>().paserToJsonArray(chatInfos);
				ChatNativeData.saveGroupChatUsersInfo(this, chatInfosStr);
				break;
				default:
				break;
			}
			// Sender details go on every message so the receiving side can show name, sex and
			// avatar.
			message.setAttribute("UserSex", mySex);
			message.setAttribute("UserName", myName);
			message.setAttribute("UserHeadUrl", myHeader);		
			if (message.getType() == EMMessage.Type.IMAGE) {			
				message.setAttribute("yfType", 1);
			}
			// The message is added to the local conversation before sending, so the caller's
			// notifyDataSetChanged already shows it.
			conversation.addMessage(message);
			EMChatManager.getInstance().sendMessage(message);
			return success;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return false;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 监听聊天区列表滚动事件
	 * 
	 * 
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener{
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}
		
		/**
		 * When scrolling stops, the keyboard is hidden; if the list is at its top and more data
		 * remains, older messages are loaded from the local database.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://滚动停止且到达顶部时加载更多
				
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				if (view.getFirstVisiblePosition() == 0 && haveMoreData) {
					loadmorePB.setVisibility(View.VISIBLE);
					try {
						if (conversation == null) 
							break;
						// The first adapter item is the oldest row shown, and its id is the cursor
						// for the next pagesize older messages.
						List<EMMessage> messages = conversation.loadMoreMsgFromDB(adapter.getItem(0).getMsgId(), pagesize);
						Thread.sleep(300);
						if (messages.size() != 0) {
							adapter.notifyDataSetChanged();
			                // Keeps the view near where reading was: with 20 new rows prepended,
			                // row 19 is the last of them, sitting just above the previously first
			                // row.
			                chatLv.setSelection(messages.size() - 1);//刷新聊天界面
							// A short page, such as 12 of 20, means the database has no older
							// messages left.
							if (messages.size() != pagesize) {
								haveMoreData = false;
							}
						} else {
							haveMoreData = false;
						}
						loadmorePB.setVisibility(View.GONE);
					} catch (Exception e1) {
						loadmorePB.setVisibility(View.GONE);
						e1.printStackTrace();
					}
				}
			
			break;
			default:
			break;
			}		
		}

	}
	
	/**
	 * 
	 * 按住说话listener
	 * 录音
	 */
	
	class PressToSpeakListen implements View.OnTouchListener {
		/**
		 * Press-to-talk. DOWN needs external storage, holds the wake lock, stops any playing
		 * voice, shows the overlay and starts recording. UP releases the wake lock, discards if
		 * the finger ended above the button, and otherwise stops and sends. CANCEL discards. Every
		 * exit path releases a held wake lock.
		 */
		@Override
		@SuppressLint("Wakelock")
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!FileUtil.isExitsSdcard()) {
					Toast.makeText(ChatActivity.this, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					wakeLock.acquire();
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);
					// A failure to start undoes the pressed state, wake lock and overlay, and
					// returns false.
					voiceRecorder.startRecording(null, groupchatid, getApplicationContext());
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					recordingContainer.setVisibility(View.INVISIBLE);
					return false;
				}
			case MotionEvent.ACTION_MOVE:
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				// A release above the button's top edge (negative y) discards the recording
				// instead of sending.
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();
					
				} else {
					// stop recording and send voice file
					try {
						int length = voiceRecorder.stopRecoding();
						// A length of zero or less is reported as a recording that was too short.
						if (length > 0) {
							if (voiceRecorder.getVoiceFilePath() != null) {
							   boolean sent=sendVoice(voiceRecorder.getVoiceFilePath(),
										voiceRecorder.getVoiceFileName(groupchatid),
										Integer.toString(length), false); 
							   if(sent){
							   adapter.notifyDataSetChanged();
						       chatLv.setSelection(adapter.getCount()-1);
							   }else{
									Toast.makeText(ChatActivity.this, "发送失败，网络连接失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ChatActivity.this, "录音失败，请退出当前界面后重试", Toast.LENGTH_SHORT).show();
							}
						} else{ 
								Toast.makeText(getApplicationContext(), "录音时间太短",
                                        Toast.LENGTH_SHORT).show();
					    }
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ChatActivity.this, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder.isRecording())
					voiceRecorder.discardRecording();
				return true;
			default:
				return false;
			}
		}
	}
	
	
	/**
	 * Hides the keyboard when a downward drag passes 10 px from the press point. touchDownY keeps
	 * the press position between calls; for example, DOWN at 300 and MOVE to 315 hides it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float y = touchDownY;
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                y = event.getY();
                touchDownY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                float my = event.getY();
                if(my - y > 10){
                	if (imm.isActive()) {
						imm.hideSoftInputFromWindow(chatInputMsgEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
                }
                break;

            case MotionEvent.ACTION_UP:

                break;

            default:

                break;
        }

        return super.onTouchEvent(event);
    }

	
	/**
	 * Leaving the screen releases the wake lock, stops voice playback, and discards any recording
	 * in progress so nothing is sent after pause; errors while discarding are ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//当程序进入后台的时，记录当前用户已开启程序的时长
		Utils.isUsedApp(this,  false);
		if (wakeLock.isHeld())
			wakeLock.release();
		if(VoicePlayClickListener.isPlaying&&VoicePlayClickListener.currentPlayListener!=null)
		VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		//停止语音录音
        try {
            if (voiceRecorder.isRecording ()){
            	voiceRecorder.discardRecording ();
            	recordingContainer.setVisibility(View.INVISIBLE);
            }               
        } catch (Exception e) {}
        chatInputLL.setFocusable(true);
	}
	
	/**
	 * Undoes the registrations from onCreate, initData and initGroup. Each is null-checked because
	 * the group listener exists only after a group has loaded.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sp.release();
		if(connectionListener != null){
			EMChatManager.getInstance().removeConnectionListener(connectionListener);
		}
		if(groupListener != null){
			EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
		}
		if(mGroupStatusReceiver != null){
			unregisterReceiver(mGroupStatusReceiver);
		}
	}

	/**
	 * Routes HTTP results by the id each request was posted with.
	 */
	@Override
	public void dealData(int id, JSONObject resultData) {
		switch (id) {
		case DEALDATA_REQSTATISTICS:
			Log.i("statistics-resultData", resultData.toString());
			try {
				JSONObject numJson = resultData.getJSONObject("data");
				numJson.getInt("createNumber");
				numJson.getInt("joinNumber");
				numJson.getJSONObject("userRealInfoModel").getString("userCompany");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case 1016:
			Log.i("statistics-resultData", resultData.toString());
			try {
				// data holds the new group id. A "grouppath.finish" broadcast is sent, then the
				// group loads the same way as an existing one.
				groupchatid = resultData.getString("data");
				Intent emBordIntent = new Intent();
				emBordIntent.setAction("grouppath.finish");
				this.sendBroadcast(emBordIntent);
				createGroupById();//创建成功后据返回的group_id，加载对应的群组信息
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CALLBACK_UPLOAD_LOCATION:
			try {
				// data is the uploaded snapshot path. A missing field shows the failure toast and
				// no location message is sent.
				locPath = resultData.getString("data");
				Log.i(TAG+"-location", resultData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ChatActivity.this, "发送失败，网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// Completes the message that getImgMsg left in tempLocMsg.
			tempLocMsg.location = locPath;
			if(sendLocationMsg(tempLocMsg)){
				adapter.notifyDataSetChanged();
				chatLv.setSelection(adapter.getCount()-1);
			}else{
				Toast.makeText(ChatActivity.this, "发送失败，网络连接失败", Toast.LENGTH_SHORT).show();
			}
			
			break;
	   }
	}

	@Override
	public void setNoticeRedFlag(boolean hxNoticeRedFlag, boolean secNoticeRedFlag) {
	}

	/**
	 * Receives the conversation that got a message and posts the refresh to the main thread. Image
	 * messages refresh after 1000 ms and everything else at once.
	 */
	@Override
	public void newMsgNotice(EMConversation conversation) {
        	EMMessage emMsg = conversation.getLastMessage();
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = conversation;
        	if (emMsg.getType() == EMMessage.Type.IMAGE) {
        		handler.sendMessageDelayed(msg, 1000);
			}else {
        	handler.sendMessage(msg);
		}
	}

	/**
	 * 用于获取群主或组员变化，以及群名称或其他群变化的监听
	 */
	private void groupStatusReceiver(){
		// Listens for "groupstatus.notice" at priority 5 for the whole life of the screen;
		// unregistered in onDestroy.
		mGroupStatusReceiver = new GroupStatusReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("groupstatus.notice");
		intentFilter.setPriority(5);
		registerReceiver(mGroupStatusReceiver, intentFilter);
	}
	/**
	 * 群主或消息变化接收
	 */
	private class GroupStatusReceiver extends BroadcastReceiver{

		/**
		 * The "statustype" extra decides the action: 1 is a rename with the new name in
		 * "groupstatus", and 2 and 3 are members added or removed, given as a JSON name list.
		 * Other values are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String group_statunames = intent.getStringExtra("groupstatus");
			int groupStatusType = intent.getIntExtra("statustype", 0);
			switch (groupStatusType) {
			case 1://群名称变化
				groupNameChange(group_statunames);
				break;
			case 2://群成员增加
				groupMembersChange(group_statunames,0);
				break;
			case 3://群成员移除
				groupMembersChange(group_statunames,1);
			break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Joins the JSON name list with commas and sends it as a group status notice. Example:
	 * ["A","B"] with type 0 gives "<my name>邀请 A,B 加入了群聊"; type 1 gives "A,B 被移除群聊". Any other
	 * type sends empty text.
	 */
	public void groupMembersChange(String memberNames,int type){
		Gson citysgson = new Gson();
		Type listType = new TypeToken<List<String>>() {}.getType();
		List<String> changeMembers = citysgson.fromJson(memberNames, listType);
		StringBuffer changeMemberBuffer = new StringBuffer();
		for(int i = 0; i < changeMembers.size();i++){
			changeMemberBuffer.append(changeMembers.get(i));
			if(i != changeMembers.size()-1){
				changeMemberBuffer.append(",");
			}
		}
		String membersChange = "";
		// Set before sending so sendText puts this text into the groupStatus attribute.
		groupStatusFlag = true;
		switch (type) {
			case 0:
				membersChange = Utils.getUserName(this) + "邀请 " +  changeMemberBuffer.toString() + " 加入了群聊";
			break;
			case 1:
				membersChange = changeMemberBuffer.toString() +" 被移除群聊";
		    break;
		}
		setMsgContent(membersChange);
	}
	
	/**
	 * Updates groupchatname before sending, so this notice already carries the new groupName
	 * attribute from setSendMsessage, and the title changes locally at once.
	 */
	public void groupNameChange(String groupName){
		groupStatusFlag = true;
		groupchatname = groupName;
		setContentTitle(groupchatname,TITLE_COLOR);
		setMsgContent(Utils.getUserName(this)+ "将群名称修改成 “" + groupName+ "”");
	}
	
	
	
	/**
	 * Callbacks are posted to the UI thread because they touch views. Each one reacts only to the
	 * open group id and runs once thanks to its flag; it is only registered in group mode, where
	 * groupchatid is set.
	 */
	class GroupListener extends GroupReomveListener{
		@Override
		public void onUserRemoved(final String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (groupchatid.equals(groupId) && !isGroupRemoved) {
						isGroupRemoved = true;
						Toast.makeText(ChatActivity.this, "您已经退出这个群组了~", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
		}

		@Override
		public void onGroupDestroy(final String groupId, String groupName) {
			// 群被解散
			// 如果当前正在此群聊天，关闭聊天界面
			runOnUiThread(new Runnable() {
				public void run() {
					if (groupchatid.equals(groupId) && !isUserRemoved) {
						isUserRemoved = true;
						Toast.makeText(ChatActivity.this, "这个群组已经解散了~", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
            
		}
	}
	/**
	 * 监听连接状态
	 */
	private class MyConnectionListener implements EMConnectionListener {
		/**
		 * A reconnect hides the disconnect banner. A disconnect shows the banner and hides the
		 * profile header row. Error -1014 logs out once; -1023 shows nothing more; any other error
		 * shows one dialog, worded by whether a network is available.
		 */
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					txt_disconnect.setVisibility(View.GONE);
					Toast.makeText(ChatActivity.this, "连接成功..", Toast.LENGTH_SHORT).show();
				}
			});
			
		}
			
		@Override
		public void onDisconnected(final int error) {
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					txt_disconnect.setVisibility(View.VISIBLE);
					if(userInfoLL != null){
						userInfoLL.getChildAt(0).setVisibility(View.GONE);
					}	
					// Apart from the banner and header change above, -1023 triggers no further
					// action.
					if (error != -1023) {
						if (error == -1014) {// 帐号在其他设备登录
							if (!connection_conflict) {
								connection_conflict = true;
								accuntConflict();
							}
						} else {
							if(!network_flag){	//断网标志
								// Either way network_flag is set, so a later disconnect shows no
								// second dialog.
								if( NetUtils.hasNetwork(ChatActivity.this)){//检查网络
									//改变网络标志 不然连续弹出网络连接错误提示
									network_flag = true;
									ScreenInfo.showContentDialog(ChatActivity.this, "连接不到聊天服务器，请稍后重试~~");	
								}else{
									network_flag = true;
									ScreenInfo.showContentDialog(ChatActivity.this, "当前网络不可用，请检查网络~~");	
								}
							}	
						}
					}
				}
			});
		}
	}

	@Override
	public void failedRequest(int id, int errorCode) {		
	}
		
}
