package com.brivedor.meal.api;

import android.graphics.drawable.Drawable;

/**
 * 相册格子中的一张图片; add为"添加"格子。
 */
public class Img extends AbsApiData {
	public String imgsrc;
	/** 本地选取的图片 */
	public Drawable drawable;
	public boolean add;
	/** 是否为头像 */
	public boolean mainicon;
	public boolean white;
	/** 图片地址(String)或本地文件(File); "添加"格子为null */
	public Object obj;
	public int position;

	public Img() {
	}

	public Img(boolean add) {
		this.add = add;
	}
}
