package com.brivedor.meal.bean;

/**
 * 相册中的一张图片及其是否选中
 */
public class PhotoModel {
	private String originalPath;
	private boolean isChecked;

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
