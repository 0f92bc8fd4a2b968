/*
 * Sets up WebViews and manages the on-disk data they and the image loader leave behind. initData
 * configures settings, adds a version, user id and token to the User-Agent, loads the URL, and
 * installs the view and chrome clients. synCookies writes an encoded account cookie for a URL.
 * clearWebViewCache and getWebViewFileSize both work on the same five locations, which
 * getCacheFile resolves to external storage when FileUtil reports one and to the app cache
 * directory otherwise.
 */
package com.brivedor.meal.service;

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
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.DataCleanManager;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.NetworkHelper;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.ScreenInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class WebViewUtils {
	private Context mContext;

	public WebViewUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * Focus is requested first so that touch and key input reach the page. The chrome client is
	 * installed only when mView is non-null, and the constructor used depends on whether webTitle
	 * was given. getPackageInfo can throw NameNotFoundException, which reaches the caller through
	 * throws Exception.
	 */
	@SuppressWarnings("deprecation")
	public void initData(Activity activity,WebView loadUrlWV, String loadUrl, View mView,MyWebChromeClient.IWebLoad webTitle) throws Exception {
		loadUrlWV.requestFocusFromTouch();
		loadUrlWV.requestFocus();
		WebSettings settings = loadUrlWV.getSettings();

		// Images load automatically only on KitKat and later; on older versions they are not
		// loaded automatically.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setBuiltInZoomControls(false);
		// 使得WebView首屏加载optimal，setUseWideViewPort(true)&setLoadWithOverviewMode(true)两句配合使用
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		/***
		 * 这个是给WebView添加一个User-Agent请求头（根据应用的版本号来进行添加）
		 */
		PackageManager manager = mContext.getPackageManager();
		PackageInfo info = manager.getPackageInfo(
				mContext.getPackageName(), 0);
		String version = info.versionName;
		String agent = settings.getUserAgentString();
		// The new agent is the existing string followed by a version tag and "(userId,token)". For
		// example, version 2.1, user 42 and token abc end in "/2.1(42,abc)".
		settings.setUserAgentString(agent + " Yuefan/" + version+"("+Utils.getUserId(mContext)+","+Utils.getToken(mContext)+")");
		settings.setJavaScriptEnabled(true);

		// AppAttrAPI.getWebUrl resolves the given path to the URL that is actually loaded.
		loadUrlWV.loadUrl(AppAttrAPI.getWebUrl(mContext,loadUrl));
		loadUrlWV.setWebViewClient(new MyWebViewClient(activity,webTitle));

		if (mView != null) {
			if(webTitle != null){
				loadUrlWV.setWebChromeClient(new MyWebChromeClient(activity,mContext, mView,webTitle));
			}else{
				loadUrlWV.setWebChromeClient(new MyWebChromeClient(activity,mContext, mView));
			}
		}
	}

	
	/**
	 * 同步cookie
	 * @param url
	 * @throws UnsupportedEncodingException
	 */
	public void synCookies(String url) throws UnsupportedEncodingException{  
		// CookieSyncManager.createInstance must run before CookieSyncManager.getInstance is used
		// at the end of this method.
		CookieSyncManager csm = CookieSyncManager.createInstance(mContext);
		csm.sync();
		CookieManager cookieManager = CookieManager.getInstance();  
		cookieManager.setAcceptCookie(true);
		// Session cookies are dropped before the account cookie is set, so earlier session cookies
		// do not remain alongside it.
		cookieManager.removeSessionCookie();
		String accountInfoString = Utils.getAccountInfo(mContext);
		// The account info is URL-encoded so that characters such as ';' or '=' inside it cannot
		// split the cookie string.
		accountInfoString = URLEncoder.encode(accountInfoString,"UTF-8");
		// Max-Age=600 makes the cookie expire ten minutes after it is set.
		cookieManager.setCookie(url, "yuefan.accunt="+accountInfoString+";Max-Age=600;Domain=.baidu.com");
		CookieSyncManager.getInstance().sync();  
	}
	
	/**
	 * webView 自身的缓存配置
	 * @param webseting
	 * @param loadUrl
	 */
	private void cacheWebData(WebSettings webseting, String loadUrl,View mView,Activity activity) throws Exception {
		// The cache gets at most 8 MiB (8 * 1024 * 1024 bytes), stored under cache/webview, which
		// is created when missing. The database goes in the private "database" directory.
		webseting.setDomStorageEnabled(true);
		/* 使用缓存，必须设置缓存路径 */
		webseting.setDatabaseEnabled(true);
		// 缓存文件的可用空间大小
		webseting.setAppCacheMaxSize(8 * 1024 * 1024);
		/*
		 * 得到cache缓存路径.
		 */
		File cacheFile = getCacheFile("cache/webview");
		// mkdirs creates any missing parent directories too. Its boolean result is not checked.
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		String appCacheDir = cacheFile.getAbsolutePath();
		webseting.setAppCachePath(appCacheDir);

		/* 自定位路径,本地数据库存储 */
		String dbPath = mContext.getDir("database", Context.MODE_PRIVATE)
				.getPath();
		webseting.setDatabasePath(dbPath);

		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		// 判断网络
		if (NetworkHelper.isNetworkAvailable(mContext)) {
			/* 开启缓存加载 */
			webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			// With no network, cached copies are used whenever they exist, even expired ones;
			// otherwise the network is used.
			webseting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}
	
	/**
	 * The two WebView databases and all cookies are removed before the size check, so they are
	 * cleared even when the "no cache" dialog is shown.
	 */
	public void clearWebViewCache() throws Exception {  
        mContext.deleteDatabase("webview.db");  
        mContext.deleteDatabase("webviewCache.db");  
        removeCookie();
        File cacheDir = getCacheFile("cache/webview");  
        File mapDir = getCacheFile("temp/map");  
        File cameraDir = getCacheFile("temp/pictures");  
        File webviewCacheDir = new File("/data/data/com.brivedor.meal/app_webview");  
        File imgloaderFile = getCacheFile("cache/imgloader");
        // The empty-cache branch is taken only when DataCleanManager.getFormatSize formats a total
        // of zero exactly as this string.
        if("0.0Byte".equals(getWebViewFileSize())){
        	ScreenInfo.showContentDialog(mContext, "现在没有缓存~~");
        }else{
	        // The progress dialog is shown and dismissed on the calling thread, and every delete
	        // between them runs synchronously. It covers the same five locations that
	        // getWebViewFileSize measures.
	        Dialog dialog = ScreenInfo.showProgressDialog(mContext, "正在清除缓存...", false);
  
	        if(cacheDir.exists()) {  
	            DataCleanManager.deleteFile(cacheDir);  
	        }  
	        if(imgloaderFile.exists()){
	        	DataCleanManager.deleteFile(imgloaderFile);  
	        }
	        if(mapDir.exists()) {  
	        	DataCleanManager.deleteFile(mapDir);  
	        }  
	        if(cameraDir.exists()) {  
	        	DataCleanManager.deleteFile(cameraDir);  
	        }  
	        if(webviewCacheDir.exists()) {  
	        	DataCleanManager.deleteFile(webviewCacheDir);  
	        }
	        
	        //清除图片缓存和内存
	        MealApplication.getInstance().getImageLoader().clearMemoryCache();
			// Both the memory and disk caches of the application's image loader are emptied in
			// addition to the directory deletes.
			MealApplication.getInstance().getImageLoader().clearDiskCache();
			dialog.dismiss();
			Toast.makeText(mContext, "清除完毕~~", Toast.LENGTH_SHORT).show();
        }
    }  

	/**
	 * Removes all cookies, then session cookies, then syncs and calls startSync. A
	 * CookieSyncManager instance is created first so that getInstance has one to return.
	 */
	private void removeCookie() {
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * Each location that is missing adds 0. For example, 2048 bytes in cache/webview and 1024 in
	 * temp/map, with the rest absent, give a total of 3072 bytes, which getFormatSize turns into
	 * text.
	 */
	public String getWebViewFileSize() throws Exception {
		File cacheFile = getCacheFile("cache/webview");
		File mapFile = getCacheFile("temp/map");
		File cameraFile = getCacheFile("temp/pictures");
		File imgloaderFile = getCacheFile("cache/imgloader");
		// Must same to AndroidManifest.xml package name
		File webviewCacheDir = new File("/data/data/com.brivedor.meal/app_webview");
		long webviewSize = 0;
		// 首先合并文件大小
		if (webviewCacheDir != null && webviewCacheDir.exists()) {
			webviewSize = DataCleanManager.getFolderSize(webviewCacheDir);
		}
		long cacheSize = 0;
		if (cacheFile != null && cacheFile.exists()) {
			cacheSize = DataCleanManager.getFolderSize(cacheFile);
		}
		long cameraSize = 0;
		if (cameraFile != null && cameraFile.exists()) {
			cameraSize = DataCleanManager.getFolderSize(cameraFile);
		}
		long mapSize = 0;
		if (mapFile != null && mapFile.exists()) {
			mapSize = DataCleanManager.getFolderSize(mapFile);
		}
		
		long imgloaderSize = 0;
		if (imgloaderFile != null && imgloaderFile.exists()) {
			imgloaderSize = DataCleanManager.getFolderSize(imgloaderFile);
		}
		
		long fileSize = cacheSize + mapSize + cameraSize+webviewSize+imgloaderSize;
		return DataCleanManager.getFormatSize(fileSize);
	}

	/**
	 * Decodes every file in cache/webview into a Bitmap. Any exception stops the loop, and the
	 * list collected so far is returned.
	 */
	public List<Bitmap> getPictureFromCache() {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		try {
			File cacheFile = getCacheFile("cache/webview");
			if (cacheFile.exists()) {
				// listFiles is called twice; the guard skips empty directories and
				// non-directories.
				if (cacheFile.isDirectory() && cacheFile.listFiles().length > 0) {
					File[] imagesFile = cacheFile.listFiles();
					for (File imgsFile : imagesFile) {
						// Each stream is closed in finally, even when decoding throws.
						FileInputStream inStream = new FileInputStream(imgsFile);
						try {
							// decodeStream returns null for data it cannot decode, and that null
							// is still added to the list.
							Bitmap bitmap = BitmapFactory.decodeStream(inStream);
							bitmaps.add(bitmap);
						} finally {
							inStream.close();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmaps;
	}

	/**
	 * Only builds the path and never creates the directory. For example, "cache/webview" becomes
	 * <app cache dir>/cache/webview when external storage is not available.
	 */
	public File getCacheFile(String dirFile) throws IOException {
		File file = null;
		if (FileUtil.isExitsSdcard()) {
			file = new File("/sdcard/yuefan/" + dirFile);
		} else {
			file = new File(mContext.getCacheDir().getAbsoluteFile(), dirFile);
		}
		return file;
	}

}
