package com.brivedor.meal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片工具：加载监听(首次显示时淡入)和图片缩放
 */
public class ImageUtils {
	/** 已经显示过的图片地址 */
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());
	private static int zoomWidth = 480, zoomHeight = 800;

	/** 图片第一次显示时淡入 */
	public ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	};

	public ImageUtils(Context context) {
	}

	/** comp 压缩后图片的最大宽高 */
	public static void setZoomScale(int width, int height) {
		zoomWidth = width;
		zoomHeight = height;
	}

	/** 按 setZoomScale 的宽高缩小图片(采样率取整) */
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] data = baos.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, Math.max(image.getWidth() / zoomWidth, image.getHeight() / zoomHeight));
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 按 options 读出 uri 的图片，读完关闭流；读不出图片时返回 null */
	public static Bitmap decodeUri(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			FileUtil.closeQuietly(in);
		}
	}

	/** 按固定宽度等比缩放 */
	public static Bitmap zoomBitmapByFixWidth(Bitmap bitmap, int width) {
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
