package com.brivedor.meal.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;

/**
 * 提示: Toast 和约饭确认弹窗 (布局 main_dialog)
 */
public class ToastUtils {

	/** 邀约确认弹窗的类型: 同意对方的邀约 */
	public static final int TYPE_AGREE = 11101;
	/** 邀约确认弹窗的类型: 已有进行中的饭局 */
	public static final int TYPE_MEAL_SENDING = 3;

	private static Dialog sMealSendDialog;

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 约饭确认弹窗, 确定/取消按钮 (main_dialog_confirm/main_dialog_cancel) 交给activity (View.OnClickListener) 的onClick处理,
	 * activity在其中调用 closeMealSendToast 关闭弹窗
	 */
	public static void showMealSendDialog(Activity activity, int type) {
		closeMealSendToast();
		View.OnClickListener listener = (View.OnClickListener) activity;
		String message = type == TYPE_AGREE ? "同意后可以和对方约饭了, 确定同意这个邀约吗?"
				: "你有一个正在进行的饭局, 结束它再发起新的邀约吗?";
		sMealSendDialog = createDialog(activity, "提示", message, "确定", "取消", listener, listener);
		sMealSendDialog.show();
	}

	public static void closeMealSendToast() {
		if (sMealSendDialog != null) {
			sMealSendDialog.dismiss();
			sMealSendDialog = null;
		}
	}

	/**
	 * 同意邀约后, 提示给邀约人name打电话或发短信 (弹窗居中显示, anchor为所在界面的视图)
	 */
	public static void afterInvateMealAgreed(final Activity activity, View anchor, final String phone, String name) {
		final Dialog[] dialog = new Dialog[1];
		View.OnClickListener call = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		};
		View.OnClickListener sms = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
				activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
			}
		};
		dialog[0] = createDialog(activity, name, "你已同意" + name + "的邀约, 联系TA: " + phone, "打电话", "发短信", call, sms);
		dialog[0].show();
	}

	private static Dialog createDialog(Activity activity, String title, String message, String confirm, String cancel,
			View.OnClickListener onConfirm, View.OnClickListener onCancel) {
		Dialog dialog = new Dialog(activity, R.style.Dialog);
		dialog.setContentView(R.layout.main_dialog);
		((TextView) dialog.findViewById(R.id.main_dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.main_dialog_message)).setText(message);
		TextView confirmView = (TextView) dialog.findViewById(R.id.main_dialog_confirm);
		confirmView.setText(confirm);
		confirmView.setOnClickListener(onConfirm);
		TextView cancelView = (TextView) dialog.findViewById(R.id.main_dialog_cancel);
		cancelView.setText(cancel);
		cancelView.setOnClickListener(onCancel);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
