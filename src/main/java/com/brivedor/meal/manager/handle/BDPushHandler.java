/*
 * Turns a push payload string into an activity launch. `pushEquals` posts the string to a
 * `Handler` built with the no-argument constructor, so routing runs on the looper of the thread
 * that created this object. The handler matches two fixed paths (home and secretary) or any string
 * starting with "http", which opens in `WebLoadActivity`. One `Intent` instance is reused across
 * every message.
 */
package com.brivedor.meal.manager.handle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.activity.MealSecretaryActivity;
import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.app.MealApplication;

public class BDPushHandler {
	private Context mContext;

	/**
	 * Reused for every push, so extras set by an earlier message, such as `msgType` or `url`,
	 * remain on later launches.
	 */
	private Intent intentManager;

	public BDPushHandler(Context context) {
		mContext = context;
		intentManager = new Intent();
	}

	
	private final String PUSHAGREEDINDEX = "/p/index";
	private final String PUSHAGREEDSEC = "/p/secretary";
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String pushAgreed = (String) msg.obj;
			// `FLAG_ACTIVITY_NEW_TASK` is required when `startActivity` is called from a context
			// that is not an Activity.
			intentManager.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			//主页
			if (PUSHAGREEDINDEX.equals(pushAgreed)) {
				MealApplication.getInstance().finishActivity(0); //关闭所有页面
				intentManager.setClass(mContext, MainActivity.class);
				intentManager.putExtra("msgType", 1);
				mContext.startActivity(intentManager);
				
			//帮订秘书
			} else if (PUSHAGREEDSEC.equals(pushAgreed)) {
				intentManager.setClass(mContext, MealSecretaryActivity.class);
				mContext.startActivity(intentManager);
			}else if(pushAgreed.startsWith("http")){
				intentManager.setClass(mContext, WebLoadActivity.class);
				intentManager.putExtra("url", pushAgreed);
				mContext.startActivity(intentManager);
			}
		}
	};

	public void pushEquals(String pushAgreed) {
		// Sending through the handler defers routing to that looper instead of running it inside
		// the caller.
		Message msg = handler.obtainMessage();
		msg.obj = pushAgreed;
		handler.sendMessage(msg);
	}
}
