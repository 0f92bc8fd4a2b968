package com.selnotro.cache;

import android.content.Context;

import com.selnotro.cache.network.Downloader;
import com.selnotro.cache.utility.FileUtils;

/**
 * 缓存库的配置; 应用提供CacheInfoGenerator, 可改写线程池参数与地址主机。
 */
public abstract class AbsConfiguration {
	private final FileUtils mFileUtils;
	private final Downloader mDownloader;

	public AbsConfiguration(Context context) {
		mFileUtils = new FileUtils(context);
		mDownloader = new Downloader(this);
	}

	public int getMinCoreThreadSize() {
		return 2;
	}

	public int getMaxThreadPoolSize() {
		return 6;
	}

	/** 空闲线程的存活时间(毫秒) */
	public long getKeepAliveTime() {
		return 30 * 1000;
	}

	/** 每个CPU的线程数 */
	public float getThreadPoolScale() {
		return 1f;
	}

	public FileUtils getFileUtils() {
		return mFileUtils;
	}

	public Downloader getDownloader() {
		return mDownloader;
	}

	public abstract CacheInfoGenerator getCacheInfoGenerator();

	/**
	 * 下载时替换地址协议与主机的前缀, 如 "http://127.0.0.1:8080/"; 为空时使用原地址。
	 */
	public String getUrlHost() {
		return null;
	}
}
