package com.brivedor.meal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.ScreenInfo;

/**
 * 创建群组
 */
public class CreateChatGroupActivity extends BaseActivity {

	private EditText mGroupNameView;
	private FrameLayout groupHeaderLayout;

	private ImageView groupHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createchatgroup);
		MealApplication.getInstance().addActivity(this);
		setContentTitle("创建群组",TITLE_COLOR);
		setRightTextBtn("下一步", TITLE_COLOR, 14);
		setLeftImgBtn(R.drawable.m_backbutton);

		// Must run before getDisplayOptions() below, which reads the options set here. The same
		// default image is used for both loading and failure.
		MealApplication.getInstance().initDisplayOptions(R.drawable.imageloader_default_user_c, R.drawable.imageloader_default_user_c, 360);
		
		groupHeader = (ImageView) findViewById(R.id.activity_creategroup_addheader);
		mGroupNameView = (EditText) findViewById(R.id.activity_creategroup_addname);
		groupHeaderLayout = (FrameLayout) findViewById(R.id.activity_creategroup_addheaderlayout);
		groupHeaderLayout.setOnClickListener(this);
		
		MealApplication.getInstance().getImageLoader().displayImage("drawable://2130837553",
				groupHeader, MealApplication.getInstance().getDisplayOptions(),
				new ImageUtils(this).imageLoadingListener);
	}

	@Override
	public void onClick(View v) {
		String groupName = mGroupNameView.getText().toString();
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.base_title_btnrightll:
			// TextUtils.isEmpty rejects null and "", but a name made only of spaces is passed on.
			if (TextUtils.isEmpty(groupName)) {
				ScreenInfo.showContentDialog(CreateChatGroupActivity.this, "创建群名称不能为空~");
			} else {
				Intent entryAddMemberIntent = new Intent(CreateChatGroupActivity.this, SeleteGroupMemberActivity.class);
				entryAddMemberIntent.putExtra("groupName", groupName);
				// This request code must equal the one checked in onActivityResult.
				startActivityForResult(entryAddMemberIntent, 0x3E9);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including backing out of member selection, leaves this screen open
		// with the typed name kept.
		if (requestCode == 0x3E9 && resultCode == 0x7D2) {
			finish();
		}
	}
}
