/*
 * Shows a web page in a pull-to-refresh web view and reports load failures on an in-page panel.
 * The URL comes from the fragment arguments, and page scripts reach the app through a JavaScript
 * interface. Horizontal swipes are passed on to the page's JavaScript. onConnectError only records
 * an error code; pageLoadFinish then shows it through reloadPage. Pull-to-refresh and the retry
 * button first run a location lookup, and saveLocation then either loads the original URL again or
 * reloads the current page.
 */
package com.brivedor.meal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.brivedor.meal.R;
import com.brivedor.meal.activity.HomeActivity;
import com.brivedor.meal.bean.LocationBean;
import com.brivedor.meal.event.HorSlideEvent;
import com.brivedor.meal.bean.JS2AppInterface;
import com.brivedor.meal.manager.handle.ObtainLocationHandler;
import com.brivedor.meal.service.MyWebChromeClient;
import com.brivedor.meal.view.WebViewUtils;
import com.brivedor.meal.utils.NetworkHelper;
import com.brivedor.meal.view.ScreenInfo;

import org.jallania.pulltorefresh.pullableview.PullToRefreshLayout;
import org.jallania.pulltorefresh.pullableview.PullableView;
import org.jallania.pulltorefresh.pullableview.PullableWebView;

public class MealActionsFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener, MyWebChromeClient.IWebLoad, HomeActivity.IChangeCity, HorSlideEvent.HorSlideListener, View.OnTouchListener, View.OnClickListener, ObtainLocationHandler.SaveLocationListener {
	private View mView;
	private Handler handler = new Handler();
	private PullableWebView loadUrlWV;
	/**
	 * Written by onConnectError, read by reloadPage and onClick, and reset to 0 after each
	 * reloadPage.
	 */
	int errorCode;
	private LinearLayout pageload_failed, progresslayout;
	private ImageView failedIcon;
	private TextView failedNotice;
	private ProgressBar loadprogress;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableView loadUrlWVll;
	private boolean mHasLoadedOnce;
	private JS2AppInterface js2App;
	private HorSlideEvent horSlideEvent;
	private Dialog dialogToast;
	private String loadUrl;
	/**
	 * Set by the retry button so that the next saveLocation loads loadUrl from the start instead
	 * of reloading the current page.
	 */
	private boolean toReLoadFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across onCreateView calls. It is detached from its old
		// parent so it can be returned again, and the setup below runs only once.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = (ViewGroup) inflater.inflate(R.layout.fragment_webview,
					container, false);

			// Any exception in the setup is only printed, so the view is still returned, possibly
			// only partly set up.
			try {
				loadUrl = getArguments().getString("url");
				Log.i("loadUrl", "loadUrl:" + loadUrl);
				horSlideEvent = new HorSlideEvent(this);
				initView();
				HomeActivity.setChangedCity(this);
				js2App = new JS2AppInterface(getActivity(), loadUrlWV);
				// Page scripts reach js2App through the global name "yuefan".
				loadUrlWV.addJavascriptInterface(js2App, "yuefan");
				WebViewUtils wvu = new WebViewUtils(getActivity());
				wvu.initData(getActivity(), loadUrlWV, loadUrl, progresslayout,this);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return mView;
	}

	private void initView() {
		pageload_failed = (LinearLayout) mView
				.findViewById(R.id.pageload_failedll);
		failedIcon = (ImageView) pageload_failed
				.findViewById(R.id.pageload_failedicon);
		failedNotice = (TextView) pageload_failed
				.findViewById(R.id.pageload_failednotice);
		progresslayout = (LinearLayout) mView
				.findViewById(R.id.fragment_webview_progresslayout);
		loadprogress = (ProgressBar) mView
				.findViewById(R.id.fragment_webview_loadprogress);
		loadUrlWVll = (PullableView) mView
				.findViewById(R.id.fragment_webview_loadurl);
		loadUrlWV = loadUrlWVll.getWebView();
		loadUrlWVll.getPullableView().setOnRefreshListener(this);
		loadUrlWV.setLimitPullLoad(true);
		loadUrlWV.setLimitPullRefresh(false);
		loadUrlWV.setOnTouchListener(this);
		// The dialog is built once here but shown only by the retry button; saveLocation dismisses
		// it.
		dialogToast = ScreenInfo.showProgressDialog(getActivity(), "加载中...",false);
		mView.findViewById(R.id.pageload_failed_toreload).setOnClickListener(this);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 00 is an octal literal equal to 0, so request code 0 refreshes the failure panel.
		case 00:
			reloadPage();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullToRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Without a network the refresh ends at once with status 1. Otherwise it is ended in
		// saveLocation once the location lookup reports back.
		if (!NetworkHelper.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络有问题了,请设置网络后再使用...", Toast.LENGTH_SHORT).show();
			pullToRefreshLayout.setPullLoadData(false);
			pullToRefreshLayout.refreshFinish(1);
		} else {
			new ObtainLocationHandler(getActivity(), getActivity(),this).startLocate(false);
		}

	}

	@Override
	public void onPullToLoad(final PullToRefreshLayout pullToRefreshLayout) {
		// Pull-up loading fetches nothing; after 2 seconds it only reports success with status 0.
		// The activity check skips the toast if the fragment has been detached by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "数据加载完成~~", Toast.LENGTH_SHORT).show();
				}
				// 加载结束，变回正常状态
				pullToRefreshLayout.setPullLoadData(true);
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}, 2000L);
	}

	@Override
	public void onConnectError(int errorCode) {
		// The code is only stored here; it becomes visible when pageLoadFinish calls reloadPage.
		this.errorCode = errorCode;
	}

	@Override
	public void getWebTiele(String webTitele) {
	}

	@Override
	public void pageLoadFinish(boolean loadFinish) {
		Log.i("errorCode--", "errorCode:" + errorCode);
		reloadPage();
	}

	private void reloadPage() {
		// 0 hides the failure panel, -2 shows the no-network message and -6 the server message,
		// and any other code leaves the panel as it was. For example, onConnectError(-2) followed
		// by pageLoadFinish shows the wifi icon, ends any pull with status 1, and sets errorCode
		// back to 0.
		switch (errorCode) {
		case 0:
			pageload_failed.setVisibility(View.GONE);
			break;
		case -2:// 无网络连接
			if (pullToRefreshLayout != null) {
				pullToRefreshLayout.setPullLoadData(false);
				pullToRefreshLayout.refreshFinish(1);
			}
			pageload_failed.setVisibility(View.VISIBLE);
			failedIcon
					.setImageResource(R.drawable.pageload_failedll_wifi_icon);
			failedNotice.setText("无法连接到网络！");
			break;
		case -6:// 服务器连接失败
			if (pullToRefreshLayout != null) {
				pullToRefreshLayout.setPullLoadData(false);
				pullToRefreshLayout.refreshFinish(1);
			}
			pageload_failed.setVisibility(View.VISIBLE);
			failedIcon.setImageResource(R.drawable.page_loading_failed);
			failedNotice.setText("服务器正在维护，请稍候再试！");
			break;

		default:
			break;
		}
		// Resetting here keeps an old error from showing again after the next successful load.
		errorCode = 0;
	}

	@Override
	public void uploadMsg(ValueCallback<Uri> uploadMsg) {

	}

	@Override
	public void changeCity() {
		loadUrlWV.reload();
	}

	@Override
	public void toLeftHorSlide() {
		loadUrlWV.loadUrl("javascript:appBridge.onSwipeLeft()");
	}

	@Override
	public void toRightHorSlide() {
		loadUrlWV.loadUrl("javascript:appBridge.onSwipeRight()");
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true marks the touch as consumed by the swipe detector.
		return horSlideEvent.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pageload_failed_toreload:
			// The flag is set before the network and server checks, so it stays set even when the
			// retry is turned away here.
			toReLoadFlag = true;
			if (NetworkHelper.isNetworkAvailable(getActivity())) {
				if(errorCode==-6){
					Toast.makeText(getActivity(), "服务器正在升级，请稍后重试...", Toast.LENGTH_SHORT).show();
					return;
				}
				dialogToast.show();
				new ObtainLocationHandler(getActivity(), getActivity(),this).startLocate(false);
			} else {
				Toast.makeText(getActivity(), "网络有问题，请稍后重试...", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void saveLocation(LocationBean locationStartBean) {
		// Waits 800 ms after the location is saved. It then ends any pull with status 0, closes
		// the loading dialog, and either loads the original URL for a retry or reloads the current
		// page.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pullToRefreshLayout!=null){
					// 刷新结束，变回正常状态
					pullToRefreshLayout.setPullLoadData(true);
					pullToRefreshLayout.refreshFinish(0);
				}
				if(dialogToast!=null){
					dialogToast.dismiss();
				}
				if(toReLoadFlag){
					toReLoadFlag = false;
					loadUrlWV.loadUrl(loadUrl);
				}else{
					loadUrlWV.reload();
				}
			}
		}, 800L);
	}
}
