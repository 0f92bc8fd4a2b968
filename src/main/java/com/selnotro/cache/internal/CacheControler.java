/*
 * Accepts cache loads from callers, answers them from the stored cache files on one background
 * looper thread, and hands misses to pooled network Tasks. load queues a Request and posts one
 * message. The handler thread takes one Request per message and tries the stored copy. On a miss
 * it adds the Request to the Task for its NetworkPath, then either starts that Task's future or
 * has it reprioritised. One fair read/write lock guards all three collections, and Task takes the
 * same lock through getLocker while it delivers results and unregisters itself. Cancels gather
 * matches under the read lock, then remove them one at a time under the write lock.
 */
package com.selnotro.cache.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.selnotro.cache.AbsConfiguration;
import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.NetworkPath;
import com.selnotro.cache.android.CacheFiles;
import com.selnotro.cache.android.SQLUtility;
import com.selnotro.cache.utility.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 缓存在这里被加载， 对未命中的缓存发起网络请求并获取数据。
 */
public class CacheControler {
    private final Context mContext;
    private final AbsConfiguration mConfig;
    private CacheThread mCacheThread;
    private final LinkedList<Request> mRequestQueue;
    /**
     * Polling a request off the queue and adding it here happen in one write-lock hold, and
     * removeRequest clears both places, so a request sits in the queue or in this map but not in
     * both.
     */
    private final HashMap<Request, Task> mRequestMap;
    /**
     * One Task per NetworkPath, so concurrent requests for the same path share a single download;
     * the entry is dropped by remove(Task) when that Task finishes.
     */
    private final HashMap<NetworkPath, Task> mTaskMap;
    private final ThreadManager mThreadManager; // 网络处理线程管理
    /**
     * Fair mode hands the lock to the longest-waiting thread, so the handler thread and finishing
     * Tasks are served in turn with cancelling callers.
     */
    private final ReentrantReadWriteLock mLocker;
    private final ReentrantReadWriteLock.ReadLock mReadLocker;
    private final ReentrantReadWriteLock.WriteLock mWriteLocker;

    /**
     * Both arguments are required; the thread pool is sized from the configuration, and the cache
     * thread is not started until the first load.
     */
    public CacheControler(Context context, AbsConfiguration config) {
        if (context == null || config == null)
            throw new NullPointerException();

        mLocker = new ReentrantReadWriteLock(true);
        mReadLocker = mLocker.readLock();
        mWriteLocker = mLocker.writeLock();

        mContext = context;
        mConfig = config;
        // 从前端获取的所有请求
        mRequestQueue = new LinkedList<Request>();
        // 未命中并等待向网络发起请求的所有Request
        mRequestMap = new HashMap<Request, Task>();
        // 需要向网络端请求数据的数据
        mTaskMap = new HashMap<NetworkPath, Task>();
        mThreadManager = new ThreadManager(mConfig.getMinCoreThreadSize(), mConfig.getMaxThreadPoolSize(),
                mConfig.getKeepAliveTime(), mConfig.getThreadPoolScale());
    }

    /**
     * 在数据库里面加载关联的缓存数据， 缓存命中直接返回数据，否则发起网络请求去下载缓存。
     * 
     * @param id
     *            为请求的编号
     * @see CacheManager#load(int, CacheParams,
     *      com.selnotro.cache.CacheManager.Callback)
     */
    public void load(int id, CacheParams params, CacheManager.Callback callback) {
        // The locale is read from the app resources at call time, so the database lookup uses the
        // locale current when load was called, even if it changes before the request is handled.
        final Request request = new Request(id, params, callback, mContext.getResources().getConfiguration().locale);

        mWriteLocker.lock();
        try {
            mRequestQueue.offer(request);
        } finally {
            mWriteLocker.unlock();
        }

        // Called after the lock is released; each load posts one message and each message polls
        // one request.
        handleRequest();
    }

    /**
     * 获取正在使用的CacheConfiguration
     * 
     * @return 当前正在使用的CacheConfiguration
     */
    AbsConfiguration getConfig() {
        return mConfig;
    }

