/*
 * Configures WebViews for the app's pages and manages their cookies and local caches. initData
 * applies the JavaScript, viewport and image settings, appends the app version and user identity
 * to the user agent, loads the resolved URL and attaches the app's WebView and Chrome clients. The
 * cache methods share getCacheFile, which uses external storage when it is present and otherwise
 * the app cache directory, so size reporting, clearing and image reading all look at the same set
 * of directories.
 */
package com.brivedor.meal.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.service.MyWebChromeClient;
import com.brivedor.meal.service.MyWebViewClient;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.DataCleanManager;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.NetworkHelper;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WebViewUtils {

	private Context mContext;

	public WebViewUtils(Context act) {
		mContext = act;
	}

	/**
	 * 初始化WebView设置并加载页面
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void initData(final Activity activity, WebView loadUrlWV,
			String loadUrl, View mView, MyWebChromeClient.IWebLoad webTitle) throws Exception {
		WebSettings settings = loadUrlWV.getSettings();

		// 允许用户对web页面的内容输入焦点
		loadUrlWV.requestFocusFromTouch();
		loadUrlWV.requestFocus();

		// Automatic image loading is on only from KitKat (API 19) upward; older versions start
		// with images off.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
		} else {
			settings.setLoadsImagesAutomatically(false); // 不自动加载图片
		}
		settings.setJavaScriptEnabled(true); // 支持js脚本
		settings.setBuiltInZoomControls(false); // 关闭缩放控件
		settings.setUseWideViewPort(true); // 缩放至屏幕大小
		settings.setLoadWithOverviewMode(true);

		// 加入自己的标识Custom
		PackageManager manager = mContext.getPackageManager();
		// getPackageInfo throws PackageManager.NameNotFoundException if the lookup fails, and that
		// exception propagates out of initData.
		PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
		String version = info.versionName;

		String agent = settings.getUserAgentString();
		// The agent becomes the stock string plus " Yuefan/<versionName>(<userId>,<token>)", so
		// pages can read the app version and the id and token stored by Utils from each request.
		settings.setUserAgentString(agent + " Yuefan/" + version + "("
				+ Utils.getUserId(mContext) + "," + Utils.getToken(mContext)
				+ ")");

		loadUrlWV.loadUrl(AppAttrAPI.getWebUrl(mContext, loadUrl));
		// 设置WebViewClient
		loadUrlWV.setWebViewClient(new MyWebViewClient(activity, webTitle));
		// With no mView, no Chrome client is set; with an mView, the title callback is passed only
		// when webTitle is non-null.
		if (mView != null) {
			// 不传输title的data为null
			if (webTitle != null) {
				loadUrlWV
						.setWebChromeClient(new MyWebChromeClient(activity,
								mContext, mView, webTitle));
			} else {
				loadUrlWV.setWebChromeClient(new MyWebChromeClient(activity,
						mContext, mView));
			}

		}

	}
	
	/*
	 * 方法描述： 缓存cookie
	 * */
	public void synCookies(String url) throws UnsupportedEncodingException {
		// createInstance must run before CookieSyncManager.getInstance, otherwise getInstance
		// throws; the sync at the end relies on this call.
		CookieSyncManager csm = CookieSyncManager.createInstance(mContext);
		csm.sync();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are cleared before the account cookie is written, so only cookies that
		// have an expiry remain alongside it.
		cookieManager.removeSessionCookie();

		String accountInfo = URLEncoder.encode(Utils.getAccountInfo(mContext),
				"UTF-8");
		// The account info is URL-encoded so that characters such as ';' or '=' cannot split the
		// cookie; Max-Age=600 keeps it for 10 minutes.
		cookieManager.setCookie(url, "yuefan.accunt=" + accountInfo
				+ ";Max-Age=600;Domain=.baidu.com");

		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 
	 * 方法描述：webView缓存
	 */
	@SuppressLint("NewApi")
	private void cacheWebData(WebSettings webseting, String loadUrl, View mView,
			Activity activity) throws Exception {
		// h5的本地存储是key-value结构，而cookie的存储是一种树形结构，所以h5的Web
		// Storage存储的量比cookie大
		webseting.setDomStorageEnabled(true);
		// 启用了数据库
		webseting.setDatabaseEnabled(true);

		// 8 * 1024 * 1024 = 8,388,608 bytes, which caps the application cache at 8 MiB.
		webseting.setAppCacheMaxSize(1024 * 1024 * 8);
		File cacheFile = getCacheFile("cache/webview");
		// The directory is created here because getCacheFile only builds the path.
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		// 设置缓存路径
		String appCacheDir = cacheFile.getAbsolutePath();
		webseting.setAppCachePath(appCacheDir);

		// 设置数据库路径
		String dbPath = mContext.getDir("database", 0).getPath();
		webseting.setDatabasePath(dbPath);
		// 允许使用File协议
		webseting.setAllowFileAccess(true);
		// 启用缓存
		webseting.setAppCacheEnabled(true);
		// 判断网络是否可用，进行相应的缓存逻辑
		if (NetworkHelper.isNetworkAvailable(mContext)) {
			// 默认的缓存模式，加载的数据优先查找缓存，当缓存过期时，才进行再次请求
			webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			// 优先使用缓存（即使已过期），没有缓存时才从网络加载
			webseting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

	}

	/**
	 * 
	 * 方法描述：清除缓存：删除WebView数据库、cookie以及各缓存目录
	 */
	@SuppressWarnings("deprecation")
	public void clearWebViewCache() throws Exception {
		// 清除WebView数据库
		mContext.deleteDatabase("webview.db");
		mContext.deleteDatabase("webviewCache.db");

		// Cookies are removed on every call, even when the size check below finds nothing to
		// delete.
		removeCookie();

		final File cacheDir = getCacheFile("cache/webview");
		final File mapDir = getCacheFile("temp/map");
		final File cameraDir = getCacheFile("temp/pictures");
		final File webviewCacheDir = new File(
				"/data/data/com.brivedor.meal/app_webview");
		final File imgloaderFile = getCacheFile("cache/imgloader");

		// Compares against the exact text the size formatter produces for a zero total; any other
		// text takes the delete branch.
		if ("0.0Byte".equals(getWebViewFileSize())) {
			ScreenInfo.showContentDialog(mContext, "现在没有缓存~~");
		} else {
			// The progress dialog is shown and dismissed within this same call, so the deletions
			// run synchronously on the caller's thread.
			final Dialog dialog = ScreenInfo.showProgressDialog(mContext,
					"正在清除缓存...", false);

			if (cacheDir.exists()) {
				DataCleanManager.deleteFile(cacheDir);
			}

			if (imgloaderFile.exists()) {
				DataCleanManager.deleteFile(imgloaderFile);
			}

			if (mapDir.exists()) {
				DataCleanManager.deleteFile(mapDir);
			}

			if (cameraDir.exists()) {
				DataCleanManager.deleteFile(cameraDir);
			}

			if (webviewCacheDir.exists()) {
				DataCleanManager.deleteFile(webviewCacheDir);
			}

			// The image loader's memory and disk caches are cleared as well, in addition to the
			// directories deleted above.
			MealApplication.getInstance().getImageLoader()
					.clearMemoryCache();
			MealApplication.getInstance().getImageLoader()
					.clearDiskCache();

			dialog.dismiss();
			Toast.makeText(mContext, "清除完毕~~", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 
	 * 方法描述：清除cookie
	 */
	@SuppressWarnings("deprecation")
	private void removeCookie() {
		// createInstance is called before the getInstance calls below; sync then writes the
		// removals to persistent storage, and startSync resumes syncing.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * 
	 * 方法描述：获取缓存大小
	 */
	public String getWebViewFileSize() throws Exception {

		File cacheFile = getCacheFile("cache/webview");
		File mapFile = getCacheFile("temp/map");
		File cameraFile = getCacheFile("temp/pictures");
		File imgloaderFile = getCacheFile("cache/imgloader");
		File webviewCacheDir = new File(
				"/data/data/com.brivedor.meal/app_webview");

		// Each missing directory contributes 0; for example, 2 MB of webview data plus 1 MB in
		// cache/imgloader gives 3 MB before formatting.
		long webviewSize = 0;
		if (webviewCacheDir.exists()) {
			webviewSize = DataCleanManager.getFolderSize(webviewCacheDir);
		}

		long cacheSize = 0;
		if (cacheFile.exists()) {
			cacheSize = DataCleanManager.getFolderSize(cacheFile);
		}

		long cameraSize = 0;
		if (cameraFile.exists()) {
			cameraSize = DataCleanManager.getFolderSize(cameraFile);
		}

		long mapSize = 0;
		if (mapFile.exists()) {
			mapSize = DataCleanManager.getFolderSize(mapFile);
		}

		long imgloaderSize = 0;
		if (imgloaderFile.exists()) {
			imgloaderSize = DataCleanManager.getFolderSize(imgloaderFile);
		}

		long fileSize = cacheSize + mapSize + cameraSize + webviewSize
				+ imgloaderSize;
		// Returns formatted text, not a byte count, and clearWebViewCache compares this string
		// directly.
		return DataCleanManager.getFormatSize(fileSize);

	}

	/**
	 * 
	 * 方法描述：读取缓存目录中的图片
	 */
	public List<Bitmap> getPictureFromCache() {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		try {
			File cacheFile = getCacheFile("cache/webview");
			Bitmap bitmap;
			if (cacheFile.exists() && cacheFile.isDirectory()) {
				if (cacheFile.listFiles().length > 0) {
					File[] imagesFile = cacheFile.listFiles();
					for (File file : imagesFile) {
						FileInputStream inStream = new FileInputStream(file);
						// decodeStream returns null for a file it cannot decode, so the list can
						// hold null entries.
						bitmap = BitmapFactory.decodeStream(inStream);
						inStream.close();
						bitmaps.add(bitmap);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmaps;
	}

	/**
	 * 
	 * 方法描述：获取缓存文件路径
	 */
	public File getCacheFile(String dirFile) throws
			IOException {
		File file;
		// Only builds a path and creates nothing: with external storage the path is
		// /sdcard/yuefan/<dirFile>, otherwise <cacheDir>/<dirFile>.
		if (FileUtil.isExitsSdcard()) {
			// 如果有外置存储
			file = new File("/sdcard/yuefan/" + dirFile);
		} else {
			// 文件存储到内置存储卡
			file = new File(mContext.getCacheDir().getAbsoluteFile()
					+ File.separator + dirFile);
		}
		return file;
	}

}
