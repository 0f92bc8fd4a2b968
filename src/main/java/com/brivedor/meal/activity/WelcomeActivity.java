/*
 * Splash screen: starts Baidu push with the "api_key" value from Utils.getMetaValue, plays the
 * alpha animation on the welcome image, and routes by login state through CheckLogin when the
 * animation ends.
 */
package com.brivedor.meal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.utils.Utils;

public class WelcomeActivity extends BaseActivity {
	private boolean reqauthcode_flag;
	private int timenum = 4;
	TextView welcome_time;
	private Thread numDownThread;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (timenum > 0) {
				welcome_time.setText(timenum + " s");
				reqauthcode_flag = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MealApplication.getInstance().addActivity(this);
		// Push registration starts before the animation and does not depend on the login check.
		PushManager.startWork(this, 0,
				Utils.getMetaValue(this, "api_key"));
		Log.d("BAIDUPUSH", "baidu push启动");
		initWelcome();
	}

	private void initView() {
		welcome_time = (TextView) findViewById(R.id.activity_welcome_time);
		numDown();
	}

	// 时间倒数
	private void numDown() {
		numDownThread = new Thread() {
			@Override
			public void run() {
				while (timenum > 0) {
					timenum--;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
				if (timenum == 0) {
					reqauthcode_flag = true;

				}
			}
		};
		if (!reqauthcode_flag) {
			numDownThread.start();
		}
	}

	private void initWelcome() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.alpha_animation);
		ImageView image = (ImageView) findViewById(R.id.activity_welcome_img);
		image.startAnimation(animation);
		// CheckLogin is reached only from onAnimationEnd, so the splash lasts as long as
		// R.anim.alpha_animation.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				CheckLogin();
			}
		});
	}

	/**
	 * If not logged in, LoginActivity opens; if logged in with a non-empty token, MainActivity
	 * opens. Both paths finish this screen so Back does not return to it. If logged in with an
	 * empty token, nothing starts and the splash stays open.
	 */
	public void CheckLogin() {
		if (!Utils.isLogin(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (!TextUtils.isEmpty(Utils.getToken(this))) {
			Intent intentMain = new Intent(this, MainActivity.class);
			startActivity(intentMain);
			finish();
		}
	}

}
