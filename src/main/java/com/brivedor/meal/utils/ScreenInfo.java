package com.brivedor.meal.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brivedor.yflib.utils.YFLibCommonUtils;

/**
 * 屏幕信息、提示框和尺寸换算
 */
public class ScreenInfo {
	private DisplayMetrics dm = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/** 屏幕宽度(像素) */
	public int getWidth() {
		return dm.widthPixels;
	}

	/** 提示信息(Toast，任何Context都可用) */
	public static void showContentDialog(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/** 较长时间的进行中提示 */
	public static void showProgressToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

	/** 进度对话框，返回时未显示，由调用者show() */
	public static Dialog showProgressDialog(Context context, String content, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(content);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static int dip2px(Context context, float dpValue) {
		return YFLibCommonUtils.dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 应用版本名 */
	public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/** 按全部子项的高度设置ListView的高度(嵌在ScrollView中时) */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 在container中显示由LocalActivityManager以id启动的intent的界面 */
	public static void getContentView(LinearLayout container, String id, Intent intent, LocalActivityManager manager) {
		container.removeAllViews();
		container.addView(manager.startActivity(id, intent).getDecorView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
