package com.selnotro.cache.network;

import com.selnotro.cache.NetworkPath;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络地址: GET(无参数), 表单POST, 或带文件的multipart POST。
 */
public class Netpath extends NetworkPath {
	/** 数据类型: 1 图片, 2 二进制, 5 网页, 0 接口JSON */
	public int type;
	public final FilePair file;

	public Netpath(String url) {
		this(url, null, null);
	}

	public Netpath(String url, List<NameValuePair> postValues) {
		this(url, postValues, null);
	}

	public Netpath(String url, List<NameValuePair> postValues, FilePair file) {
		super(url, postValues);
		this.file = file;
	}

	@Override
	public int getExtraHash() {
		return file == null ? 0 : (file.name + ":" + file.file).hashCode();
	}
}
