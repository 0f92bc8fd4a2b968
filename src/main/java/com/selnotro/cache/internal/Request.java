/*
 * Represents one caller's load of one CacheParams and delivers its result, either posted to the
 * Looper of the creating thread or called directly. handleByDb answers from the stored copy and
 * tells the controller whether the network is still needed. getHandleMode merges the request's
 * mode with the stored mode, and callbacked lets a later network result be dropped when the first
 * delivery allowed no repeats.
 */
package com.selnotro.cache.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnotro.cache.AbsConfiguration;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;

import java.io.File;
import java.util.Locale;

import org.apache.http.util.LangUtils;

class Request {
	final int id;
	final CacheParams params;
	final CacheManager.Callback callback;
	final Locale locale;
	/**
	 * Set on the first delivery; later deliveries pass only when the caller allows repeats.
	 */
	boolean callbacked;
	private Task mParent;
	private final RequestHandler handler;

	/**
	 * 不允许传入一个无效的参数，否则会抛出IllegalArgumentException。
	 * 
	 * @param id
	 *            指定请求的编号
	 * @param params
	 *            传入的CacheParams实例必须是有效的。
	 */
	public Request(int id, CacheParams params,
			CacheManager.Callback callback, Locale locale) {
		if (params == null)
			throw new IllegalArgumentException("CacheParams can't be null.");
		this.id = id;
		this.params = params;
		this.callback = callback;
		this.locale = locale;
		callbacked = false;
		// A thread without a Looper gets no handler, and results then reach the callback on
		// whichever thread delivers them, such as the cache thread or a pool worker.
		Looper looper = Looper.myLooper();
		if (looper != null)
			handler = new RequestHandler();
		else
			handler = null;
	}

	void setParent(Task parent) {
		mParent = parent;
	}

	Task getParent() {
		return mParent;
	}

	@Override
	public int hashCode() {
		int result = LangUtils.HASH_SEED;
		result = LangUtils.hashCode(result, id);
		result = LangUtils.hashCode(result, params);
		result = LangUtils.hashCode(result, callback);
		result = LangUtils.hashCode(result, locale);
		return LangUtils.hashCode(result, handler);
	}

	/**
	 * 用于回调已处理好的Request实例。 需要注意,这是异步回调,必须处理在同一Looper环境中的异步竞争问题。
	 * 
	 * @param recallable
	 *            是否允许反复回调
	 */
	synchronized void callback(final ICacheInfo cacheInfo, boolean recallable) {
		// The method is synchronized so the check and set of callbacked cannot interleave between
		// the cache thread and a worker.
		if (recallable || !callbacked) { // 判断是否允许反复回调
			callbacked = true;
			if (handler != null) { // 在创建请求的Looper线程中输出
				handler.obtainMessage(0, cacheInfo).sendToTarget();
			} else {
				handle(cacheInfo);
			}
		}
	}

	void handle(final ICacheInfo cacheInfo) {
		if (callback != null)
			callback.dataLoaded(id, params, cacheInfo);
	}

	/**
	 * Returns true only when fresh stored data fully answers the request. With merged mode 0,
	 * fresh data is delivered once and true returned, while expired data is not delivered and
	 * false sends the request to the network. Bit 1 delivers even expired data, bit 4 still asks
	 * the network, and 0x10 in the request skips the database.
	 */
	boolean handleByDb(Context context, AbsConfiguration config) {
		if ((params.handleMode & 0x10) != 0)
			return false; // 直接跳过

		boolean result = false;
		CacheDBData dbData = CacheDBData
				.query(context, params.path, locale);
		ICacheInfo data = null;
		File file = null;

		try {
			if (dbData != null && dbData.filePath != null) {
				file = new File(dbData.filePath);
			}

			if (file != null && file.exists()) {
				data = config.getCacheInfoGenerator().getCacheInfo(
						params.path, file);
			}
		} catch (Throwable tr) {
			data = null;
			Log.w(LOG_TAG, "Failed parser cached data.", tr);
		}

		if (data != null) {
			int handleMode = getHandleMode(data.getHandleMode());
			if (!dbData.expired
					|| (handleMode & 1) != 0) {
				boolean recallable = (handleMode & 2) != 0;
				callback(data, recallable);
			}
		}

		if (data != null) {
			if (dbData.expired
					|| (getHandleMode(data.getHandleMode()) & 4) != 0)
				result = false;
			else
				result = true;
		}

		return result;
	}

	/**
	 * 合并服务端与客户端的处理模式（0x80: 模式无效, 0x40: 以服务端模式为准）
	 */
	int getHandleMode(int serHandleMode) {
		// Example: stored mode 0x03 with request mode 0x44 gives 0x03, because the request defers
		// to the stored mode; stored 0x80 with request 0x80 gives 1.
		int handleMode = serHandleMode;
		if ((serHandleMode & 0x80) == 0) {
			int clientMode = params.handleMode;
			if ((clientMode & 0x80) == 0) {
				if ((clientMode & 0x40) == 0)
					handleMode = clientMode;
			}
		} else {
			int clientMode = params.handleMode;
			if ((clientMode & 0x80) == 0) {
				handleMode = clientMode;
			} else {
				handleMode = 1;
			}
		}
		return handleMode;
	}

	private static final String LOG_TAG = "Cache.Request";

	private class RequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// A null payload is passed on as null data.
			if (msg.what == 0
					&& (msg.obj == null || msg.obj instanceof ICacheInfo)) {
				handle((ICacheInfo) msg.obj);
			} else {
				super.handleMessage(msg);
			}
		}
	}
}
