package com.brivedor.yflib.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivedor.meal.app.MealApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;

/** 
 * 	图片加载封装：ImageLoader 的配置即 MealApplication.initImageLoader，
 *  显示参数由本类保存(与 MealApplication.initDisplayOptions 互不影响)
 */
public class YFLibImageUtils {
	private static DisplayImageOptions displayOptions;

	/**
	 * 初始化ImageLoader
	 * @param keepInited true 已初始化时保持不变，false 重新初始化
	 */
	public static void initImageLoader(Context context, boolean keepInited) {
		if (keepInited && ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoader.getInstance().destroy();
		try {
			MealApplication.getInstance().initImageLoader(context);
		} catch (IOException e) {
			e.printStackTrace();
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
			}
		}
	}

	/**
	 * 设置显示参数：加载中/失败时的图片、圆角、缩放方式、是否缓存到内存/磁盘
	 */
	public static void initDisplayOptions(int loaderImgRes, int loaderFailImgRes, int roundAngle,
			ImageScaleType scaleType, boolean cacheInMemory, boolean cacheOnDisk) {
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(loaderImgRes)
				.showImageOnFail(loaderFailImgRes).cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk).resetViewBeforeLoading(true)
				.considerExifParams(false)
				.displayer(new RoundedBitmapDisplayer(roundAngle))
				.imageScaleType(scaleType)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getDisplayOptions() {
		return displayOptions;
	}
}
