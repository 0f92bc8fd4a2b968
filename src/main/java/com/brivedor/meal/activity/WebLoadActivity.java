/*
 * Hosts an H5 page whose URL comes from the "url" extra, with a JS2AppInterface exposed to the
 * page as "yuefan". The IWebLoad callbacks drive the page state: onConnectError stores an error
 * code, and reloadPage reads and clears it when a load finishes. reloadPage then picks a failure
 * panel or, on success, a timed query of the page's right menu. The menu JSON comes back through
 * returnResult and the handler, and a single item shows a share button whose click is forwarded to
 * the page. Meal-edit and payment results go back to the page through js2AppResult and loadUrl
 * with a callId.
 */
package com.brivedor.meal.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.JS2AppInterface;
import com.brivedor.meal.bean.RightShareMenu;
import com.brivedor.meal.service.MyWebChromeClient;
import com.brivedor.meal.utils.NetworkHelper;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.WebViewUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jallania.pulltorefresh.pullableview.PullableView;
import org.jallania.pulltorefresh.pullableview.PullableWebView;

public class WebLoadActivity extends PicturePickerActivity implements MyWebChromeClient.IWebLoad, JS2AppInterface.ReturnShareResult{
	private Intent intent;
	private ImageView failedIcon;
	private TextView failedNotice;
	private PullableWebView loadUrlWV;
	private PullableView loadUrlWVll;
	private LinearLayout pageload_failed;
	private LinearLayout webload_webview;
	private JS2AppInterface js2App;
	int errorCode;
	private String url;
	private ProgressBar loadprogress;
	private LinearLayout loadprogresslayout;
	private Dialog dialogToast;
	List<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
	private boolean mLoadFinish;
	private int timerIndex;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webload);
		MealApplication.getInstance().addActivity(this);
		setLeftImgBtn(R.drawable.m_backbutton);
		intent = getIntent();
		url = intent.getStringExtra("url");
		initView();
		try {
			js2App = new JS2AppInterface(this, loadUrlWV);
			js2App.setReturnShareResult(this);
			// Registered before any page loads, so scripts can reach the bridge as yuefan; handler
			// message 2 relies on it.
			loadUrlWV.addJavascriptInterface(js2App, "yuefan");
			// After recreation the history saved in onSaveInstanceState is restored instead of
			// loading url again through WebViewUtils.
			if (savedInstanceState != null) {
				 /**The webview performing the state recovery*/
				loadUrlWV.restoreState(savedInstanceState);
			} else {
				new WebViewUtils(this).initData(this, loadUrlWV, url,loadprogresslayout,this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		pageload_failed = (LinearLayout) findViewById(R.id.pageload_failedll);
		failedIcon = (ImageView) pageload_failed.findViewById(R.id.pageload_failedicon);
		failedNotice = (TextView) pageload_failed.findViewById(R.id.pageload_failednotice);
		loadUrlWVll = (PullableView) findViewById(R.id.activity_webload_loadurl);
		loadprogress = (ProgressBar) findViewById(R.id.activity_webload_loadprogress);
		loadprogresslayout = (LinearLayout) findViewById(R.id.activity_webload_loadprogresslayout);
		loadUrlWV = loadUrlWVll.getWebView();
		loadUrlWV.setLimitPullLoad(true);
		loadUrlWV.setLimitPullRefresh(true);
		findViewById(R.id.pageload_failed_toreload).setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//save the current state of the WebView
		if (loadUrlWV != null) {
			loadUrlWV.saveState(outState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		switch (requestCode) {
		// Request 10012 only acts on result code 10013, passing the "mealEdit" and "callId" extras
		// back to the page.
		case 10012:
			if (resultCode == 10013) {
				String callId = result.getStringExtra("callId");
				/**Call JS return data to H5 by json*/
				loadUrlWV.loadUrl(js2App.js2AppResult(result.getStringExtra("mealEdit"), callId));
				Log.i("callId==", "callId==:" + callId);
			}
			break;
		// For request 10017, RESULT_OK reports the payment to the page; any other result only
		// shows the "pay_result" extra as a toast.
		case 10017:
			if (resultCode == RESULT_OK) {
				userPay(result);
			} else {
				Toast.makeText(WebLoadActivity.this, result.getExtras().getString("pay_result"), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds a fixed JSON object: "success" gives {"status":0}, and any other value, including
	 * null, gives {"status":1}. The callId is read from Utils.getcallId, not from the result
	 * intent.
	 */
	private void userPay(Intent result) {
		String payresult = result.getExtras().getString("pay_result");
		String callId = Utils.getcallId(this);
		StringBuffer resultBuff = new StringBuffer();
		resultBuff.append("{");
		resultBuff.append("\"");
		resultBuff.append("status");
		resultBuff.append("\":");
		if ("success".equals(payresult)) {
			resultBuff.append(0);
		} else { // cancel, fail 或 invalid
			resultBuff.append(1);
		}
		resultBuff.append("}");
		loadUrlWV.loadUrl(js2App.js2AppResult(resultBuff.toString(), callId));
	}

	private void goBack() {
		if (loadUrlWV.canGoBack()) {
			loadUrlWV.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		}
		return handled;
	}

	@TargetApi(19)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.base_title_btnrightll:
			// Only acts when exactly one item was received. Example: itemId 5 loads
			// javascript:appBridge.appCallHandler("onRightMenuItemClicked",'{"itemId":5}').
			if (menuList.size() == 1) {
				HashMap<String, Object> itemMenuClickMap = new HashMap<String, Object>();
				itemMenuClickMap = menuList.get(0);
				loadUrlWV.loadUrl("javascript:appBridge.appCallHandler(\"onRightMenuItemClicked\",'{\"itemId\":"+ itemMenuClickMap.get("itemId") + "}')");
			}
			break;
		case R.id.pageload_failed_toreload:
			if (NetworkHelper.isNetworkAvailable(this)) {
				// reloadPage resets errorCode to 0, so this toast only appears when -6 was
				// reported after the last pageLoadFinish. Otherwise the progress dialog shown here
				// is dismissed by reloadPage after the next load.
				if (errorCode == -6) {
					Toast.makeText(WebLoadActivity.this, "服务器正在升级，请稍后重试...", Toast.LENGTH_SHORT).show();
				} else {
					dialogToast = ScreenInfo.showProgressDialog(this, "加载中...", false);
					setContentTitle("正在加载...", TITLE_COLOR);
					dialogToast.show();
					loadUrlWV.reload();
				}
			} else {
				Toast.makeText(WebLoadActivity.this, "网络有问题，请稍后重试...", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Replaces menuList with the parsed items. Nothing changes when status is not 0 or menuList is
	 * absent, and two or more items match no case. Zero items hide the button and retry the query
	 * after one second.
	 */
	private void showShareMenuList(String result) {
		menuList.clear();
		HashMap<String, Object> itemMenu = new HashMap<String, Object>();
		Gson usergson = new Gson();
		RightShareMenu rightShareMenu = usergson.fromJson(result, RightShareMenu.class);
		if (rightShareMenu.status == 0) {
			if (rightShareMenu.menuList != null) {
				for (int i = 0; i < rightShareMenu.menuList.size(); i++) {
					itemMenu = new HashMap<String, Object>();
					itemMenu.put("itemId", rightShareMenu.menuList.get(i).itemId);
					itemMenu.put("itemLabel", rightShareMenu.menuList.get(i).itemLabel);
					menuList.add(itemMenu);
				}
				switch (menuList.size()) {
				case 0:
					findViewById(R.id.base_title_btnrightll).setVisibility(View.GONE);
					handler.postDelayed(runnable, 1000);
					break;
				case 1:
					findViewById(R.id.base_title_btnrightll).setVisibility(View.VISIBLE);
					setRightImgBtn(R.drawable.m_share);
					break;
				}
			}
		}
	}

	/**
	 * Built during field initialisation on the main thread, so showShareMenuList and loadUrl run
	 * there whichever thread calls returnResult.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				showShareMenuList(result);
				break;
			case 2:
				if (mLoadFinish) {
					// runnable increments timerIndex before each message 2, and timerIndex is
					// never reset. Values 1, 2 and 3 pass, so at most three menu queries happen
					// per activity.
					if (timerIndex <= 3) {
						loadUrlWV.loadUrl("javascript:yuefan.returnResult(appBridge.appCallHandler(\"onGetRightMenu\"))");
					}
				}
				break;
			}
		};
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 2;
			timerIndex++;
			handler.sendMessage(message);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// JavaScript is switched on here and off in onStop, so page scripts only run between
		// onResume and onStop.
		loadUrlWV.getSettings().setJavaScriptEnabled(true);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		loadUrlWV.getSettings().setJavaScriptEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void getWebTiele(String title) {
		if (TextUtils.isEmpty(title)) {
			findViewById(R.id.activity_webload_ll).setVisibility(View.GONE);
		} else {
			setContentTitle(title, TITLE_COLOR);
		}
	}

	@Override
	public void onConnectError(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public void pageLoadFinish(boolean loadFinish) {
		Log.i("errorCode--","errorCode:"+errorCode);
		reloadPage(loadFinish);
	}

	private void reloadPage(boolean loadFinish) {
		// Runs after every load. -2 and -6 show the failure panel with their own icon and text;
		// any other code hides it and queries the menu after 100 ms. Clearing errorCode afterwards
		// keeps one error from affecting the next load.
		mLoadFinish = loadFinish;
		switch (errorCode) {
		case -2:
			pageload_failed.setVisibility(View.VISIBLE);
			failedIcon.setImageResource(R.drawable.pageload_failedll_wifi_icon);
			failedNotice.setText(getString(R.string.text_web_connection));
			break;
		case -6:
			pageload_failed.setVisibility(View.VISIBLE);
			failedIcon.setImageResource(R.drawable.page_loading_failed);
			failedNotice.setText(getString(R.string.text_service_unconnection));
			break;
		default:
			handler.postDelayed(runnable, 100);
			pageload_failed.setVisibility(View.GONE);
			break;
		}
		if (dialogToast != null) {
			dialogToast.dismiss();
		}
		errorCode = 0;
	}

	@Override
	public void uploadMsg(ValueCallback<Uri> uploadMsg) {
	}

	@Override
	public void returnResult(String result) {
		Message msg = Message.obtain();
		msg.obj = result;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void showShareList(String result) {
		Log.i("menulist-result", result);
	}

}
