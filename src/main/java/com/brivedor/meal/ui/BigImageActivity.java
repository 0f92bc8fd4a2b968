/*
 * Shows a single image full screen, loaded with Universal Image Loader from the URI in the
 * bigimgsrc extra, and closes when the image is tapped. initDisplayOptions must run before
 * displayImage because it creates both the display options and the loader.
 */
package com.brivedor.meal.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivedor.meal.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class BigImageActivity extends RootActivity {
	private static final String TAG = "BigImageActivity";
	private ImageView bigImageView;
	private String bigImgSrc;
	private ImageLoader mImageLoader;
	private DisplayImageOptions imgOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bigImageView = (ImageView)findViewById(R.id.bigimg);
		initDisplayOptions(this);
		bigImgSrc = getIntent().getExtras().getString("bigimgsrc");
		mImageLoader.displayImage(bigImgSrc, bigImageView,imgOptions);
		bigImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The options show default_user while loading and on failure, cache in memory and on disk, and
	 * stretch the bitmap to the view's exact size. The loader is the library-wide singleton,
	 * configured with a 2 MB (2 * 1024 * 1024 bytes) LRU memory cache and one loading thread. If
	 * the singleton was already set up elsewhere, the library keeps that earlier configuration.
	 */
	private void initDisplayOptions(Context context) {
		imgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new SimpleBitmapDisplayer()).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.threadPoolSize(1).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_bigimg;
	}

}
