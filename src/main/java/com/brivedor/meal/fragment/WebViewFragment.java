/*
 * Hosts a pull-to-refresh WebView that loads the "url" argument and gives the page a
 * JS2AppInterface under the name yuefan. Setup, pull-to-refresh and city changes each rerun
 * WebViewUtils.initData on the same URL, with this fragment as the load callback. A load error
 * arrives through onConnectError and waits in errorCode until pageLoadFinish picks the failure
 * panel and resets it. The panel's reload button reloads behind a progress dialog, and
 * pageLoadFinish dismisses that dialog. WebView touches go to HorSlideEvent, and its left and
 * right callbacks call appBridge functions in the page.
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
import com.brivedor.meal.bean.JS2AppInterface;
import com.brivedor.meal.event.HorSlideEvent;
import com.brivedor.meal.service.MyWebChromeClient;
import com.brivedor.meal.utils.NetworkHelper;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.view.SwipeItemView;
import com.brivedor.meal.view.WebViewUtils;

import org.jallania.pulltorefresh.pullableview.PullToRefreshLayout;
import org.jallania.pulltorefresh.pullableview.PullableView;
import org.jallania.pulltorefresh.pullableview.PullableWebView;

public class WebViewFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener,
        MyWebChromeClient.IWebLoad, HomeActivity.IChangeCity, HorSlideEvent.HorSlideListener, View.OnTouchListener, View.OnClickListener {
    private View mView;

    private PullableWebView loadUrlWV; // webview
    private PullableView loadUrlWVll;


    private String loadUrl;
    private JS2AppInterface js2App;
    /**
     * Static, so every instance shares it, and each onCreateView replaces it.
     */
    public static SwipeItemView mFocusedItemView;
    private HorSlideEvent horSlideEvent;
    /**
     * Bound to the looper of the thread that creates the fragment; the pull callbacks post their
     * 2000 ms completions on it.
     */
    private Handler handler = new Handler();
    private ImageView failedIcon;//服务器网络失败提醒
    private TextView failedNotice;//服务器网络失败提醒文本
    private LinearLayout pageload_failed;

    private LinearLayout progresslayout;
    private ProgressBar loadprogress;

    /**
     * Set by onConnectError, then read and set back to 0 by pageLoadFinish, so a later load with
     * no error hides the panel.
     */
    int errorCode;
    /**
     * Set only by the reload button, so pageLoadFinish can close it once the reload finishes.
     */
    private Dialog dialogToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_webview, container, false);
        // If any setup step throws, for example when no arguments were set, the exception is only
        // printed and the inflated view is still returned.
        try {
            loadUrl = getArguments().getString("url");
            horSlideEvent = new HorSlideEvent(this);
            mFocusedItemView = new SwipeItemView(getActivity());
            initView();
            HomeActivity.setChangedCity(this);
            // 从js接收到app
            js2App = new JS2AppInterface(getActivity(),loadUrlWV);
            // Added before initData receives the URL, so the page it loads can reach the object
            // under the JavaScript name yuefan.
            loadUrlWV.addJavascriptInterface(js2App, "yuefan");
            new WebViewUtils(getActivity()).initData(getActivity(),loadUrlWV, loadUrl,progresslayout, this); // 初始化webView
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }


    private void initView() {
        pageload_failed = (LinearLayout)mView.findViewById(R.id.pageload_failedll);
        failedIcon = (ImageView) pageload_failed.findViewById(R.id.pageload_failedicon);
        failedNotice = (TextView) pageload_failed.findViewById(R.id.pageload_failednotice);

        progresslayout = (LinearLayout) mView.findViewById(R.id.fragment_webview_progresslayout);
        loadprogress = (ProgressBar) mView.findViewById(R.id.fragment_webview_loadprogress);
        loadUrlWVll = (PullableView) mView.findViewById(R.id.fragment_webview_loadurl);
        loadUrlWV = loadUrlWVll.getWebView();
        loadUrlWVll.getPullableView().setOnRefreshListener(this);
        loadUrlWV.setLimitPullLoad(true);
        loadUrlWV.setLimitPullRefresh(false);

        // Every WebView touch passes through onTouch first.
        loadUrlWV.setOnTouchListener(this);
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
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode){
            case 0:
                // Only request code 0 is handled, by rechecking the network against the failure
                // panel; other codes are ignored.
                NetworkHelper.checkNet(pageload_failed,getActivity());
                break;
        }
    }

    @Override
    public void onPullToRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        try {
            // Reruns the whole WebView setup on loadUrl instead of calling reload.
            new WebViewUtils(getActivity()).initData(getActivity(),loadUrlWV, loadUrl, progresslayout, this);
            // The refresh indicator closes after a fixed 2 s, whether or not the page has
            // finished.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshLayout.refreshFinish(0);
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullToLoad(final PullToRefreshLayout pullToRefreshLayout) {
        // Fetches nothing: after 2 s it only reports completion and marks the layout as having its
        // data.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached by the time the 2 s delay ends, so the toast is
                // skipped when there is no activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "数据加载完成~~", Toast.LENGTH_SHORT).show();
                }
                pullToRefreshLayout.setPullLoadData(true);
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }, 2000);
    }

    @Override
    public void onConnectError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void getWebTiele(String title) {

    }

    @Override
    public void pageLoadFinish(boolean loadFinish) {
        Log.i("errorCode--","errorCode:"+errorCode);
        // -2 and -6 each show the panel with their own icon and text; any other value, including
        // the 0 left by the previous call, hides it.
        switch (errorCode){
            case -2:
                pageload_failed.setVisibility(View.VISIBLE);
                Log.i("errorCode--","=======");
                failedIcon.setImageResource(R.drawable.pageload_failedll_wifi_icon);
                failedNotice.setText(getString(R.string.text_web_connection));
                break;
            case -6: //断开连接
                pageload_failed.setVisibility(View.VISIBLE);
                Log.i("errorCode--","--------:");
                failedIcon.setImageResource(R.drawable.page_loading_failed);
                failedNotice.setText(getString(R.string.text_service_unconnection));
                break;
            default:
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
    public void changeCity() {
        try {
            // The fragment registers itself with HomeActivity in onCreateView; this reruns setup
            // on the same loadUrl.
            new WebViewUtils(getActivity()).initData(getActivity(), loadUrlWV, loadUrl, progresslayout, this); // 初始化webView
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void toLeftHorSlide() {
        // Calls the page function appBridge.onSwipeLeft through a javascript: URL.
        loadUrlWV.loadUrl("javascript:appBridge.onSwipeLeft()");
    }

    @Override
    public void toRightHorSlide() {
        loadUrlWV.loadUrl("javascript:appBridge.onSwipeRight()");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When this returns true, the event is consumed and the WebView's own touch handling skips
        // it.
        return horSlideEvent.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pageload_failed_toreload: //加载错误重新加载页面
                // With no network, only a toast is shown and the panel stays visible.
                if (NetworkHelper.isNetworkAvailable(getActivity())){
                    dialogToast = ScreenInfo.showProgressDialog(getActivity(),"加载中...", false);
                    dialogToast.show();
                    loadUrlWV.reload();
                }else{
                    Toast.makeText(getActivity(),"网络有问题，请稍后重试...",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
