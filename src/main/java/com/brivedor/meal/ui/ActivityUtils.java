/*
 * Shared helpers for activities. They tag outgoing intents with the launching screen's title,
 * check network results before a screen uses them, build the progress dialogs for the app's dialog
 * ids and find the top-most parent activity. The two prehandle methods look for an IEncActivity,
 * first the root activity and otherwise the context itself. They pass it the request through
 * notifyReloadByErrDlg, and on a missing or error result they hand it an Error and ask it to show
 * dialog 10001. Callers should go on only when these methods return true.
 */
package com.brivedor.meal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.api.Error;
import com.brivedor.meal.api.RootData;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.FileInfo;
import com.selnotro.cache.utility.NetworkHelpers;
import com.selnotro.cache.utility.Utility;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class ActivityUtils implements Constants {

	// intent extra
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_PRE_ACTIVITY = "com.brivedor.preActivity";
	private static final String EXTRA_PRE_TITLE = "preTitle";

	/**
	 * The extras live in a nested Bundle that is created on first use. The title of the first
	 * activity to tag the intent stays in place, and later calls do not overwrite a non-empty one.
	 */
	public static void addStartParam(Activity activity, Intent intent) {
		Bundle extra = intent.getBundleExtra(EXTRA_PRE_ACTIVITY);
		if (extra == null) {
			extra = new Bundle();
			intent.putExtra(EXTRA_PRE_ACTIVITY, extra);
		}
		if (TextUtils.isEmpty(extra.getCharSequence(EXTRA_PRE_TITLE))) {
			extra.putCharSequence(EXTRA_PRE_TITLE, activity.getTitle());
		}

		// The go_out flag is set only when this activity sits inside a parent and the intent is a
		// VIEW action aimed outside the com.brivedor package and the brivedor scheme; a null
		// package or scheme counts as outside.
		if (activity.getParent() != null
				&& "android.intent.action.VIEW".equals(intent.getAction())
				&& !"com.brivedor".equals(intent.getPackage())
				&& !"brivedor".equals(intent.getScheme())) {
			intent.putExtra("go_out", true);
		}
	}

	/**
	 * 预处理网络返回的数据，出错时通知界面并返回false
	 */
	public static boolean prehandleNetworkData(Context context,
			CacheManager.Callback loginListener, int resId, CacheParams cacheParams,
			ICacheInfo results, boolean notifyUser) {
		Activity root = null;
		IEncActivity ra = null;
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			root = getRootActivity(activity);
			if (root instanceof IEncActivity) {
				ra = (IEncActivity) root;
			} else if (context instanceof IEncActivity) {
				ra = (IEncActivity) context;
			}
			// This runs before the result is checked, so it happens on success as well as on
			// failure.
			if (ra != null) {
				ra.notifyReloadByErrDlg(resId, cacheParams, loginListener);
			}
		}
		// A finishing root gets no error dialog, and returning false tells the caller to drop the
		// result.
		if (root != null && root.isFinishing()) {
			return false;
		}
		String errCode = "400";
		String errMesg = "";
		Error mError = null;
		boolean isNetworkAvailable = true;
		// cacheParams must be non-null, because its path is read on every call even though only
		// the null-result branch uses it.
		NetworkPath path = cacheParams.path;

		isNetworkAvailable = NetworkHelpers.isNetworkAvailable(context);

		if (results == null) {
			Log.e("ActivityUtils:", results + "  cacheInfo is null ");
			if (notifyUser && ra != null) {
				// A null result maps to code 400 with the no-network message when the device is
				// offline, or to 404 with the generic network message when a connection exists.
				if (!isNetworkAvailable) {
					errMesg = context.getString(R.string.errmsg_nonetwork);
					errCode = "400";
				} else {
					errMesg = context.getString(R.string.errmsg_network_error);
					errCode = "404";
				}
				final FileInfo f = new FileInfo(null, path.url, path.postValues,
						null);
				mError = new Error(errCode, errMesg, f);
				ra.errorData(mError);
				ra.showDialog(10001);
			}
			return false;
		} else if (results.isErrorData()) {
			// Error results are expected to carry RootData. A server-supplied Error object is
			// reused with the request's file info attached; otherwise one is built from msg or,
			// when msg is empty, from the generic network message.
			RootData rootData = (RootData) results.getData();
			if (notifyUser && ra != null) {
				mError = rootData.getData(Error.class);
				if (mError == null) {
					errCode = "400";
					if (!TextUtils.isEmpty(rootData.msg)) {
						errMesg = rootData.msg;
					} else {
						errMesg = context.getString(R.string.errmsg_network_error);
					}
					mError = new Error(errCode, errMesg, rootData.fileInfo);
				} else {
					mError.fileinfo = rootData.fileInfo;
				}
				ra.errorData(mError);
				ra.showDialog(10001);
			}

			return false;
		}
		// A non-error result obtained while the device is offline still returns false, so the
		// caller stops.
		return isNetworkAvailable;
	}

	/**
	 * 预处理点评接口返回的数据，根据status字段设置状态，出错时通知界面并返回false
	 */
	public static boolean prehandleDianpingNetworkData(Context context,
			CacheManager.Callback loginListener, int resId, CacheParams cacheParams,
			ICacheInfo results, boolean notifyUser) {
		Activity root = null;
		IEncActivity ra = null;
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			root = getRootActivity(activity);
			if (root instanceof IEncActivity) {
				ra = (IEncActivity) root;
			} else if (context instanceof IEncActivity) {
				ra = (IEncActivity) context;
			}
			if (ra != null) {
				ra.notifyReloadByErrDlg(resId, cacheParams, loginListener);
			}
		}

		String errCode = "400";
		String errMesg = "";
		Error mError = null;
		boolean isNetworkAvailable = true;
		NetworkPath path = cacheParams.path;

		isNetworkAvailable = NetworkHelpers.isNetworkAvailable(context);

		if (results == null) {
			if (notifyUser && ra != null) {
				if (!isNetworkAvailable) {
					errMesg = context.getString(R.string.errmsg_nonetwork);
					errCode = "400";
				} else {
					errMesg = context.getString(R.string.errmsg_network_error);
					errCode = "404";
				}
				final FileInfo f = new FileInfo(null, path.url, path.postValues,
						null);
				mError = new Error(errCode, errMesg, f);
				ra.errorData(mError);
				ra.showDialog(10001);
				System.out.println("22222222222222222");
			}
			return false;
		} else {
			// Unlike prehandleNetworkData, any non-null result is read as RootData before the
			// error check, and there is no finishing-activity check.
			RootData rootData = (RootData) results.getData();

			String dianPing = "";

			FileInfo fileInfo = rootData.fileInfo;
			if (fileInfo != null) {
				File params = fileInfo.file;
				if (params != null && params.exists()) {
					try {
						// The raw response file is read again and parsed: a status of OK sets
						// state to 1, and any other status sets it to 0. A missing file,
						// unparsable JSON or an absent status field is caught, which leaves state
						// and mJson as they were.
						dianPing = new String(Utility.read(new FileInputStream(
								params)));
						System.out.println("dianping----" + dianPing);
						JSONObject mJson = new JSONObject(dianPing);
						String sta = mJson.getString("status");
						if (sta.equals("OK"))
							rootData.state = 1;
						else
							rootData.state = 0;
						rootData.mJson = mJson;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (results.isErrorData()) {
				if (notifyUser && ra != null) {
					mError = rootData.getData(Error.class);
					if (mError == null) {
						errCode = "400";
						// With no Error object in the data, the raw response text becomes the
						// message, so the message is empty when the file could not be read.
						errMesg = dianPing;
						mError = new Error(errCode, errMesg, rootData.fileInfo);
					} else {
						mError.fileinfo = rootData.fileInfo;
					}
					ra.errorData(mError);
					ra.showDialog(10001);
				}
				return false;
			}
		}

		return isNetworkAvailable;
	}

	public static void onActivityResult(final IEncActivity eactivity,
			int requestCode, int resultCode, Intent data) {

	}

	public static android.app.AlertDialog onCreateDialog(
			android.app.Activity _activity, int id) {
		android.app.AlertDialog dialog = null;
		Activity activity = getRootActivity(_activity);

		// Each listed id gets a cancellable spinner ProgressDialog on the root activity with its
		// own message. Any other id, including 10001, returns null.
		switch (id) {
		case 10002: { // 读取数据提示
			ProgressDialog progDialog = new ProgressDialog(activity);
			progDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);
			progDialog.setMessage(activity.getString(R.string.data_loading));
			dialog = progDialog;
		}
			break;
		case 10004: { // 等待数据提示
			ProgressDialog progDialog = new ProgressDialog(activity);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);
			progDialog.setMessage(activity.getString(R.string.data_waiting));
			dialog = progDialog;
		}
			break;
		case 10005: { // 提交数据提示
			ProgressDialog progDialog = new ProgressDialog(activity);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);
			progDialog.setMessage(activity.getString(R.string.data_sending));
			dialog = progDialog;
		}
			break;
		case 10006: { // 登录提示
			ProgressDialog progDialog = new ProgressDialog(activity);
			progDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);
			progDialog.setMessage(activity.getString(R.string.logining));
			dialog = progDialog;
		}
			break;
		case 10007: { // 提交图片提示
			ProgressDialog progDialog = new ProgressDialog(activity);
			progDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);
			progDialog.setMessage(activity.getString(R.string.image_sending));
			dialog = progDialog;
			dialog.setOwnerActivity(activity);
		}
			break;
		case 10008: { // 获取评论
			ProgressDialog progDialog = new ProgressDialog(activity);
			progDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);
			// This message and the one for 10009 are fixed strings rather than string resources,
			// so they do not follow the device language.
			progDialog.setMessage("获取评论");
			dialog = progDialog;

		}
			break;
		case 10009: { // 正在提交评论
			ProgressDialog progDialog = new ProgressDialog(activity);
			progDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);
			progDialog.setMessage("正在提交评论");
			dialog = progDialog;
		}

			break;

		case 10010: { // 检测验证码
			ProgressDialog progDialog = new ProgressDialog(activity);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);

			progDialog.setMessage(activity
					.getString(R.string.data_check_loading));
			dialog = progDialog;
		}
			break;

		case 10003: { // 所属地区获取提示
			ProgressDialog progDialog = new ProgressDialog(activity);
			progDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Only this dialog also ignores touches outside it. This dialog and 10007 are the ones
			// that set the root activity as their owner.
			progDialog.setCanceledOnTouchOutside(false);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(true);
			progDialog.setMessage(activity.getString(R.string.gps_loading));
			dialog = progDialog;
			dialog.setOwnerActivity(activity);
		}

			break;
		default:
			break;
		}

		return dialog;
	}

	/**
	 * Returns the top-most parent of the given activity.
	 * 
	 * @param activity
	 *            Activity
	 * @return Activity
	 */
	public static Activity getRootActivity(Activity activity) {
		// Recurses up the parent chain: for A inside B inside C it returns C, an activity with no
		// parent returns itself, and null returns null.
		Activity parent = activity == null ? null : activity.getParent();
		return (parent != null ? getRootActivity(parent) : activity);
	}

}
