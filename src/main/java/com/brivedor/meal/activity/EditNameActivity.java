package com.brivedor.meal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;

/**
 * 修改名字
 *
 */
public class EditNameActivity extends BaseActivity {

	private EditText accuntinfo_name;
	private ImageView clearimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editname);
		MealApplication.getInstance().addActivity(this);
		setContentTitle("修改名称",TITLE_COLOR);
		setRightTextBtn("保存", TITLE_COLOR, 14);
		setLeftImgBtn(R.drawable.m_backbutton);
		// The name arrives under the key edit_name but is returned under editName with result code
		// 10020, so callers must read that key and check that code.
		String editiInfo = getIntent().getStringExtra("edit_name");
		clearimg = (ImageView) findViewById(R.id.activity_editname_clearimg);
		accuntinfo_name = (EditText) findViewById(R.id.activity_editname_inputname);

		clearimg.setOnClickListener(this);
		// The watcher is added before the setText below, so the starting text already goes through
		// it and sets the clear icon.
		accuntinfo_name.addTextChangedListener(accuntinfo_name_change);

		accuntinfo_name.setText(editiInfo);
		// This covers the starting text. With an empty or missing name, the icon keeps its
		// visibility from the layout.
		if (!TextUtils.isEmpty(accuntinfo_name.getText().toString())) {
			clearimg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.activity_editname_clearimg:
			// This goes through the watcher, which hides the clear icon.
			accuntinfo_name.setText("");
			break;
		case R.id.base_title_btnrightll:
			String nameStr = accuntinfo_name.getText().toString();
			// Empty names are refused with a toast, but a name of only spaces is accepted.
			if (TextUtils.isEmpty(nameStr)) {
				Toast.makeText(EditNameActivity.this, "名称不能为空~", Toast.LENGTH_SHORT).show();
			} else {
				Intent editIntent = new Intent();
				editIntent.putExtra("editName", accuntinfo_name.getText().toString());
				setResult(10020, editIntent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	
	private TextWatcher accuntinfo_name_change = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (!TextUtils.isEmpty(str)) {
				clearimg.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE, so the icon keeps its space in the layout.
				clearimg.setVisibility(View.INVISIBLE);
			}
		}
	};
}
