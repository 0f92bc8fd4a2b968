package com.brivedor.meal.ui.view;

import android.app.Activity;
import android.app.Dialog;

/**
 * 取消/确定 选择弹窗, 即 view.MyDialog (DialogClickListener 也是它的)
 */
public class MyDialog extends com.brivedor.meal.view.MyDialog {

	/** message 可为 null */
	public static Dialog showSelectDialog(Activity activity, String title, String message, DialogClickListener listener) {
		return showSelectDialog(activity, title, message, listener, true);
	}

	public static Dialog showSelectDialog(Activity activity, String title, DialogClickListener listener) {
		return showSelectDialog(activity, title, null, listener);
	}
}
