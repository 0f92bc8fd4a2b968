/*
 * Handles push-service broadcasts, chosen by intent action. A MESSAGE carrying "apply", "pass" or
 * "notice" posts a status-bar reminder when a user id is stored, then requests fresh index or
 * notice data. A RECEIVE parses the bind reply's user and channel ids, saves them and registers
 * them with the server. A notification CLICK opens MainActivity. Requests go through the
 * application's CacheManager with this receiver as callback. dataLoaded routes each reply by
 * request id and saves the result; for index and notice data it then broadcasts
 * "daotongdaomsgreciver". onReceive must fill appContext and mCacheManager before any request or
 * reply uses them.
 */
package com.brivedor.meal.ui.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.R;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.Notice;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.db.NoticeManager;
import com.brivedor.meal.ui.ActivityUtils;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver implements CacheManager.Callback {
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	/**
	 * Request ids given to CacheManager.load and matched in dataLoaded: index data, notices, and
	 * the push-binding registration.
	 */
	private static final int CALLBACK_MSG = 1001;
	private static final int CALLBACK_MSG_NOTICE = 1002;
	private static final int CALLBACK_MSG_SYS = 1010;
	private CacheManager mCacheManager;
	/**
	 * Set on every onReceive; getSystemMsg, getNoticeMsg and dataLoaded all read it, so they
	 * depend on onReceive having run first.
	 */
	private Context appContext;
	private MealApplication storeApplication;
	AlertDialog.Builder builder;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		appContext = context;

		storeApplication = (MealApplication) context.getApplicationContext();
		mCacheManager = storeApplication.getCacheManager();

		Log.d(TAG, ">>> Receive intent: \r\n" + intent);

		// Payload message from the push service; the "message_string" extra selects which
		// reminder, if any, is posted.
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			Log.d(TAG, ">>> getAction: \r\n" + intent.getAction());
			String message = intent.getExtras().getString("message_string");

			Log.e(TAG, "onMessage: " + message);

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Nothing is posted unless a user id is saved. The three message values are distinct
			// strings, so at most one of the branches below matches.
			if (Utils.getUserId(appContext) != null){
				if (message != null && message.equals("apply")) {
					Log.e("PUSH", "推送到达");
					String title, text;
					if (nm != null) {

						title = "约饭提醒";
						text = "恭喜！您的约饭有人报名啦！快去看看吧";

						Notification notification = new Notification.Builder(context)
								.setSmallIcon(R.drawable.ic_launcher)
								.setLargeIcon((Bitmap) null)
								.setContentTitle(title)
								.setContentText(text)
								.setContentIntent(getIntentForStatusPanel(context))
								.setDefaults(0)
								
								.setOngoing(false)
								.getNotification();
						
						// Sound and vibration are written to the built Notification's fields,
						// replacing the setDefaults(0) given to the builder.
						notification.sound= Uri.parse(   
                                "android.resource://com.brivedor.meal/raw/tip");   
						notification.defaults = Notification.DEFAULT_VIBRATE;
						
						// The three branches all notify with the same id, so a newer reminder
						// replaces an older one that is still showing.
						nm.notify(R.drawable.app_icon, notification);

						// Fetches the index data; the reply is handled in dataLoaded under
						// CALLBACK_MSG.
						getSystemMsg();
					}
				}
				if (message != null && message.equals("pass")) {
					String title, text;
					if (nm != null) {

						title = "约饭提醒";
						text = "恭喜！您的约饭申请被通过啦！快去看看吧";
						Notification notification = new Notification.Builder(context)
								.setSmallIcon(R.drawable.app_icon)
								.setLargeIcon((Bitmap) null)
								.setContentTitle(title)
								.setContentText(text)
								.setContentIntent(getIntentForStatusPanel(context))
								.setDefaults(0)
								.setOngoing(false)
								.getNotification();
						notification.sound= Uri.parse(   
                                "android.resource://com.brivedor.meal/raw/tip");   
						notification.defaults = Notification.DEFAULT_VIBRATE;
						nm.notify(R.drawable.app_icon, notification);  
						getSystemMsg();
					}
				}

				if (message != null && message.equals("notice")) {
					String title, text;
					if (nm != null) {

						title = "约饭提醒";
						text = "有人评论你啦！快去看看吧";
						Notification notification = new Notification.Builder(context)
								.setSmallIcon(R.drawable.app_icon)
								.setLargeIcon((Bitmap) null)
								.setContentTitle(title)
								.setContentText(text)
								.setContentIntent(getIntentForStatusPanel(context))
								.setDefaults(0)
								.setOngoing(false)
								.getNotification();
						notification.sound= Uri.parse(   
                                "android.resource://com.brivedor.meal/raw/tip");   
						// Of the three reminders, only the comment reminder sets FLAG_AUTO_CANCEL,
						// so it is dismissed when tapped.
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.defaults = Notification.DEFAULT_VIBRATE;
						nm.notify(R.drawable.app_icon, notification);
						// Fetches notices instead of index data; the reply is handled under
						// CALLBACK_MSG_NOTICE.
						getNoticeMsg();
					}
				}
			}

		} else if (intent.getAction()
				.equals("com.baidu.android.pushservice.action.RECEIVE")) {

			final String method = intent.getStringExtra("method");
			// The error code comes from the "error_msg" extra, defaults to 0 and is only logged.
			final int errorCode = intent.getIntExtra("error_msg", 0);
			Log.e(TAG, "errorCode: " + errorCode);
			// content stays empty when the extra is missing. Parsing "" throws JSONException, and
			// the method returns without saving or registering anything.
			String content = "";
			if (intent.getByteArrayExtra("content") != null)
				content = new String(intent.getByteArrayExtra("content"));
				String channelid = "";
				String userid = "";
			try {
				JSONObject jsonContent = new JSONObject(content);
				JSONObject params = jsonContent.getJSONObject("response_params");
				channelid = params.getString("channel_id");
				userid = params.getString("user_id");
			} catch (JSONException e) {
				Log.e(TAG, "Parse bind json infos error: " + e);
				return;
			}
			
			// Registers the push user and channel ids with the server, using the stored user id
			// and token; the reply is handled under CALLBACK_MSG_SYS.
			Uri uri = Uri.parse("http://api.mealservice.example/index.php/User/setbaiduid").buildUpon()
                    .appendQueryParameter("id", Utils.getUserId(context))
                    .appendQueryParameter("token", Utils.getToken(context))
                    .appendQueryParameter("user_id", userid)
                    .appendQueryParameter("channel_id", channelid)
                    .build();
			DebugUtil.debug(TAG, "user_id:" + userid);
			DebugUtil.debug(TAG, "channel_id:" + channelid);
			// The ids are saved locally before the server answers; the confirmed bind state is
			// stored separately in dataLoaded.
			Utils.saveUserBindData(appContext, userid, channelid);
			NetworkPath path = new Netpath(uri.toString());
			CacheParams params = new CacheParams(10, path, 16);
	        mCacheManager.load(CALLBACK_MSG_SYS, params, this);
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			// MainActivity opens only if bind data was saved earlier. It receives msg=true plus
			// the notification's title and content. FLAG_ACTIVITY_NEW_TASK is required because a
			// receiver's context is not an activity.
			if (Utils.getUserBindData(context) != null){
	            Log.d(TAG, "intent=ACTION_RECEIVER_NOTIFICATION_CLICK" + intent.toUri(0));
	            String customContentString = intent.getStringExtra("extra_extra_custom_content");
	            Log.d(TAG, "EXTRA_EXTRA = " + customContentString);
	            Intent aIntent = new Intent();
	            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            aIntent.setClass(context, MainActivity.class);
	            aIntent.putExtra("msg",true);
		        String title = intent.getStringExtra("notification_title");
		        aIntent.putExtra("notification_title",title);
		        String content = intent.getStringExtra("notification_content");
		        aIntent.putExtra("notification_content", content);
	            context.startActivity(aIntent);
	        }
	    }
	}
	

	
	/**
	 * Builds the tap target for posted reminders: MainActivity with msg=true, kept out of history
	 * and recents. Request code and flags are 0, so repeated calls with this same intent yield
	 * matching PendingIntents.
	 */
	public PendingIntent getIntentForStatusPanel(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("msg",true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo cacheInfo) {
		// prehandleNetworkData decides whether the reply is usable; the switch runs only when it
		// returns true.
		boolean safe = ActivityUtils.prehandleNetworkData(appContext, this, id, params, cacheInfo, false);
		if (safe) {
			switch (id) {
			case CALLBACK_MSG: {
				// Stores the raw index JSON, then broadcasts "daotongdaomsgreciver" so listeners
				// can reload it.
				RootData result = (RootData) cacheInfo.getData();
				Utils.saveIndex(appContext, result.getJson().toString());
				Intent intent = new Intent();
				DebugUtil.debug(TAG, "send msgreciver");
				DebugUtil.debug(TAG, "send msgreciver msg");
		        intent.setAction("daotongdaomsgreciver");
		        appContext.sendBroadcast(intent); 
				break;
			}
			case CALLBACK_MSG_NOTICE:
				
				RootData resultData = (RootData) cacheInfo.getData();
				try {
					Class c = Notice.class;
					// Converts the "result" array into Notice objects, saves them, sets the
					// notice-tip flag and sends the same broadcast. A missing array raises
					// JSONException, which is printed, and nothing is saved.
					JSONArray jsonArray = resultData.mJson.getJSONArray("result");
					List<Notice> notices = (List<Notice>) JsonDataFactory.getDataArray
							(c, jsonArray);

					DebugUtil.debug(TAG, "notices size:" + notices.size());
					NoticeManager noticeManager = new NoticeManager(appContext);
					noticeManager.saveNotices(notices);
					Utils.saveNoticeTip(appContext, true);
					Intent intentNotice = new Intent();
					DebugUtil.debug(TAG, "send msgreciver");
					DebugUtil.debug(TAG, "send msgreciver notice");
					intentNotice.setAction("daotongdaomsgreciver");
					appContext.sendBroadcast(intentNotice); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CALLBACK_MSG_SYS:
				RootData rootData = (RootData) cacheInfo.getData();
				if (rootData != null) {
					try {
						JSONObject result = new JSONObject(rootData.getJson().toString());
						// The bind is marked only when "state" is a positive integer: "1" stores
						// "yes", while "0" leaves the saved state unchanged.
						if (result.getString("state") != null && Integer.valueOf(result.getString("state")) > 0) {
							DebugUtil.debug(TAG, "保存数据");
							Utils.saveUserBindState(appContext, "yes");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Requests the index endpoint with the stored user id and token, using the appContext and
	 * mCacheManager that onReceive set.
	 */
	private void getSystemMsg() {
		DebugUtil.debug(TAG, "get sys msg");
		Uri uri = Uri.parse("http://api.mealservice.example/index.php/Index").buildUpon()
                .appendQueryParameter("id", Utils.getUserId(appContext))
                .appendQueryParameter("token", Utils.getToken(appContext))
                .build();
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(10, path, 16);
        mCacheManager.load(CALLBACK_MSG, params, this);
	}
	/**
	 * Requests the notice list with the stored credentials; the reply goes to the
	 * CALLBACK_MSG_NOTICE case.
	 */
	private void getNoticeMsg() {
		DebugUtil.debug(TAG, "get Notice msg");
		Uri uri = Uri.parse("http://api.mealservice.example/index.php/User/getnotice").buildUpon()
                .appendQueryParameter("id", Utils.getUserId(appContext))
                .appendQueryParameter("token", Utils.getToken(appContext))
                .build();
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(10, path, 16);
        mCacheManager.load(CALLBACK_MSG_NOTICE, params, this);
	}
}