    /**
     * Returns false if the request already waits on a Task. It records the Task's priority before
     * adding so _adjestTask can tell whether the new request lowered it; for example, a Task at 5
     * receiving a request with priority 2 drops to 2.
     */
    private boolean addRequest(Request request) {
        mWriteLocker.lock();
        try {
            if (mRequestMap.containsKey(request))
                return false;

            NetworkPath path = request.params.path;
            Task task = mTaskMap.get(path);
            if (task == null) {
                task = new Task(mContext, this);
                mTaskMap.put(path, task);
            }

            int beforePriority = task.getPriority();
            task.add(request);
            mRequestMap.put(request, task);

            _adjestTask(task, beforePriority);
        } finally {
            mWriteLocker.unlock();
        }
        return true;
    }

    /**
     * Removes a request wherever it is, from the queue if not yet polled, otherwise from its Task;
     * a request found in neither is ignored, so repeated removal is harmless. An emptied Task
     * stays in mTaskMap until remove(Task).
     */
    private void removeRequest(Request request) {
        mWriteLocker.lock();
        try {
            mRequestQueue.remove(request);

            if (!mRequestMap.containsKey(request))
                return;

            Task task = mRequestMap.remove(request);

            if (task == null)
                return;

            int beforePriority = task.getPriority();
            task.remove(request);
            _adjestTask(task, beforePriority);
        } finally {
            mWriteLocker.unlock();
        }
    }

    /**
     * The first time a Task has no future, one is made and executed on the pool; after that the
     * pool is only told to reorder it when the lowest request priority changed.
     */
    private void _adjestTask(Task task, int beforePriority) {
        CacheFutureTask future = task.getFutureTask();
        int afterPriority = task.getPriority();

        boolean needNew = future == null;
        if (needNew) {
            future = task.generateFutureTask();
            mThreadManager.exec(future);
        } else if (beforePriority != afterPriority) {
            mThreadManager.adjuest(future);
        }
    }

    /**
     * 取消正在请求的所有单位数据（根据Callback）
     */
    public void cancel(CacheManager.Callback callback) {
        // Every request whose stored callback equals this one is cancelled, whatever its id or
        // params.
        if (callback != null) {
            ArrayList<Request> removeList = new ArrayList<Request>();
            // Matches are only collected here, because removeRequest takes the write lock and a
            // ReentrantReadWriteLock read lock cannot be upgraded; removing inside this block
            // would block forever.
            mReadLocker.lock();
            try {
                Iterator<Request> iterator = mRequestQueue.iterator();
                Request request;
                while (iterator.hasNext()) {
                    request = iterator.next();
                    if (request.callback.equals(callback))
                        removeList.add(request);
                }

                // Requests already handed to a Task are found through the request map's keys.
                Set<Request> requests = mRequestMap.keySet();
                for (Request e : requests) {
                    if (e.callback.equals(callback))
                        removeList.add(e);
                }
            } finally {
                mReadLocker.unlock();
            }

            // Each removal takes the write lock on its own, so other threads may run between
            // removals.
            int i = 0, c = removeList.size();
            while (i < c) {
                removeRequest(removeList.get(i));
                i++;
            }
        }
    }

    /**
     * 取消正在请求的所有单位数据（根据CacheParams）
     */
    public void cancel(CacheParams params) {
        if (params != null) {
            ArrayList<Request> removeList = new ArrayList<Request>();
            mReadLocker.lock();
            try {
                Iterator<Request> iterator = mRequestQueue.iterator();
                Request request;
                while (iterator.hasNext()) {
                    request = iterator.next();
                    if (request.params.equals(params))
                        removeList.add(request);
                }

                // Only the Task for the same path can hold matching requests, so its snapshot is
                // scanned instead of every request map key.
                Task task = mTaskMap.get(params.path);
                if (task != null) {
                    Request[] requests = task.getRequests();
                    for (Request e : requests) {
                        if (e.params.equals(params))
                            removeList.add(e);
                    }
                }
            } finally {
                mReadLocker.unlock();
            }

            int i = 0, c = removeList.size();
            while (i < c) {
                removeRequest(removeList.get(i));
                i++;
            }
        }
    }

