/*
 * Edits the user's industry and job, company, position and school, starting from values passed in
 * the launching intent. Tapping the job field opens an industry and job picker; its result, under
 * code 1001, replaces industry, job and industry id. The complete button returns all values with
 * result code 1001 and finishes.
 */
package com.brivedor.meal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.brivedor.meal.R;

public class JobEditActivity extends RootActivity {

	private String mIndustry = "";
	private String mJob = "";
	private String mIndustry_id;
	private String mPosition = "";
	private String mCompany = "";
	private String mSchool = "";

	private TextView jobTv;
	private EditText companyTv;
	private EditText positionTv;
	private EditText schoolTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature can only be requested before content is added, so this runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mIndustry = bundle.getString("industry");
		mJob = bundle.getString("job");
		mPosition = bundle.getString("position");
		mCompany = bundle.getString("company");
		mSchool = bundle.getString("school");

		setTitle("圈子资料");
		setCancelBtn();
		setCompleteBtn();

		initView();
	}

	public void initView() {
		jobTv = (TextView) findViewById(R.id.et_job);
		companyTv = (EditText) findViewById(R.id.et_company);
		positionTv = (EditText) findViewById(R.id.et_position);
		schoolTv = (EditText) findViewById(R.id.et_school);

		// The slash appears only when both parts are non-empty, e.g. industry "IT" with an empty
		// job shows just "IT".
		jobTv.setText(mIndustry + (TextUtils.isEmpty(mIndustry) || TextUtils.isEmpty(mJob) ? "" : "/")
				+ mJob);
		companyTv.setText(mCompany);
		positionTv.setText(mPosition);
		schoolTv.setText(mSchool);

		jobTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(JobEditActivity.this, IndustryAndJobActivity.class);
				startActivityForResult(intent, 1001);
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) { // 行业和工作
        // Switches on resultCode, so the picker must return 1001. A null data intent makes
        // getStringExtra throw, and the catch leaves the fields as they were.
        switch (resultCode) {
        case 1001:
            try {
                String industry = data.getStringExtra("industry");
                String job = data.getStringExtra("job");
                String industry_id = data.getStringExtra("industry_id");
                jobTv.setText(industry + "/" + job);
                mJob = job;
                mIndustry = industry;
                mIndustry_id = industry_id;
            } catch (NullPointerException e) {
            }
            break;

        default:
            break;
        }
    }

	@Override
	protected int getContentViewId() {
		return R.layout.self_edit_job;
	}

	private void success() {
		// mIndustry_id stays null unless the picker returned one.
		Intent intent = new Intent();
		intent.putExtra("industry", mIndustry);
		intent.putExtra("job", mJob);
		intent.putExtra("industry_id", mIndustry_id);
		intent.putExtra("position", positionTv.getText().toString());
		intent.putExtra("company", companyTv.getText().toString());
		intent.putExtra("school", schoolTv.getText().toString());
		setResult(1001, intent);
		finish();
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
		// super.onClick runs for every click, after the switch has handled it.
		super.onClick(v);
	}

}
