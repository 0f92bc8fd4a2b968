package com.brivedor.meal.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;

/**
 * 联系约饭：@CEO / @设计 / @程序 复制按钮上的联系方式，客服电话拨号
 */
public class ContactUSActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		MealApplication.getInstance().addActivity(this);
		setContentTitle("联系约饭", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		findViewById(R.id.btn_atceo).setOnClickListener(this);
		findViewById(R.id.btn_atsheji).setOnClickListener(this);
		findViewById(R.id.btn_atchengxu).setOnClickListener(this);
		findViewById(R.id.btn_servicephone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.btn_atceo:
		case R.id.btn_atsheji:
		case R.id.btn_atchengxu:
			String contact = ((TextView) v).getText().toString();
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("contact", contact));
			Toast.makeText(this, "已复制：" + contact, Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_servicephone:
			// 按钮文字中的号码
			String phone = ((TextView) v).getText().toString().replaceAll("[^0-9-]", "");
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			break;
		default:
			break;
		}
	}
}
