/*
 * Shows a web page inside a pull-to-refresh layout, loading the URL given in the "url" argument
 * and exposing a JS2AppInterface to its scripts under the name "yuefan". Load errors arrive
 * through onConnectError and are stored in errorCode. When pageLoadFinish fires, reloadPage reads
 * errorCode, shows or hides the failure panel, and resets errorCode to 0. A pull to refresh and
 * the reload button both start a location request. Its saveLocation callback, 800 ms later, ends
 * the refresh as successful and either loads the original URL or reloads the current page.
 * Horizontal swipes go to HorSlideEvent, whose left and right callbacks call appBridge functions
 * in the page.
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
import android.webkit.WebViewClient;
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

/**
 * 饭饭推荐的界面
 *
 */
public class MealRecommendFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener, MyWebChromeClient.IWebLoad,
        HomeActivity.IChangeCity, HorSlideEvent.HorSlideListener, View.OnTouchListener,
        View.OnClickListener, ObtainLocationHandler.SaveLocationListener {

    /**
     * Inflated root is cached here, so later onCreateView calls reuse it instead of inflating and
     * setting everything up again.
     */
    private View mView;
    private PullableWebView loadUrlWV;
    /**
     * Read once from the arguments; saveLocation loads it from scratch when the reload button
     * started the request.
     */
    private String loadUrl;
    private PullableView loadUrlWVll;
    private boolean mHasLoadedOnce;
    private LinearLayout progresslayout;
    private ProgressBar loadprogress;
    /**
     * Last error code from onConnectError, where 0 means no error; reloadPage consumes it and sets
     * it back to 0.
     */
    int errorCode;
    private LinearLayout pageload_failed;//连接失败布局
    private ImageView failedIcon;//连接失败图标
    private TextView failedNotice;//连接失败提示语
    /**
     * Tells saveLocation to load loadUrl from scratch instead of reloading the current page;
     * cleared there.
     */
    private boolean toReLoadFlag;//点击重新加载
    private Dialog dialogToast;//加载框
    /**
     * Layout passed to the last onPullToRefresh; it stays null until the first pull, hence the
     * null checks before using it.
     */
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment; both delayed runnables run there.
     */
    private Handler handler = new Handler();
    private HorSlideEvent horSlideEvent;//水平滑动监听
    private JS2AppInterface js2App;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view may still belong to the previous container, and a view that has a parent
        // cannot be added to another one.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        } else {
            mView = (ViewGroup) inflater.inflate(R.layout.fragment_webview, container, false);
            // Any exception here, such as a null arguments bundle, is only printed, leaving the
            // view with whatever setup had finished.
            try {
                //获取url值
                loadUrl = getArguments().getString("url");
                Log.i("loadUrl", "loadUrl:" + loadUrl);
                horSlideEvent = new HorSlideEvent(this);
                // initView has to run before the lines below, because it assigns loadUrlWV and
                // progresslayout, which they use.
                initView();
                HomeActivity.setChangedCity(this);
                js2App = new JS2AppInterface(getActivity(), loadUrlWV);
                // Page scripts reach js2App through the global name "yuefan".
                loadUrlWV.addJavascriptInterface(js2App, "yuefan");
                new WebViewUtils(getActivity()).initData(getActivity(), loadUrlWV, loadUrl, progresslayout, MealRecommendFragment.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }


    private void initView() {
        pageload_failed = (LinearLayout) mView.findViewById(R.id.pageload_failedll);
        failedIcon = (ImageView) pageload_failed.findViewById(R.id.pageload_failedicon);
        failedNotice = (TextView) pageload_failed.findViewById(R.id.pageload_failednotice);
        progresslayout = (LinearLayout) mView.findViewById(R.id.fragment_webview_progresslayout);
        loadprogress = (ProgressBar) mView.findViewById(R.id.fragment_webview_loadprogress);
        loadUrlWVll = (PullableView) mView.findViewById(R.id.fragment_webview_loadurl);
        loadUrlWV = loadUrlWVll.getWebView();
        // Pull gestures on the layout call back into onPullToRefresh and onPullToLoad.
        loadUrlWVll.getPullableView().setOnRefreshListener(this);
        loadUrlWV.setLimitPullLoad(true);
        loadUrlWV.setLimitPullRefresh(false);
        loadUrlWV.setOnTouchListener(this);
        // Created once here; onClick shows it and saveLocation dismisses it.
        dialogToast = ScreenInfo.showProgressDialog(getActivity(), "加载中...", false);
        mView.findViewById(R.id.pageload_failed_toreload).setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);//百度移动统计
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);//百度移动统计
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 redraws the error panel from the stored errorCode and then clears the
        // code.
        switch (requestCode) {
            case 0:
                reloadPage();
                break;
        }
    }

    @Override
    public void onPullToRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Without a network the refresh ends at once with failure code 1, and no location request
        // is made.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "网络有问题了,请设置网络后再使用...", Toast.LENGTH_SHORT).show();
            pullToRefreshLayout.setPullLoadData(false);
            pullToRefreshLayout.refreshFinish(1);//通知刷新失败
        } else {
            // This fragment is passed as the listener, so the refresh is finished later in
            // saveLocation.
            new ObtainLocationHandler(getActivity(), getActivity(), this).startLocate(false);//请求定位的服务
        }
    }

    @Override
    public void onPullToLoad(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2000 ms after the pull; the toast is skipped if the fragment has lost its
                // activity, but the load is still reported finished with code 0.
                if (getActivity() != null) {
                    Toast.makeText(MealRecommendFragment.this.getActivity(), "数据加载完成~~", Toast.LENGTH_SHORT).show();
                }
                pullToRefreshLayout.setPullLoadData(true);
                pullToRefreshLayout.loadmoreFinish(0);//获取数据成功，并刷新成功
            }
        }, 2000);
    }

    @Override
    public void onConnectError(int errorCode) {
        // Only stored here; it takes effect when the page finishes and reloadPage runs.
        this.errorCode = errorCode;
    }

    @Override
    public void getWebTiele(String title) {
        //获取web的title值
    }

    @Override
    public void pageLoadFinish(boolean loadFinish) {//页面加载完成
        Log.i("errorCode--", "errorCode:" + errorCode);
        // For example, after ERROR_HOST_LOOKUP the finish shows the no-network panel, and with
        // errorCode 0 it hides the panel.
        reloadPage();
    }

    /**
     * 当加载有异常的时候的展示
     */
    private void reloadPage() {
        // Nonzero codes other than the two handled leave the panel as it is, but they are still
        // reset to 0 below.
        switch (errorCode) {
            case 0:
                pageload_failed.setVisibility(View.GONE);
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                // A refresh exists only if the user has pulled; it is ended with failure code 1
                // before the panel is shown.
                if (pullToRefreshLayout != null)
                {
                    pullToRefreshLayout.setPullLoadData(false);
                    pullToRefreshLayout.refreshFinish(1);//通知刷新失败
                }
                pageload_failed.setVisibility(View.VISIBLE);
                failedIcon.setImageResource(R.drawable.pageload_failedll_wifi_icon);
                failedNotice.setText("无法连接到网络！");
                break;
            case WebViewClient.ERROR_CONNECT://服务器崩溃
                if (pullToRefreshLayout != null)
                {
                    pullToRefreshLayout.setPullLoadData(false);
                    pullToRefreshLayout.refreshFinish(1);//通知刷新失败
                }
                pageload_failed.setVisibility(View.VISIBLE);
                failedIcon.setImageResource(R.drawable.page_loading_failed);
                failedNotice.setText("服务器正在维护，请稍候再试！");
                break;
        }
        // Reset so that the next page finish is judged only by errors reported after this one.
        errorCode = 0;
    }

    /**
     * 上传图片
     *
     * @param uploadMsg
     */
    @Override
    public void uploadMsg(ValueCallback<Uri> uploadMsg) {

    }

    /**
     * 更改城市
     */
    @Override
    public void changeCity() {
        // Reloads the current page in place; the stored loadUrl is not applied again.
        loadUrlWV.reload();//重新加载
    }

    /**
     * 向左水平滑动
     */
    @Override
    public void toLeftHorSlide() {
        // Evaluates script in the loaded page, calling its appBridge.onSwipeLeft function.
        loadUrlWV.loadUrl("javascript:appBridge.onSwipeLeft()");
    }

    /**
     * 水平滑动向右移动
     */
    @Override
    public void toRightHorSlide() {
        loadUrlWV.loadUrl("javascript:appBridge.onSwipeRight()");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so the web view's own touch handling is skipped for
        // that event.
        return horSlideEvent.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pageload_failed_toreload:
                //重新加载
                toReLoadFlag = true;
                // toReLoadFlag is set before these checks, so it stays set after the early returns
                // until the next saveLocation consumes it.
                if (NetworkHelper.isNetworkAvailable(getActivity())) {
                    //如果服务器正在升级
                    if (errorCode == WebViewClient.ERROR_CONNECT) {
                        Toast.makeText(getActivity(), "服务器正在升级，请稍后重试...", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Stays visible until saveLocation dismisses it.
                    dialogToast.show();
                    new ObtainLocationHandler(getActivity(), getActivity(), this).startLocate(false);//请求定位的服务
                } else {
                    Toast.makeText(getActivity(), "网络有问题，请稍后重试...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void saveLocation(LocationBean locationStartBean) {
        //请求地址网络
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // pullToRefreshLayout may come from an earlier pull; refreshFinish(0) reports
                // success whether or not this request began with a pull.
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.setPullLoadData(true);//设置有数据
                    pullToRefreshLayout.refreshFinish(0);//通知刷新成功
                }
                if (dialogToast != null)
                    dialogToast.dismiss();
                // Example: after the reload button the flag is true, so the original URL loads and
                // the flag clears; after a pull the current page reloads.
                if (toReLoadFlag) {
                    toReLoadFlag = false;
                    loadUrlWV.loadUrl(loadUrl);
                } else {
                    loadUrlWV.reload();
                }
            }
        }, 800);
    }
}
