/*
 * Shows a user's profile screen. With no data URI in the launching intent it builds a request for
 * the signed-in user's own profile and turns on owner mode; otherwise it loads the given URI.
 * initData hides the profile and starts an asynchronous CacheManager load, and dataLoaded parses
 * the reply into a User that fills the text views, the photo grid and the visitor avatars. In
 * owner mode, settings and edit buttons appear and their results return through onActivityResult.
 * Tapping an unbound Weibo row runs SSO authorization, fetches the account's domain, posts it to
 * the server, and then reloads the profile.
 */
package com.brivedor.meal.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.Constants;
import com.brivedor.meal.R;
import com.brivedor.meal.activity.LoginActivity;
import com.brivedor.meal.activity.SettingActivity;
import com.brivedor.meal.activity.BigImageActivity;
import com.brivedor.meal.api.Img;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.api.User;
import com.brivedor.meal.api.Visitor;
import com.brivedor.meal.network.UrlAttr;
import com.brivedor.meal.ui.adapter.ApiDataAdapter;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;
import com.selnotro.cache.utility.ImageCacheManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabSelfNewActivity extends RootActivity implements CacheManager.Callback,
		ImageCacheManager.ImageLoadHandler, AdapterView.OnItemClickListener {
	private static final String TAG = "TabSelfNewActivity";
	private ImageCacheManager mImageCacheManager;
	/**
	 * True only when the intent had no data URI. It gates the settings and edit buttons in
	 * initView(User).
	 */
	private boolean mOwner;
	private View mUserView;
	private View mWaitView;
	private CacheManager mCacheManager;

	private static final int REQUEST_EDIT = 2001;
	private static final int REQUEST_SETTING = 2002;
	private GridView mGridView;
	private ApiDataAdapter<Img> mImgAdapter;
	private SsoHandler mSsoHandler;
	private static final int CALLBACK_WEIBO = 1;
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Maps each visitor avatar URL key to its ImageView so onImageLoaded can find the view when an
	 * image arrives. It stays null until a profile with visitors has been shown.
	 */
	private Map<String, ImageView> mImageMap;
	/**
	 * Holds the URI last loaded. It is reused to reload after an edit or a Weibo binding, and it
	 * is handed to the edit screen.
	 */
	private Uri mUri;
	/**
	 * Request ids go to CacheManager.load and come back to dataLoaded, which switches on them.
	 */
	private static final int CALLBACK_USERINFO = 1;
	private static final int CALLBACK_BINDWEIBO = 2;
	private User mUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCacheManager = getCacheManager();
		mImageCacheManager = getAppliction().getImageCacheManager();

		Uri uri = getIntent().getData();
		if (uri == null) {
			mOwner = true;
			// The own-profile request passes the stored user id as both userid and visitorid,
			// together with the stored token.
			uri = Uri.parse("http://api.meal.example/index.php/User").buildUpon().appendQueryParameter("userid", Utils.getUserId(this))
					.appendQueryParameter("visitorid", Utils.getUserId(this))
					.appendQueryParameter("token", Utils.getToken(this)).build();
		} else {
			// When viewing another user, this fixed title only shows until initView(User) replaces
			// it with the user's name.
			setTitle("个人信息");
			initBackBtn();
		}
		// initView must run first because initData touches mUserView and mWaitView.
		initView();
		initData(uri);
	}

	public void finish() {
		// Cancels pending loads for both the profile callback and the Weibo callback so no reply
		// reaches a finishing activity.
		if (mCacheManager != null) {
			mCacheManager.cancel(this);
			mCacheManager.cancel(mWeiboCallback);
		}
		super.finish();
	}

	private void initData(Uri uri) {
		mUri = uri;
		// The profile stays hidden and the progress view stays up until dataLoaded reveals the
		// result.
		mUserView.setVisibility(View.GONE);
		showProgress(mWaitView, true);
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_USERINFO, params, this);
	}

	private void refreshGridView() {
		mImgAdapter.notifyDataSetChanged();
	}

	private void initView() {
		mUserView = findViewById(R.id.user_view);
		mWaitView = findViewById(R.id.progress);
		// The retry click is routed through onClick to retryLoadData.
		mWaitView.findViewById(R.id.btn_retry).setOnClickListener(this);
	}

	private void initUserImageView(User user) {
		List<Img> imgs = user.getArrayData(Img.class);
		// A fresh adapter is made on every profile load, so a reload after an edit replaces the
		// grid contents instead of appending to them.
		mImgAdapter = new ApiDataAdapter<Img>(this, mImageLoadHandler);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(mImgAdapter);

		if (imgs != null && !imgs.isEmpty()) {
			for (int i = 0; i < imgs.size(); i++) {
				Img img = imgs.get(i);
				// Thumbnail paths are rewritten to the medium size by replacing every "s_" with
				// "m_", for example "a/s_1.jpg" becomes "a/m_1.jpg". The resulting full URL is
				// what onItemClick later opens.
				String url = Utils.generaImgUrl(img.imgsrc.replace("s_", "m_"));
				img.imgsrc = url;
				img.white = true;
			}
		}
		mImgAdapter.add(imgs);
		refreshGridView();

		mGridView.setOnItemClickListener(this);
	}

	private void initView(User user) {
		setTitle(user.name);
		initUserImageView(user);

		TextView timesTv = (TextView) findViewById(R.id.user_times);
		// This default text stays when breaktime is empty or "0". A value such as "3" gives
		// "3次不靠谱记录".
		String tip = "无不靠谱记录";
		if (!TextUtils.isEmpty(user.breaktime)) {
			int time = Integer.parseInt(user.breaktime);
			if (time != 0) {
				tip = time + "次不靠谱记录";
			}
		}
		timesTv.setText(tip);

		mUser = user;
		if (mOwner) {
			// 设置
			findViewById(R.id.btn_setting).setOnClickListener(this);
			findViewById(R.id.btn_setting).setVisibility(View.VISIBLE);
			setRightBtn("编辑");
		}

		TextView sexTv = (TextView) findViewById(R.id.user_sex);
		DebugUtil.debug(TAG, "年龄");
		DebugUtil.debug(TAG, "年龄age：" + user.age);
		DebugUtil.debug(TAG, "年龄 bir:" + user.birth);
		// A birth value containing "/" is treated as a date and converted with Utils.stringToAge.
		// Otherwise the age field is shown as received.
		if (user.birth.contains("/")) {
			DebugUtil.debug(TAG, "转换为数字年龄");
			sexTv.setText(user.sex + " " + Utils.stringToAge(user.birth));
		} else {
			DebugUtil.debug(TAG, "数字年龄");
			sexTv.setText(user.sex + " " + user.age);
		}
		// Any sex value other than "男" gets the girl background.
		if (user.sex.equals("男")) {
			sexTv.setBackgroundResource(R.drawable.bg_boy);
		} else {
			sexTv.setBackgroundResource(R.drawable.bg_girl);
		}

		TextView userDistance = (TextView) findViewById(R.id.user_distance);
		userDistance.setText(user.distance);
		// The distance is hidden when the shown profile belongs to the signed-in user.
		if (user.id.equals(Utils.getUserId(this))) {
			userDistance.setVisibility(View.GONE);
		}

		TextView user_xingzuo = (TextView) findViewById(R.id.user_xingzuo);
		user_xingzuo.setText(user.constar);

		TextView tv_mealid = (TextView) findViewById(R.id.tv_mealid);
		TextView tv_want = (TextView) findViewById(R.id.tv_want);
		TextView tv_job = (TextView) findViewById(R.id.tv_job);
		TextView tv_school = (TextView) findViewById(R.id.tv_school);
		String uid = user.id;
		// The displayed id is the numeric id plus 10000, so "25" shows "10025". A non-numeric id
		// is shown unchanged because the exception is swallowed.
		if (!TextUtils.isEmpty(user.id)) {
			try {
				int id = Integer.parseInt(user.id);
				id = id + 10000;
				uid = id + "";
			} catch (Exception e) {
			}
		}
		tv_mealid.setText(uid);
		tv_want.setText(user.want);
		tv_job.setText(user.job);
		tv_school.setText(user.school);

		// 微博
		final View btnWeibo = findViewById(R.id.btn_weibo);
		// Only a bound account gets a tag, weibo_id, on the button. onClick reads a present tag as
		// "open the Weibo page" and a missing tag as "start authorization".
		if (!TextUtils.isEmpty(user.weibo_name)) {
			btnWeibo.setOnClickListener(this);
			btnWeibo.setTag(user.weibo_id);
			TextView weiboTv = (TextView) findViewById(R.id.weibo_token);
			weiboTv.setText(user.weibo_name);
		} else {
			TextView keyTv = (TextView) findViewById(R.id.weibo_token);
			keyTv.setText("未绑定");
			btnWeibo.setOnClickListener(this);
		}

		// 访客
		List<Visitor> visitors = user.getArrayData(Visitor.class);
		if (visitors != null && !visitors.isEmpty()) {
			LinearLayout visitorLayout = (LinearLayout) findViewById(R.id.visitors);
			visitorLayout.removeAllViews();
			LayoutInflater inflater = getLayoutInflater();
			mImageMap = new HashMap<String, ImageView>();
			List<ImageView> imgList = null;
			for (int i = 0; i < visitors.size(); i++) {
				// Visitors are laid out in rows of seven. Each index that is a multiple of 7
				// inflates a new row and collects its item1..item7 views, so 9 visitors make two
				// rows, with the ninth in slot 1 of the second row.
				if (i % 7 == 0) {
					View temView = inflater.inflate(R.layout.visitor_layout, null);
					visitorLayout.addView(temView);
					imgList = new ArrayList<ImageView>();
					imgList.add((ImageView) temView.findViewById(R.id.item1));
					imgList.add((ImageView) temView.findViewById(R.id.item2));
					imgList.add((ImageView) temView.findViewById(R.id.item3));
					imgList.add((ImageView) temView.findViewById(R.id.item4));
					imgList.add((ImageView) temView.findViewById(R.id.item5));
					imgList.add((ImageView) temView.findViewById(R.id.item6));
					imgList.add((ImageView) temView.findViewById(R.id.item7));
				}
				ImageView img = imgList.get(i % 7);
				Visitor visitor = visitors.get(i);
				img.setTag(visitor.userid);
				img.setOnClickListener(this);
				// Appending the userid gives each visitor a distinct key even when image paths
				// repeat. onImageLoaded looks views up by the same key.
				String url = visitor.imgsrc + "?id=" + visitor.userid;
				mImageMap.put(url, img);
				// The drawable returned now is shown at once. A later onImageLoaded call with this
				// key replaces it.
				Drawable drawable = mImageCacheManager.getImage(url, this, "DEFAULT_USER");
				img.setImageDrawable(drawable);
			}

		}

	}

	@Override
	protected void notifyView() {
		showProgress(mWaitView, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1:
		case R.id.item2:
		case R.id.item3:
		case R.id.item4:
		case R.id.item5:
		case R.id.item6:
		case R.id.item7:
			// Each avatar's tag holds its visitor's userid, set when the visitor rows were built.
			String userid = (String) v.getTag();
			Utils.enterUserView(this, userid);
			break;
		case R.id.btn_setting:
			// 设置
			Intent intent = new Intent(this, SettingActivity.class);
			startActivityForResult(intent, REQUEST_SETTING);
			break;
		case R.id.btn_retry:
			retryLoadData();
			break;
		case R.id.btn_right:
			// 修改信息
			String userinfo = mUser.getJson().toString();
			Intent editIntent = new Intent(this, SelfEditNewActivity.class);
			editIntent.putExtra("userinfo", userinfo);
			editIntent.setData(mUri);
			startActivityForResult(editIntent, REQUEST_EDIT);
			break;
		case R.id.btn_weibo:
			// 微博主页
			Object obj = v.getTag();
			if (obj != null) {
				String weibo_id = (String) obj;
				Uri uri = Uri.parse("http://weibo.com/" + weibo_id);
				Intent wIntent = new Intent(this, WebActivity.class);
				wIntent.setData(uri);
				startActivity(wIntent);
			} else {
				// 未绑定: 新浪微博 SSO 授权
				mWeiboAuth = new WeiboAuth(this, Constants.WEIBO_APP_KEY, Constants.REDIRECT_URL, "");
				mSsoHandler = new SsoHandler(this, mWeiboAuth);
				mSsoHandler.authorize(new AuthListener());
			}

			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Handles the Weibo users/show reply by reading its "domain" field and binding it. A missing
	 * result, missing JSON or missing domain key all end in the failure toast.
	 */
	private CacheManager.Callback mWeiboCallback = new CacheManager.Callback() {

		@Override
		public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
			dismisDialog(10002);
			boolean success = false;
			if (result != null) {
				RootData rootData = (RootData) result.getData();
				if (rootData != null) {
					JSONObject json = rootData.getJson();
					if (json != null) {
						try {
							String domain = json.getString("domain");
							success = true;
							bindWeibo(domain);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (!success) {
				Toast.makeText(getApplicationContext(), "获取个性域名失败", Toast.LENGTH_SHORT).show();
			}

		}

	};

	/**
	 * Asks the Weibo API for the authorized user's profile. The reply goes to mWeiboCallback, not
	 * to this activity's dataLoaded.
	 */
	private void getWeiboUserInfo(String token, String uid) {
		Toast.makeText(this, "获取个性域名", Toast.LENGTH_SHORT).show();
		String url = "https://api.weibo.com/2/users/show.json";

		Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("uid", uid)
				.appendQueryParameter("access_token", token).build();
		NetworkPath path = new Netpath(uri.toString());
		CacheParams params = new CacheParams(path);
		mCacheManager.load(CALLBACK_USERINFO, params, mWeiboCallback);
	}

	/**
	 * Sends the domain as weibo_key through RootActivity's loadAsUser. Its CALLBACK_BINDWEIBO
	 * reply makes dataLoaded reload the profile.
	 */
	private void bindWeibo(String weiboKey) {
		loadAsUser(CALLBACK_BINDWEIBO, UrlAttr.URL_WEIBOKEY, this, "weibo_key", weiboKey);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_EDIT:
			if (resultCode == RESULT_OK) {
				// 编辑成功
				initData(mUri);
			}
			break;
		case REQUEST_SETTING:
			if (resultCode == RESULT_OK) {
				// 退出成功
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				// 关闭当前Activity
				finish();
				if (getParent() != null) {
					getParent().finish();
				}
			}
			break;
		default:
			// Every other request code, including the SSO authorization result, is forwarded to
			// the SsoHandler once authorization has been started.
			super.onActivityResult(requestCode, resultCode, data);
			if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			break;
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// On a valid session the label is switched to "已绑定" before the server binding has
			// finished.
			if (mAccessToken.isSessionValid()) {
				TextView keyTv = (TextView) findViewById(R.id.weibo_token);
				keyTv.setText("已绑定");
				String token = mAccessToken.getToken();
				String uid = mAccessToken.getUid();

				getWeiboUserInfo(token, uid);
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
				Toast.makeText(getApplicationContext(), R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT)
						.show();
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				// When authorization fails, any "code" value from the Bundle is appended to the
				// failure message.
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.myself;
	}

	/**
	 * Any grid image finishing its load refreshes the whole photo adapter rather than a single
	 * cell.
	 */
	private ImageCacheManager.ImageLoadHandler mImageLoadHandler = new ImageCacheManager.ImageLoadHandler() {
		@Override
		public void onImageLoaded(String base, Drawable d) {
			mImgAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// The reply is processed only when ActivityUtils.prehandleNetworkData approves it.
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, id, params, result, true);
		if (safe) {
			switch (id) {
			case CALLBACK_USERINFO:
				/* 用户信息 */
				mUserView.setVisibility(View.VISIBLE);
				mWaitView.setVisibility(View.GONE);
				RootData rootData = (RootData) result.getData();
				try {
					// The profile sits under "result". Any parse or view-filling exception hides
					// the profile and shows the failure toast.
					User user = JsonDataFactory.getData(User.class, rootData.getJson().getJSONObject("result"));
					initView(user);
					DebugUtil.debug(TAG, "user.distance:" + user.distance);
				} catch (Exception e) {
					e.printStackTrace();
					mUserView.setVisibility(View.GONE);
					Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case CALLBACK_BINDWEIBO:
				initData(mUri);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
		Object obj = adapterView.getItemAtPosition(position);
		// Only Img items open the large image screen, using the rewritten "m_" URL.
		if (obj instanceof Img) {
			Img img = (Img) obj;
			Intent intent = new Intent(getApplicationContext(), BigImageActivity.class);
			intent.putExtra("bigimgsrc", img.imgsrc);
			startActivity(intent);
		}
	}

	@Override
	public void onImageLoaded(String base, Drawable d) {
		// Keys not found in the map, such as grid image URLs, are ignored here.
		ImageView view = mImageMap == null ? null : mImageMap.get(base);
		if (view != null) {
			view.setImageDrawable(d);
		}
	}

}
