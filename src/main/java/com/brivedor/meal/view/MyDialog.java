package com.brivedor.meal.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.R;

/**
 * 公共弹窗: 提示/确认弹窗 (布局 dialog_radio) 与列表选择弹窗 (布局 dialog)
 */
public class MyDialog {

	public interface DialogClickListener {
		void confirm();

		void cancel();
	}

	public interface DialogItemClickListener {
		void confirm(String item);
	}

	/**
	 * 提示弹窗. btnNum 为 2 时只有右边按钮 (强制), 3 时左右两个按钮
	 */
	public static Dialog showRadioDialog(Activity activity, int cancelColor, String leftBtn, String rightBtn,
			String title, String content, final DialogClickListener listener, boolean cancelable, int btnNum) {
		final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_radio, null);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		((TextView) view.findViewById(R.id.title)).setText(title);
		TextView contentTv = (TextView) view.findViewById(R.id.dialog_addcontent);
		contentTv.setText(content);
		contentTv.setVisibility(content == null ? View.GONE : View.VISIBLE);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setText(leftBtn);
		cancel.setTextColor(cancelColor);
		cancel.setVisibility(btnNum == 2 ? View.GONE : View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.cancel();
			}
		});
		TextView confirm = (TextView) view.findViewById(R.id.confirm);
		confirm.setText(rightBtn);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.confirm();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getScreenWidth(activity) * 4 / 5;
		window.setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * 取消 / confirmText 两个按钮的提示弹窗
	 */
	public static Dialog showRadioDialog(Activity activity, String confirmText, String content,
			DialogClickListener listener, boolean cancelable) {
		return showRadioDialog(activity, Color.parseColor("#555454"), activity.getString(R.string.customdialog_cancel),
				confirmText, activity.getString(R.string.customdialog_pointMessage), content, listener, cancelable, 3);
	}

	/**
	 * 取消 / 确定 选择弹窗, content 可为 null
	 */
	public static Dialog showSelectDialog(Activity activity, String title, String content,
			DialogClickListener listener, boolean cancelable) {
		return showRadioDialog(activity, Color.parseColor("#555454"), activity.getString(R.string.customdialog_cancel),
				activity.getString(R.string.customdialog_confirm), title, content, listener, cancelable, 3);
	}

	/**
	 * 列表选择弹窗, 点中一项后关闭并回调该项文字
	 */
	public static Dialog showListDialog(Activity activity, String title, String[] items,
			final DialogItemClickListener listener, int gravity, boolean cancelable) {
		final Dialog dialog = new Dialog(activity, R.style.DialogStyle);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog, null);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		((TextView) view.findViewById(R.id.title)).setText(title);
		LinearLayout menu = (LinearLayout) view.findViewById(R.id.menulist_layout);
		for (final String item : items) {
			TextView itemTv = new TextView(activity);
			itemTv.setText(item);
			itemTv.setGravity(Gravity.CENTER);
			int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
			itemTv.setPadding(padding, padding, padding, padding);
			itemTv.setBackgroundResource(R.drawable.dialogmenu_center_selector);
			itemTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					listener.confirm(item);
				}
			});
			menu.addView(itemTv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getScreenWidth(activity);
		window.setGravity(gravity);
		window.setWindowAnimations(R.style.dialogAnim);
		window.setAttributes(lp);
		dialog.show();
		return dialog;
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
