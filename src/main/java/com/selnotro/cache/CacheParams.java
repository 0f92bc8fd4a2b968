package com.selnotro.cache;

/**
 * 一次加载请求的参数。
 */
public class CacheParams {
	public final NetworkPath path;
	/** 越小越优先 */
	public final int priority;
	/** 客户端处理模式: 0x01 过期也回调, 0x02 允许多次回调, 0x04 总是请求网络, 0x10 跳过数据库 */
	public final int handleMode;

	public CacheParams(NetworkPath path) {
		this(50, path, 0);
	}

	public CacheParams(int priority, NetworkPath path, int handleMode) {
		if (path == null)
			throw new IllegalArgumentException("NetworkPath can't be null.");
		this.priority = priority;
		this.path = path;
		this.handleMode = handleMode;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CacheParams) || o.getClass() != getClass())
			return false;
		CacheParams other = (CacheParams) o;
		return priority == other.priority && handleMode == other.handleMode && path.equals(other.path);
	}

	@Override
	public int hashCode() {
		return (path.hashCode() * 31 + priority) * 31 + handleMode;
	}
}
