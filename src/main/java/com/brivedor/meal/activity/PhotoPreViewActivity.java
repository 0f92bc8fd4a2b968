/*
 * Pages through a list of image URIs passed in the starting Intent, beginning at the "currentItem"
 * extra. The title's right button shows a 1-based "position/total" counter that onSwitchChange
 * rewrites whenever SwitchImg reports a page change.
 */
package com.brivedor.meal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;

import java.util.ArrayList;
import java.util.List;

import org.jallania.interfaces.control_switchview.ISwitchChangeListener;
import org.jallania.view.SwitchImg;

/**
 * 图片预览
 */
public class PhotoPreViewActivity extends BaseActivity implements
		ISwitchChangeListener {

	private SwitchImg switchImg;
	private List<String> imgUrlsArray;
	private int currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photopreview);
		MealApplication.getInstance().addActivity(this);
		setContentTitle("图片预览", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);

		imgUrlsArray = new ArrayList<String>();
		switchImg = (SwitchImg) findViewById(R.id.activity_photopreview_switchimgs);
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			if (getIntent().hasExtra("wedding")) // 婚宴介绍看完进入婚宴编辑
				startActivity(new Intent(this, EditWeddingMealActivity.class));
			// Finishing after the optional start means back always leaves this preview.
			finish();
			break;

		}
	}

	private void initData() {
		// The "photos" extra must be an ArrayList of image URIs (e.g. "drawable://…"). A missing
		// extra throws at size().
		ArrayList<String> prePhotos = (ArrayList<String>) getIntent()
				.getSerializableExtra("photos");
		// Copied into the activity's own list, which both SwitchImg and the counter read.
		for (int i = 0; i < prePhotos.size(); i++) {
			imgUrlsArray.add(prePhotos.get(i));
		}
		currentItem = getIntent().getIntExtra("currentItem", 0);
		
		// The counter starts as "1/n"; it is rewritten each time onSwitchChange runs.
		setRightTextBtn(1 + "/" + imgUrlsArray.size(), TITLE_COLOR);

		switchImg.setImgIdArray(imgUrlsArray);
		switchImg.setTipsLayoutParams(12, 12);
		// 自动轮播时间
		switchImg.setTime(2000);
		// 指示点边距
		switchImg.setTipsMargins(2, 4, 2, 25);
		switchImg.setCloseLoop(true);
		switchImg.setOnSwitchChanged(this);
		switchImg.setDisplayOptions(R.drawable.chat_default_img_g,
				R.drawable.chat_default_img_g, 0);
		switchImg.executeSwitching(currentItem);
	}

	@Override
	public void onSwitchChange(int position, int id) {
		// position is 0-based, so position 2 of 5 images gives "3/5"; with an empty list the title
		// is left unchanged.
		if (imgUrlsArray.size() > 0) {
			setRightTextBtn((position + 1) + "/" + imgUrlsArray.size(),
					TITLE_COLOR);
		}
	}
}
