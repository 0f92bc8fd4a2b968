package com.brivedor.meal.api;

import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.network.FileInfo;

import java.lang.reflect.Field;

/**
 * 接口应答 {"state":1,"data":...,"msg":"..."}; 下载或解析失败时只带fileInfo(mJson为null)。
 */
public class RootData extends AbsApiData implements ICacheInfo {
	public FileInfo fileInfo;
	public String msg;
	/** 应答的state; 应答没有state时为1 */
	public int state;

	public RootData() {
	}

	public RootData(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	/**
	 * 由应答生成c的实例; 应答不含c的任何公有字段时返回null(如getData(Error.class))。
	 */
	public <T> T getData(Class<T> c) {
		if (mJson != null) {
			for (Field field : c.getFields()) {
				if (mJson.has(field.getName()))
					return JsonDataFactory.getData(c, mJson);
			}
		}
		return null;
	}

	@Override
	public Object getData() {
		return this;
	}

	/** 没有应答内容, 或state为0 */
	@Override
	public boolean isErrorData() {
		return mJson == null || state == 0;
	}

	/** 0x80: 以请求的处理模式为准 */
	@Override
	public int getHandleMode() {
		return 0x80;
	}

	/** 接口数据不作缓存: 每次都重新请求 */
	@Override
	public long getExpiry() {
		return 0;
	}
}
