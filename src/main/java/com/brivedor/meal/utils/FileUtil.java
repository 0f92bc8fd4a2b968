package com.brivedor.meal.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brivedor.yflib.utils.YFLibUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 文件工具：应用文件放在 /sdcard/yuefan/ 下，没有外部存储时放在缓存目录下
 */
public class FileUtil {

	/** 应用文件根目录下的dir */
	public static File getDir(Context context, String dir) {
		return isExitsSdcard() ? new File("/sdcard/yuefan/" + dir) : new File(context.getCacheDir(), dir);
	}

	/** 在dir(如 temp/pictures)下新建一个以时间命名的文件 */
	public static File createFile(Context context, String dir) throws IOException {
		File folder = getDir(context, dir);
		folder.mkdirs();
		File file = new File(folder, System.currentTimeMillis() + ".jpg");
		file.createNewFile();
		return file;
	}

	/** content:// 或 file:// 地址对应的文件 */
	public static File uri2File(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		String path = cursor.getString(0);
		cursor.close();
		return new File(path);
	}

	/** 关闭流，出错只打印；c 为 null 时不做任何事 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 是否有外部存储 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 复制到剪切板 */
	public static void copy(String content, Context context) {
		YFLibUtils.copy(content, context);
	}
}
