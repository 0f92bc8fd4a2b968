package com.brivedor.meal.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

import java.io.File;

/**
 * 下载新版本APK(显示下载进度)，下载完成后记录保存路径并安装
 */
public class UpdateManager {
	private Activity mActivity;
	private String apkUrl;
	private Dialog downloadDialog;
	private RequestHandle downloadHandle;

	public UpdateManager(Activity activity) {
		mActivity = activity;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	/** 开始下载 */
	public void checkUpdate() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.progress_softupdate, null);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		final TextView progressTv = (TextView) view.findViewById(R.id.progress_tv);
		view.findViewById(R.id.update_progress_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadHandle.cancel(true);
				downloadDialog.dismiss();
			}
		});
		downloadDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.soft_updating).setView(view)
				.setCancelable(false).create();
		downloadDialog.show();

		File apkFile = new File(FileUtil.getDir(mActivity, "update"), "yuefan.apk");
		apkFile.getParentFile().mkdirs();
		downloadHandle = new AsyncHttpClient().get(apkUrl, new FileAsyncHttpResponseHandler(apkFile) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				if (totalSize > 0) {
					int progress = (int) (bytesWritten * 100L / totalSize);
					progressBar.setProgress(progress);
					progressTv.setText(progress + "%");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				downloadDialog.dismiss();
				Utils.saveUpdateManager(mActivity, file.getAbsolutePath(), true);
				installApk(file.getAbsolutePath(), mActivity);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				downloadDialog.dismiss();
				ScreenInfo.showContentDialog(mActivity, "新版本下载失败，请稍后重试");
			}
		});
	}

	/** 安装apk */
	public static void installApk(String apkPath, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(ApkProvider.uriFor(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
