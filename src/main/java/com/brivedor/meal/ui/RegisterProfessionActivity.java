/*
 * Lets the user choose an industry from a radio group and type a job title, then returns both to
 * the caller with result code 3001. The checked radio text is kept in mProfession, and both the
 * radio listener and the text watcher recolour the right-hand button. It turns yellow once an
 * industry is chosen and the job text is non-blank after spaces are removed, and gray otherwise.
 * Pressing that button returns the job and industry extras only when both are non-empty. The back
 * button and the hardware back key return the same code with both extras empty.
 */
package com.brivedor.meal.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;

public class RegisterProfessionActivity extends RootActivity {

	private View mBackView ;
	private TextView mRightView;
	private static final int PROFESSION_RESULT_ID = 3001;

	RadioButton rb;
	RadioGroup group;
	EditText jobEdt;

	/**
	 * Stays empty until a radio button is checked; the right button's checks depend on it.
	 */
	private String mProfession = "";

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_3);
		initView();
		group = (RadioGroup) findViewById(R.id.group_profession);

		jobEdt = (EditText) findViewById(R.id.et_profession);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取变更后的选中项的ID
				int radioButtonId = group.getCheckedRadioButtonId();
				// 根据ID获取RadioButton的实例
				rb = (RadioButton) findViewById(radioButtonId);
				mProfession = rb.getText().toString();
					// Only the job text needs checking here, because mProfession was just set from
					// the checked button's label.
					if (!TextUtils.isEmpty(jobEdt
							.getText().toString().replace(" ", "")))  {
					 
					mRightView.setTextColor(getResources().getColor(R.color.able_yellow));
				} else {
					
					mRightView.setTextColor(Color.GRAY);
				}
			}
		});
		
		jobEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Here the colour depends on the chosen industry and on the job text.
				if (!TextUtils.isEmpty(mProfession)
						&& !TextUtils.isEmpty(s.toString().replace(" ", "")))  {
					
					mRightView.setTextColor(getResources().getColor(R.color.able_yellow));
				} else {
					
					mRightView.setTextColor(Color.GRAY);
				}
			}
		});

	}

	private void initView() {

		mBackView = initBackBtn();
		mBackView.setOnClickListener(this);
		
		// Starts gray because neither field is filled yet.
		mRightView = setRightBtn("完成");
		mRightView.setTextColor(Color.GRAY);
		
		setTitle("编辑职业");
	}

	@Override
	public void onClick(View view) {
		Intent data = new Intent();
		switch (view.getId()) {
		case R.id.btn_back:
			// Cancelling uses the same code 3001 as success, so the caller must treat an empty job
			// and industry as no choice.
			data.putExtra("job", "");
			data.putExtra("industry", "");
			setResult(PROFESSION_RESULT_ID, data);
			finish();
			break;
		case R.id.btn_right:
			// The button colour is only a hint; this test decides whether the result is sent, and
			// otherwise a toast asks for both fields.
			if (!TextUtils.isEmpty(jobEdt
					.getText().toString()) && !TextUtils.isEmpty(mProfession)) {
				data.putExtra("job", jobEdt.getText().toString());
				data.putExtra("industry", mProfession);
				setResult(PROFESSION_RESULT_ID, data);
				finish();
			} else {
				Toast.makeText(RegisterProfessionActivity.this,
						"职业或行业信息不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("job", "");
			data.putExtra("industry", "");
			setResult(PROFESSION_RESULT_ID, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
