package com.selnotro.cache.internal;

import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络线程池: 等待中的任务按优先级排队。
 */
class ThreadManager {
	private final ThreadPoolExecutor mExecutor;
	private final PriorityBlockingQueue<Runnable> mQueue;

	/**
	 * 线程数为 CPU数*scale, 限定在[minCore, maxPool]之间; 无界队列下它就是最大并发数。
	 */
	ThreadManager(int minCore, int maxPool, long keepAliveMs, float scale) {
		int size = Math.round(Runtime.getRuntime().availableProcessors() * scale);
		size = Math.max(1, Math.max(minCore, Math.min(maxPool, size)));
		mQueue = new PriorityBlockingQueue<Runnable>();
		mExecutor = new ThreadPoolExecutor(size, size, Math.max(1, keepAliveMs), TimeUnit.MILLISECONDS, mQueue);
		mExecutor.allowCoreThreadTimeOut(true);
	}

	void exec(CacheFutureTask future) {
		mExecutor.execute(future);
	}

	/** 优先级改变后重新排队 */
	void adjuest(CacheFutureTask future) {
		if (mQueue.remove(future))
			mQueue.offer(future);
	}

	/** 取消所有排队中的任务 */
	void clear() {
		for (Runnable r : mQueue.toArray(new Runnable[0]))
			((Future<?>) r).cancel(false);
		mQueue.clear();
	}
}
