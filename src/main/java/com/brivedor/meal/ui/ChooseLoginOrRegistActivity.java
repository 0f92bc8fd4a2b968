/*
 * Start screen offering login or registration. Either choice opens LoginActivity and finishes this
 * screen. The back key goes to MainActivity instead of leaving the app.
 */
package com.brivedor.meal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.brivedor.meal.R;
import com.brivedor.meal.activity.LoginActivity;
import com.brivedor.meal.activity.MainActivity;

public class ChooseLoginOrRegistActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, which is still early enough for
		// the no-title request to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose);
		//登录
		findViewById(R.id.choose_login_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		//注册
		findViewById(R.id.choose_regist_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back starts MainActivity and finishes this screen. If the screen is hosted
				// inside a MainActivity parent, that parent is finished as well. The key is
				// reported as consumed so the default back handling does not also run.
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);				
				finish();
				Activity parent = getParent();
				if (parent != null && parent instanceof MainActivity) {
					parent.finish();
				}
				processed = true;
				break;
				
			default:
				processed = super.onKeyDown(keyCode, event);
				break;
		}
		return processed;
	}
	
}
