package com.brivedor.meal.manager.handle;

import android.app.Activity;
import android.webkit.WebView;

import com.brivedor.meal.view.PublicDialogView;

/**
 * 分享弹窗（同 view/PublicDialogView，initDialogShared(WXShare)）
 */
public class MealActionShareHandler extends PublicDialogView {

	public MealActionShareHandler(Activity activity, WebView webView) {
		super(activity, webView);
	}
}