    /**
     * 取消正在请求的所有单位数据（根据Callback&CacheParams）
     * 
     * @param id
     *            编号
     */
    public void cancel(int id, CacheParams params, CacheManager.Callback callback) {
        // All of id, callback and params must match; a null callback or params cancels nothing.
        if (callback != null && params != null) {
            ArrayList<Request> removeList = new ArrayList<Request>();
            mReadLocker.lock();
            try {
                Iterator<Request> iterator = mRequestQueue.iterator();
                Request request;
                while (iterator.hasNext()) {
                    request = iterator.next();
                    if (request.id == id && request.callback.equals(callback) && request.params.equals(params))
                        removeList.add(request);
                }

                Set<Request> requests = mRequestMap.keySet();
                for (Request e : requests) {
                    if (e.id == id && e.callback.equals(callback) && e.params.equals(params))
                        removeList.add(e);
                }
            } finally {
                mReadLocker.unlock();
            }

            int i = 0, c = removeList.size();
            while (i < c) {
                removeRequest(removeList.get(i));
                i++;
            }
        }
    }

    /**
     * 清除全部缓存
     */
    public void clean() {
        // Drops every pending request and Task, clears the thread manager, deletes every cache row
        // through a null selection, and empties cache and temp folders on both internal and
        // external storage, all while holding the write lock.
        mWriteLocker.lock();
        try {
            mRequestQueue.clear();
            mRequestMap.clear();
            mTaskMap.clear();
            mThreadManager.clear();

            ContentResolver resolver = mContext.getContentResolver();
            resolver.delete(CacheFiles.getContentUri(mContext), null, null);

            FileUtils utils = mConfig.getFileUtils();

            File cacheDir = utils.getCacheDir(false);
            FileUtils.deleteChildren(cacheDir);
            cacheDir = utils.getCacheDir(true);
            FileUtils.deleteChildren(cacheDir);
            cacheDir = utils.getTempDir(false);
            FileUtils.deleteChildren(cacheDir);
            cacheDir = utils.getTempDir(true);
            FileUtils.deleteChildren(cacheDir);
        } finally {
            mWriteLocker.unlock();
        }
    }

    /**
     * 清除内部磁盘缓存
     */
    public void cleanInternal() {
        clean(false);
    }

    /**
     * 清除外部磁盘缓存
     */
    public void cleanExternal() {
        clean(true);
    }

    /**
     * Rows whose file_path lies under the cache root are deleted before the files, so no row
     * points at a removed file; the temp folder is only emptied.
     */
    private void clean(boolean external) {
        mWriteLocker.lock();
        try {
            FileUtils utils = mConfig.getFileUtils();
            File root = utils.getCacheDir(external);
            CacheDBData.remove(mContext, root);
            FileUtils.deleteChildren(root);

            root = utils.getTempDir(external);
            FileUtils.deleteChildren(root);
        } finally {
            mWriteLocker.unlock();
        }
    }

    /**
     * 获取写锁
     */
    ReentrantReadWriteLock.WriteLock getLocker() {
        // Task.run takes this lock to deliver results and unregister itself without controller
        // calls interleaving.
        return mWriteLocker;
    }

    /**
     * Called from Task.run while it already holds the write lock; reentrancy lets this method and
     * removeRequest lock again. An array copy is walked because removeRequest changes the Task's
     * set.
     */
    void remove(Task task) {
        mWriteLocker.lock();
        try {
            Request[] requests = task.getRequests();
            for (Request request : requests) {
                removeRequest(request);
            }
            mTaskMap.remove(task.getPath());
        } finally {
            mWriteLocker.unlock();
        }
    }

