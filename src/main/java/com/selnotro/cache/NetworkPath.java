package com.selnotro.cache;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 一个网络地址及其POST参数; 地址、参数与附加部分(getExtraHash)相同的两个实例相等。
 */
public abstract class NetworkPath {
	public final String url;
	/** 为null时使用GET */
	public final List<NameValuePair> postValues;

	protected NetworkPath(String url, List<NameValuePair> postValues) {
		this.url = url;
		this.postValues = postValues;
	}

	/** POST参数的散列值(跨进程稳定, 存入数据库) */
	public int getPostHash() {
		int hash = 0;
		if (postValues != null) {
			for (NameValuePair pair : postValues) {
				hash = 31 * hash + String.valueOf(pair.getName()).hashCode();
				hash = 31 * hash + String.valueOf(pair.getValue()).hashCode();
			}
		}
		return hash;
	}

	/** 附加部分(如上传的文件)的散列值 */
	public abstract int getExtraHash();

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		NetworkPath other = (NetworkPath) o;
		return String.valueOf(url).equals(String.valueOf(other.url))
				&& (postValues == null ? other.postValues == null : postValues.equals(other.postValues))
				&& getExtraHash() == other.getExtraHash();
	}

	@Override
	public int hashCode() {
		return (31 * String.valueOf(url).hashCode() + getPostHash()) * 31 + getExtraHash();
	}

	@Override
	public String toString() {
		return url + (postValues == null ? "" : " " + postValues);
	}
}
