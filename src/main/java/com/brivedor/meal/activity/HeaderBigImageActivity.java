/*
 * Shows one image in one of two modes picked by the launching intent's "chatto" extra. With no
 * such JSON, the picture at "bigimgsrc" fills a black screen and a tap closes it. Otherwise the
 * JSON is parsed into a ChattoInfo, its nickname becomes the title, and its avatar is loaded with
 * a listener that crops large bitmaps before display. In that avatar mode a chat button opens
 * ChatActivity with the same JSON, and the title bar's back button closes the screen.
 */
package com.brivedor.meal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.ChattoInfo;
import com.brivedor.meal.bean.JsonPaser;
import com.brivedor.meal.utils.ScreenInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 大图显示界面
 */
public class HeaderBigImageActivity extends BaseActivity {

private ImageView bigImageView;
	
	private ImageView bigimgChatView;
	
	private TextView bigimg_chat;
	
	/**
	 * Set by either mode: from "bigimgsrc" in the plain mode, or from the parsed avatarUrl in the
	 * avatar mode.
	 */
	private String bigImgSrc;
	
    private String chattoJson;
    
    private LinearLayout contentHeaderLayout;
    
    private FrameLayout contentLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigimg);

		MealApplication.getInstance().addActivity(this);

		initView();
	}

	private void initView() {
		
		bigImageView = (ImageView)findViewById(R.id.bigimg);
			
		bigimgChatView = (ImageView)findViewById(R.id.bigimg_chat);

		bigimg_chat = (TextView) findViewById(R.id.activity_bigimg_chat);

		contentLayout = (FrameLayout) findViewById(R.id.bigimg_contentlayout);
		
		contentHeaderLayout = (LinearLayout) findViewById(R.id.bigimg_contentlayout_header);

		// The intent must carry extras. The views are bound first because initUserHeader toggles
		// their visibility.
		chattoJson = getIntent().getExtras().getString("chatto");
	
		initUserHeader();
		
		// Logged after initUserHeader so it shows the address that either mode picked.
		Log.i("bigImgSrc---", String.valueOf(bigImgSrc));
	}
	
	/**
	 * 初始化用户头像样式
	 */
	private void initUserHeader() {
		if(!TextUtils.isEmpty(chattoJson)) {
			userHeaderBitmap();
		}else {
			contentLayout.setBackgroundColor(Color.parseColor("#000000"));
			
			bigimg_chat.setVisibility(View.GONE);
			
			contentHeaderLayout.setVisibility(View.GONE);
			
			bigImageView.setVisibility(View.VISIBLE);
			
			findViewById(R.id.bigimg_titlelayout).setVisibility(View.GONE);
			
			bigImgSrc = getIntent().getExtras().getString("bigimgsrc");
			
			MealApplication.getInstance().getImageLoader().displayImage(bigImgSrc, bigImageView);
		
			// Taps reach onClick, which closes the screen only while chattoJson is empty.
			bigImageView.setOnClickListener(this);
		}
	}

	private void userHeaderBitmap() {
		
		findViewById(R.id.titlebar_line).setVisibility(View.GONE);
		contentLayout.setBackgroundColor(Color.parseColor("#f7f4f0"));
		
		setLeftImgBtn(R.drawable.m_backbutton);
		findViewById(R.id.bigimg_titlelayout).setVisibility(View.VISIBLE);
		bigimg_chat.setVisibility(View.VISIBLE);
		contentHeaderLayout.setVisibility(View.VISIBLE);
		contentHeaderLayout.setBackgroundResource(R.drawable.acitivity_bigbitmap_headerbg);
		bigImageView.setVisibility(View.GONE);
		
		JsonPaser<ChattoInfo> paser = new JsonPaser<ChattoInfo>();
		ChattoInfo chattoInfo = paser.paserJsonObject(chattoJson,ChattoInfo.class);
		bigImgSrc = chattoInfo.avatarUrl;
		setContentTitle(chattoInfo.nickname, TITLE_COLOR);
		
		bigimg_chat.setOnClickListener(this);
		
		//显示图片的配置
		DisplayImageOptions imgLoaderOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.resetViewBeforeLoading(true)
		.considerExifParams(false)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		
		//设置图片样式
		MealApplication.getInstance()
		.initDisplayOptions(R.drawable.chat_default_img_g, 
					R.drawable.chat_default_img_g, 0);
		
		//将头像放到对应的ImageView中
		MealApplication.getInstance().getImageLoader().
		displayImage(bigImgSrc, bigimgChatView, imgLoaderOptions, new MySimpleImageLoadingListener());
	}
	
	/**
	 * 加载完成后处理并显示头像
	 */
	public class MySimpleImageLoadingListener extends SimpleImageLoadingListener{
		/**
		 * Hands the decoded bitmap to loadUserHeader, which sets the possibly cropped result on
		 * the avatar view.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			loadUserHeader(loadedImage);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_bigimg_chat:
			Intent intent = new Intent(this,ChatActivity.class);
			intent.putExtra("chatto", chattoJson);
			intent.putExtra("entrychat", 2);
			// Passes the same chatto JSON on with entrychat 2, while JoinGroupChatActivity opens
			// ChatActivity with 1.
			startActivityForResult(intent, 1006);
			break;
		case R.id.bigimg:
			if(TextUtils.isEmpty(chattoJson)) {
				finish();
			}
			
			break;
           case R.id.base_title_btnleftll:
            	this.finish();
            	break;
		
		}
	}
	
	/**
	 * Crops large avatars before showing them. limitPX is the absolute gap between width and
	 * height, and is 0 for a square; both it and the height are converted to dip with
	 * ScreenInfo.px2dip. If the gap exceeds 200 dip or the height exceeds 400 dip, the left
	 * quarter and top quarter are dropped. For 800x1200 px the crop starts at (200, 300) and is
	 * 600x900, so it ends exactly at the bitmap's right and bottom edges. Otherwise the bitmap is
	 * shown unchanged.
	 */
	private void loadUserHeader(Bitmap loadedImage) {
		int width = loadedImage.getWidth();
		int height = loadedImage.getHeight();
		int limitPX = 0;
		if(height > width) {
			limitPX = height-width;
		}else if(height < width) {
			limitPX = width-height;
		}
		
		int gtViewDip = ScreenInfo.px2dip(HeaderBigImageActivity.this, limitPX);
		
		int heightDip = ScreenInfo.px2dip(HeaderBigImageActivity.this, height);

		Bitmap bitmap = null;
		
		if(gtViewDip > 200 || heightDip >400) {
			bitmap = Bitmap.createBitmap(loadedImage, width/4, height/4,
			width-width/4,height-height/4);
		}else {
			bitmap = loadedImage;
		}
		
		bigimgChatView.setImageBitmap(bitmap);
	}
}
