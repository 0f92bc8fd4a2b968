/*
 * Shows a list of image URLs as a paged carousel that scrolls horizontally or vertically, with a
 * row of indicator dots and an optional auto-advance timer. Callers set options through the
 * setters and then call executeSwitching. That call builds one dot and one ImageView per URL,
 * hands the views, URLs and loading options to MyAdapter, and starts a Handler-posted tick that
 * moves the pager one page every time milliseconds. Page changes come back through onPageSelected,
 * which repaints the dots and notifies the optional listener. Attaching to and detaching from a
 * window resume and cancel the tick, and a static field holds one shared instance.
 */
package org.jallania.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;
import java.util.List;

import org.jallania.adapter.MyAdapter;
import org.jallania.directionalviewpager.DirectionalViewPager;
import org.jallania.interfaces.control_switchview.ISwitchChangeListener;
import org.jallania.tool.Utils;
import org.jallania.viewswitching.R;

/**
 * <p>
 * 轮播图封装<br>
 * 可以水平/垂直滚动<br>
 * 可以从外部传入点的背景资源<br>
 * 可以从外部监听点列表的切换<br>
 * 可以从外部修改程序定时循环的时间(毫秒)<br>
 * 可以对图片进行圆角处理<br>
 * 可以从外部添加图片网络地址,数量<br>
 * 可以修改图片背景
 * </p>
 */

public class SwitchImg extends LinearLayout implements ViewPager.OnPageChangeListener {

	private Context mContext;
	// 传给切换监听的类型标识
	public static final int SWITCH_IMG = 1;
	// 整体结构放置的View
	private FrameLayout switchImgView;
	// ViewPager自定义封装
	private DirectionalViewPager viewPager;
	// 装点的容器
	private ViewGroup group;
	// 承载的每个图片列表
	private List<ImageView> mImageViews;
	// 当前位置
	private int mCurrentItem;
	// 每个点
	private ImageView[] tips = new ImageView[0];
	// 适配器
	MyAdapter myAdapter;
	/**
	 * Set false after the first executeSwitching posts the tick, so later calls rebuild the pages
	 * without starting a second chain of ticks.
	 */
	private boolean firstFlag = true;
	// 动画切换控制
	private Thread viewpagerRunnable;
	// 控制时间
	private int time = 1000;
	/**
	 * Created lazily in executeSwitching on the calling thread, so that call must come from a
	 * thread with a Looper, normally the UI thread, because the tick touches the pager.
	 */
	private Handler handler;
	// 控制水平/垂直滚动
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 0;
	/**
	 * Entry 0 is the selected dot's drawable and entry 1 the drawable for the others; while the
	 * array is empty no dots are built and setImageBackground does nothing.
	 */
	private int[] indicator_focuseds = new int[0];
	// 是否关闭循环
	private boolean closeLoop;
	// 加载图信息初始化
	private DisplayImageOptions imageOptions;
	/**
	 * These resource ids and the corner radius stay 0 until setDisplayOptions; the radius is in dp
	 * and goes through Utils.dip2px.
	 */
	private int loadingImgResId;
	private int failImgResId;
	private int border_radius_size;
	// 放置图片列表
	private List<String> imgUrlArray;
	/**
	 * Dot size and the dot margins below are stored as given and passed through Utils.dip2px when
	 * createTips builds the dots.
	 */
	private int width;
	private int height;
	private int bottom;
	private int top;
	private int left;
	private int right;
	// 图片加载器,三方工具
	private ImageLoader mImageLoader;
	// 有使用到点的背景则需要设置监听
	private ISwitchChangeListener iSwitchChangeListener;
	private int bgResId;

	public SwitchImg(Context context) {
		super(context);
		init(context);
	}

