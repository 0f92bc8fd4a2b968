package com.brivedor.meal.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivedor.meal.bean.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 选图网格中的一张图: 图片 + 右上角勾选框. 用户勾选时通知 onPhotoItemCheckedListener (由它更新 PhotoModel),
 * 选中的图变暗.
 */
public class PhotoItem extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

	public interface onPhotoItemCheckedListener {
		void onCheckedChanged(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked);
	}

	private ImageView ivPhoto;
	public CheckBox cbPhoto;
	private PhotoModel photo;
	private onPhotoItemCheckedListener listener;
	// setSelected 设置勾选时不通知
	private boolean isSetting;

	public PhotoItem(Context context, onPhotoItemCheckedListener listener) {
		super(context);
		this.listener = listener;
		ivPhoto = new ImageView(context);
		ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(ivPhoto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		cbPhoto = new CheckBox(context);
		addView(cbPhoto, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		cbPhoto.setOnCheckedChangeListener(this);
	}

	public void setImageDrawable(PhotoModel photo) {
		this.photo = photo;
		ImageLoader.getInstance().displayImage("file://" + photo.getOriginalPath(), ivPhoto);
	}

	@Override
	public void setSelected(boolean selected) {
		isSetting = true;
		cbPhoto.setChecked(selected);
		isSetting = false;
		showChecked(selected);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		showChecked(isChecked);
		if (isSetting || photo == null) {
			return;
		}
		if (listener != null) {
			listener.onCheckedChanged(photo, buttonView, isChecked);
		}
	}

	private void showChecked(boolean checked) {
		if (checked) {
			ivPhoto.setColorFilter(Color.parseColor("#77000000"), PorterDuff.Mode.SRC_ATOP);
		} else {
			ivPhoto.clearColorFilter();
		}
	}
}
