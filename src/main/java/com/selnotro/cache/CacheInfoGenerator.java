package com.selnotro.cache;

import java.io.File;

/**
 * 把下载或缓存的文件解析为ICacheInfo。
 */
public interface CacheInfoGenerator {
	ICacheInfo getCacheInfo(NetworkPath path, File data);
}
