/*
 * Lets the signed-in user set a new password. The save button validates the two input fields and
 * then sends the user id, token and new password to the changePas endpoint through CacheManager.
 * dataLoaded closes the dialog, and when the reply is approved it shows a success toast and
 * finishes the screen.
 */
package com.brivedor.meal.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.utility.ToastUtils;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

public class UpdatePwdActivity extends RootActivity implements CacheManager.Callback {
	private static final int CALLBACK_PWD = 1;
	private CacheManager mCacheManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheManager = getCacheManager();
		initBackBtn();
		setRightBtn("保存");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			doSubmit();
			break;
		}
		// RootActivity's onClick also receives every click, including the save button.
		super.onClick(v);
	}

	private void doSubmit() {
		TextView pwdTv = (TextView) findViewById(R.id.et_pwd_new);
		TextView pwdTvTwo = (TextView) findViewById(R.id.et_pwd_two);
		String pwd = pwdTv.getText().toString();
		String pwdTwo = pwdTvTwo.getText().toString();
		// The checks run in order and only the first failure is shown. For example, "abc" fails
		// the six-character rule before the repeat field is looked at.
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if(pwd.length()<6)
		{
			Toast.makeText(this, "新密码不能少于6位", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(pwdTwo)) {
			Toast.makeText(this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(pwdTwo)) {
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			// 提交
			Uri uri = Uri.parse("http://api.meal.example/index.php/User/changePas").buildUpon()
					.appendQueryParameter("id", Utils.getUserId(this))
					.appendQueryParameter("token", Utils.getToken(this))
					.appendQueryParameter("password", pwd).build();
			// Dialog 10005 stays up during the request. dataLoaded dismisses it whatever the
			// result.
			showDialog(10005);
			NetworkPath path = new Netpath(uri.toString());
			CacheParams params = new CacheParams(path);
			mCacheManager.load(CALLBACK_PWD, params, this);
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.update_pwd;
	}

	@Override
	protected void notifyView() {
		showDialog(10005);
	}

	public void finish() {
		// Cancels any pending password request before closing.
		if (mCacheManager != null) {
			mCacheManager.cancel(this);
		}
		super.finish();
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, id, params, result, true);
		dismisDialog(10005);
		if (safe) {
			switch (id) {
			case CALLBACK_PWD:
				ToastUtils.show(this, "修改成功");
				finish();
				break;
			}
		}
	}

}
