package com.selnotro.cache.internal;

import java.util.concurrent.FutureTask;

/**
 * 线程池中的Task, 按Task的优先码排序(越小越先执行)。
 */
class CacheFutureTask extends FutureTask<Object> implements Comparable<CacheFutureTask> {
	final Task task;

	CacheFutureTask(Task task) {
		super(task, null);
		this.task = task;
	}

	@Override
	public int compareTo(CacheFutureTask another) {
		return Integer.compare(task.getPriorityCode(), another.task.getPriorityCode());
	}
}
