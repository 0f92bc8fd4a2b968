package com.brivedor.meal.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selnotro.cache.ICacheInfo;

import java.io.File;

/**
 * 非接口数据的缓存文件; getData()为文件本身(图片为解码后的Bitmap)。
 */
public abstract class CacheResult implements ICacheInfo {
	private static final long HOUR = 60 * 60 * 1000;
	public final File file;
	private final long mExpiry;

	CacheResult(File file, long expiry) {
		this.file = file;
		mExpiry = expiry;
	}

	@Override
	public Object getData() {
		return file;
	}

	@Override
	public boolean isErrorData() {
		return getData() == null || !file.exists();
	}

	@Override
	public int getHandleMode() {
		return 0x80;
	}

	@Override
	public long getExpiry() {
		return mExpiry;
	}

	/** 图片, 缓存7天; 不能解码时为错误数据 */
	public static class ImageResult extends CacheResult {
		private final Bitmap mBitmap;

		public ImageResult(File file) {
			super(file, 7 * 24 * HOUR);
			mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}

		@Override
		public Object getData() {
			return mBitmap;
		}
	}

	/** 二进制文件, 缓存1天 */
	public static class BinaryResult extends CacheResult {
		public BinaryResult(File file) {
			super(file, 24 * HOUR);
		}
	}

	/** 网页, 缓存1小时 */
	public static class WebViewResult extends CacheResult {
		public WebViewResult(File file) {
			super(file, HOUR);
		}
	}
}
