/*
 * Builds and shows a share sheet anchored to the bottom of the screen, with a three-column grid of
 * six share targets and a cancel label, inside a Dialog created once per instance.
 * initDialogShared stores the share content, fills the grid and shows the dialog. A tap on a grid
 * item dismisses the dialog and passes the mapped share type and the stored content to the
 * JS2AppInterface built in the constructor, while the cancel label only dismisses it.
 */
package com.brivedor.meal.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.CityHotAdapter;
import com.brivedor.meal.bean.JS2AppInterface;
import com.brivedor.meal.bean.WXShare;
import com.brivedor.meal.utils.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicDialogView implements View.OnClickListener,AdapterView.OnItemClickListener{

	private WXShare mWXShare;
	
	private AdapterView.OnItemClickListener mySharedOnItemClickListener;
	
	/**
	 * Labels and icons are parallel arrays: index i of each describes grid position i, and
	 * onItemClick maps positions in this same order, so all three must change together.
	 */
	private String shares_name[] = { "朋友圈", "微信好友" ,"约饭好友","QQ好友","QQ空间","复制链接"};
	private int shares_icon[] = { R.drawable.dialog_shared_wxpyq,
			R.drawable.dialog_shared_wxfriends,
			R.drawable.dialog_shared_yf_friend,
			R.drawable.dialog_shared_qq,
			R.drawable.dialog_shared_qqzone,
			R.drawable.dialog_shared_linked};
	
	private WebView mWebView;
	
	
	
	private JS2AppInterface js2AppInterface ;

	
	Activity mActivity;
	
	Dialog dialog ;
	
	
	
	public PublicDialogView(Activity activity ,WebView webView)
	{
		this.mWebView=webView;
		this.mActivity= activity;
		
		 // One dialog per instance; each call to initDialogShared replaces its content view and
		 // shows it again.
		 dialog = new Dialog(mActivity, R.style.DialogStyle);
		 dialog.setCancelable(true); 
		 
		 
		 js2AppInterface = new JS2AppInterface(mActivity, mWebView);
	}
	
	
	/**
	 * 分享的信息
	 */
	public void initDialogShared(WXShare wxShare) {
		this.mWXShare = wxShare ;
		
		LinearLayout sharedView = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.dialog_shared,null);
		dialog.setContentView(sharedView);

		GridView mealshare_type = (GridView) sharedView.findViewById(R.id.activity_webload_mealshare_type);
		
		TextView mealshare_cancel = (TextView) sharedView.findViewById(R.id.activity_webload_mealshare_cancel);
		mealshare_type.setOnItemClickListener(mySharedOnItemClickListener);
		
		 mealshare_type.setNumColumns(3);
		 mealshare_type.setColumnWidth(ScreenInfo.dip2px(mActivity, 100));
		//注册监听
		 mealshare_type.setOnItemClickListener(this);
		 mealshare_type.setGravity(Gravity.CENTER);

		
		// One map per target, built in array order, so the adapter's positions line up with the
		// switch in onItemClick.
		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < shares_name.length; i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("name", shares_name[i]);
			listem.put("icon", shares_icon[i]);
			listems.add(listem);
		}
		
		CityHotAdapter adapter= new CityHotAdapter(mActivity);
		adapter.setData(listems);
		
		mealshare_type.setAdapter(adapter);
		
		//取消分享
		mealshare_cancel.setOnClickListener(this);
				
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// The width is set to the full screen width and the gravity to bottom, so the sheet spans
		// the lower edge of the screen.
		lp.width = MyDialog.getScreenWidth(mActivity);// 设置宽度
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.setWindowAnimations(R.style.dialogAnim);
		mWindow.setAttributes(lp);

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_webload_mealshare_cancel:
			dialog.dismiss();
			break;

		default:
			break;
		}
		
	}

	// 分享弹窗的响应事件：按位置选择分享方式
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		
		// Positions 0 to 5 map to share types 2, 1, 7, 3, 4 and 5, and any other position keeps 0;
		// for example, tapping the first cell sends 2.
		int shareType= 0 ;
		
		 switch (position) {
		case 0:// 朋友圈
			shareType= 2;
			break;
		case 1: // 微信好友
			shareType= 1;
			break;
		case 2: // 约饭好友		
			shareType= 7;
			break;
		case 3: // QQ好友
			shareType= 3;
			break;
		case 4: // QQ空间
			shareType= 4;
			break;
		case 5: // 复制链接
			shareType= 5;
			break;
		}
		 
		// The dialog is dismissed before the share call, so the sheet is closed whatever that call
		// then does.
		dialog.dismiss();
		
		// mWXShare is set only in initDialogShared, which also wires this listener, so the content
		// shared is the one from the latest call.
		js2AppInterface.sharedWebpageToWX(shareType, mWXShare.shareUrl, mWXShare.shareTitle,
				mWXShare.shareDescription, mWXShare.shareIcoUrl);
	}

		
}
