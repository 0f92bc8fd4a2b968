package com.brivedor.meal.utility;

import com.selnotro.cache.CacheParams;
import com.selnotro.cache.NetworkPath;

/**
 * 带一个标记(如上传文件名)的CacheParams。
 */
public class NewCacheParams extends CacheParams {
	public String key;

	public NewCacheParams(NetworkPath path, String key) {
		super(path);
		this.key = key;
	}
}
