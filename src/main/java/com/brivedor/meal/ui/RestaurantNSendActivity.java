/*
 * Lets the user set up a meal gathering at one restaurant, or edit an existing one; the restaurant
 * arrives as JSON in the "json" intent extra and is parsed into mBusinesses. onCreate wires the
 * theme and time fields, the payment-type buttons and the share toggle, and starts a worker thread
 * that downloads the user's avatar into bitmap for use as a share thumbnail. Pressing send goes
 * through onSendClick, which may show a share prompt, then optionally posts a WeChat timeline
 * message, then calls doSend for a new gathering or doSendNoVoice when
 * RestaurantListActivity.isEdit is set. Both post their fields through mCacheManager, and
 * dataLoaded handles each reply by its callback id. The time is chosen in the DLG_DATA_ALERT wheel
 * dialog, which stores mDate as "yyyy-MM-dd HH:mm:ss".
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.TabGroup;
import com.brivedor.meal.R;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.api.Businesses;
import com.brivedor.meal.api.Deals;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.Purpose;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.ui.view.DateWheel;
import com.brivedor.meal.ui.wheelview.OnWheelChangedListener;
import com.brivedor.meal.ui.wheelview.WheelView;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.ScreenInfo;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.FilePair;
import com.selnotro.cache.network.Netpath;
import com.selnotro.cache.network.ParamPair;
import com.selnotro.cache.utility.ImageCacheManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CacheManager.Callback so that every load started here reports back to dataLoaded.
 * Views register this activity as their click listener, so all clicks arrive at onClick, which
 * passes each one on to RootActivity afterwards.
 */
public class RestaurantNSendActivity extends RootActivity implements CacheManager.Callback {

	private static final String TAG = "RestaurantNSendActivity";

	/**
	 * Dialog ids for showDialog and onCreateDialog; any id not handled in onCreateDialog's switch,
	 * such as 10002, 10004 and 10005, falls through to super.onCreateDialog.
	 */
	private static final int DLG_PURPOSE = 3001; // 志向
	private static final int DLG_SEND_ALERT = 3002;

	private static final int DLG_TYPE_ALERT = 3003;
	private static final int DLG_DATA_ALERT = 3005;
	private static final int DLG_GOAL_ALERT = 3006;
	private ImageCacheManager mImageCacheManager;
	private CacheManager mCacheManager;

	/**
	 * Request ids passed to mCacheManager.load; dataLoaded and notifyView switch on them to tell a
	 * purpose-list load from a new-gathering post or an edit post.
	 */
	private static final int CALLBACK_PURPOSE = 1;
	private static final int CALLBACK_SEND = 2;

	private static final int CALLBACK_SEND_NOVOICE = 3;

	private Businesses mBusinesses;
	private String goal;

	private TextView mAATreat;
	private TextView mMeTreat;
	private TextView mOtherTreat;

	private List<Purpose> mPurposeList;
	private Purpose mPurpose;

	private EditText mTimeEdit;

	private List<String> mDateList, mNoonList, mHourList;
	private int mDatePosition, mNoonPosition, mHourPosition;

	private TextView mDateTv;
	private TextView mNoonTv;
	private TextView mHourTv;
	private TextView mYuefanSend;

	private String mDescription;
	private EditText mThemeEdit;
	private ImageView mNRecoding;

	private FilePair voiceFilePair;
	private TextView mRecordTime;
	private CheckBox checkBox;

	private TextView pyqShare;
	private TextView pyqShareFlag;
	private ImageView pyqImgShare;
	/**
	 * Lowest value of getWXAppSupportAPI at which a timeline share is attempted; below it only a
	 * toast with the hex version appears.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private IWXAPI api;

	private LinearLayout mainDialog = null;
	private LinearLayout shareFriendLL = null;
	private Dialog dialog;
	private TextView main_dialog_message;

	private TextView main_dialog_title;
	private TextView main_dialog_confirm;
	private TextView main_dialog_cancel;
	/**
	 * Starts false, and while it is false the confirm button of the share prompt posts to the
	 * timeline; the share row in onClick flips it, and when true the prompt is skipped and doSend
	 * or doSendNoVoice shows progress dialog 10005.
	 */
	private boolean shareFlag = false;

	private String sharePrompt = "发布成功后！同步到朋友圈，邀请朋友参加或求扩散吧。";

	/**
	 * Sent as the "time" parameter; it keeps this long-term default until the date dialog,
	 * mDateListener or edit mode replaces it.
	 */
	private String mDate = "2100-1-1 01:00:00";
	private String yf_type = "AA制";
	private String yf_invites = "男女不限";
	private String mTheme = "";
	private String mTime = "";
	/**
	 * Becomes true once theme and time are both non-empty; after that the theme watcher re-checks
	 * the theme on every edit and can disable the send button again.
	 */
	private boolean isFlagTheme = false;
	private AlertDialog.Builder mBuilder;
	private int flagType = 1;
	private boolean flagTime = false;
	private TextView txtweek;
	private DateWheel dateWheel;
	private static final int DATE_HOUR_REQUEST_ID = 1100;
	private Dialog goalDialog;
	/**
	 * Static, so other classes can read it; set to 1 when the share prompt's confirm button is
	 * pressed.
	 */
	public static int shareWXComplete;

