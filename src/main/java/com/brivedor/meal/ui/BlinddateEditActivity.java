/*
 * Edits a free-text declaration, shows 100 minus its length as a live counter, and uploads it to
 * the server. The complete button calls success, which opens a warning dialog below 20 characters
 * and otherwise sends the text as a query parameter through the CacheManager. dataLoaded then sets
 * result 1003 and finishes. finish cancels pending loads for this callback, so leaving early drops
 * the upload.
 */
package com.brivedor.meal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.utility.Utils;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.network.Netpath;

public class BlinddateEditActivity extends RootActivity implements CacheManager.Callback{
	private static final int DLG_TEXT_LENGTH = 501;
	/**
	 * Counter base only: the label shows MAX_NUM minus the current length and goes negative past
	 * 100 characters, because this code does not cap the length.
	 */
	private static final int MAX_NUM = 100;
	private EditText signatureTv;
	private String blinddate_text = "";
	private CacheManager cacheManager;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		cacheManager = getCacheManager();
		Intent intent = getIntent();
		// The extra must be non-null, because initView reads its length straight away.
		blinddate_text = intent.getExtras().getString("blinddate_text");
		setTitle("相亲宣言");
		setCancelBtn();
		setCompleteBtn();
		initView();
	}

	public void initView() {
		signatureTv = (EditText) findViewById(R.id.et_signature);
		TextView num = (TextView) findViewById(R.id.tv_num);
		// For example, a 30-character text shows 70.
		num.setText(new StringBuilder()
		.append(MAX_NUM - blinddate_text.length()).toString());
		signatureTv.setText(blinddate_text);
		signatureTv.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				TextView num = (TextView) findViewById(R.id.tv_num);
				num.setText(new StringBuilder().append(MAX_NUM - s.length()).toString());
			}
		});

	}
	private void success(){
		// Fewer than 20 characters blocks the upload; exactly 20 passes.
		if(signatureTv.getText().length() < 20){
			showDialog(DLG_TEXT_LENGTH);
		}else{
			blinddateUpdate();
		}		
	}
	private void blinddateUpdate()
	{
		Uri.Builder builder = Uri.parse("http://api.meal.example/index.php/Switch/mother_marry").buildUpon();
		builder.appendQueryParameter("userid", Utils.getUserId(this));
		builder.appendQueryParameter("token", Utils.getToken(this));
		builder.appendQueryParameter("mother_marry_text", signatureTv.getText().toString());
		NetworkPath path = new Netpath (builder.build().toString());
		CacheParams params = new CacheParams(path);
		// Any callback for this load is treated as completion in dataLoaded, whatever the result
		// holds.
		cacheManager.load(1001, params,this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_completed:
			success();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Context context = ActivityUtils.getRootActivity(this);
		AlertDialog.Builder builder;
		Dialog dlg;
		switch (id) {
	    case DLG_TEXT_LENGTH:
			builder = new AlertDialog.Builder(context).setTitle("您填写的字数太少，还不到20呢。多写点才有更多机会呢！");
			AlertDialog alertDlg = builder.create();
			// The only button just dismisses the dialog, and the typed text stays so the user can
			// extend it.
			alertDlg.setButton(AlertDialog.BUTTON_NEGATIVE, "好的，继续",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlg = alertDlg;
			break;

		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}
	@Override
	protected int getContentViewId() {
		return R.layout.edit_blinddate;
	}
	@Override
	public void finish() {
		// Cancels loads tied to this callback before the activity goes away, whether it finishes
		// from cancel or after a completed upload.
		if(cacheManager != null){
			cacheManager.cancel(this);
			}
		super.finish();
	}
	/**
	 * Reports result code 1003 to the caller for any completed load, without looking at the
	 * response.
	 */
	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		// the result must be set before finishing, or it is not delivered
		setResult(1003);
		finish();
	}
}
