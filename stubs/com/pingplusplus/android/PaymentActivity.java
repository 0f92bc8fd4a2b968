// Stand-in for Ping++'s PaymentActivity (com.pingplusplus.android, not served): the app's .wxapi.WXPayEntryActivity alias
// opens it with a charge. Nothing can be paid here: a charge the server has not marked paid answers "cancel".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result;
		try {
			result = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE)).optBoolean("paid") ? "success" : "cancel";
		} catch (JSONException e) {
			result = "invalid";
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
