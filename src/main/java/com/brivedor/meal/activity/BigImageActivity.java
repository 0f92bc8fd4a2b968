/*
 * Shows one image full screen from a URI passed in the launching intent, loads it through the
 * application's shared image loader, and closes the screen when the image is tapped.
 */
package com.brivedor.meal.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BigImageActivity extends BaseActivity {
	private ImageView bigImageView;
	private String bigImgSrc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigimg);
		MealApplication.getInstance().addActivity(this);
		bigImageView = (ImageView) findViewById(R.id.bigimg);
		// Configures the shared display options with the same placeholder drawable in its first
		// two arguments, before getDisplayOptions reads them below.
		MealApplication.getInstance().initDisplayOptions(R.drawable.chat_default_img_g, R.drawable.chat_default_img_g,
				0);
		// The launching intent must carry extras holding "bigimgsrc". With no extras, getExtras
		// returns null and this line throws.
		bigImgSrc = getIntent().getExtras().getString("bigimgsrc");
		Log.i("bigImgSrc---" , String.valueOf(bigImgSrc));
		MealApplication.getInstance().getImageLoader().displayImage(bigImgSrc, bigImageView,
				MealApplication.getInstance().getDisplayOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						bigImageView.setImageBitmap(loadedImage);
					}
				});
		bigImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
