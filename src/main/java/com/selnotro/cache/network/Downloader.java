package com.selnotro.cache.network;

import android.text.TextUtils;

import com.selnotro.cache.AbsConfiguration;
import com.selnotro.cache.NetworkPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 用HttpURLConnection下载: 无参数时GET, 有参数时表单POST, 有FilePair时multipart POST。应答写入临时目录。
 */
public class Downloader {
	private static final String BOUNDARY = "----SelnotroCacheBoundary";
	private final AbsConfiguration mConfig;

	public Downloader(AbsConfiguration config) {
		mConfig = config;
	}

	/**
	 * 不抛出异常: 失败时FileInfo.exception为出错信息, file为null(HTTP错误时保留应答内容)。
	 */
	public FileInfo downloadFile(NetworkPath path) {
		FilePair filePair = path instanceof Netpath ? ((Netpath) path).file : null;
		File file = null;
		String exception = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(swapHost(path.url, mConfig.getUrlHost())).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (path.postValues != null || filePair != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if (filePair == null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					writeForm(conn.getOutputStream(), path.postValues);
				} else {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					writeMultipart(conn.getOutputStream(), path.postValues, filePair);
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			File dir = mConfig.getFileUtils().getTempDir(false);
			// 同一地址总是同一文件名, 新的应答在移入缓存目录时替换旧文件
			file = new File(dir, fileName(path));
			OutputStream out = new FileOutputStream(file);
			try {
				if (in != null)
					pipe(in, out);
			} finally {
				out.close();
			}
			if (code >= 400)
				exception = "HTTP " + code;
		} catch (IOException e) {
			exception = e.toString();
			if (file != null)
				file.delete();
			file = null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return new FileInfo(file, path.url, path.postValues, exception);
	}

	/**
	 * 把地址的协议和主机换成host(非空时), 保留路径与参数:
	 * ("http://api.example/index.php/User?id=1", "http://127.0.0.1:80/") 得到 "http://127.0.0.1:80/index.php/User?id=1"。
	 */
	static String swapHost(String url, String host) {
		int start = url.indexOf("://");
		if (TextUtils.isEmpty(host) || start < 0)
			return url;
		int slash = url.indexOf('/', start + 3);
		String rest = slash < 0 ? "" : url.substring(slash + 1);
		return (host.endsWith("/") ? host : host + "/") + rest;
	}

	private static String fileName(NetworkPath path) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((path + "|" + path.getExtraHash()).getBytes("UTF-8"));
			return new BigInteger(1, md5).toString(16);
		} catch (Exception e) {
			return Integer.toHexString(path.hashCode());
		}
	}

	private static void writeForm(OutputStream out, List<NameValuePair> values) throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : values) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
		}
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
	}

	private static void writeMultipart(OutputStream out, List<NameValuePair> values, FilePair filePair)
			throws IOException {
		StringBuilder head = new StringBuilder();
		if (values != null) {
			for (NameValuePair pair : values) {
				head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
						.append(pair.getName()).append("\"\r\n\r\n").append(pair.getValue()).append("\r\n");
			}
		}
		head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(filePair.name)
				.append("\"; filename=\"").append(filePair.file.getName())
				.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		out.write(head.toString().getBytes("UTF-8"));
		pipe(new FileInputStream(filePair.file), out);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** 把in写入out并关闭in; out保持打开 */
	private static void pipe(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			in.close();
		}
	}
}
