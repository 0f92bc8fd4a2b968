package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.AdvancedTabHost;
import com.baidu.android.pushservice.PushManager;
import com.brivedor.emchat.domain.InviteMessage;
import com.brivedor.meal.Constants;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.R;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.db.NoticeManager;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.Utils;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements Constants,CacheManager.Callback {
    private static final String TAG = "MainActivity";
    public static final String TAB_HOME="tabHome";
    public static final String TAB_BUINESS="tabBuindexx";
    public static final String TAB_LIFE="tabLife";
    public static final String TAB_MORE="tabMore";
   
    public static View mMsgView;
    public static View mMealView;
    public static View mUserView;
    public static TabHost tabHost;

    private ArrayList<TabItem> tabItems;

    // 账号在别处登录
    private boolean isConflict = false;
    private CacheManager mCacheManager;
    public static final int CALLBACK_LOGIN=1001;//自动登陆操作

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mCacheManager=((MealApplication)getApplication()).getCacheManager();
        if(!Utils.isLogin(getApplicationContext())){//是否登陆
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(intent);
            finish();
        }
        init();
        //自动登录
        String version = "0.0";
		TextView tv= (TextView)findViewById(R.id.tv_version);
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		    version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Uri uri=Uri.parse("https://api.example/index.php/User/login");
		uri=uri.buildUpon()
				.appendQueryParameter("telphone", Utils.getUsername(getApplicationContext()))  
				.appendQueryParameter("password", Utils.getPassword(getApplicationContext()))  
				.appendQueryParameter("version", version)  
				.appendQueryParameter("dev", "ANDROID")  
				.build();
        NetworkPath path = new Netpath(uri.toString());
		CacheParams   params= new CacheParams(path);
		mCacheManager.load(CALLBACK_LOGIN, params, this);
		//end login
		/*************环信聊天************/
        // 注册一个接收消息的BroadcastReceiver
        msgReceiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);

        EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
        EMChat.getInstance().setAppInited();
        /***环信聊天结束****/
    }
    
    @Override
	public void finish() {
		super.finish();
	}
    
    @SuppressLint("NewApi")
    private void init() {
        tabHost = getTabHost();
        tabItems=new ArrayList<TabItem>();
        initTabItems(tabItems);
        for(TabItem t : tabItems){
	    TabHost.TabSpec spec = tabHost.newTabSpec(t.tabname);
	    spec.setIndicator(t.view);
	    spec.setContent(t.intent);
	    tabHost.addTab(spec);
        }
        tabHost.setCurrentTab(1);
    }

    /**
     * 底部导航生成
     */
    private void initTabItems(ArrayList<TabItem> tabItems) {
	Log.e(TAG, "init tab items");
	LayoutInflater inflate = LayoutInflater.from(getApplicationContext());

	    tabItems.add(new TabItem( TAB_HOME,getView(inflate, R.drawable.tab_msg,
		    R.string.tab_msg, true), new Intent(this,
		    TabContactsActivity.class)));

	    tabItems.add(new TabItem(TAB_BUINESS,getView(inflate, R.drawable.tab_meal,
     		    R.string.tab_meal, false), new Intent(this,
     		TabMealNewActivity.class)));

	    tabItems.add(new TabItem( TAB_LIFE,getView(inflate,
		    R.drawable.tab_discover, R.string.tab_discover, false),
		    new Intent(this, TabMyselfActivity.class)));
    }

    @SuppressLint("NewApi")
	private View getView(LayoutInflater inflater, int IconId, int strId,
	    boolean divVisible) {

	View tabIndicator = inflater.inflate(R.layout.tab_indicator, null,
		false);
	TextView tv = (TextView) tabIndicator.findViewById(android.R.id.title);
	tv.setText(strId);
	tv.setCompoundDrawablesWithIntrinsicBounds(0, IconId, 0, 0);
	switch (IconId) {
	default:
	    break;
	}
	return tabIndicator;
    }

      @Override
      protected void onPostCreate(Bundle icicle) {
    	  super.onPostCreate(icicle);
    	  TabHost tabHost = getTabHost();
    	  if (tabHost instanceof AdvancedTabHost) {
    		  ((AdvancedTabHost)tabHost)
    		  .setSelectChangeListener(new AdvancedTabHost.TabSelectChangeListener());
    	  }
      }

    private   class  TabItem{
	private String tabname;
	private View view;
	private Intent intent;

	public TabItem(String tabname,View view, Intent intent) {
	    this.tabname=tabname;
	    this.view = view;
	    this.intent = intent;
	}
    }
      
    /*********************************环信聊天相关******************************************/
    private boolean isConflictDialogShow;
    private NewMessageBroadcastReceiver msgReceiver;
    private AlertDialog.Builder conflictBuilder;

    /**
     * 显示帐号在别处登录的提示
     */
    private void showConflictDialog() {
        Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER, 0, 0);
          LinearLayout ll=new LinearLayout(this);
          TextView tv=new TextView(this);
          tv.setBackgroundResource(R.drawable.bg_toast);
          tv.setGravity(Gravity.CENTER);
          tv.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
          tv.setText("您的帐号在其他设备上登录！");
          tv.setPadding(20, 0, 20, 0);
          tv.setHeight(50);
          tv.setTextColor(Color.WHITE);
          ll.setPadding(20, 0, 20, 0);
          ll.addView(tv);
          toast.setView(ll);
          toast.show();
       }

    /**
     * 消息广播接收者
     *
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	Utils.soundPlay(MainActivity.this);
        	DebugUtil.error("MainActivity", "---------\u4e3b\u754c\u9762-------------");
            // 刷新bottom bar消息未读数
            int unreadcount = EMChatManager.getInstance().getUnreadMsgsCount();
            if (unreadcount>0) {
              tabItems.get(0).view.findViewById(R.id.tip_msg).setVisibility(View.VISIBLE);
            } else {
              tabItems.get(0).view.findViewById(R.id.tip_msg).setVisibility(View.GONE);
            }
        }
    }

	/**
     * 消息回执BroadcastReceiver
     */
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);

                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            abortBroadcast();
        }
    };

    /**
     * 离线消息BroadcastReceiver
     */
    private BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] users = intent.getStringArrayExtra("fromuser");
            String[] groups = intent.getStringArrayExtra("fromgroup");
            if (users != null) {
                for (String user : users) {
                    System.out.println("收到user离线消息：" + user);
                }
            }
            if (groups != null) {
                for (String group : groups) {
                    System.out.println("收到group离线消息：" + group);
                }
            }
            abortBroadcast();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
             unregisterReceiver(msgReceiver);
          } catch (Exception e) {
          }

          try {
            unregisterReceiver(ackMessageReceiver);
          } catch (Exception e) {
          }

        try {
                unregisterReceiver(offlineMessageReceiver);
        } catch (Exception e) {
                }
         
        if (conflictBuilder != null) {
            conflictBuilder.create().dismiss();
            conflictBuilder = null;
        }
        MealApplication.getInstance().logout();
    }

    /**
     * 获取未读消息数
     *
     * @return
     */
    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal ;
        unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
        return unreadMsgCountTotal;
    }

    /**
     * 提示新消息
     *
     * @param msg
     */
    private void notifyNewIviteMessage(InviteMessage msg) {
        EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!Utils.isLogin(getApplicationContext())){//是否登陆
            finish();
        }
        //环信刷新
        int unreadcount = EMChatManager.getInstance().getUnreadMsgsCount();
        if (unreadcount>0) {
	        tabItems.get(0).view.findViewById(R.id.tip_msg).setVisibility(View.VISIBLE);
	      } else {
	        tabItems.get(0).view.findViewById(R.id.tip_msg).setVisibility(View.GONE);
	      }
        
        if (!isConflict) {
        	 EMChatManager.getInstance().activityResumed();
        }
    }

    /**
     * 连接监听listener
     *
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
        }

        public void onReConnected() {

        }

        public void onReConnecting() {
        }

        public void onConnecting(String progress) {

        }
        
		@Override
		public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // 帐号在其他设备登陆，注销本地账号
                        if (error==-1014) {
                        Utils.saveMySelfPersonalName(MainActivity.this, "", "", "");
                        showConflictDialog();
                      MealApplication.getInstance().logout();
                        Utils.clearIndex(getApplicationContext());
                        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                	    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    	editor.remove("password");
                    	editor.commit();
                    	SharedPreferences mPref=getSharedPreferences("userinfo", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor mEditor=mPref.edit();
                        mEditor.clear();
                        mEditor.commit();
                        NoticeManager mNoticeManager=new NoticeManager(getApplicationContext());
                        mNoticeManager.deleNotices();
                        PushManager.activityStoped(MainActivity.this);
                        
                        }
                }
            });
        }
    }

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		boolean safe=ActivityUtils.prehandleNetworkData(this, this, id, params, result, true);
        if(safe){
        	switch (id) {
			case CALLBACK_LOGIN:
				Uri uri=Uri.parse(params.path.url);
				String username=uri.getQueryParameter("telphone");
				String password=uri.getQueryParameter("password");
				Utils.saveAccount(this, username, password);
				 RootData rootData = (RootData) result.getData();
		         try {
		        	 JSONObject jsonObject = rootData.mJson.getJSONObject("data");
		        	 Utils.saveAccountInfo(this, jsonObject.getString("id"), jsonObject.getString("token"), jsonObject.getString("sex"));
		        	 Utils.savecompleted(this, jsonObject.getInt("complete"));
		        	 Utils.saveUserImageUrl(this, jsonObject.getString("imgsrc")) ;
		        	 Utils.saveUserIndustry(this, jsonObject.getString("industry"), jsonObject.getString("industry_id"));
		         } catch (JSONException e) {
					e.printStackTrace();
				}
			}
        }
	}
}
