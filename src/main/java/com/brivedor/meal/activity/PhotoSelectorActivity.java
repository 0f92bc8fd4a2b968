package com.brivedor.meal.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.adapter.PhotoSelectorAdapter;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.PhotoModel;
import com.brivedor.meal.view.PhotoItem;

import java.util.ArrayList;

/**
 * 相册选图
 * photoType 1 聊天、3 通用：多选，结果 1011 + "photos"(ArrayList<String> 路径)
 * photoType 4 婚宴封面：点图片进入裁剪(ClipPictureActivity, 10005)，结果 10022 + "header_path"
 */
public class PhotoSelectorActivity extends BaseActivity implements PhotoItem.onPhotoItemCheckedListener {
	private static final int MAX_IMAGE = 9;
	private int photoType;
	private GridView photosGrid;
	private ArrayList<String> selectedPhotos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		MealApplication.getInstance().addActivity(this);
		photoType = getIntent().getIntExtra("photoType", 3);
		setContentTitle("相册", TITLE_COLOR);
		setLeftImgBtn(R.drawable.m_backbutton);
		if (photoType != 4) {
			setRightTextBtn("完成", TITLE_COLOR, 14);
		}
		photosGrid = (GridView) findViewById(R.id.gv_photos_ar);
		loadPhotos();
	}

	/**
	 * 后台读取系统相册（新的在前），读完在主线程显示
	 */
	private void loadPhotos() {
		new Thread() {
			public void run() {
				final ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA}, null, null,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						PhotoModel photo = new PhotoModel();
						photo.setOriginalPath(cursor.getString(0));
						photos.add(photo);
					}
					cursor.close();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PhotoSelectorAdapter adapter = new PhotoSelectorAdapter(PhotoSelectorActivity.this, photos,
								getResources().getDisplayMetrics().widthPixels, PhotoSelectorActivity.this, PhotoSelectorActivity.this);
						adapter.setIsHeader(photoType == 4);
						photosGrid.setAdapter(adapter);
						findViewById(R.id.gv_photos_loading).setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	@Override
	public void onCheckedChanged(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked) {
		String path = photoModel.getOriginalPath();
		if (isChecked && !selectedPhotos.contains(path)) {
			if (selectedPhotos.size() >= MAX_IMAGE) {
				buttonView.setChecked(false);
				Toast.makeText(this, getString(R.string.max_img_limit_reached, MAX_IMAGE), Toast.LENGTH_SHORT).show();
				return;
			}
			selectedPhotos.add(path);
		} else if (!isChecked) {
			selectedPhotos.remove(path);
		}
		photoModel.setChecked(isChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_btnleftll:
			finish();
			break;
		case R.id.base_title_btnrightll:
			Intent result = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", selectedPhotos);
			result.putExtras(bundle);
			setResult(1011, result);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 裁剪完成：把 header_path 交回婚宴编辑
		if (requestCode == 10005 && resultCode == RESULT_OK && data != null) {
			setResult(10022, data);
			finish();
		}
	}
}
