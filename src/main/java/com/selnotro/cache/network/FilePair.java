package com.selnotro.cache.network;

import java.io.File;

/**
 * multipart上传的一个文件: 表单字段名与文件。
 */
public class FilePair {
	public final String name;
	public final File file;

	public FilePair(String name, File file) {
		this.name = name;
		this.file = file;
	}
}