	public SwitchImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SwitchImg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	/**
	 * Runs from every constructor, so the first display options are built with zeroed resource ids
	 * and radius.
	 */
	private void init(Context context) {
		this.mContext = context;
		// 图片初始化,减少创建对象
		initDisplayOptions();
		// 图片操作
		mImageViews = new ArrayList<ImageView>();
		// 图片放置
		imgUrlArray = new ArrayList<String>();
		// 初始化背景图
		bgResId = R.drawable.background_loopimgs;
		// 创建可以切换的对象
		switchImgView = (FrameLayout) LayoutInflater.from(mContext).inflate(
				R.layout.switching_img, null);
		// 获取ViewPager
		viewPager = (DirectionalViewPager) switchImgView
				.findViewById(R.id.view_pager_img);
		// 设置默认方向
		viewPager.setOrientation(HORIZONTAL);
		group = (ViewGroup) switchImgView.findViewById(R.id.view_group);
		// 装载控制器
		this.addView(switchImgView);
	}

	/**
	 * Holds the view and, through mContext, its Context until onDetachedFromWindow clears it.
	 */
	private static SwitchImg instaceSwitch;

	/**
	 * 单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static SwitchImg getInstaceSwitch(Context context) {
		// The instance is reused while its context matches and it has not been detached from a
		// window.
		if (instaceSwitch != null && instaceSwitch.getContext() == context) {
			return instaceSwitch;
		} else {
			// A different context replaces the cached instance; the old view is left as it is.
			instaceSwitch = new SwitchImg(context);
			return instaceSwitch;
		}
	}
	/**
	 * 增加监听点引用的切换事件
	 * 
	 * @param iSwitchChangeListener
	 */
	public void setOnSwitchChanged(
			ISwitchChangeListener iSwitchChangeListener) {
		// Receives the selected position together with SWITCH_IMG from onPageSelected, but only
		// while the URL list is non-empty.
		this.iSwitchChangeListener = iSwitchChangeListener;
	}

	/**
	 * 设置显示图片的策略
	 * 
	 * @param loadingImgResId
	 * @param failImgResId
	 * @param border_radius_size
	 */
	public void setDisplayOptions(int loadingImgResId, int failImgResId,
			int border_radius_size) {
		this.loadingImgResId = loadingImgResId;
		this.failImgResId = failImgResId;
		this.border_radius_size = border_radius_size;
		// executeSwitching hands imageOptions to the adapter, so call this before it for the new
		// values to be used.
		initDisplayOptions();
	}

	/**
	 * 传递图片列表
	 * 
	 * @param imgUrlArray
	 */
	public void setImgIdArray(List<String> imgUrlArray) {
		// Keeps the caller's list itself; dots and pages are sized from it only at the next
		// executeSwitching.
		this.imgUrlArray = imgUrlArray;
	}

	/**
	 * 设置定时循环的时间
	 * 
	 * @param settime
	 */
	public void setTime(int settime) {
		// Milliseconds between ticks; it is read at each re-post, so a change applies from the
		// next tick on.
		time = settime;
	}

	/**
	 * 控制滚动的方向
	 */
	@Override
	public void setOrientation(int direction) {
		// Returns quietly when called before init has created the pager.
		if (viewPager == null) {
			return;
		}
		// Sets the pager's direction, not this LinearLayout's; values other than HORIZONTAL and
		// VERTICAL are ignored.
		switch (direction) {
		case HORIZONTAL:
			viewPager.setOrientation(HORIZONTAL);
			break;
		case VERTICAL:
			viewPager.setOrientation(VERTICAL);
			break;
		}
	}

	/**
	 * 点的带有焦点背景样式,数组需要2个
	 * 
	 * @param indicatoFocuseds
	 */
	public void setIndicatorFocused(int[] indicatoFocuseds) {
		// When non-empty it needs at least two entries, because createTips and setImageBackground
		// read indices 0 and 1.
		indicator_focuseds = indicatoFocuseds;
	}

