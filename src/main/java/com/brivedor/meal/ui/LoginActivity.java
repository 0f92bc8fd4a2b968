/*
 * Shows the login screen, or goes straight to MainActivity when Utils.isLogin reports an existing
 * session. The saved username and password prefill the fields. Tapping login checks the phone
 * number and password, then builds a request URL from them plus the app version and a device tag.
 * That URL goes to the CacheManager under CALLBACK_LOGIN while dialog 10006 is shown. dataLoaded
 * dismisses the dialog, lets ActivityUtils vet the reply, then saves the account and returned
 * profile fields before entering MainActivity.
 */
package com.brivedor.meal.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆主页面
 */
public class LoginActivity extends RootActivity implements CacheManager.Callback{

	/**
	 * Request id passed to load and matched again in dataLoaded to recognise the login reply.
	 */
	private static final int CALLBACK_LOGIN=1;

	private TextView loginTv;
	private TextView forgetpwdTv;
	private EditText usernameTv;
	private EditText passwordTv;
	private ImageView imgShowPwd;
	private View mLeftView;
	private CacheManager mCacheManager;

	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mCacheManager=getCacheManager();
	    // A stored session skips initView entirely, so the view fields stay null on that path and
	    // enterSystem finishes this activity at once.
	    if (Utils.isLogin(this)) {
	    	enterSystem();
		} else {
		    initView();
		}
	}

	private void initView() {
        setTitle(getString(R.string.app_name),getResources().getColor(R.color.titleback_login));
        setStoke(true);
	    setTitleBack(getResources().getColor(R.color.titleback_yellow));
	    mLeftView=setLeftBtn("注册", getResources().getColor(R.color.titleback_login));
	    
	    loginTv = (TextView) findViewById(R.id.btn_login);
	    loginTv.setOnClickListener(this);
		usernameTv = (EditText) findViewById(R.id.et_username);
		passwordTv = (EditText) findViewById(R.id.et_password);
		
		// Missing keys leave both fields blank.
		SharedPreferences mSharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
		String username=mSharedPreferences.getString("username", "");
	    String password=mSharedPreferences.getString("password", "");
	    usernameTv.setText(username);
	    passwordTv.setText(password);
	    
	    //登陆按钮控制
	    passwordTv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button takes the complete background only when the username has exactly 11
				// characters and the password is non-empty. This runs only on password edits, so
				// editing just the username does not refresh it.
				if (usernameTv.getText().toString().length() == 11
						&& !TextUtils.isEmpty(s)) {
					loginTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_btn_register_login_complete));
				} else {
					loginTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_btn_register_login_uncomplete));
				}
			}
		});
	    
	  //控制密码是否可见
	    imgShowPwd = (ImageView) findViewById(R.id.img_showpwd_login);
		imgShowPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current icon decides the action: while show_on is displayed, a tap masks the
				// password and swaps to show_off, and while show_off is displayed, a tap shows
				// plain text and swaps back. Any other drawable changes nothing.
				if (imgShowPwd.getDrawable().getConstantState().equals(
						getResources().getDrawable(R.drawable.show_on)
								.getConstantState())) {
					passwordTv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					imgShowPwd.setImageResource(R.drawable.show_off);
				} else if (imgShowPwd.getDrawable().getConstantState()
						.equals(getResources().getDrawable(R.drawable.show_off)
								.getConstantState())) {
					passwordTv.setInputType(InputType.TYPE_CLASS_TEXT);
					imgShowPwd.setImageResource(R.drawable.show_on);
				}
			}
		});
	    
	    //忘记密码
	    forgetpwdTv = (TextView) findViewById(R.id.btn_forget_pwd);
	    forgetpwdTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("type", 1); // 忘记密码
				startActivity(intent);
			}
		});
    }
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.btn_left:
			Intent intent = new Intent(this,RegisterActivity.class);
			startActivity(intent);//注册
			break;
		case R.id.btn_right:
			finish();
			break;

		default:
			super.onClick(v);
			break;
		}
	}
	
	private void doLogin(){
		// Cancel whatever this callback still has pending with the cache manager before a new
		// attempt.
		mCacheManager.cancel(this);
		// Looked up again by id, so these locals read the same widgets the fields in initView
		// hold.
		TextView usernameTv = (TextView) findViewById(R.id.et_username);
		TextView passwordTv = (TextView) findViewById(R.id.et_password);
		String username = usernameTv.getText().toString();
		String password = passwordTv.getText().toString();
		// Checks run in order: empty phone, phone rejected by Utils.isPhoneNum, then empty
		// password. The first failure shows a toast and no request is sent.
		if(TextUtils.isEmpty(username)){
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if(! Utils.isPhoneNum(username)){
			Toast.makeText(this, "请输入合法手机号", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(password)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// Stays 0.0 if the package lookup throws.
			String version = "0.0";
			PackageManager manager = this.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			    version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Uri uri=Uri.parse("https://api.example/index.php/User/login");
			// dataLoaded later reads telphone and password back out of this same URL to save them.
			uri=uri.buildUpon()
					.appendQueryParameter("telphone", username)  
					.appendQueryParameter("password", password)  
					.appendQueryParameter("version", version)  
					.appendQueryParameter("dev", "ANDROID")  
					.build();
			// Dialog 10006 stays up until dataLoaded dismisses it with the same id.
			showDialog(10006);
	        NetworkPath path = new Netpath(uri.toString());
			CacheParams params = new CacheParams(path);
			mCacheManager.load(CALLBACK_LOGIN, params, this);
		}
	}

	private void enterSystem() {
		Intent intent=new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing here means Back from MainActivity does not return to login.
		finish();
	}
	
	@Override
	public void finish() {
		// Guards against finish being reached before onCreate assigned the manager.
		if(mCacheManager!= null){
			mCacheManager.cancel(this);
		}
		super.finish();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.login;
	}

	@Override
	protected void notifyView() {
		// Reuses the dialog id shown during the login request.
		showDialog(10006);
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		dismisDialog(10006);
        // The login branch runs only when prehandleNetworkData returns true for this reply.
        boolean safe=ActivityUtils.prehandleNetworkData(this, this, id, params, result, true);
        if(safe){
        	switch (id) {
			case CALLBACK_LOGIN:
				Uri uri=Uri.parse(params.path.url);
				String username=uri.getQueryParameter("telphone");
				String password=uri.getQueryParameter("password");
				// The account is saved before the JSON is parsed, so it remains saved even if a
				// field below is missing.
				Utils.saveAccount(this, username, password);
				 RootData rootData = (RootData) result.getData();
		         try {
		        	 // Expects string id, token, sex and imgsrc and an integer complete under
		        	 // data. A missing or mistyped field throws JSONException, which is only
		        	 // logged. That skips the remaining saves, the toast and enterSystem, so the
		        	 // user stays on this screen.
		        	 JSONObject jsonObject = rootData.mJson.getJSONObject("data");
		        	 Utils.saveAccountInfo(this, jsonObject.getString("id"), jsonObject.getString("token"), jsonObject.getString("sex"));
		        	 Utils.savecompleted(this, jsonObject.getInt("complete"));
		        	 Utils.saveUserImageUrl(this, jsonObject.getString("imgsrc"));
					 Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
				     enterSystem();
		         } catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
        }
	}
}
