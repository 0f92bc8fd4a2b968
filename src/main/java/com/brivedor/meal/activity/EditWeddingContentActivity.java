package com.brivedor.meal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;

/**
 * Edits one text value chosen by the "edit_type" extra: 1 groom name, 2 bride name, 3 venue. It
 * returns the value under "edit_name" with result code 10026, 10027 or 10028.
 */
public class EditWeddingContentActivity extends BaseActivity {
	private TextView editname_notice;
	private EditText accuntinfo_name;
	private ImageView clearimg;
	int editType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editname);
		MealApplication.getInstance().addActivity(this);
		setRightTextBtn("完成", TITLE_COLOR, 14);
		setLeftImgBtn(R.drawable.m_backbutton);
		initView();
		initData();
	}

	private void initView() {
		editname_notice = (TextView) findViewById(R.id.activity_editname_notice);
		clearimg = (ImageView) findViewById(R.id.activity_editname_clearimg);
		accuntinfo_name = (EditText) findViewById(R.id.activity_editname_inputname);
		clearimg.setOnClickListener(this);
		accuntinfo_name.addTextChangedListener(accuntinfo_name_change);
		// Checked once here because the watcher only reacts to later edits.
		if (!TextUtils.isEmpty(accuntinfo_name.getText().toString())) {
			clearimg.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		accuntinfo_name.setText(getIntent().getStringExtra("edit_name"));
		String hintName = "";
		// A missing extra gives 0. Then no title is set, the hint is empty, and setResult is never
		// called, so the caller receives RESULT_CANCELED.
		editType = getIntent().getIntExtra("edit_type", 0);
		switch (editType) {
		case 1:
			hintName = "请输入新郎名字";
			setContentTitle(hintName, TITLE_COLOR);
			break;
		case 2:
			hintName = "请输入新娘名字";
			setContentTitle(hintName, TITLE_COLOR);
			break;
		case 3:
			hintName = "请输入婚宴地点";
			setContentTitle(hintName, TITLE_COLOR);
			break;
		}
		accuntinfo_name.setHint(hintName);
	}

	private TextWatcher accuntinfo_name_change = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable content) {
			if (!TextUtils.isEmpty(content.toString())) {
				clearimg.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space in the layout.
				clearimg.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.activity_editname_clearimg:
			accuntinfo_name.setText("");
			break;
		case R.id.base_title_btnrightll:
			String newName = accuntinfo_name.getText().toString();
			// Empty input keeps the screen open with a toast and sets no result. Whitespace-only
			// text is not empty and passes.
			if (TextUtils.isEmpty(newName)) {
				Toast.makeText(EditWeddingContentActivity.this, "名称不能为空~", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent editIntent = new Intent();
			editIntent.putExtra("edit_name", accuntinfo_name.getText().toString());
			switch (editType) {
			case 1:
				setResult(10026, editIntent);
				break;
			case 2:
				setResult(10027, editIntent);
				break;
			case 3:
				setResult(10028, editIntent);
				break;
			}
			finish();
			break;
		}
	}
}
