/*
 * Controls how an embedded WebView handles navigation, page events and font requests. Navigation
 * is never left to the WebView. URLs that AppAttrAPI does not intercept are rewritten and loaded
 * into the same view. Intercepted ones either open WebLoadActivity or become an action call on
 * JS2AppInterface. Page-finished and connection-error events go to the optional IWebLoad listener,
 * and font requests under a marker path are answered from the app's assets.
 */
package com.brivedor.meal.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.bean.JS2AppInterface;
import com.brivedor.meal.bean.WebInterceptParams;
import com.brivedor.meal.utils.AppAttrAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * webview 加载页面完毕后需要执行某些方法
 */
public class MyWebViewClient extends WebViewClient {
	private Activity activity;
	private MyWebChromeClient.IWebLoad iWebLoad;
	public static boolean userPay;// 支付页面已打开

	public MyWebViewClient(Activity activity,MyWebChromeClient.IWebLoad iWebLoad) {
		this.activity = activity;
		this.iWebLoad = iWebLoad;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String loadUrl) {

        try {
            // The method returns true in every branch, even after an exception, so the WebView
            // itself never follows the URL.
            boolean interceptFlag = AppAttrAPI.interceptUrl(loadUrl);
            if (!interceptFlag){
				loadUrl = AppAttrAPI.getWebUrl(activity,loadUrl);
                webView.loadUrl(loadUrl);
                Log.i("url-city",loadUrl);

            }else{
                if (loadUrl.contains("publicList")) {
                    Intent intent = new Intent(activity, WebLoadActivity.class);
                    intent.putExtra("url", loadUrl);
                    activity.startActivity(intent);
                } else {
                    WebInterceptParams interceptParams = new WebInterceptParams();
                    // Query values missing from the URL become null in the params handed to
                    // interceptAction.
                    Uri uri = Uri.parse(loadUrl);
                    //单独取其中一种参数
                    String actionFun = uri.getQueryParameter("actionName");
                    String argumengt = uri.getQueryParameter("actionArgument");
                    String callId = uri.getQueryParameter("callId");

                    interceptParams.setActionFun(actionFun);
                    interceptParams.setArgumengt(argumengt);
                    interceptParams.setCallId(callId);
					JS2AppInterface js2AppInterface = new JS2AppInterface(activity,webView);
                    js2AppInterface.interceptAction(interceptParams);
                }
            }
            Log.i("url-city",loadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return true;

	}


	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		// Turns automatic image loading back on if it is off, so images appear once the page is
		// done.
		if (!webView.getSettings().getLoadsImagesAutomatically()) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		}
		if (iWebLoad!=null){
			iWebLoad.pageLoadFinish(true);
			Log.i("iWebLoad","------");
		}


	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view,errorCode,description,failingUrl);
		Log.i("iWebLoad","------"+":"+errorCode);
		// The listener gets only the error code; the description and failing URL are not passed
		// on.
		if (iWebLoad!=null){
			iWebLoad.onConnectError(errorCode);
		}
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse resourceResponse = super.shouldInterceptRequest(view,url);
		String prefixUrl = "yuefan_app_local_font/";
		if (url!=null && url.contains(prefixUrl)){
			// Everything after the marker, including any query string, becomes the asset path:
			// .../yuefan_app_local_font/a.otf is read from assets/font/a.otf.
			String pick = url.substring(url.indexOf(prefixUrl)+prefixUrl.length(),url.length());
			pick="font/"+pick;
			try {
				InputStream fontStream = activity.getAssets().open(pick);
				HashMap<String, String> cacheHeader = new HashMap<String, String>();
				// Lets the WebView cache the font for 86400 seconds, which is one day.
				cacheHeader.put("Cache-Control","max-age=86400");
				resourceResponse = new WebResourceResponse("application/x-font-otf", "UTF8", 200, "ok",cacheHeader, fontStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resourceResponse;
	}

}