	/**
	 * 增加是否关闭循环参数
	 * 
	 * @param close_loop
	 */
	public void setCloseLoop(boolean close_loop) {
		// Also passed to the adapter at executeSwitching; while it is true the timer stops at its
		// next tick and onAttachedToWindow does not restart it.
		this.closeLoop = close_loop;
	}

	/**
	 * 设置margins
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setTipsMargins(int left, int top, int right, int bottom) {
		this.bottom = bottom;
		this.top = top;
		this.left = left;
		this.right = right;
	}

	/**
	 * 设置LayoutParams的width height 宽高
	 * 
	 * @param width
	 * @param height
	 */
	public void setTipsLayoutParams(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 设置图片背景
	 * 
	 * @param bgId
	 */
	public void setImgsBackGround(int bgId) {
		bgResId = bgId;
	}

	/**
	 * 设置开始显示首页
	 * 
	 * @param currentItem
	 */
	public void setCurrentItem(int currentItem) {
		// Only stores the value; executeSwitching takes its start position as its own argument.
		mCurrentItem = currentItem;
	}

	@SuppressLint("HandlerLeak")
	public void executeSwitching(int currentItem) {
		if (handler == null) {
			handler = new Handler();
		}
		// 如果有加载图片则先创建点
		if (imgUrlArray.size() > 0) {
			// 点容器处理创建,会根据height width edges 创建点
			createTips();
			// 创建视图
			createShowView();
		}
		// With an empty URL list the dots and page views are not rebuilt, but a new adapter is
		// still set.
		if (viewPager != null) {
			// 创建适配器
			myAdapter = new MyAdapter(mImageViews);
			// 适配器初始化三方工具
			myAdapter.initMTAdapger(mContext, imgUrlArray, imageOptions,
					mImageLoader, failImgResId, closeLoop);
			viewPager.setAdapter(myAdapter);
			viewPager.setOnPageChangeListener(this);
			// Passing false jumps to the start page without a scroll animation.
			viewPager.setCurrentItem(currentItem, false);
		}
		// 启动线程
		if (firstFlag == true) {
			// Posted once; later ticks re-post themselves, and the Thread object only serves as a
			// Runnable run on the handler's thread and is never started.
			handler.post(initRunnable());
			firstFlag = false;
		}
	}

	/**
	 * 视图创建
	 */
	private void createShowView() {
		// 先清空数据
		mImageViews.clear();
		// One view per URL in the same order, so page i matches URL i; the list is cleared first
		// so repeated calls do not grow it.
		for (int i = 0; i < imgUrlArray.size(); i++) {
			// 这里创建好view 容器,在适配器卸载后重新创建数据
			ImageView imageView = new ImageView(mContext);
			// 默认背景
			imageView.setBackgroundResource(bgResId);
			mImageViews.add(imageView);
			// 裁剪图片
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	/*
	 * 点的容器
	 */
	private void createTips() {
		// 先创建固定个数的点
		tips = new ImageView[imgUrlArray.size()];
		// Drops the dots from any earlier call; the array is resized to the URL count, but its
		// entries stay null when no indicator drawables were set.
		group.removeAllViewsInLayout();
		for (int i = 0; i < tips.length; i++) {
			if (indicator_focuseds.length > 0) {
				// 点
				ImageView imageView = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.dip2px(mContext, width),
						Utils.dip2px(mContext, height));
				// The margins are set on this same params object after it is attached, so they
				// still take effect at layout.
				imageView.setLayoutParams(params);
				// 两个点之间间隔
				params.setMargins(Utils.dip2px(mContext, left),
						Utils.dip2px(mContext, top),
						Utils.dip2px(mContext, right),
						Utils.dip2px(mContext, bottom));
				tips[i] = imageView;
				// The first dot starts selected and all the others unselected.
				if (i == 0) {
					tips[i].setBackgroundResource(indicator_focuseds[0]);
				} else {
					tips[i].setBackgroundResource(indicator_focuseds[1]);
				}
				group.addView(tips[i]);
			}
		}
	}

	// 滚动相关回调不做处理
	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageSelected(int position) {
		if (imgUrlArray.size() > 0) {
			if (iSwitchChangeListener != null) {
				iSwitchChangeListener.onSwitchChange(position,SWITCH_IMG);
			}
			if (!closeLoop) {
				// The modulo maps any position onto a dot, for example position 4 with 3 dots
				// selects dot 1.
				setImageBackground(position % tips.length);
			} else if (position < mImageViews.size()) {
				// With looping closed, positions past the last image leave the dots unchanged.
				setImageBackground(position);
			}
		}
	}

	// 切换点的图片
	private void setImageBackground(int selectItems) {
		// Repaints every dot so that only the one at selectItems uses drawable 0; an index outside
		// the range leaves all dots unselected.
		if (indicator_focuseds.length > 0) {
			for (int i = 0; i < tips.length; i++) {
				if (i == selectItems) {
					tips[i].setBackgroundResource(indicator_focuseds[0]);
				} else {
					tips[i].setBackgroundResource(indicator_focuseds[1]);
				}
			}
		}
	}

	/**
	 * 控制定时循环
	 */
	protected Thread initRunnable() {
		// Each tick moves one page and wraps at the end: with count 3 the pages go 0, 1, 2, 0. The
		// first tick runs when executeSwitching posts it; later ticks are re-posted every time ms. Once
		// closeLoop is true at a tick, nothing is re-posted and the loop stops for good.
		viewpagerRunnable = new Thread() {
			@Override
			public void run() {
				if (!closeLoop) {
					int nowIndex = viewPager.getCurrentItem();
					// getAdapter is non-null here because executeSwitching sets the adapter before
					// it posts the first tick.
					int count = viewPager.getAdapter().getCount();
					if ((nowIndex + 1) >= count) {
						viewPager.setCurrentItem(0, false);
					} else {
						viewPager.setCurrentItem(nowIndex + 1, false);
					}
					handler.postDelayed(viewpagerRunnable, time);
				}
			}
		};
		return viewpagerRunnable;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a reattach from leaving two pending ticks; the tick then resumes
		// one interval after attach.
		if (handler != null && viewpagerRunnable != null && !closeLoop) {
			handler.removeCallbacks(viewpagerRunnable);
			handler.postDelayed(viewpagerRunnable, time);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending tick so the timer does not keep running while the view is off
		// screen.
		if (handler != null && viewpagerRunnable != null) {
			handler.removeCallbacks(viewpagerRunnable);
		}
		// Clears the cache only if it still points at this view, so a newer instance stays in
		// place.
		if (instaceSwitch == this) {
			instaceSwitch = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * 三方工具包的初始化(加载图片使用)
	 */
	private void initDisplayOptions() {
		// 图片显示策略
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImgResId).showImageOnFail(
						failImgResId).cacheInMemory(true)
				.resetViewBeforeLoading(true).considerExifParams(false)
				.displayer(
						new RoundedBitmapDisplayer(Utils.dip2px(mContext,
								border_radius_size)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// getMemoryClass is in megabytes, so a class of 64 gives 64 * 1024 * 1024 / 8 = 8388608
		// bytes of memory cache.
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 内存缓存取应用可用内存的1/8
		int maxSize = am.getMemoryClass() * 1024 * 1024 / 8;
		// 初始化ImageLoader三方工具
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCacheSize(maxSize)
				.imageDecoder(new BaseImageDecoder(false))
				.imageDownloader(
						new BaseImageDownloader(mContext, 5 * 1000,
								30 * 1000)) // connectTimeout (5 s), readTimeout
											// (30 s)超时
				.writeDebugLogs().build();
		// Initialize ImageLoader with configuration.
		mImageLoader = ImageLoader.getInstance();
		// init runs on the shared ImageLoader singleton at every initDisplayOptions call, once per
		// constructed view and again at each setDisplayOptions.
		mImageLoader.init(config);
	}
}
