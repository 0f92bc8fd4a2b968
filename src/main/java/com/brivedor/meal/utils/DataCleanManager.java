package com.brivedor.meal.utils;

import android.content.Context;

import com.brivedor.meal.db.DBHelper;
import com.brivedor.meal.nativedata.MealNativeData;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 清除缓存和计算缓存大小
 */
public class DataCleanManager {

	/** 清除上一用户的数据(数据库里的通知和消息、缓存的约饭券、旧版邀约用的自己的姓名/公司/职位)、应用缓存目录，以及应用文件根目录(FileUtil)下的dirs(如 "temp")；服务器地址设置不动 */
	public static void cleanApplicationData(Context context, String... dirs) {
		context.deleteDatabase(DBHelper.DBNAME);
		MealNativeData.delNativeData(context, "myself_mealcodesinfo");
		com.brivedor.meal.utility.Utils.saveMySelfPersonalName(context, "", "", "");
		for (File file : context.getCacheDir().listFiles()) {
			deleteFile(file);
		}
		for (String dir : dirs) {
			deleteFile(FileUtil.getDir(context, dir));
		}
	}

	/** 删除文件或目录 */
	public static void cleanCustomCache(String path) {
		deleteFile(new File(path));
	}

	/** 删除文件或目录(含其中全部文件) */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** 文件或目录的大小(字节) */
	public static long getFolderSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	/** 如 0.0Byte、12.5KB、3.2MB、1.1GB */
	public static String getFormatSize(double size) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (size < 1024) {
			return df.format(size) + "Byte";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024 / 1024) + "MB";
		}
		return df.format(size / 1024 / 1024 / 1024) + "GB";
	}
}
