package org.jallania.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 轮播图适配器: 第 n 页显示 views[n % size], 并加载 urls[n % size].
 * 不关闭循环时页数无限, 关闭循环时页数等于图片数.
 */
public class MyAdapter extends PagerAdapter {

	private List<ImageView> views;
	private List<String> urls;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private boolean closeLoop;

	public MyAdapter(List<ImageView> views) {
		this.views = views;
	}

	public void initMTAdapger(Context context, List<String> urls, DisplayImageOptions options,
			ImageLoader imageLoader, int failImgResId, boolean closeLoop) {
		this.urls = urls;
		this.options = options;
		this.imageLoader = imageLoader;
		this.closeLoop = closeLoop;
	}

	@Override
	public int getCount() {
		return (closeLoop || views.isEmpty()) ? views.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int index = position % views.size();
		ImageView view = views.get(index);
		// 循环时同一个 View 会被再次使用, 先从旧的位置移除
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		if (imageLoader != null && index < urls.size()) {
			imageLoader.displayImage(urls.get(index), view, options);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 循环时同一个 View 可能正显示在另一页, 不移除 (instantiateItem 会重新挂载)
		if (closeLoop) {
			container.removeView((View) object);
		}
	}
}
