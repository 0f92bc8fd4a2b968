package com.selnotro.cache.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.selnotro.cache.CacheManager;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.network.Netpath;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 通过CacheManager加载图片(Netpath.type = 1), 解码后的图片保存在内存中。
 */
public class ImageCacheManager implements CacheManager.Callback {
	private final Context mContext;
	private final CacheManager mCacheManager;
	private final LruCache<String, Bitmap> mImages;
	/** 正在加载的地址及等待它的Handler */
	private final HashMap<String, HashSet<ImageLoadHandler>> mWaiting = new HashMap<String, HashSet<ImageLoadHandler>>();
	private final HashMap<String, Bitmap> mDefaults = new HashMap<String, Bitmap>();

	public ImageCacheManager(Context context, CacheManager cacheManager) {
		mContext = context;
		mCacheManager = cacheManager;
		mImages = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * 已加载时返回图片; 否则开始加载并返回defaultKey(DEFAULT_USER, DEFAULT_USER_LARGE, DEFAULT_ITEM)的占位图,
	 * 加载完成后调用handler.onImageLoaded(url, 图片)。返回的总是BitmapDrawable。
	 */
	public Drawable getImage(String url, ImageLoadHandler handler, String defaultKey) {
		boolean first = false;
		synchronized (this) {
			if (!TextUtils.isEmpty(url)) {
				Bitmap bitmap = mImages.get(url);
				if (bitmap != null)
					return new BitmapDrawable(mContext.getResources(), bitmap);
				HashSet<ImageLoadHandler> handlers = mWaiting.get(url);
				first = handlers == null;
				if (first) {
					handlers = new HashSet<ImageLoadHandler>();
					mWaiting.put(url, handlers);
				}
				if (handler != null)
					handlers.add(handler);
			}
		}
		if (first) {
			Netpath path = new Netpath(url);
			path.type = 1;
			// 图片排在接口请求之后
			mCacheManager.load(0, new CacheParams(200, path, 0), this);
		}
		return new BitmapDrawable(mContext.getResources(), getDefault(defaultKey));
	}

	private synchronized Bitmap getDefault(String key) {
		Bitmap bitmap = mDefaults.get(key);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor("DEFAULT_ITEM".equals(key) ? 0xFFE8DCC8 : 0xFFCCCCCC);
			mDefaults.put(key, bitmap);
		}
		return bitmap;
	}

	@Override
	public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
		String url = params.path.url;
		HashSet<ImageLoadHandler> handlers;
		Bitmap bitmap = result != null && result.getData() instanceof Bitmap ? (Bitmap) result.getData() : null;
		synchronized (this) {
			handlers = mWaiting.remove(url);
			if (bitmap != null)
				mImages.put(url, bitmap);
		}
		if (bitmap != null && handlers != null) {
			for (ImageLoadHandler handler : handlers)
				handler.onImageLoaded(url, new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	public interface ImageLoadHandler {
		void onImageLoaded(String base, Drawable d);
	}
}
