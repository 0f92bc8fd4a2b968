/*
 * Base activity that the screens extend for a shared title bar, dialogs, reload handling and
 * sharing. onCreate sets the layout returned by the overridable getContentViewId, then copies the
 * activity title into the title view and sends back-button clicks to onClick. The title-bar
 * helpers show optional buttons and route their clicks to the same onClick, which dispatches by
 * view id. Dialogs are created by numeric id in onCreateDialog. The error dialog shows the Error
 * last passed to errorData. Its retry button replays the request last recorded by
 * notifyReloadByErrDlg through retryLoadData. Sharing to the WeChat timeline runs on a background
 * thread that holds the activity only through a weak reference.
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.app.TabGroup;
import com.baidu.mobstat.StatService;
import com.brivedor.meal.Constants;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.R;
import com.brivedor.meal.ui.view.MyDialog;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.network.Netpath;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RootActivity extends Activity implements IEncActivity {

	/**
	 * Lowest WeChat-reported API level at which sharetoWX sends; below it the share is skipped.
	 */
	static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * DLG_MAP and DLG_EXIT are showDialog ids. The error dialog (10001) and the share prompt
	 * (11001) use literal ids in the same switch.
	 */
	public static final int DLG_MAP = 7001;

	public static final int DLG_EXIT = 4001;

	/**
	 * mCallbackId, mCacheParams and mCallback hold the last request recorded by
	 * notifyReloadByErrDlg; retryLoadData sends it again unchanged.
	 */
	protected CacheParams mCacheParams;
	private View mErrorInfoView;
	private com.brivedor.meal.api.Error mError;
	protected int mCallbackId;
	protected CacheManager.Callback mCallback;
	/**
	 * Set only by retryLoadData, so finish cancels a pending load only after a retry has run at
	 * least once.
	 */
	private CacheManager mCacheManager;

	@Override
	public MealApplication getAppliction() {
		return (MealApplication) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses choose their layout by overriding getContentViewId. init must follow this
		// call, because it looks up views in that layout.
		setContentView(getContentViewId());
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Activity activity = getParent();

			// Only when hosted inside MainActivity does back show the exit dialog; the key event
			// is still passed on to the parent, and that return value is used.
			if (activity != null && (activity instanceof com.brivedor.meal.activity.MainActivity)) {

				showDialog(DLG_EXIT);
				return activity.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Cancels only mCallback, the callback of the last retried load. Loads started through
		// loadAsUser are not tracked here.
		if (mCacheManager != null) {
			mCacheManager.cancel(mCallback);
		}
		super.finish();
	}

	private void init() {

		// Copies the activity title into the custom title view, since the normal window title may
		// be hidden. An empty title leaves the layout's text as it is.
		String title = getTitle().toString();
		if (!TextUtils.isEmpty(title)) {
			TextView titleTv = (TextView) findViewById(R.id.title);
			if (titleTv != null) {
				titleTv.setText(title);
			}
		}

		View leftView = findViewById(R.id.btn_back);
		if (leftView != null) {
			// The back button's clicks go to onClick, which finishes the activity.
			leftView.setOnClickListener(this);
		}

	}

	/**
	 * No effect if the layout has no title_stoke view.
	 */
	protected void setStoke(boolean isStoke) {
		View stoke = findViewById(R.id.title_stoke);

		if (stoke != null && isStoke) {
			stoke.setVisibility(View.VISIBLE);
		}

		if (stoke != null && !isStoke) {
			stoke.setVisibility(View.GONE);
		}
	}

	/**
	 * Only makes the button visible; its click handling was already attached in init.
	 */
	protected View initBackBtn() {

		View leftView = findViewById(R.id.btn_back);
		if (leftView != null) {
			leftView.setVisibility(View.VISIBLE);
		}
		return leftView;

	}

	protected View setCancelBtn() {

		View cancelView = findViewById(R.id.btn_cancel);

		if (cancelView != null) {
			cancelView.setVisibility(View.VISIBLE);
			cancelView.setOnClickListener(this);
		}
		return cancelView;
	}

	protected View setCompleteBtn() {
		View completedView = findViewById(R.id.btn_completed);

		if (completedView != null) {
			completedView.setVisibility(View.VISIBLE);
			completedView.setOnClickListener(this);
		}
		return completedView;
	}

	protected void initInfoRightBtn() {
		View otherView = findViewById(R.id.btn_other);

		if (otherView != null) {
			otherView.setVisibility(View.VISIBLE);
			otherView.setOnClickListener(this);

		}

	}

	@SuppressLint("NewApi")
	protected void setBackBtn(int resId) {

		ImageView leftView = (ImageView) findViewById(R.id.btn_back);
		if (leftView != null) {

			leftView.setImageResource(resId);
		}

	}

	/**
	 * Like the other button setters, this shows the view and routes its clicks to onClick. Ids
	 * that the switch there does not handle are ignored unless a subclass overrides onClick.
	 */
	protected TextView setRightBtn(String text) {

		TextView rightView = (TextView) findViewById(R.id.btn_right);
		if (rightView != null) {
			rightView.setText(text);
			rightView.setVisibility(View.VISIBLE);
			rightView.setOnClickListener(this);
		}
		return rightView;

	}

	protected void setRightBtnHide() {
		TextView rightView = (TextView) findViewById(R.id.btn_right);
		if (rightView.getVisibility() == View.VISIBLE) {
			rightView.setVisibility(View.GONE);
		}

	}

	protected TextView setRightBtn(String text, int color) {

		TextView rightView = (TextView) findViewById(R.id.btn_right);
		if (rightView != null) {
			rightView.setText(text);
			rightView.setTextColor(color);
			rightView.setVisibility(View.VISIBLE);
			rightView.setOnClickListener(this);
		}
		return rightView;
	}

	protected TextView setLeftBtn(String text) {
		TextView leftView = (TextView) findViewById(R.id.btn_left);
		if (leftView != null) {
			leftView.setText(text);
			leftView.setVisibility(View.VISIBLE);
			leftView.setOnClickListener(this);
		}
		return leftView;
	}

	protected TextView setLeftBtn(String text, int color) {
		TextView leftView = (TextView) findViewById(R.id.btn_left);
		if (leftView != null) {
			leftView.setText(text);
			leftView.setTextColor(color);
			leftView.setVisibility(View.VISIBLE);
			leftView.setOnClickListener(this);
		}
		return leftView;
	}

	protected ImageView setLeftBtn() {
		ImageView leftView = (ImageView) findViewById(R.id.btn_leftimg);
		if (leftView != null) {
			leftView.setVisibility(View.VISIBLE);
			leftView.setOnClickListener(this);
		}
		return leftView;
	}

	protected ImageView setRightBtn() {
		ImageView rightView = (ImageView) findViewById(R.id.btn_rightimg);
		if (rightView != null) {
			rightView.setVisibility(View.VISIBLE);
			rightView.setOnClickListener(this);
		}
		return rightView;
	}

	/**
	 * An empty or null title is ignored. Otherwise the text is set to opaque white (0xffffffff in
	 * ARGB); use the two-argument form for another colour.
	 */
	protected void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			TextView titleTv = (TextView) findViewById(R.id.title);
			if (titleTv != null) {
				titleTv.setText(title);
				titleTv.setTextColor(0xffffffff);
			}
		}
	}

	protected void setTitle(String title, int color) {
		if (!TextUtils.isEmpty(title)) {
			TextView titleTv = (TextView) findViewById(R.id.title);
			if (titleTv != null) {
				titleTv.setText(title);
				titleTv.setTextColor(color);
			}
		}
	}

	protected void setTitleBack(int color) {
		View titleBack = findViewById(R.id.title_backgroud);
		if (titleBack != null) {
			titleBack.setBackgroundColor(color);
		}
	}

	/**
	 * Default layout for subclasses that do not override this method.
	 */
	protected int getContentViewId() {
		return R.layout.development_view;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {

		case R.id.btn_error_info:
			if (mErrorInfoView != null) {
				mErrorInfoView.setVisibility(mErrorInfoView.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
			break;
		// Replays the request recorded by notifyReloadByErrDlg.
		case R.id.btn_retry:
			retryLoadData();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.exit:
			dismisDialog(11001);
			break;
		// The share flag is set and the thread started before dismissing. The prompt is dismissed
		// even if either step throws.
		case R.id.sharetowx:
			try {
				Utils.setsharetoopen(this, true);
				new GetUserImgThread(this).start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			dismisDialog(11001);
			break;
		}

	}

	/**
	 * The layout is always made visible. true shows the progress bar and hides the error footer;
	 * false does the reverse. Both child ids must exist inside progressLayout.
	 */
	protected void showProgress(View progressLayout, boolean show) {
		if (progressLayout != null) {
			if (progressLayout.getVisibility() != View.VISIBLE) {
				progressLayout.setVisibility(View.VISIBLE);
			}

			if (show) {
				progressLayout.findViewById(R.id.error_footer).setVisibility(
						View.GONE);
				progressLayout.findViewById(R.id.progressBar).setVisibility(
						View.VISIBLE);
			} else {
				progressLayout.findViewById(R.id.error_footer).setVisibility(
						View.VISIBLE);
				progressLayout.findViewById(R.id.progressBar).setVisibility(
						View.GONE);
			}
		}
	}

	/**
	 * Walks up the parent chain. With a TabActivity parent on tab 2, the parent is finished. On
	 * tab 0 it recurses on the parent; if that parent has no parent of its own, setResult and
	 * finish act on this activity, not on the argument. A TabGroup recurses only when
	 * isCurentFirst is true.
	 */
	protected void back(Activity activity) {
		Activity parent = activity.getParent();
		if (parent == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (parent instanceof TabGroup) {
			TabGroup group = (TabGroup) parent;
			if (group.isCurentFirst())
				back(group);
			else
				finish();
		} else if (parent instanceof TabActivity) {
			TabHost tab = ((TabActivity) parent).getTabHost();
			int index = tab.getCurrentTab();
			if (index == 0)
				back(parent);
			else
				parent.finish();
		} else {
			finish();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The error dialog and the delegated dialogs use the top-most ancestor as their context,
		// so they attach to the outer window when this activity is nested.
		Activity activity = getRootActivity(this);
		switch (id) {

		case DLG_EXIT:
			dialog = MyDialog.showSelectDialog(this, "退出约饭?", null,
					mDialogExitListener);
			dialog.setOwnerActivity(this);
			break;

		case DLG_MAP:
			AlertDialog.Builder builderMap = new AlertDialog.Builder(this);
			builderMap.setTitle("提示");
			builderMap.setMessage("未检测到地图应用，是否下载？");
			AlertDialog alertMap = builderMap.create();
			// BUTTON1 and BUTTON2 are the positive and negative buttons; mDialogMapListener tells
			// them apart by this same which value.
			alertMap.setButton(AlertDialog.BUTTON1, "下载", mDialogMapListener);
			alertMap.setButton(AlertDialog.BUTTON2, getText(android.R.string.cancel), mDialogMapListener);
			dialog = alertMap;
			dialog.setOwnerActivity(this);
			break;

		case 10001:
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			View view = getLayoutInflater()
					.inflate(R.layout.err_msg_panel, null);

			builder.setView(view);
			builder.setTitle(R.string.title_error);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			AlertDialog alert = builder.create();
			alert.setButton(AlertDialog.BUTTON1, getText(R.string.btn_retry),
					mDialogListener);
			alert.setButton(AlertDialog.BUTTON2,
					getText(android.R.string.cancel), mDialogListener);
			// Not cancelable, so the back key cannot close it; only its two buttons do.
			alert.setCancelable(false);
			dialog = alert;
			dialog.setOwnerActivity(this);
			break;
		case 11001:

			LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.sharetoopen_dialog, null);
			ImageView dlg_exit = (ImageView) ll.findViewById(R.id.exit);
			dlg_exit.setOnClickListener(this);
			ImageView dlg_sharetowx = (ImageView) ll
					.findViewById(R.id.sharetowx);
			dlg_sharetowx.setOnClickListener(this);
			TextView dlg_sharetimes = (TextView) ll
					.findViewById(R.id.sharetoopen_sharetimes);
			dlg_sharetimes
					.setText(Html
							.fromHtml("你今天的邀约已经超过<font color='green' size='100'>3次 </font>，请分享约饭开放权限到 <font color='red' size='5'>10次</font>!"));
			dialog = new Dialog(this, R.style.Dialog);
			dialog.setContentView(ll);
			// This dialog is shown from inside onCreateDialog. Gravity and the outside-touch rule
			// are applied after show, on the live window.
			dialog.show();
            dialog.getWindow().setGravity(Gravity.CENTER);//此处可以设置dialog显示的位置    
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOwnerActivity(this);
			break;
		default:
			// Any other id is handled by ActivityUtils using the root activity.
			dialog = ActivityUtils.onCreateDialog(activity, id);
			break;
		}

		return dialog;
	}

	/**
	 * Recurses through getParent until a parent is null and returns the last non-null activity. A
	 * null argument returns null.
	 */
	public Activity getRootActivity(Activity activity) {
		Activity parent = activity == null ? null : activity.getParent();
		if (parent != null) {
			return getRootActivity(parent);
		} else {
			return activity;
		}
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 10001:
			dialog.create(); // 宿主未先建好对话框的视图时(Robolectric)先建好
			// The Error stored by errorData is rebound each time the dialog is shown, so it always
			// reflects the latest failure.
			setDialogError(dialog, mError);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume report to StatService in pairs, which is how it records time spent
		// on each page.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Both text views must exist in err_msg_panel. A null error shows empty code and message, and
	 * the details toggle is always hidden.
	 */
	private Dialog setDialogError(Dialog dialog, com.brivedor.meal.api.Error error) {
		TextView errcodeView = (TextView) dialog.findViewById(R.id.errcode);
		TextView errmsgView = (TextView) dialog.findViewById(R.id.errmsg);
		errcodeView.setText(error == null ? "" : String.valueOf(error.Code));
		errmsgView.setText(error == null ? "" : error.Message);

		dialog.findViewById(R.id.btn_error_info).setVisibility(View.GONE);
		return dialog;
	}

	/**
	 * 临时数据
	 */
	private HashMap<String, Object> mTempDataMap;

	/**
	 * Returns null if nothing was ever added or the key is missing. With isDelete the entry is
	 * also removed, so a second read returns null. The cast is unchecked, so a wrong type surfaces
	 * as ClassCastException where the caller assigns it.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getTempData(String key, boolean isDelete) {
		T data = null;
		if (mTempDataMap == null) {
			return data;
		} else {

			data = isDelete ? (T) mTempDataMap.remove(key)
					: (T) mTempDataMap.get(key);
			return data;
		}

	}

	@Override
	public void addTempData(String key, Object data) {

		if (mTempDataMap == null) {
			mTempDataMap = new HashMap<String, Object>();
		}
		// A repeated key replaces the earlier value.
		mTempDataMap.put(key, data);

	}

	@Override
	public void errorData(com.brivedor.meal.api.Error error) {

		// Only stored here; it is shown the next time dialog 10001 is prepared.
		mError = error;

	}

	protected CacheManager getCacheManager() {
		return getAppliction().getCacheManager();
	}

	/** 以当前账号(userid, token)加上keyValues(键, 值, ...)GET url, 结果交给callback */
	protected void loadAsUser(int id, String url, CacheManager.Callback callback, String... keyValues) {
		Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter(Constants.PARAM_USERID, Utils.getUserId(this))
				.appendQueryParameter("token", Utils.getToken(this));
		// keyValues is read in pairs, so an odd length throws ArrayIndexOutOfBoundsException.
		// Example: ("page", "2") produces url?<userid param>=…&token=…&page=2.
		for (int i = 0; i < keyValues.length; i += 2) {
			builder.appendQueryParameter(keyValues[i], keyValues[i + 1]);
		}
		// Uses the application-wide CacheManager and does not set mCacheManager, so finish does
		// not cancel this load.
		getCacheManager().load(id, new CacheParams(new Netpath(builder.build().toString())), callback);
	}

	protected void dismisDialog(int dialogId) {
		try {
			// dismissDialog throws if no dialog with this id was created; the exception is ignored
			// so callers can dismiss unconditionally.
			dismissDialog(dialogId);
		} catch (Exception e) {
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Adds the shared start parameters to every intent launched through this method before the
		// framework sees it.
		ActivityUtils.addStartParam(this, intent);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Stores the manager so finish can cancel the load, then gives subclasses a chance to update
	 * their views before reloading. Without an earlier notifyReloadByErrDlg the id, params and
	 * callback are still their defaults.
	 */
	protected void retryLoadData() {
		mCacheManager = getAppliction().getCacheManager();

		notifyView();
		mCacheManager.load(mCallbackId, mCacheParams, mCallback);
	}

	/**
	 * Empty hook, called by retryLoadData before the reload starts.
	 */
	protected void notifyView() {

	}

	@Override
	public void notifyReloadByErrDlg(int errorID, CacheParams params,
			CacheManager.Callback callback) {

		// Records the request that failed so the error dialog's retry button can resend it.
		this.mCallbackId = errorID;
		this.mCacheParams = params;
		this.mCallback = callback;

	}

	protected void debugshow(String msg) {
	}

	private DialogInterface.OnClickListener mDialogMapListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON1:

				// The positive button opens the map download page with whatever app handles
				// ACTION_VIEW for that URI.
				Uri uri = Uri.parse("http://mo.baidu.com/map");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setData(uri);
				startActivity(intent);

				break;
			case Dialog.BUTTON2:
				dialog.dismiss();
				break;
			}
		}
	};

	private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON1:
				retryLoadData();
				break;
			case Dialog.BUTTON2:
				dialog.dismiss();
				break;
			}
		}
	};

	private MyDialog.DialogClickListener mDialogExitListener = new MyDialog.DialogClickListener() {
		@Override
		public void confirm() {
			// Clears the stored index, brings up the home screen, then kills this app's own
			// process, so no further lifecycle callbacks run.
			Utils.clearIndex(getApplicationContext());
			
			DebugUtil.debug("LOG_TAG", "退出");
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		@Override
		public void cancel() {

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Runs after super, so ActivityUtils sees every result this activity receives.
		ActivityUtils.onActivityResult(this, requestCode, resultCode, data);
	}

	// 发送到微信

	class GetUserImgThread extends Thread {
		/**
		 * A weak reference, so the thread does not keep a finished activity alive; if the activity
		 * has been collected, nothing is shared.
		 */
		WeakReference<RootActivity> mActivityRef;

		public GetUserImgThread(RootActivity activity) {
			mActivityRef = new WeakReference<RootActivity>(activity);
		}

		@Override
		public void run() {
			if (mActivityRef != null && mActivityRef.get() != null) {

				try {
					// An empty URL makes sharetoWX use its default page. The user image lookup
					// runs on this background thread rather than the UI thread.
					mActivityRef
							.get()
							.sharetoWX(
									"",
									Utils.getUserImage(Utils
											.getUserImageUrl(mActivityRef.get())));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	public void sharetoWX(String webpageUrl, Bitmap thumbImage)
	{

		IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER",false);
		// The app is registered with the WeChat API before any request is sent.
		wxapi.registerApp("WX_APP_ID_PLACEHOLDER");

		// 判断API
		if (wxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION)
		{

			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			// Falls back to the fixed page when webpageUrl is null or empty.
			webpage.webpageUrl = TextUtils.isEmpty(webpageUrl)?"http://api.example/index.php/Details/huadong?from=timeline&isappinstalled=1":webpageUrl;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "追求幸福的人，不应该浪费掉每一餐的机会。";

			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_yuefan_share);

			// The thumbnail comes from the bundled icon resource and is converted to bytes by
			// Utils.bmpToByteArray.
			msg.thumbData = Utils.bmpToByteArray(thumb, false);

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// Targets the timeline scene, which is why the version check above gates the send.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

			// 调用api接口发送数据到微信
			wxapi.sendReq(req);

		}

	}

	/**
	 * The tag is the type followed by the current time in milliseconds, such as "webpage" plus
	 * that number; a null type gives the number alone. Two calls in the same millisecond produce
	 * the same tag.
	 */
	private String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