	/*
	 * 商家图标加载完成后显示为圆角图片
	 */
	private ImageCacheManager.ImageLoadHandler mHandler = new ImageCacheManager.ImageLoadHandler() {

		// Casts the loaded drawable to BitmapDrawable, so any other Drawable type would throw a
		// ClassCastException here.
		@Override
		public void onImageLoaded(String base, Drawable d) {
			ImageView shopIv = (ImageView) findViewById(R.id.shop_icon);
			Bitmap bmp = ((BitmapDrawable) d).getBitmap();
			shopIv.setImageBitmap(Utils.getRoundedCornerBitmap(bmp));
		}
	};

	 @SuppressWarnings("static-access")
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageCacheManager = getAppliction().getImageCacheManager();
		mCacheManager = getCacheManager();
		initBackBtn();

		// The download runs alongside the view setup; bitmap stays null until it finishes, and the
		// share path then falls back to a bundled drawable.
		new Thread(new MygetImage()).start();
		pyqShare = (TextView) findViewById(R.id.businesses_send_kakao_sharefriend);
		shareFriendLL = (LinearLayout) findViewById(R.id.businesses_send_kakao_sharefriendll);
		pyqShareFlag = (TextView) findViewById(R.id.businesses_send_kakao_sharefriend_flag);
		shareFriendLL.setOnClickListener(this);
		pyqImgShare = (ImageView) findViewById(R.id.businesses_send_kakao_sharefriend_imgflag);
		mYuefanSend = (TextView) findViewById(R.id.btn_send_yuefan);

		mNRecoding = (ImageView) findViewById(R.id.sponsor_nrecording);

		mThemeEdit = (EditText) findViewById(R.id.sponsor_et_theme);
		mTimeEdit = (EditText) findViewById(R.id.sponsor_et_time);

		mTimeEdit.setOnClickListener(this);

