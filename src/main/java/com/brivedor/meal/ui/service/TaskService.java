/*
 * Polls the server's index endpoint every five minutes and caches the result. onCreate starts a
 * Timer that runs getSystemMsg at once and then at a fixed rate. Each request goes through the
 * application's CacheManager with this service as callback. dataLoaded saves the returned JSON and
 * broadcasts "msgreciver". onDestroy cancels the timer and the loads registered for this callback.
 */
package com.brivedor.meal.ui.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.brivedor.meal.Constants;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.ActivityUtils;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TaskService extends Service implements CacheManager.Callback, Constants {
	
	private Timer mTimer;
	private CacheManager mCacheManager;
	private static final int CALLBACK_MSG = 1;
	/**
	 * Polling interval in milliseconds: 5 * 60 * 1000 = 300000, that is five minutes.
	 */
	private static final long PERIOD = 5*60*1000;
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service runs only when started.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		MealApplication storeApplication  = (MealApplication)getApplication();
        mCacheManager = storeApplication.getCacheManager();
		 mTimer = new Timer();
	     // A delay of 0 makes the first fetch run immediately. Later runs happen every PERIOD on
	     // the Timer's own background thread, not the main thread.
	     mTimer.scheduleAtFixedRate(mTimerTask, 0, PERIOD);
	}
	
	private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
           getSystemMsg();
        }
    };
    
    private int mNotifyId = 1;
    
    private void getSystemMsg(){
        System.out.println("getSystemMsg"+new Date().toGMTString());
        Uri uri = Uri.parse("http://api.mealservice.example/index.php/Index").buildUpon()
                .appendQueryParameter("id", Utils.getUserId(this))
                .appendQueryParameter("token", Utils.getToken(this))
                .build();
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(10, path, 16);
        mCacheManager.load(CALLBACK_MSG, params, this);
    }
	
	@Override
	public void onDestroy() {
		// Stops the polling first, then cancels any loads registered with this callback.
		mTimer.cancel();
		if(mCacheManager != null){
			mCacheManager.cancel(this);
		}
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo cacheInfo) {
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, id, params, cacheInfo, false);
        if (safe) {
		    switch (id) {
		        
		        case CALLBACK_MSG:
		            
                    // Saves the index JSON and broadcasts "msgreciver", a different action from
                    // the one PushMessageReceiver sends for the same data.
                    RootData result = (RootData) cacheInfo.getData();
                    Utils.saveIndex(this, result.getJson().toString());
                    Intent intent = new Intent();  
                    intent.setAction("msgreciver");  
                    sendBroadcast(intent); 
                    
                    break;
		        default:
		            break;
		    }
        }
	}

}
