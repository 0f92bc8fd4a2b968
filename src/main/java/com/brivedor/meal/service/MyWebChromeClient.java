package com.brivedor.meal.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * webview 加载进度、标题和选择文件的回调
 */
public class MyWebChromeClient extends WebChromeClient {
	private View progressView;
	private IWebLoad iWebLoad;

	public interface IWebLoad {
		void getWebTiele(String title);

		void onConnectError(int errorCode);

		void pageLoadFinish(boolean loadFinish);

		void uploadMsg(ValueCallback<Uri> uploadMsg);
	}

	public MyWebChromeClient(Activity activity, Context context, View progressView) {
		this.progressView = progressView;
	}

	public MyWebChromeClient(Activity activity, Context context, View progressView, IWebLoad iWebLoad) {
		this(activity, context, progressView);
		this.iWebLoad = iWebLoad;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// 加载完成隐藏进度条
		progressView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (iWebLoad != null) {
			iWebLoad.getWebTiele(title);
		}
	}

	// 网页 <input type="file"> 选择文件（旧版 WebView 回调）
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		if (iWebLoad != null) {
			iWebLoad.uploadMsg(uploadMsg);
		}
	}
}
