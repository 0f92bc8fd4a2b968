package com.selnotro.cache;

import android.content.Context;

import com.selnotro.cache.internal.CacheControler;

/**
 * 缓存库的入口: 先查数据库缓存, 未命中或需要刷新时从网络下载。
 */
public class CacheManager {
	private final CacheControler mControler;

	public CacheManager(Context context, AbsConfiguration config) {
		mControler = new CacheControler(context, config);
	}

	/**
	 * 异步加载; 结果在调用线程的Looper上回调(无Looper时在工作线程回调)。
	 */
	public void load(int id, CacheParams params, Callback callback) {
		mControler.load(id, params, callback);
	}

	/** 取消该Callback所有未完成的请求 */
	public void cancel(Callback callback) {
		mControler.cancel(callback);
	}

	/** 清除全部缓存(数据库与文件) */
	public void clean() {
		mControler.clean();
	}

	public interface Callback {
		/**
		 * @param result 缓存或网络数据; 网络失败时是只带FileInfo的错误数据
		 */
		void dataLoaded(int id, CacheParams params, ICacheInfo result);
	}
}
