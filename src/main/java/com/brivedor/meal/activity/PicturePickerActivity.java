/*
 * Base screen for picking a picture from the camera or the gallery, handing results to setImage
 * hooks that subclasses override. The camera writes to a temp file, and onActivityResult passes
 * that file or a gallery file to choosePics, which re-encodes it as JPEG on a worker thread into
 * another temp file whose Uri is kept in bitmapUpUri. The worker then signals handler, and dealPic
 * decodes that file on the main thread and calls setImage(Bitmap, Uri). Dialog 100002 starts the
 * choice; dialog 100004 routes to setImage() or deleteImage().
 */
package com.brivedor.meal.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;

import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.bean.PhotoModel;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.view.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PicturePickerActivity extends BaseActivity {
	/**
	 * Static, so every instance shares it; the latest choosePics call decides which file dealPic
	 * reads.
	 */
	private static Uri bitmapUpUri;
	private Uri imageUri;
	private File sorCamera;
	private Dialog dialogToast;
	
	/**
	 * True after the camera is launched and false after the gallery intent; adjustSize rotates
	 * landscape images only while it is true.
	 */
	private boolean mCamera;
	/**
	 * Public switches set from outside: choosePics does its work only while isCrop is false, and
	 * isCompress turns on scaling before the JPEG is written.
	 */
	public boolean isCrop;
	public boolean isCompress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		MealApplication.getInstance().addActivity(this);
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 100002:
			String[] selectPics = new String[] {"拍照", "相册"};
			// The chosen label is passed back and matched against these same strings in selectPic,
			// so renaming a label means changing both places.
			dialog = MyDialog.showListDialog(this, "选取图片", selectPics, new MyDialog.DialogItemClickListener() {
				public void confirm(String result) {
					selectPic(result);
				}
			}, Gravity.BOTTOM, true);
			break;
			
		case 100004:
			String[] selectPics2 = new String[] {"添加为头像", "删除该图片"};
			dialog = MyDialog.showListDialog(this, "设置", selectPics2, new MyDialog.DialogItemClickListener() {
				public void confirm(String result) {
					picOption(result);
				}
			}, Gravity.BOTTOM, true);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void picOption(String result) {
		if("添加为头像".equals(result)) {
			setImage();
		} else if ("删除该图片".equals(result)) {
			deleteImage();
		}
	}

	/**
	 * Empty hooks for subclasses; the base class does nothing on either choice.
	 */
	protected void deleteImage() {
		
	}

	protected void setImage() {
		
	}

	private void selectPic(String result) {
		if("拍照".equals(result)) {
			openActivityForPickImageFromCamera();
		} else if ("相册".equals(result)) {
			Intent photoSelectorIntent = new Intent(this, PhotoSelectorActivity.class);
			photoSelectorIntent.putExtra("photoType", 3);
			// The selector returns under 1010, which onActivityResult does not handle itself and
			// sends to its default branch.
			startActivityForResult(photoSelectorIntent, 1010);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Cancelled or failed results are ignored.
		if(resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				
					case 10003:
						// Result of ACTION_GET_CONTENT; if the Uri cannot be mapped to a File the
						// pick is dropped without notice.
						Uri sorUri = result.getData();
						final File sorFile = FileUtil.uri2File(this, sorUri);
						if (sorFile == null) {
							break;
						}
						choosePics(sorFile,result,10003);
						break;
					case 10004:
						// The camera wrote its output to sorCamera through EXTRA_OUTPUT, so the
						// result Intent is not read here.
						choosePics(sorCamera,result,10004);
						break;
					case 10005:
						// Skips re-encoding and reads whatever bitmapUpUri already points at.
						dealPic();
						break;
						
					default:
						super.onActivityResult(requestCode, resultCode, result);
						break;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	File tar;
	private void choosePics(final File sorFile, Intent result,final int chooseType) throws IOException {
		try {
			// A new temp file on each call; bitmapUpUri is pointed at it before the worker starts
			// so dealPic reads the re-encoded output.
			tar = FileUtil.createFile(this,"temp/pictures");
			bitmapUpUri = Uri.fromFile(tar);
			if(!isCrop){
				dialogToast = ScreenInfo.showProgressDialog(this, "图片正在加载中...",false);
				dialogToast.show();
				// Decoding and writing run off the main thread; the handler message at the end
				// brings control back.
				new Thread(){
					public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inTempStorage = new byte[16 * 1024];
					// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, to cut memory for large
					// photos.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
						Bitmap photo = BitmapFactory.decodeFile(sorFile.getAbsolutePath(), options);
						if(isCompress) {
							if(isCrop){
								ImageUtils.setZoomScale(320, 320);
								photo = ImageUtils.comp(photo);
							}else{
								photo = ImageUtils.zoomBitmapByFixWidth(photo, 570);
							}
						}
						FileOutputStream out = null;
						try { 
							// Any existing file is removed so the stream writes a fresh one.
							if (tar.exists()){
								tar.delete();
							}
							out = new FileOutputStream(tar); 
							// Quality 100 keeps JPEG loss minimal; file size depends only on the
							// optional scaling above.
							photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();   
				            out.close();   
							if (photo != null) {
								photo.recycle();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							FileUtil.closeQuietly(out);
						}
						// Sent even when decoding or writing failed, so dealPic still runs and
						// dismisses the progress dialog.
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; the message content is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				dealPic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}; 

	public void dealPic() throws IOException {
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(bitmapUpUri);
			Bitmap photo = BitmapFactory.decodeStream(is);
			setImage(photo,bitmapUpUri);
			dialogToast.dismiss();
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure is printed and the dialog closed if one exists; setImage is then not
			// called.
			if (dialogToast != null) {
				dialogToast.dismiss();
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Stretches bitmap to exactly newWidth by newHeight without keeping its aspect ratio, first
	 * turning landscape camera shots upright. Example: a 4000x3000 camera photo is rotated to
	 * 3000x4000, then drawn into a 600x800 target. Without rotation the input bitmap is recycled,
	 * so callers must not draw it afterwards; with rotation only the intermediate copies are
	 * recycled.
	 */
	public Bitmap adjustSize(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap croppedImage = null;
		// Null input returns null.
		if (bitmap == null) return croppedImage;
		int sourceHeight = bitmap.getHeight();
		int sourceWidth = bitmap.getWidth();
		// 相机拍摄的横向图片旋转为竖向
		if (mCamera && sourceHeight < sourceWidth) {
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.postRotate(90);
			Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// Rotation swaps the dimensions, so the copy is sourceHeight wide and sourceWidth
			// tall.
			croppedImage = Bitmap.createBitmap(sourceHeight, sourceWidth, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(croppedImage);
			final Rect targetRect = new Rect(0, 0, sourceHeight, sourceWidth);
			final Rect dstRect = new Rect(0, 0,
					sourceHeight, sourceWidth);
			dstRect.inset(0, 0);

			// Draw the rectangle in
			final Rect dstRectFinal = dstRect;
			canvas.drawBitmap(rotaBitmap, targetRect, dstRectFinal, null);
			
			rotaBitmap.recycle();
			sourceHeight = croppedImage.getHeight();
			sourceWidth = croppedImage.getWidth();
			bitmap = croppedImage;
		}
		Bitmap target = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		final Rect targetRect = new Rect(0, 0, sourceWidth,
				sourceHeight);
		final Rect dstRect = new Rect(0, 0,
				newWidth, newHeight);
		dstRect.inset(0, 0);

		// 画出来
		final Rect dstRectFinal = dstRect;
		canvas.drawBitmap(bitmap, targetRect, dstRectFinal, null);
		bitmap.recycle();
		System.gc();
		return target;
	}
	
	protected void setImage(Bitmap photo, Uri uri) {
	}

	protected void setImage(List<PhotoModel> photos) {
	}
	
	/**
	 * 从相册中获取图片
	 */
	protected void openActivityForPickImageFromAlbum() {
		// Reset so adjustSize does not rotate gallery pictures.
		mCamera = false;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		// The result arrives as 10003 in onActivityResult.
		startActivityForResult(i, 10003);
	}
	
	/**
	 * 拍照获取图片
	 */
	protected void openActivityForPickImageFromCamera() {
		try {
			// If creation fails, the camera is not started.
			sorCamera = FileUtil.createFile(this, "temp/pictures");
			imageUri = Uri.fromFile(sorCamera);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mCamera = true;
		// 获取拍摄照片
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app saves the full image to this Uri; onActivityResult then processes
		// sorCamera under 10004.
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(takePhotoIntent, 10004);
	}
}
