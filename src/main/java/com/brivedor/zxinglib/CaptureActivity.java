package com.brivedor.zxinglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;

import com.brivedor.zxinglib.view.CaptureView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫一扫：相机预览（CaptureView 布局），逐帧用 zxing 解码
 * 传入 "rawbeep"(提示音 raw id)、"scanLightLine"(扫描线图片 id)
 * 解码成功返回 RESULT_OK + "codedContent"(内容) + "codedBitmap"(解码用的图)
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private CaptureView captureView;
	private Camera camera;
	private boolean hasSurface;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		captureView = new CaptureView(this, android.R.drawable.ic_menu_revert);
		setContentView(captureView);
		captureView.getBackUpBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = captureView.getSurfaceView().getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (IOException | RuntimeException e) {
			closeCamera();
			new AlertDialog.Builder(this).setMessage(Constants.MSG_CAMERA_BUG)
					.setPositiveButton(Constants.BOTTONOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 预览帧（NV21），解不出就取下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		if (!decodeFrame(data, size.width, size.height) && camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 解码一帧 YUV 预览数据（只用亮度部分），成功则返回结果并结束
	 */
	public boolean decodeFrame(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		String content = decode(source);
		if (content == null) {
			return false;
		}
		int thumbWidth = source.getThumbnailWidth();
		handleDecode(content, Bitmap.createBitmap(source.renderThumbnail(), 0, thumbWidth, thumbWidth,
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
		return true;
	}

	/**
	 * 解码一张图片，成功则返回结果并结束
	 */
	public boolean decodeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		String content = decode(new RGBLuminanceSource(width, height, pixels));
		if (content == null) {
			return false;
		}
		handleDecode(content, bitmap);
		return true;
	}

	private String decode(LuminanceSource source) {
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void handleDecode(String content, Bitmap bitmap) {
		closeCamera();
		int rawBeep = getIntent().getIntExtra("rawbeep", 0);
		if (rawBeep != 0) {
			MediaPlayer beep = MediaPlayer.create(this, rawBeep);
			if (beep != null) {
				beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				beep.start();
			}
		}
		Intent result = new Intent();
		result.putExtra("codedContent", content);
		result.putExtra("codedBitmap", bitmap);
		setResult(RESULT_OK, result);
		finish();
	}
}
