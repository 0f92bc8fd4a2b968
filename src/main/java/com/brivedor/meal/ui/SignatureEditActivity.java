/*
 * Edits the user's signature. onCreate reads the current text from the signature extra into the
 * field, and a watcher keeps the counter at MAX_NUM minus the text length. The complete button
 * returns the edited text under signature with result code 1001, while cancel finishes without
 * setting a result.
 */
package com.brivedor.meal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivedor.meal.R;

public class SignatureEditActivity extends RootActivity {
		
		private static final int MAX_NUM=160;
		private String mSignature = "";
		private EditText signatureTv;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Window features have to be requested before content is set, so this runs ahead of
			// the superclass setup.
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			Intent intent = getIntent();
			mSignature = intent.getExtras().getString("signature");
			setTitle("个人签名");
			
			setCancelBtn();
			setCompleteBtn();
			
			initView();
		}
		
		public void initView()
		{
			 signatureTv = (EditText) findViewById(R.id.et_signature);
			 signatureTv.setText(mSignature);
			 signatureTv.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					((TextView)findViewById(R.id.tv_num)).setText(MAX_NUM-s.length()+"");
				}
			});
			 ((TextView)findViewById(R.id.tv_num)).setText(MAX_NUM-signatureTv.length()+"");
		}
		
		private void success()
		{
			Intent intent = new Intent();
    		intent.putExtra("signature", signatureTv.getText().toString());
    		setResult(1001, intent);
    		finish();
		}
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			
				case R.id.btn_cancel:
					 finish();
					 break;
				case R.id.btn_completed:
					success();
					break;

			}
			super.onClick(v);
			
		}
		@Override
		protected int getContentViewId() {
			return R.layout.self_edit_signature;
		}
		
}
