package com.selnotro.cache.network;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 一次下载的结果: 应答文件与出错信息(成功时为null)。
 */
public class FileInfo {
	public File file;
	public String url;
	public List<NameValuePair> postValues;
	public String exception;

	public FileInfo(File file, String url, List<NameValuePair> postValues, String exception) {
		this.file = file;
		this.url = url;
		this.postValues = postValues;
		this.exception = exception;
	}
}
