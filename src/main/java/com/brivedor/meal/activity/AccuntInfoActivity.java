package com.brivedor.meal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.Utils;

/**
 * 个人信息：头像、昵称、性别，进入个人二维码
 */
public class AccuntInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accuntinfo);
		MealApplication.getInstance().addActivity(this);
		setContentTitle("个人信息", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		findViewById(R.id.activity_accuntinfo_qrcodelayout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageView header = (ImageView) findViewById(R.id.activity_accuntinfo_headerimg);
		MealApplication.getInstance().initDisplayOptions(R.drawable.activity_myself_defaultheader, R.drawable.activity_myself_defaultheader, 360);
		MealApplication.getInstance().getImageLoader().displayImage(Utils.getUserHeader(this), header, MealApplication.getInstance().getDisplayOptions(), new ImageUtils(this).imageLoadingListener);
		((TextView) findViewById(R.id.activity_accuntinfo_nickname)).setText(Utils.getUserName(this));
		int sexType = Utils.getUserSex(this);
		((TextView) findViewById(R.id.activity_accuntinfo_sex)).setText(sexType == 1 ? "男" : sexType == 2 ? "女" : "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.activity_accuntinfo_qrcodelayout:
			startActivity(new Intent(this, MySelfQRCodeActivity.class));
			break;
		default:
			break;
		}
	}
}
