/*
 * Sets up process-wide state when the app starts: the image loader, the share and map libraries
 * and, only in the main process named after the package, the EMChat client with its own prompts
 * switched off. Once registerEMEvent attaches the listener, each incoming chat message passes
 * through setNewMsgToast. That method sets the IM sound for muted groups, stores sender info
 * locally, then plays a sound, posts a notification and notifies the NoticeMsgRed callback. A
 * static instance set in onCreate gives other code the image loader, display options and lazily
 * built cache managers. A list of activities lets finishActivity close every tracked screen and,
 * optionally, end the process.
 */
package com.brivedor.meal.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.brivedor.meal.R;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.adapter.ChatMsgAdapter;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.interfaces.NoticeMsgRed;
import com.brivedor.meal.nativedata.ChatNativeData;
import com.brivedor.meal.network.SimpleCacheInfoGenerator;
import com.brivedor.meal.ui.MsgRefreshListener;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.Constants;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.WebViewUtils;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pingplusplus.android.PingppLog;
import com.selnotro.cache.AbsConfiguration;
import com.selnotro.cache.CacheInfoGenerator;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.utility.ImageCacheManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MealApplication extends Application implements Constants {
	public DisplayImageOptions imgLoaderOptions;
	public ImageLoader mImageLoader;
	/**
	 * Assigned first thing in onCreate, so getInstance returns null only before the application
	 * object has been created.
	 */
	private static MealApplication mInstance = null;
	private NotificationManager nm;
	private Notification notification;
	/**
	 * Filled by addActivity and emptied by removeActivity; add does not check for duplicates, and
	 * finishActivity walks this list.
	 */
	ArrayList<Activity> activitys;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// mInstance is assigned before this call and before initImageLoader because both receive
		// it as their context.
		AppAttrAPI.setUrlHostApi(mInstance, true);
		activitys = new ArrayList<Activity>();

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// One try block covers the image loader, share and map setup, so an exception skips the
		// remaining steps in the block while onCreate carries on.
		try {
			initImageLoader(mInstance);
			ShareSDK.initSDK(mInstance, "YOUR_SHARESDK_APP_KEY");
			Log.d("BAIDUMAP", "share SDK初始化");
			//初始化百度地图
			SDKInitializer.initialize(this);
			Log.d("BAIDUMAP","baidu map初始化");
		} catch (Exception e) {
			e.printStackTrace();
		}

		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 如果APP启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回

		if (processAppName == null
				|| !processAppName.equalsIgnoreCase("com.brivedor.meal")) {
			return;
		}
		try {
			// 初始化环信Sdk
			EMChat.getInstance().init(mInstance);
			Log.d("EMChat", "initialize EMChat SDK 环信初始化");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These lines run only in the main process and still run when init above threw, because
		// that exception is caught and printed.
		PingppLog.DEBUG = false;
		EMChat.getInstance().setDebugMode(false);
		setEMChatOptions();

	}

	// 设置EMChatOptions 环信SDK参数设置
	private void setEMChatOptions() {
		// 得到环信Sdk options
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();

		//不监听任何消息提示信息
		options.setNotificationEnable(false);		// 新消息不需要提示用户
		options.setShowNotificationInBackgroud(false);	// 应用在后台 不提示用户
		// Invitations are not auto-accepted, and sound, vibration and speaker are off; the audible
		// prompt comes from Utils.soundPlay in setNewMsgToast instead.
		options.setAcceptInvitationAlways(false);
		options.setNoticeBySound(false);
		options.setNoticedByVibrate(false);
		options.setUseSpeaker(false);	
		
		// 设置通知栏样式
		options.setNotifyText(new OnMessageNotifyListener() {
			
			@Override
			public String onSetNotificationTitle(EMMessage arg0) {
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage arg0) {
				return 0;
			}

			@Override
			public String onNewMessageNotify(EMMessage msg) {
				// 设置状态栏的消息提示，可以根据message的类型做相应的提示
				return msg.getFrom() + ":" + msg.getBody();
			}

			@Override
			public String onLatestMessageNotify(EMMessage Msg, int fromUsersNum, int messageNum) {
				return "";
			}

			
		});	
	}

	/**
	 * The disk cache lives under cache/imgloader from WebViewUtils and is created when missing.
	 * Three threads serve requests newest first (LIFO), with a 5000 ms connect and 30000 ms read
	 * timeout.
	 */
	public void initImageLoader(Context context) throws IOException {
		// 配置图片中的内存缓存、外存策略
		File cacheDir = new WebViewUtils(context)
				.getCacheFile("cache/imgloader");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass() * 1024 * 1024 / 8;// 内存空间
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.imageDecoder(new BaseImageDecoder(false))
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs().build(); // Remove for release app
		// 初始化缓存池信息
		mImageLoader = ImageLoader.getInstance();
		// 初始化
		mImageLoader.init(config);

	}

	/**
	 * Both flags are passed to NoticeMsgRed.setNoticeRedFlag; setNewMsgToast sets hxNoticeRedFlag
	 * to true for every message it reports.
	 */
	private NoticeMsgRed mNoticeMsgRed;
	private boolean hxNoticeRedFlag;
	private boolean SecNoticeRedFlag;

	public void setNoticeMsgRed(NoticeMsgRed noticeMsgRed) {
		this.mNoticeMsgRed = noticeMsgRed;
	}

	/**
	 * These fields hold the values of the last message handled and are shared by setNewMsgToast
	 * and EMNotification.
	 */
	EMConversation conversation;
	String conversationName;
	int msgCount;
	/**
	 * Uses the same listener instance as registerEMEvent, so a call here removes exactly what that
	 * method added.
	 */
	public void unRegisterEMEvent() {
		EMChatManager.getInstance().unregisterEventListener(
				MyEMEventListener);
	}
	public void registerEMEvent() {
		EMChatManager.getInstance().registerEventListener(
				MyEMEventListener);
	}
	/**
	 * A new message is handled on its own, and an offline batch is handled one message at a time.
	 * An EaseMobException on one message is printed and the loop moves on to the next; other event
	 * types are ignored.
	 */
	private EMEventListener MyEMEventListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			switch (event.getEvent()) {
			case EventNewMessage: {
				// 收到新消息了
				Log.i("message-EventDeliveryAck","--------");
				EMMessage message = (EMMessage) event.getData();
				try {
					setNewMsgToast(message);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				break;
			}
			// 应用处在离线或关闭状态时
			case EventOfflineMessage: {
				List<EMMessage> messages = (List<EMMessage>) event.getData();
				for(int i = 0;i<messages.size();i++){
					try {
						setNewMsgToast(messages.get(i));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}

				break;
			}

			}
		}
	};

	// 环信消息提示音 弹出数目
	public void setNewMsgToast(EMMessage message)	throws EaseMobException {

		//如果是群聊 获取群免打扰的群ID
		if(message.getChatType() == EMMessage.ChatType.GroupChat){ //群聊消息
			// For a group, the conversation is keyed by the recipient, which is the group id.
			// Example: cId "1001" with 1001 in the list from getChatSetting(2) mutes the IM voice.
			// cId must parse as a long.
			conversationName = message.getTo();			//获取群组IMID
			//获取和群组的会话
			conversation = EMChatManager.getInstance().getConversation(conversationName);
			//获取免打扰的群ID列表
			List<Long> ids = new ApiClient(this).getChatSetting(2);
			String cId = conversation.getUserName();//获取会话的IMID
			if(!TextUtils.isEmpty(cId) && ids.contains(Long.parseLong(cId))){//如果包含IMid则屏蔽消息提示音
				Utils.setIMVoice(this, false);				
			}else{
				Utils.setIMVoice(this, true);
			}
		}else{	//单聊
			
			// Single chats always turn the IM voice on, and the conversation is keyed by the
			// sender.
			Utils.setIMVoice(this, true);
			
			conversationName = message.getFrom();
			conversation = EMChatManager.getInstance().getConversation(
					conversationName);
		}
		//MealApplication接收新消息返回的ChattoInfos集合
		List<ChattoInfo> newChatToInfos = new ArrayList<ChattoInfo>();
		// The sender id must parse as a long. The resulting ChattoInfo list is serialised to a
		// JSON array and saved through ChatNativeData.
		newChatToInfos = ApiClient.getChatInfosFromEmMessage(this, Long.parseLong(message.getFrom()), message, true);	
		//要将新消息的chatinfo转换为JSON字符串，添加到本地的群聊chatinfos中
		JsonPaser<ChattoInfo> groupChatInfo = new JsonPaser<ChattoInfo>();
		String newChatToInfosJson = groupChatInfo.paserToJsonArray(newChatToInfos);
		//保存新消息相关的群聊用户信息到本地
		ChatNativeData.saveGroupChatUsersInfo(MealApplication.this, newChatToInfosJson);
		
		// Compares the conversation name with the current user id as text. With user id 42 and
		// conversation "42", the sound, notification and red flag are all skipped.
		if (!conversationName.equals(Utils.getUserId(mInstance) + "")) {
			// Messages for which ChatMsgAdapter.isgroupStatus returns true get no sound or
			// notification but still set the red flag below.
			if(!ChatMsgAdapter.isgroupStatus(message)){
				Utils.soundPlay(mInstance);
				// 环信消息提示
				EMNotification(message, conversation, mInstance);
			}
			
			hxNoticeRedFlag = true;
			// mNoticeMsgRed must already have been set through setNoticeMsgRed.
			mNoticeMsgRed.setNoticeRedFlag(hxNoticeRedFlag, SecNoticeRedFlag);
			mNoticeMsgRed.newMsgNotice(conversation);
		}

	}
	
	//检测新消息是否支持YFTYPE
	public static boolean isSupportMessage(EMMessage message){
		// The result is true exactly when the "yfType" attribute can be read as an int; the value
		// itself is ignored.
		boolean isSupport = false;
		try {
			int YFType = message.getIntAttribute("yfType");
			isSupport = true;
		} catch (EaseMobException e) {
			// 未解析到yfType参数，废弃不支持解析该消息
		}		
		return isSupport;
	}
	
	//返回消息的支持类型1 滴滴消息提交   2: 滴滴消息分享
	public static int supportMessageType(EMMessage message){
		// yfType 1 or 2 passes through unchanged; any other value, or a missing attribute, gives
		// 0.
		int supportMsgType = 0;
		try {
			int YFType = message.getIntAttribute("yfType");
			switch(YFType){
			   case 1: supportMsgType = 1;break;
			   case 2: supportMsgType = 2;break;
			   default: supportMsgType = 0;break; 
			}
		} catch (EaseMobException e) {
			// 未解析到yfType参数，废弃不支持解析该消息
		}		
		return supportMsgType;
	}

	// 环信通知栏信息
	@SuppressLint("NewApi")
	public void EMNotification(EMMessage message, EMConversation conversation,
			Context context) throws EaseMobException {
		
		String txtBody = message.getBody().toString();
		// Drops the first five characters and the last one, so the body text needs at least six
		// characters. Example: a 12-character string keeps characters 5 to 10.
		String msg = txtBody.substring(5, txtBody.length() - 1);
		msgCount = conversation.getUnreadMsgCount();
		int supportMessageType = supportMessageType(message);
		// TXT messages keep the trimmed text unless yfType is 2. Image, location and voice
		// messages get placeholder labels, and any other type keeps the trimmed text.
		if (message.getType() == EMMessage.Type.TXT) {
			if (supportMessageType == 2) {
				msg = "[分享]";
			}

		} else if (message.getType() == EMMessage.Type.IMAGE) {
			msg = "[图片]";
		} else if (message.getType() == EMMessage.Type.LOCATION) {
			msg = "[位置]";
		} else if (message.getType() == EMMessage.Type.VOICE) {
			msg = "[语音]";
		}

		Intent intentMain = new Intent(context, ChatActivity.class);
		Notification.Builder build = new Notification.Builder(context)
				.setSmallIcon(R.drawable.app_icon);
		build.setLargeIcon((Bitmap) null);
		
		Bundle mBundle = new Bundle();
		// The value of entrychat says which extra was set: 1 goes with groupChatId, 2 with the
		// JSON-encoded chatto.
		if(message.getChatType() == EMMessage.ChatType.GroupChat){//群聊消息
			String groupName = message.getStringAttribute("groupName", "");
			String currentUser = message.getStringAttribute("UserName", "");
			build.setContentTitle(groupName);
			build.setContentText(currentUser + ":"+msg);
			mBundle.putString("groupChatId", conversation.getUserName());
			mBundle.putInt("entrychat", 1);
		}else{//单聊消息
			// In a single chat, the sender is read from the conversation's last message rather
			// than from message, and must parse as a long.
			String fromUser = conversation.getLastMessage().getUserName();
			ChattoInfo getFromUser = ApiClient.getChatInfoFromEmMessage(this, Long.parseLong(fromUser));
			build.setContentTitle(getFromUser.nickname);
			build.setContentText(msg);
			mBundle.putString("chatto", new JsonPaser<ChattoInfo>().paserToJsonString(getFromUser));
			mBundle.putInt("entrychat", 2);
		}
		intentMain.putExtras(mBundle);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
		// always carries the newest extras.
		build.setContentIntent(PendingIntent.getActivity(context, 0, intentMain,
				PendingIntent.FLAG_CANCEL_CURRENT));

		// No default sound, vibration or lights; setNewMsgToast plays the sound itself before this
		// method runs.
		build.setDefaults(0);
		build.setOngoing(false);
		notification = build.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The fixed id R.drawable.app_icon makes each new message replace the previous
		// notification, and cancelEMNotification removes it by the same id.
		nm.notify(R.drawable.app_icon, notification);

	}

	public void cancelEMNotification() {
		nm.cancel(R.drawable.app_icon);
	}

	/**
	 * Overwrites the shared imgLoaderOptions, so whichever of the two init methods ran last
	 * applies to every caller of getDisplayOptions. Images are cached on disk only, stretched
	 * exactly, decoded as RGB_565 and drawn with corner radius roundAngle.
	 */
	public void initDisplayOptions(int loaderImgRes, int loaderFailImgRes,
			int roundAngle) {
		imgLoaderOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(loaderImgRes)
				.showImageOnFail(loaderFailImgRes).cacheInMemory(false)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.considerExifParams(false)
				.displayer(new RoundedBitmapDisplayer(roundAngle))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	/**
	 * Same settings as initDisplayOptions, minus the rounded displayer, and with no scaling.
	 */
	public void initDisplayOptionsNone(int loaderImgRes, int loaderFailImgRes){
		imgLoaderOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(loaderImgRes)
		.showImageOnFail(loaderFailImgRes).cacheInMemory(false)
		.cacheOnDisk(true).resetViewBeforeLoading(true)
		.considerExifParams(false)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public DisplayImageOptions getDisplayOptions() {
		return imgLoaderOptions;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public static MealApplication getInstance() {
		return mInstance;
	}

	private CacheManager mCacheManager;
	private ImageCacheManager mImageCacheManager;
	/** 旧版界面的消息刷新监听, ui.MsgReceiver收到广播时回调; 为null时不回调 */
	private MsgRefreshListener mRefreshListener;

	/** 旧版界面的缓存库; 旧地址经Utils.getUrlHost设置的主机访问 */
	public synchronized CacheManager getCacheManager() {
		// Built once on first use; synchronized keeps concurrent callers from creating two
		// managers. The generator is captured once, while the URL host is read again on every
		// getUrlHost call.
		if (mCacheManager == null) {
			final CacheInfoGenerator generator = new SimpleCacheInfoGenerator(this);
			mCacheManager = new CacheManager(this, new AbsConfiguration(this) {
				@Override
				public CacheInfoGenerator getCacheInfoGenerator() {
					return generator;
				}

				@Override
				public String getUrlHost() {
					return Utils.getUrlHost(MealApplication.this);
				}
			});
		}
		return mCacheManager;
	}

	/**
	 * Wraps the same CacheManager; getCacheManager is also synchronized on this, so the nested
	 * call re-enters the lock.
	 */
	public synchronized ImageCacheManager getImageCacheManager() {
		if (mImageCacheManager == null)
			mImageCacheManager = new ImageCacheManager(this, getCacheManager());
		return mImageCacheManager;
	}

	public MsgRefreshListener getRefreshListener() {
		return mRefreshListener;
	}

	public void setRefreshListener(MsgRefreshListener refreshListener) {
		this.mRefreshListener = refreshListener;
	}

	/** 退出登录: 清除缓存库中该用户的数据(数据库记录与缓存文件) */
	public void logout() {
		// Creates the cache manager first if none exists yet, then cleans it.
		getCacheManager().clean();
	}

	/**
	 * Walks the running processes and returns the name of the first one whose pid matches, or null
	 * if none does; an exception while reading an entry is swallowed.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List i = am.getRunningAppProcesses();
		Iterator l = i.iterator();
		while (l.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (l
					.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
	
	public void removeActivity(Activity activity){
		activitys.remove(activity);
	}
	
	public void addActivity(Activity activity){
		activitys.add(activity);
	}
	
	/**
	 * Finishes each non-null tracked activity without clearing the list. Only exitcode 1 also
	 * kills this process; any other value leaves it running.
	 */
	public void finishActivity(int exitcode){
		for (Activity activity : activitys) {
			if (activity != null) {
				activity.finish();
			}
		}
		
		if(exitcode == 1){//退出程序
			android.os.Process.killProcess(android.os.Process.myPid());    
		}
	}
}
