package com.selnotro.cache.utility;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存目录与临时目录(内部存储, 或外部存储的缓存目录)。
 */
public class FileUtils {
	private final Context mContext;

	public FileUtils(Context context) {
		mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public File getCacheDir(boolean external) {
		return dir(external, "selnotro_cache");
	}

	public File getTempDir(boolean external) {
		return dir(external, "selnotro_temp");
	}

	private File dir(boolean external, String name) {
		File base = external ? mContext.getExternalCacheDir() : null;
		File dir = new File(base == null ? mContext.getCacheDir() : base, name);
		dir.mkdirs();
		return dir;
	}

	/** 把流写入缓存目录; fileName为空时生成一个文件名。失败时返回null */
	public File copyToCache(InputStream stream, String fileName) {
		OutputStream out = null;
		try {
			File dir = getCacheDir(false);
			File file = fileName == null || fileName.length() == 0 ? File.createTempFile("in", null, dir)
					: new File(dir, fileName);
			out = new FileOutputStream(file);
			out.write(Utility.read(stream));
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/** 把(临时)文件移入内部缓存目录, 同名文件被替换 */
	public File moveToCache(File file) {
		if (file == null || !file.exists())
			return file;
		File target = new File(getCacheDir(false), file.getName());
		if (target.equals(file) || file.renameTo(target))
			return target;
		return file;
	}

	/** 删除目录下的所有内容, 保留目录本身 */
	public static void deleteChildren(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			deleteChildren(child);
			child.delete();
		}
	}
}
