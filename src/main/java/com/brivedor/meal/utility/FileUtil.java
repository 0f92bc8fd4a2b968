package com.brivedor.meal.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具, 在 utils.FileUtil 之上加临时文件和按Uri复制
 */
public class FileUtil extends com.brivedor.meal.utils.FileUtil {

	/** temp 目录下名为name的文件 (不创建文件) */
	public static File getTempFile(Context context, String name) {
		File dir = getDir(context, "temp");
		dir.mkdirs();
		return new File(dir, name);
	}

	/** 把uri的内容复制到target, 成功时为true */
	public static boolean copy(ContentResolver resolver, Uri uri, File target) {
		try {
			InputStream in = resolver.openInputStream(uri);
			if (in == null) {
				return false;
			}
			OutputStream out;
			try {
				out = new FileOutputStream(target);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return true;
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
