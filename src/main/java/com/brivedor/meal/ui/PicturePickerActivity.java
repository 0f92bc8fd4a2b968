/*
 * Base activity for choosing a picture from the camera or the gallery, cropping it, and handing
 * the result to a subclass. The picker dialog starts either the camera, which writes into the temp
 * file held in sorCamera, or a gallery request whose content URI uri2File turns into a file path.
 * Both paths then open CropImageActivity with "sor" and "tar" file paths, and the target's URI is
 * kept in the static bitmapUri. When the crop returns, that file is decoded and passed to
 * setImage(Bitmap, Uri), a hook that is empty here. The camera must be started through
 * openActivityForPickImageFromCamera before its result arrives, because that call sets sorCamera.
 */
package com.brivedor.meal.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.brivedor.meal.R;
import com.brivedor.meal.utility.DebugUtil;
import com.brivedor.meal.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PicturePickerActivity extends RootActivity {

	private static final String TAG = "PicturePickerActivity";

	String EXTRA_IMAGE_DATA = "data";     
	private static final String TEMP_FILENAME = "temp_pic.tmp";

	/**
	 * Static, so it is shared by every instance of this class and its subclasses; it is set just
	 * before starting the crop screen and read when the crop result arrives.
	 */
	private static Uri bitmapUri;     //剪切后结果文件的路径

	private boolean mDismiss;
	/**
	 * True after launching the camera and false after launching the gallery; adjustSize reads it
	 * to decide whether to rotate landscape images.
	 */
	private boolean mCamera;

	private Bitmap mBitmap;
	private File mTempFile;
	private File sorFile;     //剪切所用到的原始文件，sor
	private File tarFile;     //剪切结果保存的文件，tar

	private static final String ACTION_IMAGE_CORP = "com.android.camera.action.CROP";
	private static final String MIME_TYPE_IMAGE = "image/*";
	private static final int DLG_CUSTOM_BASE = 100001;
	/**
	 * Dialog ids follow DLG_CUSTOM_BASE: picker 100002, waiting 100003, setting action 100004.
	 */
	public static final int DLG_SELECT_PICKER = DLG_CUSTOM_BASE+1;
	private static final int DLG_WAITING = DLG_CUSTOM_BASE+2;
	public static final int PICTURE_SETTING_ACTION = DLG_CUSTOM_BASE+3;

	private static final int REQUEST_CODE_FIRST_CUSTUM = 4001;
	/**
	 * Request codes follow 4001: album 4002, camera 4003, crop 4004.
	 */
	public static final int REQUEST_CODE_FROM_ALBUM = REQUEST_CODE_FIRST_CUSTUM + 1;
	public static final int REQUEST_CODE_FROM_CAMERA = REQUEST_CODE_FIRST_CUSTUM + 2;
	public static final int REQUEST_CODE_CROP_IMAGE = REQUEST_CODE_FIRST_CUSTUM + 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String state = Environment.getExternalStorageState();
		// The temp folder is created only when external storage is mounted read-write; the mkdirs
		// result is not checked.
		if(state.equals(Environment.MEDIA_MOUNTED)){
			//sdcard卡状态正常，可读可写
			File file = new File("/sdcard/brivedor/temp");
			if(!file.exists()){
				//创建/sdcard/brivedor/temp文件夹
				file.mkdirs();
			}
		}
	}

	public Dialog onCreateDialog(int id) {
		Dialog result = null;
		Context context = ActivityUtils.getRootActivity(this);
		/*
		 * 拍照，相册，取消
		 */
		switch (id) {
		case DLG_SELECT_PICKER: {
			AlertDialog ad = new AlertDialog.Builder(context)
			.setTitle("设置")
			.setItems(R.array.picture_setting, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mDismiss = true;
					// Item positions map to entries of R.array.picture_setting: 0 starts the
					// camera, 1 the gallery; other positions do nothing beyond setting mDismiss.
					switch(which){
						case 0://相机
							openActivityForPickImageFromCamera();
							break;
						case 1://相册
							openActivityForPickImageFromAlbum();
							break;
					}
				}

			}).create();
			result = ad;
			break;
		}
		case DLG_WAITING: {
			ProgressDialog pd = new ProgressDialog(context);
			pd.setTitle("");
			pd.setMessage("图片加载中，请稍候…");
			pd.setIndeterminate(false);
			pd.setCancelable(true);
			result = pd;
			break;
		}
		case PICTURE_SETTING_ACTION: {
			AlertDialog ad = new AlertDialog.Builder(context)
			.setTitle("设置")
			.setItems(R.array.picture_setting_action, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mDismiss = true;
					// Position 0 calls the no-argument setImage hook and position 1 deleteImage;
					// both are empty here for subclasses to override.
					switch(which){
						case 0:
							setImage();
							break;
						case 1://delete
							deleteImage();
							break;
					}
				}

			}).create();
			result = ad;
			break;
		}
		default: {
			result = super.onCreateDialog(id);
			break;
		}
		}
		return result;
	}

	protected void deleteImage() {
	}

	protected void setImage() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Only RESULT_OK is handled; cancelled or failed results, including those for unknown
		// request codes, are not passed to super.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
				case REQUEST_CODE_FROM_CAMERA: {
					DebugUtil.debug(TAG, "从摄像头中取数据");
					File tar = null;
					Intent intent = new Intent(PicturePickerActivity.this, CropImageActivity.class);
					
					
					try {
						// A fresh target file is created for the crop output; if creating it
						// fails, no crop screen is opened.
						tar = Utils.createTempFile(PicturePickerActivity.this);
						 bitmapUri = Uri.fromFile(tar);     
					} catch (IOException e1) {
						e1.printStackTrace();
						break;
					}
					
					Bundle data = new Bundle();
					// sorCamera is the file the camera was told to write via EXTRA_OUTPUT, so the
					// photo is read from there rather than from the returned intent.
					data.putString("sor", sorCamera.getAbsolutePath());
					data.putString("tar", tar.getAbsolutePath());
					intent.putExtras(data);

					DebugUtil.debug(TAG, "得到数据："+sorCamera.getAbsolutePath());
					DebugUtil.debug(TAG, "保存数据"+tar.getAbsolutePath());
					
					startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
					
				    break;
				}
				case REQUEST_CODE_FROM_ALBUM: {
					DebugUtil.debug(TAG, "从相册中取数据");
					DebugUtil.debug(TAG, "得到uri,解析出bitmap");

					Intent intent = new Intent(PicturePickerActivity.this, CropImageActivity.class);
					Uri sorUri = imageReturnedIntent.getData();
					
					/*
					 * 在这里需要根据uri转化为path，后期优化
					 */
					File sorFile = uri2File(this, sorUri);
					File tar = null;
					try {
						tar = Utils.createTempFile(PicturePickerActivity.this);
						 bitmapUri = Uri.fromFile(tar);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					Bundle data = new Bundle();
					data.putString("sor", sorFile.getAbsolutePath());
					data.putString("tar", tar.getAbsolutePath());
					intent.putExtras(data);
					startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
				    break;
				}
				case REQUEST_CODE_CROP_IMAGE: {
					DebugUtil.debug(TAG, "get the image crop uri:" + bitmapUri.toString());
					InputStream in = null;
					Bitmap photo = null;
					try {
						in = getContentResolver().openInputStream(bitmapUri);
						photo = BitmapFactory.decodeStream(in);
					} catch (Throwable t) {
						t.toString();
					} finally {
						try {
							// When openInputStream failed, in is still null; the exception from
							// close is caught and ignored like any other close failure.
							in.close();
						} catch (Throwable ignore) {
						}
					}
					// A missing or undecodable crop result ends handling silently, without calling
					// setImage.
					if (photo == null) {
						break;
					}
					DebugUtil.debug(TAG, "display w:"+photo.getWidth()+",h:"+photo.getHeight());
					setImage(photo, bitmapUri);
				    break;
				}
				default: {
					super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
				    break;
				}

			}
		}
	}

	public void finish() {
		super.finish();
	}


	/**
	 * With mTempFile set, decodes it in two passes: the first reads only the bounds, the second
	 * decodes with a sample size of outHeight/600 rounded down, at least 1. For example 1800 px
	 * high gives 3, 1300 gives 2, and 500 gives 0 which becomes 1. Without a temp file it decodes
	 * the URI at full size, returning null if opening or decoding fails.
	 */
	private Bitmap getBitmap(Uri uri) {
		Bitmap bitmap = null;

		if (mTempFile != null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mTempFile + "", opt);
			opt.inJustDecodeBounds = false;
			int scale = (int)(opt.outHeight/600f);
			scale = (scale<=0)?1:scale;
			opt.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(mTempFile + "", opt);
		} else {
			InputStream in = null;
			try {
				in = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Throwable t) {
				t.toString();
			} finally {
				try {
					if (in != null) {
						in.close();
						in = null;
					}
				} catch (Throwable ignore) {
				}
			}
		}
		return bitmap;
	}

	public class TmpData {
		public Uri uri;
		public Bitmap bmp;
		public TmpData(Bitmap bmp, Uri uri) {
			this.bmp = bmp;
			this.uri = uri;
		}
	}

	/**
	 * Receives a TmpData in msg.obj, passes it to setImage, then deletes mTempFile if it exists.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TmpData td = (TmpData)msg.obj;
			setImage(td.bmp, td.uri);
			if (mTempFile != null && mTempFile.exists()) {
				mTempFile.delete();
			}
		}
	};

	/**
	 * When the last pick was from the camera and the image is landscape, it is first rotated 90
	 * degrees so width and height swap, for example 4000x3000 becomes 3000x4000. The image is then
	 * stretched to exactly outWidth x outHeight without keeping the aspect ratio. When no rotation
	 * happens, the passed bitmap is recycled, so the caller must not use it afterwards.
	 */
	public Bitmap adjustSize(Bitmap bitmap, int outWidth, int outHeight) {
		if (bitmap == null) {
			return null;
		}

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		if (mCamera && height < width) {
			// rotate it
			Matrix m = new Matrix();
			m.reset();
			m.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			// Copies the rotated image into a new ARGB_8888 bitmap whose size is the old height by
			// width.
			Bitmap outBmp = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(outBmp);
			Rect src = new Rect(0, 0, height, width);
			Rect dest = new Rect(0, 0, height, width);
			dest.inset(0, 0);
			canvas.drawBitmap(bitmap, src, dest, null);
			bitmap.recycle();
			bitmap = outBmp;
			height = bitmap.getHeight();
			width = bitmap.getWidth();
		}

		Bitmap outBmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(outBmp);
		Rect src = new Rect(0, 0, width, height);
		Rect dest = new Rect(0, 0, outWidth, outHeight);
		dest.inset(0, 0);
		canvas.drawBitmap(bitmap, src, dest, null);

		// Recycles the working bitmap; only the newly drawn outBmp is returned.
		bitmap.recycle();
		System.gc();

		return outBmp;
	}

	protected void setImage(Bitmap bmp, Uri fileUri) {
	}

	protected void openActivityForPickImageFromAlbum() {
		DebugUtil.debug(TAG, "get image from album for cut");
		// Cleared so adjustSize will not rotate gallery images.
		mCamera = false;
		// ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for an image that can be opened as a
		// stream; the result arrives as REQUEST_CODE_FROM_ALBUM.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);    
        intent.addCategory(Intent.CATEGORY_OPENABLE);  
        intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_FROM_ALBUM);
	}
	
	private File sorCamera;//拍照时原来保存的文件
	private Uri imageUri;//存放原始照片的uri.

	protected void openActivityForPickImageFromCamera() {
		DebugUtil.debug(TAG, "openActivityForPickImageFromCamera");
		
		DebugUtil.debug(TAG, "get image from camera for cut");

		try {
			// The camera writes its full-size photo into this file; if it cannot be created, the
			// camera is not launched and mCamera keeps its previous value.
			sorCamera = Utils.createTempFile(PicturePickerActivity.this);
			imageUri = Uri.fromFile(sorCamera);    //拍照完成后的uri
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		mCamera = true;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		DebugUtil.debug(TAG, "临时文件："+imageUri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
	}

	private File initTempFile() {
		DebugUtil.debug(TAG, "initTempFile");
		// Deletes the private file temp_pic.tmp and recreates it empty through openFileOutput;
		// errors are swallowed and the file handle is returned either way.
		File file = getFileStreamPath(TEMP_FILENAME);
		try {
			file.delete();
			OutputStream os = openFileOutput(TEMP_FILENAME, Context.MODE_PRIVATE);
			os.close();
		} catch (Exception e) {
		}

		DebugUtil.debug(TAG, "get the path of the temp file:" + file.getAbsolutePath());
		return file;
	}
	
	@SuppressLint("NewApi")
	private File uri2File(Context mContext,Uri uri){
        String img_path = "";
        // Build.VERSION.SDK is a string, so it is parsed before comparing against API level 19.
        if(Integer.valueOf(Build.VERSION.SDK) < 19){
            String[] proj = { MediaStore.Images.Media.DATA };
            CursorLoader loader = new CursorLoader(mContext, uri, proj, null, null, null);           
            // loadInBackground runs the query synchronously on the calling thread.
            Cursor actualimagecursor = loader.loadInBackground(); 
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty cursor leaves img_path as "", so the returned File points at an empty path.
            if (actualimagecursor.moveToFirst()) {
                img_path = actualimagecursor
                        .getString(actual_image_column_index);
            }
            actualimagecursor.close();
        }else if (DocumentsContract.isDocumentUri(mContext, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            
          // 使用':'分割  
            String id = wholeID.split(":")[1];
            
            String[] column = { MediaStore.Images.Media.DATA };     
            
          // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";
                       Cursor cursor = mContext.getContentResolver().   
                         query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,   
                               column, sel, new String[]{ id }, null);

                       String filePath = "";
                      int columnIndex = cursor.getColumnIndex(column[0]);    
                       if (cursor.moveToFirst()) {    
                           filePath = cursor.getString(columnIndex);    
                       }    
                       cursor.close();    
            img_path = filePath;
        }else{
            // Other URIs, such as direct content URIs from the media store, are queried for their
            // DATA column directly.
            String[] proj = { MediaStore.Images.Media.DATA };
            CursorLoader loader = new CursorLoader(mContext, uri, proj, null, null, null);           
            Cursor actualimagecursor = loader.loadInBackground(); 
            int actual_image_column_index = actualimagecursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (actualimagecursor.moveToFirst()) {
                img_path = actualimagecursor
                        .getString(actual_image_column_index);
            }
            actualimagecursor.close();
        }
        // A provider without a file path answers null; the crop screen then reports the empty path
        File file = new File(img_path == null ? "" : img_path);
        return file;
    }
}