    /**
     * The stream is copied into the cache under the URL's last path segment, or null if the URL
     * cannot be parsed, then parsed and recorded for the given locale only when the result is
     * non-error data. No waiting request is notified.
     */
    public void insert(NetworkPath path, Locale locale, InputStream stream) {
        String fileName = null;
        try {
            Uri uri = Uri.parse(path.url);
            fileName = uri.getLastPathSegment();
        } catch (Throwable tr) {
            Log.w(LOG_TAG, "Meet error when get file name from NetworkPath:" + path.toString(), tr);
        }
        File file = mConfig.getFileUtils().copyToCache(stream, fileName);
        if (file == null) {
            Log.w(LOG_TAG, "Failed init file for URL=" + path);
        }
        ICacheInfo data = null;
        try {
            if (file != null && file.exists())
                data = mConfig.getCacheInfoGenerator().getCacheInfo(path, file);

            if (data != null && !data.isErrorData())
                updateDb(path, locale, file, data);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Deletes this path's rows in every locale; the cached file is left on disk.
     */
    public void remove(NetworkPath path) {
        final ReentrantReadWriteLock.WriteLock locker = mWriteLocker;
        locker.lock();
        try {
            CacheDBData.remove(mContext, path);
        } finally {
            locker.unlock();
        }
    }

    private static final String LOG_TAG = "Cache.CacheControler";
    /**
     * The column order here fixes the order of selection arguments in updateDb.
     */
    private static final String WHERE = SQLUtility.getSelectionAnd("URL", "post_hash",
            "extra_hash", "locale");

    /**
     * Inserts or updates the row keyed by URL, post hash, extra hash and the given locale. The
     * params array must follow WHERE's column order.
     */
    private void updateDb(NetworkPath path, Locale locale, File file, ICacheInfo data) {
        ContentResolver resolver = mContext.getContentResolver();
        String where = WHERE;

        ContentValues values = new ContentValues();
        values.put("file_path", file.getAbsolutePath());
        values.put("handle_mode", data.getHandleMode());
        values.put("expires", data.getExpiry());

        // The lookup picks insert or update; an update changes only file_path, handle_mode and
        // expires, while the key columns are written once on insert.
        CacheDBData dbData = CacheDBData.query(mContext, path, locale);

        if (dbData == null) {
            values.put("URL", path.url);
            values.put("locale", locale.toString());
            values.put("post_hash", path.getPostHash());
            values.put("extra_hash", path.getExtraHash());
            resolver.insert(CacheFiles.getContentUri(mContext), values);
        } else {
            String[] params = new String[] { path.url, String.valueOf(path.getPostHash()),
                    String.valueOf(path.getExtraHash()), locale.toString() };
            resolver.update(CacheFiles.getContentUri(mContext), values, where, params);
        }
    }

    /** 启动缓存线程，等待其Handler就绪后发送处理消息 **/
    private void handleRequest() {
        // The thread is created lazily, and again if the previous one has died.
        if (mCacheThread == null || !mCacheThread.isAlive()) {
            mCacheThread = new CacheThread();
            mCacheThread.start();
        }
        // The Handler only exists after onLooperPrepared has run on the new thread, so the caller
        // polls every 30 ms until it appears; an interrupt is swallowed and polling continues.
        while (true) {
            Handler handler = mCacheThread.getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(0);
                break;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One background-priority looper runs all database lookups for queued requests in turn.
     */
    private class CacheThread extends HandlerThread {
        private Handler mHandler;

        public CacheThread() {
            super("Cache Main Thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // Created on the looper thread, so this Handler binds to that Looper and handleMessage
            // runs there.
            mHandler = new CacheTaskHandler();
        }

        public Handler getHandler() {
            return mHandler;
        }
    }

    private class CacheTaskHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Polling and handing a miss to addRequest happen in one lock hold, so a cancel cannot
            // fall between them. The database lookup, and any direct callback it makes, also run
            // with the lock held.
            mWriteLocker.lock();
            try {
                Request request = mRequestQueue.poll();
                // The queue can be empty when a cancel took the entry this message was posted for;
                // null then does nothing, as does a hit that needs no refresh.
                boolean needNetWork = request != null && !request.handleByDb(mContext, mConfig);
                if (needNetWork) {
                    addRequest(request);
                }
            } finally {
                mWriteLocker.unlock();
            }
        }
    }
}
