package com.selnotro.cache;

/**
 * 缓存数据: 由CacheInfoGenerator从缓存文件生成。
 */
public interface ICacheInfo {
	/** 解析后的数据 */
	Object getData();

	/** 错误数据不写入数据库, 其文件会被删除 */
	boolean isErrorData();

	/** 服务端处理模式(0x80: 无效, 以客户端为准) */
	int getHandleMode();

	/** 有效时长(毫秒), 从写入数据库时算起 */
	long getExpiry();
}