		// Keeps mTheme in sync, drives whether the send button is enabled, and limits the theme to
		// 15 characters.
		mThemeEdit.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				mTheme = mThemeEdit.getText().toString();
				// Enables the send button and colours it as complete only when both theme and time
				// are non-empty.
				if (mTheme.length() > 0 && mTheme != null
						&& mTime.length() > 0 && mTime != null) {
					isFlagTheme = true;
					mYuefanSend.setBackgroundColor(getResources().getColor(
							R.color.sponsor_complete));
					mYuefanSend.setEnabled(true);
				}
				// Once the button has been enabled, clearing the theme disables it again; clearing
				// the time does not, because only this watcher disables.
				if (isFlagTheme) {
					if (mTheme.length() == 0 || mTheme == null) {

						mYuefanSend.setBackgroundColor(getResources().getColor(
								R.color.sponsor_uncomplete));
						mYuefanSend.setEnabled(false);
					} else if (mTheme.length() > 0 && mTheme != null) {
						mYuefanSend.setBackgroundColor(getResources().getColor(
								R.color.sponsor_complete));
						mYuefanSend.setEnabled(true);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps a reference to the text as it was handed in before the change;
				// afterTextChanged tests its length.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = mThemeEdit.getSelectionStart();
				selectionEnd = mThemeEdit.getSelectionEnd();
				Log.i("gongbiao1", selectionStart + "");
				// Over 15 characters, shows a centred custom toast (duration 1 is
				// Toast.LENGTH_LONG) and removes the character just before the cursor.
				if (temp.length() > 15) {
					Toast toast = Toast
							.makeText(RestaurantNSendActivity.this, "", 1);
					toast.setGravity(Gravity.CENTER, 0, 0);
					LinearLayout ll = new LinearLayout(
							RestaurantNSendActivity.this);
					TextView tv = new TextView(RestaurantNSendActivity.this);
					tv.setBackgroundResource(R.drawable.bg_toast);
					tv.setGravity(Gravity.CENTER);
					tv.setWidth(LayoutParams.WRAP_CONTENT);
					tv.setText("最多能输入15个数字..");
					tv.setPadding(20, 0, 20, 0);
					tv.setHeight(50);
					tv.setTextColor(Color.WHITE);

					ll.setPadding(20, 0, 20, 0);
					ll.addView(tv);
					toast.setView(ll);
					toast.show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// setText fires this watcher again, but by then the text is back within 15
					// characters, so the check does not repeat.
					mThemeEdit.setText(s);
					mThemeEdit.setSelection(tempSelection);
				}
			}
		});

		// Updates mTime and can only enable the send button, never disable it.
		mTimeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mTime = mTimeEdit.getText().toString();
				if (mTheme.length() > 0 && mTheme != null
						&& mTime.length() > 0 && mTime != null) {
					isFlagTheme = true;
					mYuefanSend.setBackgroundColor(getResources().getColor(
							R.color.sponsor_complete));
					mYuefanSend.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mAATreat = (TextView) findViewById(R.id.sponsor_expenses_aa);
		mMeTreat = (TextView) findViewById(R.id.sponsor_expenses_tome);
		mOtherTreat = (TextView) findViewById(R.id.sponsor_expenses_toother);

		mRecordTime = (TextView) findViewById(R.id.btn_record_time);
		mAATreat.setOnClickListener(this);
		mMeTreat.setOnClickListener(this);
		mOtherTreat.setOnClickListener(this);
		mYuefanSend.setOnClickListener(this);

		/*
		 * json为该商家的详细信息
		 */
		String json = getIntent().getStringExtra("json");
		// If the JSON is missing or fails to parse, the exception is only printed, and mBusinesses
		// stays null for the send and share paths.
		try {

			Businesses mBus = JsonDataFactory.getData(Businesses.class,
					new JSONObject(json));
			long now = System.currentTimeMillis();
			Date date = new Date(now);

			// auto is true here, so the edit-mode or new-gathering defaults in initBusinesView are
			// always applied on create.
			initBusinesView(mBus, true, date);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// 取消未完成的加载
		if (mCacheManager != null) {
			mCacheManager.cancel(this);
		}
		super.finish();
	}

	/**
	 * Stores the restaurant, fills the form from saved meal info in edit mode or resets it
	 * otherwise, and builds mDescription from the coupon text or the deal descriptions.
	 */
	private void initBusinesView(Businesses businesses, Boolean auto, Date date) {
		mBusinesses = businesses;
		if (auto) {
			if (RestaurantListActivity.isEdit) {

				DebugUtil.debug(TAG, "编辑界面");

				String time = Utils.getMealTime(this);
				// Reads the field before setText below fills it; the time watcher then sets mTime
				// again when setText fires.
				mTime = mTimeEdit.getText().toString();

				// setText triggers the theme watcher, which copies the saved theme into mTheme.
				mThemeEdit.setText(Utils.getMealMudi(this));
				yf_type = Utils.getMealType(this);

				// "长期有效" maps to the far-future default; a value containing ':' is used as is;
				// otherwise, for "03-15" in year Y (getYear() counts from 1900), mDate becomes
				// "Y-03-15 00:00:00".
				mDate = "长期有效".equals(time) ? "2100-01-01 01:00:00"
						: (time.contains(":") ? time : (date.getYear() + 1900
								+ "-" + time + " 00:00:00"));
				mTimeEdit.setText(time);

				// Highlights the payment button whose label matches the saved type; a type
				// matching none of the three leaves the colours unchanged.
				if (yf_type.equals("AA制")) {
					mAATreat.setTextColor(getResources().getColor(
							R.color.sponsor_expenses_seleted));
					mMeTreat.setTextColor(getResources().getColor(
							R.color.sponsor_expenses_default));
					mOtherTreat.setTextColor(getResources().getColor(
							R.color.sponsor_expenses_default));
				} else if (yf_type.equals("我请客")) {
					mAATreat.setTextColor(getResources().getColor(
							R.color.sponsor_expenses_default));
					mMeTreat.setTextColor(getResources().getColor(
							R.color.sponsor_expenses_seleted));
					mOtherTreat.setTextColor(getResources().getColor(
							R.color.sponsor_expenses_default));
				} else if (yf_type.equals("求请客")) {
					mAATreat.setTextColor(getResources().getColor(
							R.color.sponsor_expenses_default));
					mMeTreat.setTextColor(getResources().getColor(
							R.color.sponsor_expenses_default));
					mOtherTreat.setTextColor(getResources().getColor(
							R.color.sponsor_expenses_seleted));
				}
				DebugUtil.debug(TAG, "invites:" + Utils.getMealInvite(this));
				DebugUtil.debug(TAG, "mudi:" + Utils.getMealMudi(this));
				DebugUtil.debug(TAG, "type:" + Utils.getMealType(this));

			} else {
				mTimeEdit.setText("");

				yf_invites = "男女不限";

				mThemeEdit.setText("");

				yf_type = "AA制";

			}
		}
		String coupon_description = "";
		coupon_description = businesses.coupon_description;
		// Falls back to the deals only when coupon_description is null or empty. For deals with
		// descriptions "A", "" and "B" the result is "A.B.": empty entries are skipped and each
		// kept one ends with '.'. With no deals, a null coupon_description stays null.
		if (TextUtils.isEmpty(coupon_description)) {
			List<Deals> deals = businesses.getArrayData(Deals.class);
			if (deals != null && !deals.isEmpty()) {
				coupon_description = "";
				for (Deals mDeals : deals) {
					if (TextUtils.isEmpty(mDeals.description)) {
						continue;
					}
					coupon_description += mDeals.description + ".";
				}
			}

		}
		mDescription = coupon_description;

	}

	/*
	 * 获取"yyyy-MM-dd"格式日期的星期几
	 */
	public String getWeek(String sdate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("E");
		String time = "";
		try {
			Date date = sdf.parse(sdate);
			time = sdf2.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;

	}

	/**
	 * Gives each share request a unique transaction id: the type followed by the current
	 * millisecond count, or just the count when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/*
	 * 将bitmap转换成byte[]
	 */
	public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		int width;
		int height;
		if (bmp.getHeight() > bmp.getWidth()) {
			width = bmp.getWidth();
			height = bmp.getWidth();
		} else {
			width = bmp.getHeight();
			height = bmp.getHeight();
		}

		Bitmap square = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(square);
		while (true) {
			canvas.drawBitmap(bmp, new Rect(0, 0, width, height),
					new Rect(0, 0, width, height), null);
			if (needRecycle)
				bmp.recycle();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			square.compress(Bitmap.CompressFormat.JPEG, 100,
					output);
			int options = 100;
			while (output.toByteArray().length / 1024 > 32 && options >= 0) { // 图片大于32k时继续压缩
				output.reset();// 重置baos即清空baos
				square.compress(Bitmap.CompressFormat.JPEG, options,
						output);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
			}
			square.recycle();
			byte[] result = output.toByteArray();
			try {
				output.close();
				return result;
			} catch (Exception e) {
				width = bmp.getHeight();
				height = bmp.getHeight();
			}
		}
	}

	/**
	 * Written by the MygetImage worker thread and read on the UI thread when the share prompt is
	 * confirmed; stays null until a download decodes successfully.
	 */
	private Bitmap bitmap = null;

	// 访问网络获取bitmap数据
	public void getImage(String urlpath) throws Exception {
		URL url = new URL(urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(inputStream);
				} finally {
					inputStream.close();
				}
				Log.e(TAG, "bitmap =========================== bitmap");
			}
		} finally {
			conn.disconnect();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_business:
			Uri uri = Uri.parse(mBusinesses.business_url);
			Intent webIntent = new Intent(this, WebActivity.class);
			webIntent.setData(uri);
			webIntent.putExtra("title", mBusinesses.name);
			startActivity(webIntent);
			break;
		case R.id.btn_date_up:
			mDatePosition = 0;
			mDateTv.setText(mDateList.get(0));
			break;
		case R.id.btn_date_down:
			mDatePosition = 1;
			mDateTv.setText(mDateList.get(1));
			break;
		case R.id.btn_noon_up:
			mNoonPosition = 0;
			mNoonTv.setText(mNoonList.get(0));
			break;
		case R.id.btn_noon_down:
			mNoonPosition = 1;
			mNoonTv.setText(mNoonList.get(1));
			break;
		case R.id.btn_hour_up:
			// The hour position is clamped at both ends: up stops at 0, and down increments and
			// then caps at the last index of mHourList.
			if (mHourPosition <= 0) {
				mHourPosition = 0;
			} else {
				mHourPosition -= 1;
			}
			mHourTv.setText(mHourList.get(mHourPosition));
			break;
		case R.id.btn_hour_down:
			mHourPosition += 1;
			if (mHourPosition >= mHourList.size() - 1) {
				mHourPosition = mHourList.size() - 1;
			}
			mHourTv.setText(mHourList.get(mHourPosition));
			break;

		case R.id.sponsor_et_time:
			// 3005 is DLG_DATA_ALERT, the date-wheel dialog.
			this.showDialog(3005);
			break;
		case R.id.btn_mudi:
			initPurposeData();
			break;
		case R.id.sponsor_expenses_aa:
			// The payment type is taken from the button's displayed label, so the value posted as
			// "choose" is whatever text the layout shows.
			yf_type = mAATreat.getText().toString();
			mAATreat.setTextColor(getResources().getColor(
					R.color.sponsor_expenses_seleted));
			mMeTreat.setTextColor(getResources().getColor(
					R.color.sponsor_expenses_default));
			mOtherTreat.setTextColor(getResources().getColor(
					R.color.sponsor_expenses_default));
			break;
		case R.id.sponsor_expenses_tome:
			yf_type = mMeTreat.getText().toString();
			mAATreat.setTextColor(getResources().getColor(
					R.color.sponsor_expenses_default));
			mMeTreat.setTextColor(getResources().getColor(
					R.color.sponsor_expenses_seleted));
			mOtherTreat.setTextColor(getResources().getColor(
					R.color.sponsor_expenses_default));
			break;
		case R.id.sponsor_expenses_toother:
			yf_type = mOtherTreat.getText().toString();
			mAATreat.setTextColor(getResources().getColor(
					R.color.sponsor_expenses_default));
			mMeTreat.setTextColor(getResources().getColor(
					R.color.sponsor_expenses_default));
			mOtherTreat.setTextColor(getResources().getColor(
					R.color.sponsor_expenses_seleted));
			break;

		case R.id.businesses_send_kakao_sharefriendll:
			// Toggles timeline sharing; shareFlag true pairs with the "关" label, false with "开".
			if (!shareFlag) {
				pyqImgShare.setImageResource(R.drawable.faqi_share_pyq);
				pyqShareFlag.setText("关");
				shareFlag = true;
			} else {
				pyqImgShare.setImageResource(R.drawable.faqi_share_pyq_kai);
				pyqShareFlag.setText("开");
				shareFlag = false;
			}
			break;
		case R.id.btn_send_yuefan:
			onSendClick();
			break;
		case R.id.main_dialog_confirm:
			// Dropping mainDialog makes the next onSendClick inflate the prompt again. Sharing is
			// attempted only while shareFlag is false, and the gathering is submitted afterwards
			// in either case.
			shareWXComplete = 1;
			dialog.dismiss();
			mainDialog = null;

			if (!shareFlag) {
				api = WXAPIFactory.createWXAPI(this,
						"YOUR_WECHAT_APP_ID", false);
				api.registerApp("YOUR_WECHAT_APP_ID");
				int wxSdkVersion = api.getWXAppSupportAPI();
				// The message links to a page keyed by the user id, and its title holds the user
				// name and the chosen payment type.
				if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
					showDialog(10004);
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = "http://api.example/index.php/Details/details?uid="
							+ Utils.getUserId(RestaurantNSendActivity.this);
					WXMediaMessage msg = new WXMediaMessage(webpage);

					msg.title = (Utils.getUserName(this) + "在约饭上发起了一个饭局,"
							+ yf_type + "快来报名吧！");
					// Uses the bundled send_yuefan image when no avatar has been downloaded, or
					// when the avatar still compresses to 35 KiB or more.
					if (bitmap == null) {
						Log.e(TAG,
								"bitmap =========================== null");
						Bitmap thumb = BitmapFactory.decodeResource(getResources(),
								R.drawable.send_yuefan);
						msg.thumbData = bmpToByteArray(thumb, false);

					} else {
						msg.thumbData = bmpToByteArray(bitmap, false);
						if (msg.thumbData.length / 1024 >= 35) {
							Log.e(TAG, "bitmap =========================== >35");
							Bitmap thumb = BitmapFactory.decodeResource(getResources(),
									R.drawable.send_yuefan);
							msg.thumbData = bmpToByteArray(thumb, false);
						}
					}

					final SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// WXSceneTimeline posts to the moments timeline rather than to a chat.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					dismisDialog(10004);
					api.sendReq(req);

				} else {
					Toast.makeText(
							this,
							"wxSdkVersion = "
									+ Integer.toHexString(wxSdkVersion)
									+ "\ntimeline not supported",
							Toast.LENGTH_LONG).show();
				}
			}
			// Same edit-or-create choice as the else branch of onSendClick, run after the share
			// step.
			if (RestaurantListActivity.isEdit) {

				try {
					doSendNoVoice(voiceFilePair);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					doSend(voiceFilePair);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		}
		// Every click, handled here or not, is also passed to RootActivity.
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// Drops the cached share-prompt views so they are not kept past destroy.
		dialog = null;
		mainDialog = null;
		super.onDestroy();
	}

	/*
	 * 跳转到录音页面
	 */
	public void onRecordClick(View v) {
		// Request code 0; the recording comes back through onActivityResult, which ignores the
		// code.
		startActivityForResult(new Intent(this, RecorderActivity.class), 0);
	}

	@SuppressLint("NewApi")
	private void onSendClick() {

		if (!shareFlag && !Utils.isMealSendState(this)) {

			if (mainDialog == null) {

				mainDialog = (LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.main_dialog, null);
				dialog = new Dialog(this, R.style.Dialog);

				main_dialog_title = (TextView) mainDialog
						.findViewById(R.id.main_dialog_title);
				main_dialog_title.setVisibility(View.GONE);
				mainDialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						// Fires on any key event, including both down and up; returning false lets
						// the key continue to other handlers.
						dialog.dismiss();
						mainDialog = null;

						return false;
					}
				});

				// View.setBackground needs API 16, which is why this method carries
				// @SuppressLint("NewApi").
				mainDialog.setBackground(null);
				main_dialog_message = (TextView) mainDialog
						.findViewById(R.id.main_dialog_message);
				main_dialog_message.setText(sharePrompt);
				main_dialog_message.setGravity(Gravity.CENTER);
				main_dialog_cancel = (TextView) mainDialog
						.findViewById(R.id.main_dialog_cancel);
				main_dialog_cancel.setVisibility(View.GONE);
				main_dialog_confirm = (TextView) mainDialog
						.findViewById(R.id.main_dialog_confirm);
				main_dialog_confirm.setOnClickListener(this);
				main_dialog_confirm.setText("确定");

			}

			dialog.setContentView(mainDialog);
			dialog.show();
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setOwnerActivity(this);
			// Touching outside does not close the prompt, so only the confirm button or a key
			// closes it.
			dialog.setCanceledOnTouchOutside(false);

		} else {
			if (RestaurantListActivity.isEdit) {
				try {
					doSendNoVoice(voiceFilePair);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					doSend(voiceFilePair);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 更新编辑中的饭局
	 */
	private void doSendNoVoice(FilePair filePair) throws JSONException {

		if (TextUtils.isEmpty(mDate)) {
			Toast.makeText(this, "请选择约饭时间", Toast.LENGTH_SHORT).show();
			dismisDialog(10005);
			return;
		}
		if (TextUtils.isEmpty(yf_type)) {
			Toast.makeText(this, "请选择约饭类型", Toast.LENGTH_SHORT).show();
			dismisDialog(10005);
			return;
		}

		long now = System.currentTimeMillis();
		Date date = new Date(now);

		Uri uri = Uri.parse("http://api.example/index.php/Insertv2/test_update");

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new ParamPair("cookid", RestaurantListActivity.cookid));

		params.add(new ParamPair("id", Utils.getUserId(this)));
		params.add(new ParamPair("token", Utils.getToken(this)));
		params.add(new ParamPair("time", mDate));

		params.add(new ParamPair("address", mBusinesses.address));

		// Removes every '/' from the name and then joins it to the region with a single '/': name
		// "A/B Cafe" and region "X" give "AB Cafe/X".
		params.add(new ParamPair("title", mBusinesses.name.replace("/", "")
				+ "/" + mBusinesses.getlastRegion()));

		params.add(new ParamPair("price", String.valueOf(mBusinesses.avg_price)));

		params.add(new ParamPair("business_url", mBusinesses.business_url));

		params.add(new ParamPair("imgsrc", mBusinesses.s_photo_url));

		params.add(new ParamPair("longitude", String
				.valueOf(mBusinesses.longitude)));

		params.add(new ParamPair("latitude", String
				.valueOf(mBusinesses.latitude)));

		params.add(new ParamPair("choose", yf_type));
		params.add(new ParamPair("goal", mTheme));

		params.add(new ParamPair("invites", yf_invites));
		DebugUtil.debug(TAG, "invites:" + yf_invites);
		DebugUtil.debug(TAG, "mudi:" + yf_type);
		DebugUtil.debug(TAG, "type:" + Utils.getMealType(this));
		CacheParams cacheParams = null;

		// The recorded voice file goes with the request only when one exists; otherwise the
		// request carries parameters only.
		if (filePair != null) {
			cacheParams = new CacheParams(new Netpath(uri.toString(), params,
					filePair));
		} else {
			cacheParams = new CacheParams(new Netpath(uri.toString(), params));
		}
		if (shareFlag) {
			showDialog(10005);
		}
		// The reply goes to dataLoaded under CALLBACK_SEND_NOVOICE.
		mCacheManager.load(CALLBACK_SEND_NOVOICE, cacheParams, this);
	}

	/**
	 * 发起饭局操作
	 * 
	 * @param filePair
	 * @throws JSONException
	 */
	private void doSend(FilePair filePair) throws JSONException {
		if (TextUtils.isEmpty(mDate)) {
			Toast.makeText(this, "请选择约饭时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(yf_type)) {
			Toast.makeText(this, "请选择约饭类型", Toast.LENGTH_SHORT).show();
			return;
		}

		String id = Utils.getUserId(this);
		String token = Utils.getToken(this);
		String price = String.valueOf(mBusinesses.avg_price);

		long now = System.currentTimeMillis();
		Date date = new Date(now);

		String time = mDate;
		String address = mBusinesses.address;

		String title = mBusinesses.name.replace("/", "") + "/"
				+ mBusinesses.getlastRegion();

		String description = mDescription;

		String imgsrc = mBusinesses.s_photo_url;

		String longitude = String.valueOf(mBusinesses.longitude);
		String latitude = String.valueOf(mBusinesses.latitude);
		String choose = yf_type;
		String invites = yf_invites;

		String goal = mTheme;

		Uri uri = Uri
				.parse("http://api.example/index.php/Insertv2/index");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new ParamPair("id", id));
		params.add(new ParamPair("token", token));
		params.add(new ParamPair("price", price));
		params.add(new ParamPair("time", time));
		params.add(new ParamPair("address", address));
		params.add(new ParamPair("title", title));

		params.add(new ParamPair("business_url", mBusinesses.business_url));
		params.add(new ParamPair("description", description));
		params.add(new ParamPair("imgsrc", imgsrc));
		params.add(new ParamPair("longitude", longitude));
		params.add(new ParamPair("latitude", latitude));
		params.add(new ParamPair("invites", invites));
		params.add(new ParamPair("choose", choose));
		params.add(new ParamPair("goal", goal));

		CacheParams cacheParams = null;

		if (filePair != null) {
			cacheParams = new CacheParams(new Netpath(uri.toString(), params,
					filePair));
		} else {
			cacheParams = new CacheParams(new Netpath(uri.toString(), params));
		}
		if (shareFlag) {
			showDialog(10005);
		}
		mCacheManager.load(CALLBACK_SEND, cacheParams, this);

	}

	/**
	 * 获取饭局志向数据
	 */
	private void initPurposeData() {
		// Looks for purposes in three places in turn: the list in memory, then JSON saved through
		// Utils, then the network through loadPurpseData. A saved string that is empty or parses
		// to no items triggers the network load, and a JSON error is only printed.
		if (mPurposeList == null || mPurposeList.isEmpty()) {
			String purpose = Utils.getPurpose(this);
			if (!TextUtils.isEmpty(purpose)) {
				try {
					JSONArray purposeArray = new JSONArray(purpose);
					mPurposeList = JsonDataFactory.getDataArray(Purpose.class,
							purposeArray);

					if (mPurposeList == null || mPurposeList.isEmpty()) {
						loadPurpseData();
					} else {
						showDialog(DLG_PURPOSE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				loadPurpseData();
			}
		} else {
			showDialog(DLG_PURPOSE);
		}
	}

	private void initGoalData() {
		showDialog(DLG_GOAL_ALERT);
	}

	/*
	 * 判断日期与时间的大小关系，若参数日期早于当前日期时间，则返回TRUE,否则返回FALSE。
	 */
	public boolean datebeforenow(String sDate) throws ParseException {
		// 获取当前系统时间
		Date nowdate = new Date();
		Date tempDate = null;
		// 将String参数转换成日期类型
		tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.parse(sDate);
		if (tempDate.before(nowdate)) {
			return true;
		}
		return false;
	}

	/*
	 * 放弃设置时间
	 */
	public void DateSelectedDismiss(View v) throws ParseException {
		dismisDialog(DLG_DATA_ALERT);
	}

	/*
	 * 确定设置时间
	 */
	public void DateSelectedClick(View v) throws ParseException {

		flagTime = true;
		if (checkBox.isChecked()) {
			mTimeEdit.setText(checkBox.getText().toString());
			mDate = "2100-1-1 01:00:00";
			dismisDialog(DLG_DATA_ALERT);
		} else {

			String time = dateWheel.getTime();
			if (time != null) {

				if (datebeforenow(time.substring(0, time.length() - 1)
						+ ":00:00")) {
					Toast.makeText(this, "请选择大于当前时间的选项.", Toast.LENGTH_SHORT).show();
				} else {
					mTimeEdit.setText(time.substring(5, time.length() - 3)
							+ " " + txtweek.getText().toString().substring(7));
					mDate = time.substring(0, time.length() - 1) + ":00:00";
					dismisDialog(DLG_DATA_ALERT);

				}

			}

		}

	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_PURPOSE:
			// Labels keep the list's order, so the clicked index which maps straight back to
			// mPurposeList.
			final String array[] = new String[mPurposeList.size()];
			for (int i = 0; i < mPurposeList.size(); i++) {
				array[i] = mPurposeList.get(i).name;
			}

			return new AlertDialog.Builder(this)
					.setTitle("标签")
					.setItems(array, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TextView mudiTv = (TextView) findViewById(R.id.btn_mudi);
							mudiTv.setText(array[which]);
							mPurpose = mPurposeList.get(which);
						}
					}).create();

		case DLG_SEND_ALERT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您是否确认发起约饭？一旦有人请客而不赴约的话会被记录不靠谱记录哦，不靠谱记录会展示在个人主页无法消除哦。");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			AlertDialog alert = builder.create();
			// mDialogListener acts only on the negative button; the positive button only closes
			// the dialog, as AlertDialog buttons do by default.
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					mDialogListener);
			alert.setButton(DialogInterface.BUTTON_NEGATIVE,
					getText(android.R.string.cancel), mDialogListener);

			Dialog temp = alert;
			temp.setOwnerActivity(RestaurantNSendActivity.this);
			return temp;

		case DLG_TYPE_ALERT:
			return new AlertDialog.Builder(this)
					.setTitle("费用")
					.setMessage(yf_type)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Recolours the payment buttons for flagType 1, 2 or 3; any
									// other value leaves them as they are.
									switch (flagType) {
									case 1:
										mAATreat.setTextColor(getResources()
												.getColor(
														R.color.sponsor_expenses_seleted));
										mMeTreat.setTextColor(getResources()
												.getColor(
														R.color.sponsor_expenses_default));
										mOtherTreat.setTextColor(getResources()
												.getColor(
														R.color.sponsor_expenses_default));
										break;
									case 2:
										mAATreat.setTextColor(getResources()
												.getColor(
														R.color.sponsor_expenses_default));
										mMeTreat.setTextColor(getResources()
												.getColor(
														R.color.sponsor_expenses_seleted));
										mOtherTreat.setTextColor(getResources()
												.getColor(
														R.color.sponsor_expenses_default));
										break;
									case 3:
										mAATreat.setTextColor(getResources()
												.getColor(
														R.color.sponsor_expenses_default));
										mMeTreat.setTextColor(getResources()
												.getColor(
														R.color.sponsor_expenses_default));
										mOtherTreat.setTextColor(getResources()
												.getColor(
														R.color.sponsor_expenses_seleted));
										break;
									}
								}
							}).create();
		case DLG_GOAL_ALERT:
			return new AlertDialog.Builder(this)
					.setTitle("主题")
					.setMessage("最多能输入15个字..")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								// The confirm handler is empty, so the dialog only shows the
								// 15-character hint and closes.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();

		case DLG_DATA_ALERT:
			LinearLayout datetimerpick = (LinearLayout) LayoutInflater.from(
					this).inflate(com.brivedor.meal.R.layout.datewheel_dialog,
					null);

			checkBox = (CheckBox) datetimerpick
					.findViewById(R.id.checkbox_longtime);
			txtweek = (TextView) datetimerpick.findViewById(R.id.txt_week);
			final View timepickerview = datetimerpick
					.findViewById(R.id.datewheelview);

			final ScreenInfo screenInfo = new ScreenInfo(this);
			dateWheel = new DateWheel(timepickerview, true);
			dateWheel.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();

			// Calendar months start at 0, and the wheel is seeded with today's year, month and
			// day.
			dateWheel.initDateTimePicker(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

			// The year wheel is hidden but still has weekListener attached.
			dateWheel.wv_year.setVisibility(View.GONE);
			txtweek.setText("当前选择日期：" + dateWheel.getWeek());
			dateWheel.wv_year.addChangingListener(weekListener);
			dateWheel.wv_month.addChangingListener(weekListener);
			dateWheel.wv_day.addChangingListener(weekListener);

			Dialog datedialog = new Dialog(this, R.style.Dialog);
			datedialog.setContentView(datetimerpick);
			// Shown here as well as returned, and it stays put on outside touches, so only the
			// confirm or cancel handlers close it.
			datedialog.show();
			datedialog.getWindow().setGravity(Gravity.CENTER);

			datedialog.setCanceledOnTouchOutside(false);
			datedialog.setOwnerActivity(this);
			return datedialog;

		default:
			break;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Any wheel change refreshes the weekday label and unchecks long-term, so picking on the wheel
	 * overrides the long-term choice.
	 */
	OnWheelChangedListener weekListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			txtweek.setText("当前选择日期：" + dateWheel.getWeek());
			checkBox.setChecked(false);
		}

	};

	/**
	 * 读取所有发起的饭局志向
	 */
	private void loadPurpseData() {
		// Shows progress dialog 10002, which dataLoaded dismisses when the purpose list arrives
		// under CALLBACK_PURPOSE.
		showDialog(10002);
		NetworkPath path = new Netpath(
				"http://api.example/index.php/Purpose");
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_PURPOSE, params, this);

	}

	@Override
	protected int getContentViewId() {
		return R.layout.businesses_send_kakao;
	}

	@Override
	protected void notifyView() {
		if (mCallbackId == CALLBACK_PURPOSE) {
			showDialog(10002);
		} else if (mCallbackId == CALLBACK_SEND) {
			showDialog(10005);
		}

	}

	/**
	 * 邀约发起 邀约信息切换
	 */
	private void setYaoYueSendMeal() {
		Utils.setMealSendState(this, false);
		Object[] rsform_invate = Utils.getMealInvateInfo(this);
		int formInvate = (Integer) rsform_invate[0];
		Log.i(TAG, "rsform_invate:" + formInvate);
		if (formInvate == 1) {
			Utils.saveMealInvateInfo(this, 1, "", Utils.getUserName(this));
		} else if (formInvate == 2) {
			Utils.saveMealInvateInfo(this, 2, "", Utils.getUserName(this));
		}
		Intent msgIntent = new Intent(this, InvateMealMsgSendActivity.class);
		msgIntent.putExtra("cook_title", (String) Utils.getMealInvateInfo(this)[1]);
		msgIntent.putExtra("invate_name", (String) Utils.getMealInvateInfo(this)[2]);
		startActivity(msgIntent);
		finish();
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		dismisDialog(10002);
		dismisDialog(10005);
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, id,
				params, result, true);
		if (safe) {
			// Sets the show-to-complete flag whenever Utils.getcompleted returns anything other
			// than 10.
			if (Utils.getcompleted(this) != 10) {
				Utils.setShowtoComplete(true);
			}

			switch (id) {
			case CALLBACK_PURPOSE: {
				RootData rootData = (RootData) result.getData();
				JSONObject mJson = rootData.getJson();
				try {
					JSONArray arrayObj = mJson.getJSONArray("result");

					mPurposeList = JsonDataFactory.getDataArray(Purpose.class,
							arrayObj);
					// An empty purpose list is neither saved nor shown; a non-empty one is saved
					// so that initPurposeData can skip the network next time.
					if (mPurposeList == null || mPurposeList.isEmpty()) {

					} else {
						Utils.savePurpose(this, arrayObj.toString());
						showDialog(DLG_PURPOSE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case CALLBACK_SEND:

				Log.i(TAG, ""
						+ ((RootData) result.getData()).mJson.toString());

				try {

					Utils.setFree(this, false);

					Utils.saveMealListUpdateState(this, true);

					if (Utils.isMealSendState(this)) {
						Toast.makeText(this, "发起成功", Toast.LENGTH_SHORT).show();
						setYaoYueSendMeal();
					} else {
						Toast.makeText(this, "发起成功", Toast.LENGTH_SHORT).show();
						// Sets RESULT_OK on both this activity and its TabGroup before finishing.
						setResult(RESULT_OK, new Intent());
						TabGroup.setResult(this, RESULT_OK, new Intent());
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
				break;

			case CALLBACK_SEND_NOVOICE:

				try {
					DebugUtil.debug(TAG, "callback_send_novoice");

					// Leaving edit mode and clearing the saved meal info means the next visit
					// starts with an empty form.
					RestaurantListActivity.isEdit = false;
					Utils.clearMealInfo(this);

					Utils.setFree(this, false);

					Utils.saveMealListUpdateState(this, true);

					if (Utils.isMealSendState(this)) {
						Toast.makeText(this, "发起成功", Toast.LENGTH_SHORT).show();

						setYaoYueSendMeal();
					} else {
						Toast.makeText(this, "发起成功", Toast.LENGTH_SHORT).show();
						Intent aIntent = new Intent(
								RestaurantNSendActivity.this,MainActivity.class);
						// Opens MainActivity in a new task instead of returning a result.
						aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						startActivity(aIntent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}

				break;
			}
		}
	}

	/*
	 * 返回录制的音频
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any non-null result counts as a recording: its "voicepath" extra becomes the "voice"
		// file sent by doSend and doSendNoVoice.
		if (data != null) {

			voiceFilePair = new FilePair("voice", new File(
					data.getStringExtra("voicepath")));
			mRecordTime.setText(data.getStringExtra("record_time") + "秒");
			mRecordTime.setTextColor(getResources().getColor(
					R.color.sponsor_recorded));
			mNRecoding.setImageResource(R.drawable.sponsor_recording);

		}

	}

	/*
	 * 对话框按钮，取消时关闭对话框
	 */
	private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			switch (whichButton) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/*
	 * 点击问号事件
	 */

	public void onWenhaoClick(View view) {
		// Uses the same custom centred toast layout as the theme-length warning.
		Toast toast = Toast.makeText(RestaurantNSendActivity.this, "", 1);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout ll = new LinearLayout(RestaurantNSendActivity.this);
		TextView tv = new TextView(RestaurantNSendActivity.this);
		tv.setBackgroundResource(R.drawable.bg_toast);
		tv.setGravity(Gravity.CENTER);
		tv.setWidth(LayoutParams.WRAP_CONTENT);
		tv.setText("尚未开放，敬请期待！");
		tv.setPadding(20, 0, 20, 0);
		tv.setHeight(50);
		tv.setTextColor(Color.WHITE);

		ll.setPadding(20, 0, 20, 0);
		ll.addView(tv);
		toast.setView(ll);
		toast.show();
	}

	/**
	 * Callback for handing a chosen date string to this screen.
	 */
	public interface DateListener {
		public void date(String date);
	}

	public DateListener mDateListener = new DateListener() {

		@Override
		public void date(String date) {

			// Stores the string as given, with no format check, so it must already match the
			// "yyyy-MM-dd HH:mm:ss" form the server expects.
			mDate = date;
		}
	};

	/**
	 * Runs the avatar download off the UI thread; a failure is only printed and leaves bitmap
	 * null.
	 */
	class MygetImage implements Runnable {

		@Override
		public void run() {
			Log.e(TAG, Utils.getUserImageUrl(RestaurantNSendActivity.this));
			try {
				getImage(Utils.getUserImageUrl(RestaurantNSendActivity.this));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

}
