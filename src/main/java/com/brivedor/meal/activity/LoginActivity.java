/*
 * Signs the user in through WeChat authorization and then the app's own login API. Tapping the
 * WeChat button registers the app's credentials with ShareSDK and, if WeChat is installed, asks
 * for the user's profile. onComplete forwards the result through handler, where what 0 goes to
 * runToWXLogin and 1 to runToQQLogin. Both routes save a WXUserInfo as JSON and post the unionid
 * to the login endpoint, and the reply comes back to dealData. platformName, set on click, picks
 * the route and is saved once login succeeds.
 */
package com.brivedor.meal.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.AppConfig;
import com.brivedor.meal.bean.AppConfigContentModel;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.bean.WXUserInfo;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.brivedor.meal.utils.ApiClient;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.AsynDealUtil;
import com.brivedor.meal.utils.DataCleanManager;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements IResultDataListener, PlatformActionListener{

	/**
	 * The request id passed to AsynDealUtil and matched again in dealData.
	 */
	private static final int DEALDATA_REQLOGIN = 1;
	
	private ImageView progressV;
	private RotateAnimation refreshingAnimation;
	private ImageView login_wx;
	/**
	 * Must be set before onComplete runs, because onComplete calls equals on it.
	 */
	private String platformName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		
	}

	private void initView() {
		MealApplication.getInstance().addActivity(this);
		login_wx = (ImageView) findViewById(R.id.activity_login_wx);
		
		progressV = (ImageView) findViewById(R.id.login_m_loadingprogress);
		// The loaded animation is cast to RotateAnimation, so R.anim.rotating must define a
		// rotation; the linear interpolator keeps the spin speed steady.
		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				this, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		refreshingAnimation.setInterpolator(lir);
		
		login_wx.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hides the spinner, so a login that is still waiting is not shown as busy when the user
		// returns.
		progressV.clearAnimation();
		findViewById(R.id.login_m_loadingprogressll).setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_wx:
			// The app id, secret and BypassApproval setting are registered before getPlatform, so
			// the Wechat platform it returns uses them.
			HashMap<String, Object> hashMap1 = ApiClient.initShareSDK("1");
			hashMap1.put("AppId", AppAttrAPI.WEIXIN_APPID);
			hashMap1.put("AppSecret", AppAttrAPI.WEIXIN_SECRET);
			hashMap1.put("BypassApproval", "false");
			ShareSDK.setPlatformDevInfo(Wechat.NAME, hashMap1);
			// Checks that the WeChat package is installed; without it, a notice dialog is shown
			// instead.
			if (Utils.isAvilible(LoginActivity.this, "com.tencent.mm")) {
				Platform wechatLogin = ShareSDK.getPlatform(LoginActivity.this,
						Wechat.NAME);
				platformName = Wechat.NAME;
				authorize(wechatLogin);
			} else {
				ScreenInfo.showContentDialog(LoginActivity.this,
						getString(R.string.wx_uninstall_notice));
			}
			break;
		case R.id.base_title_btnleftll:
			break;
		case R.id.base_title_btnrightll:
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * The result of showUser comes back to this activity through onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
			plat.setPlatformActionListener(this);
			
			// true不使用SSO授权，false使用SSO授权
			plat.SSOSetting(true);
			// 获取用户信息
			plat.showUser(null);
			
	}
	

	/**
	 * Same steps as runToWXLogin, but catches any Exception.
	 */
	protected void runToQQLogin(Message msg) {
		findViewById(R.id.login_m_loadingprogressll).setVisibility(
				View.VISIBLE);
		progressV.startAnimation(refreshingAnimation);

		// Expects the keys headimgurl, nickname, sex (an Integer), openid and unionid; a missing
		// key throws NullPointerException.
		HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;

		WXUserInfo wx_user = new WXUserInfo();
		wx_user.setHeadimgurl(res.get("headimgurl").toString());
		wx_user.setNickname(res.get("nickname").toString());
		wx_user.setSex((Integer) res.get("sex"));
		wx_user.setOpenid(res.get("openid").toString());
		wx_user.setUnionid(res.get("unionid").toString());
		JsonPaser<WXUserInfo> mWxUserInfo = new JsonPaser<WXUserInfo>();
		String wxUserInfoStr = mWxUserInfo.paserToJsonString(wx_user);
		// The JSON just saved is read back and sent as oauthExtra.
		Utils.saveWXUserInfoObj(LoginActivity.this, wxUserInfoStr);

		try {
			// Sends oauthType 1 with an empty oauthToken.
			reqLoginApi(1,
					res.get("unionid").toString(), "",
					Utils.getWXUserInfoObj(LoginActivity.this),
					Utils.getBDChannelId(LoginActivity.this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void runToWXLogin(Message msg) {
		findViewById(R.id.login_m_loadingprogressll).setVisibility(
				View.VISIBLE);
		progressV.startAnimation(refreshingAnimation);

		HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;

		WXUserInfo wx_user = new WXUserInfo();
		wx_user.setHeadimgurl(res.get("headimgurl").toString());
		wx_user.setNickname(res.get("nickname").toString());
		wx_user.setSex((Integer) res.get("sex"));
		wx_user.setOpenid(res.get("openid").toString());
		wx_user.setUnionid(res.get("unionid").toString());
		JsonPaser<WXUserInfo> mWxUserInfo = new JsonPaser<WXUserInfo>();
		String wxUserInfoStr = mWxUserInfo.paserToJsonString(wx_user);
		Utils.saveWXUserInfoObj(LoginActivity.this, wxUserInfoStr);

		try {
			reqLoginApi(1,
					res.get("unionid").toString(), "",
					Utils.getWXUserInfoObj(LoginActivity.this),
					Utils.getBDChannelId(LoginActivity.this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts form parameters asynchronously; NameNotFoundException goes up to callers, which only
	 * log it.
	 */
	private void reqLoginApi(int id_type, String oauthId, String oauthToken,
			String oauthExtra, String channelId) throws PackageManager.NameNotFoundException{
		String userUri = AppAttrAPI.from(LoginActivity.this).REQLOGINAPI;
		RequestParams params = new RequestParams();
		params.put("oauthType", id_type);
		params.put("oauthId", oauthId);
		params.put("oauthToken", oauthToken);
		params.put("oauthExtra", oauthExtra);
		params.put("channelId", channelId);
		params.put("myConfigId", Utils.getMyConfigId(LoginActivity.this));
		
		AsynDealUtil.byAsyncHttpClientPost(LoginActivity.this, userUri,
				params, DEALDATA_REQLOGIN, LoginActivity.this);
	}
	
	/**
	 * Handles the forwarded ShareSDK result on the looper of the thread that created the activity,
	 * where the view updates in the login routes run.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				runToWXLogin(msg);
				break;
			case 1:
				runToQQLogin(msg);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCancel(Platform platform, int action) {
		ScreenInfo.showContentDialog(LoginActivity.this, "登录失败，请重试~");
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Message.obtain starts with what 0, so a platformName that matches neither name goes to
		// the WeChat route.
		Message msg = Message.obtain();
		msg.obj = res;

		if (platformName.equals(Wechat.NAME)) {
			msg.what = 0;
		} else if (platformName.equals(QQ.NAME)) {
			msg.what = 1;
		}
		msg.arg1 = action;
		
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		// Errors are only logged; the spinner has not started yet, so there is nothing to reset.
		Log.i("onError", "error:" + "授权操作遇到错误，请阅读Logcat输出");
	}
	
	@Override
	public void dealData(int id, JSONObject resultData) {
		JSONObject userInfoJSON = null;
		String dateValue = null;
		switch (id) {
		case DEALDATA_REQLOGIN:
			try {
				// Status 0 is success; the listed error codes show dialogs or logs, and any other
				// status is ignored.
				int status = resultData.getInt("status");
				switch (status) {
				case 0:
					userInfoJSON = resultData.getJSONObject("data");

					long yuefanId = userInfoJSON.getLong("yuefanId");
					// When the server's user id differs from the stored one, the "temp" data is
					// cleared so the new account doesn't see the previous user's files.
					if (Utils.getUserId(LoginActivity.this) != yuefanId) {
						DataCleanManager.cleanApplicationData(
								LoginActivity.this, "temp");
					}

					Utils.saveAccountInfo(LoginActivity.this,
							userInfoJSON.toString());

					AppAttrAPI.setUrlHostApi(LoginActivity.this, true);
					Utils.savePlatformName(LoginActivity.this,
							platformName);

					// A user with no stored phone number must bind one first; otherwise the app
					// goes to the main screen.
					if (TextUtils.isEmpty(Utils
							.getUserPhone(LoginActivity.this))) {
						Intent intent = new Intent(LoginActivity.this,
								BindPhoneActivity.class);
						startActivity(intent);
						finish();
					} else {
						AppConfigContentModel mAppConfigContent = new AppConfigContentModel();
						AppConfig appConfig = Utils
								.getAccountObj(LoginActivity.this).appConfig;
						// Without an appConfig, the saved chat config and config id are left as
						// they were.
						if(appConfig != null){
							mAppConfigContent = appConfig.configContent;
							JsonPaser<AppConfigContentModel> jsonPaser = new JsonPaser<AppConfigContentModel>();
							String appConfigContent = jsonPaser
									.paserToJsonString(mAppConfigContent);
							Utils.saveChatConfig(LoginActivity.this,
									appConfigContent);
							Utils.saveMyConfigId(LoginActivity.this,
									appConfig.configId);
						}
						
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						intent.putExtra("msgType", 1);
						intent.putExtra("login", 1);
						startActivity(intent);

						finish();
					}
					break;
				// Only logged, so the spinner keeps turning until onStop hides it.
				case 40000:
					Log.i("datatost", "参数有误");
					break;
				case 40051:
					dateValue = resultData.getString("message");
					ScreenInfo.showContentDialog(LoginActivity.this, dateValue);
					break;
				case 40053:
					dateValue = resultData.getString("message");
					ScreenInfo.showContentDialog(LoginActivity.this, dateValue);
					break;
				// Both server error codes share the message dialog.
				case 50000:
				case 50099:
					dateValue = resultData.getString("message");
					ScreenInfo.showContentDialog(LoginActivity.this, dateValue);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * An HTTP failure does nothing here, so the spinner stays until the activity stops.
	 */
	@Override
	public void failedRequest(int id, int statusCode) {
		
	}
}
