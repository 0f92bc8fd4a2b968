/*
 * Downloads one NetworkPath for every Request that asked for it, records the result in the cache
 * table and delivers it to each Request. While the Task waits, the controller adds and removes
 * Requests. That keeps mPriority at the lowest request priority and mHandleMode at the union of
 * valid request modes. The controller submits it wrapped in a CacheFutureTask. When run ends it
 * takes the controller's write lock, calls back every Request and unregisters itself.
 */
package com.selnotro.cache.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.brivedor.meal.api.RootData;
import com.selnotro.cache.AbsConfiguration;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.android.CacheFiles;
import com.selnotro.cache.android.SQLUtility;
import com.selnotro.cache.network.FileInfo;
import com.selnotro.cache.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class Task implements Runnable {
	Task(Context context, CacheControler control) {
		this.mContext = context;
		this.mParent = control;
		mRequests = new HashSet<Request>();
		createTime = SystemClock.elapsedRealtime();
	}

	int getPriority() {
		return mPriority;
	}

	/**
	 * Each priority owns a band of MAX_WAIT, and waiting lowers the code within it: priority 2
	 * after 10 minutes gives 3*1,800,000-600,000 = 4,800,000, and after 30 minutes 3,600,000,
	 * equal to a fresh priority 1 Task.
	 */
	int getPriorityCode() {
		long current = SystemClock.elapsedRealtime();
		// Clamped to zero and MAX_WAIT, so waiting beyond 30 minutes no longer counts.
		long during = Math.max(0, current - createTime);
		during = Math.min(MAX_WAIT, during);
		return (mPriority + 1) * MAX_WAIT - (int) during;
	}

	/**
	 * The first request fixes the path, and the controller only adds requests for that path. A
	 * lower number wins as priority; modes carrying 0x80 stay out of the union.
	 */
	public void add(Request request) {
		if (request == null || mRequests.contains(request))
			return;

		int priority = request.params.priority;

		synchronized (this) {
			if (mPath == null) {
				mPath = request.params.path;
			}

			if (priority < mPriority)
				mPriority = priority;

			int mode = request.params.handleMode;
			if ((mode & 0x80) == 0)
				this.mHandleMode = this.mHandleMode | mode;

			request.setParent(this);
			mRequests.add(request);
		}
	}

	/**
	 * Rebuilds priority and mode from the remaining requests; with none left they fall back to 100
	 * and 0. Returns null when the request was not here.
	 */
	public Request remove(Request request) {
		if (request == null || !mRequests.contains(request))
			return null;

		synchronized (this) {
			mRequests.remove(request);
			request.setParent(null);
			int hasPriority = mPriority;
			int nextPriority = 100;
			int nextHandleMode = 0;
			Iterator<Request> iterator = mRequests.iterator();
			while (iterator.hasNext()) {
				Request r = iterator.next();
				int p = r.params.priority;
				int mode = r.params.handleMode;
				if ((mode & 0x80) == 0)
					nextHandleMode = nextHandleMode | mode;

				// No remaining request can be lower than the old minimum, so one that equals it
				// sets the minimum; the scan goes on to collect every handle mode.
				if (hasPriority == p) {
					nextPriority = p;
					continue;
				} else if (p < nextPriority) {
					nextPriority = p;
				}
			}

			if (hasPriority != nextPriority)
				mPriority = nextPriority;
			if (nextHandleMode != mHandleMode)
				mHandleMode = nextHandleMode;
		}
		return request;
	}

	Request[] getRequests() {
		Request[] result = new Request[mRequests.size()];
		mRequests.toArray(result);
		return result;
	}

	public CacheFutureTask getFutureTask() {
		return mFuture;
	}

	/**
	 * A new future is made only when there is none or the previous one was cancelled or finished.
	 */
	public CacheFutureTask generateFutureTask() {
		if (mFuture == null || mFuture.isCancelled() || mFuture.isDone())
			mFuture = new CacheFutureTask(this);
		return mFuture;
	}

	/**
	 * The row is keyed by the locale current when the download ends, not by the locales the
	 * requests were made with.
	 */
	private void updateDb(File file, ICacheInfo data) {
		ContentResolver resolver = mContext.getContentResolver();
		String where = WHERE;

		ContentValues values = new ContentValues();
		values.put("file_path", file.getAbsolutePath());
		values.put("handle_mode", data.getHandleMode());
		values.put("expires", data.getExpiry());

		Locale currentLocale = mContext.getResources().getConfiguration().locale;
		CacheDBData dbData = CacheDBData.query(mContext, mPath,
				currentLocale);

		if (dbData == null) {
			values.put("URL", mPath.url);
			values.put("locale", currentLocale.toString());
			values.put("post_hash", mPath.getPostHash());
			values.put("extra_hash", mPath.getExtraHash());
			resolver.insert(CacheFiles.getContentUri(mContext), values);
		} else {
			String[] params = new String[] { mPath.url,
					String.valueOf(mPath.getPostHash()),
					String.valueOf(mPath.getExtraHash()),
					currentLocale.toString() };
			resolver.update(CacheFiles.getContentUri(mContext), values, where,
					params);
		}
	}

	/**
	 * Missing data counts as stored mode 0x80, so each request's own mode decides, or 1 if that is
	 * also invalid; a request already answered from the database gets this result only when its
	 * merged mode has bit 2.
	 */
	private void callbacks(ICacheInfo data) {
		int serverMode = data == null ? 128 : data
				.getHandleMode();

		for (Request r : mRequests) {
			int handleMode = r.getHandleMode(serverMode);
			boolean recall = (handleMode & 2) != 0;
			r.callback(data, recall);
		}
	}

	@Override
	public void run() {
		final AbsConfiguration config = mParent.getConfig();
		ICacheInfo data = null;
		File file = null;
		FileInfo originalFileInfo = null;

		try {
			originalFileInfo = config.getDownloader().downloadFile(mPath);

			// The download is moved into the cache folder and the FileInfo is pointed at the new
			// location.
			file = originalFileInfo.file;
			file = config.getFileUtils().moveToCache(file);
			originalFileInfo.file = file;
            if(TextUtils.isEmpty(originalFileInfo.exception)){
                try {
                    InputStream input=new FileInputStream(file);
                    byte[] bytes=Utility.read(input);
                    String result = new String(bytes);
                    originalFileInfo.exception = result;
                } catch (Exception e) {
                }
            }
			if (file != null && file.exists()) {
				data = config.getCacheInfoGenerator().getCacheInfo(mPath,
						file);
			}

			// Error data is never recorded, so an older row for the path is left as it was.
			if (data != null && !data.isErrorData()) {
				updateDb(file, data);
			}
		} catch (RuntimeException e) {
			// The failure is rethrown, but the finally block still answers every request.
			Log.e(LOG_TAG, "Meet error when load cache from network.", e);
			throw e;
		} finally {
			ReentrantReadWriteLock.WriteLock locker = mParent.getLocker();
			// Under the write lock a concurrent addRequest waits, so after remove(this) new
			// requests for this path get a new Task.
			locker.lock();
			try {
				if (data == null) {
					// Without parsed data callers still get a RootData built from the download
					// info, which is null if the download threw.
					data = new RootData(originalFileInfo);
				} else {
					if (data instanceof RootData) {
						RootData rootData = (RootData) data;
						rootData.fileInfo = originalFileInfo;
						data = rootData;
					}
				}
				callbacks(data);
				mParent.remove(this);
			} finally {
				locker.unlock();
			}

			// Error data has no row written, so its file is deleted to keep the cache folder in
			// step with the table.
			if (data == null || data.isErrorData()) {
				if (file != null && file.exists())
					file.delete();
			}
		}
	}

	NetworkPath getPath() {
		return mPath;
	}

	// 以下数据必须在写锁阻塞的环境中操作。
	private int mPriority = 100;
	private int mHandleMode = 0;
	private final Context mContext;
	private final CacheControler mParent;
	private CacheFutureTask mFuture;
	private NetworkPath mPath;
	private final HashSet<Request> mRequests;

	/**
	 * Taken from elapsedRealtime so wall-clock changes do not alter the waiting time.
	 */
	private final long createTime;

	private static final String LOG_TAG = "Cache.Task";
	/**
	 * 30 minutes in milliseconds: the cap on counted waiting and the width of one priority band.
	 */
	private static final int MAX_WAIT = 30 * 60 * 1000;
	private static final String WHERE = SQLUtility.getSelectionAnd(
			"URL", "post_hash",
			"extra_hash", "locale");
}
