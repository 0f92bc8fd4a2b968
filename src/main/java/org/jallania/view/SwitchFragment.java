/*
 * Tabbed fragment switcher built on a LinearLayout. initView inflates a shell holding a title
 * GridView inside a HorizontalScrollView, a DirectionalViewPager, a dot-indicator group and a
 * cursor image. Callers set fragments, titles, colors and resources through setters, then call
 * fillData with a FragmentManager, which builds the cursor, the titles, the dots and the adapter
 * and starts the auto-advance task once. Each page change then updates the title selection,
 * centers the title bar, slides the cursor, updates the dots and may notify the
 * ISwitchChangeListener. Auto-advance runs only while closeLoop is false; the task reposts itself
 * through the handler every time milliseconds.
 */
package org.jallania.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.jallania.adapter.MyFragmentsAdapter;
import org.jallania.adapter.MyTitlesAdapter;
import org.jallania.directionalviewpager.DirectionalViewPager;
import org.jallania.interfaces.control_switchview.ISwitchChangeListener;
import org.jallania.tool.Utils;
import org.jallania.viewswitching.R;

@SuppressLint("HandlerLeak")
public class SwitchFragment<T extends Fragment> extends LinearLayout implements
        ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener{
    // 定义Context变量
    private Context mContext;

    // 定义一个ViewPager适配器变量
    private MyFragmentsAdapter<T> myAdapter;

    // 子Fragment列表
    private List<T> fragments;

    /**
     * Title bar; initUserImageView sizes it to one row with one column per title.
     */
    private GridView fragment_titles;

    // 标题列表
    private List<String> f_titles;

    // 子Fragment标题适配器
    private MyTitlesAdapter myTitlesAdapter;

    // 最后滑动的位置
    private int position_last;

    /**
     * Pager found in the shell by initView; it stays null only while the superclass constructor
     * runs.
     */
    private DirectionalViewPager viewPager;

    private SwitchFragment<T> instaceSwitch;

    // 视图壳
    private View switchFragmentView;

    boolean switch_flag;

    // 视图选择监听器
    private ISwitchChangeListener iSwitchChangeListener;

    // 第一次调用标示
    private boolean firstFlag = true;

    // 时间间隔
    private int time = 1000;

    // 当前索引
    private int nowIndex;

    // 循环异步回调Handler
    private Handler handler = new Handler() {
        // Created with no Looper argument, so it binds to the constructing thread's looper,
        // normally the UI thread; it is used only to post and delay the auto-advance task.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        };
    };

    // 循环异步运行任务
    private Thread viewpagerRunnable;

    // 判断是否是循环滑动
    private boolean closeLoop;

    // 定义原点数组
    private ImageView[] tips = new ImageView[0];

    // 定义ViewGroup变量，ViewPager索引滑动原点布局
    private ViewGroup group;

    // 定义文字Item获得焦点的颜色
    private int focusColor;

    // 文字Item默认的颜色
    private int defaultColor;

    // 文字Item获得焦点的背景颜色
    private int focusBgColor;

    // 文字Item默认的背景颜色
    private int defaultBgColor;

    // 滑动条图片背景id
    private int cursor;

    // 滑动条布局背景id
    private int cursorParentResId;

    // 列表选项的背景资源id
    private int backgroundResId;

    // 屏幕宽度
    private int screenW;

    /**
     * left, top, right and bottom are dot margins from setTipsMargins; createTips passes each
     * through Utils.dip2px.
     */
    private int bottom;

    private int top;

    private int left;

    private int right;

    /**
     * width and height are the dot size from setTipsLayoutParams; they stay 0 unless that setter
     * runs before fillData.
     */
    private int width;

    private int height;

    // 动画图片宽度
    private int bmpW;

    // 动画图片偏移量
    private int one;
    
    // 选项标题字体大小
    private int size;

    // 动画图片当前索引
    private int currIndex;

    // 导航原点资源id：[0]为选中，[1]为未选中
    private int[] indicator_focuseds = new int[0];

    // 滑动条
    private ImageView image;

    /**
     * 水平滑动
     */
    public static final int HORIZONTAL = 0;

    /**
     * 垂直滑动
     */
    public static final int VERTICAL = 1;

    /**
     * 获取Fragment视图改变的类型标签
     */
    public static final int SWITCH_FRAGMENT = 2;

    // 不采用xml布局方式初始化
    public SwitchFragment(Context context) {
        // Every constructor ends in initView, which inflates the shell and adds it as a child.
        super(context);
        initView(context);
    }

    // 采用xml布局方式初始化
    public SwitchFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // 汛般是创建自定义效果的自定义控件使用的构造函数 此构造函数设置指定的样式资源id及默认样式资源id将用来引用一个样式为窗体小部件功能的默认值。
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SwitchFragment(Context context, AttributeSet attrs, int defStyle) {
        // Annotated for API 11 because this three-argument LinearLayout constructor needs it.
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 创建单例模式
     * 
     * @param context
     * @return
     */
    public SwitchFragment<T> getInstaceSwitch(Context context) {
        // Cached in an instance field, so each SwitchFragment keeps its own copy; the new view
        // keeps its own mContext.
        if (instaceSwitch == null)
            instaceSwitch = new SwitchFragment<T>(context);
        return instaceSwitch;
    }

    /**
     * 判断切换
     * 
     * @param iSwitchChangeListener
     */
    public void setOnSwitchChanged(ISwitchChangeListener iSwitchChangeListener) {
        // The listener receives the SWITCH_FRAGMENT tag, with a page index from
        // onPageScrollStateChanged or onPageSelected.
        this.iSwitchChangeListener = iSwitchChangeListener;
    }

    /**
     * 关闭循环效果
     * 
     * @param close_loop
     */
    public void setCloseLoop(boolean close_loop) {
        // initView sets closeLoop to true, so auto-advance is off by default. With closeLoop false
        // the task keeps reposting itself, and onPageSelected maps pages to dots by modulo.
        closeLoop = close_loop;
    }

    /**
     * 设置自动循环的时间
     * 
     * @param settime
     */
    public void setTime(int settime) {
        // Delay in milliseconds between auto-advance steps, and the delay used to restart the loop
        // on attach; the default is 1000.
        time = settime;
    }

    /**
     * 设置Fragment列表
     * 
     * @param lists
     */
    public void setFragments(List<T> lists) {
        // fillData reads this list for the adapter and the dot count, so set it before calling
        // fillData.
        this.fragments = lists;
    }

    /**
     * 设置Fragment标题列表
     * 
     * @param titles
     */
    public void setTitles(List<String> titles) {
        this.f_titles = titles;
    }

    private LinearLayout layoutTitleItem() {
        // The cast requires the root of switching_fragment to be a LinearLayout.
        return ((LinearLayout) (switchFragmentView));
    }

    /**
     * 
     * 返回标题TextView
     * 
     * @return
     */
    public TextView getTitleView() {
        // Searched inside the inflated shell; findViewById returns null when that id is absent.
        return (TextView) (layoutTitleItem()
                .findViewById(R.id.fragment_itemparent));
    }

    /**
     * 获取标题下的修饰线View
     * 
     * @return
     */
    public View getDividerView() {
        return layoutTitleItem().findViewById(R.id.fragment_itemdivider);
    }

    /**
     * 设定标题风格
     * 
     * @param defaultTitleColor
     * @param focusTitleColor
     * @param defaultBg
     * @param focusBg
     */
    public void setTitleStyle(int defaultTitleColor, int focusTitleColor,
            int defaultBg, int focusBg) {
        // These values reach the titles adapter only inside fillData, so they must be set before
        // it. initView starts text and background at the same two color resources.
        this.defaultColor = defaultTitleColor;
        this.focusColor = focusTitleColor;
        this.defaultBgColor = defaultBg;
        this.focusBgColor = focusBg;
    }
    
    /**
     * 设置标题字体大小
     * @param size
     */
    public void setItemTitleSize(int size){
        // Passed to the titles adapter in fillData; it stays 0 if never set.
        this.size = size;
    }

    /**
     * 设置列表的背景资源 , 滑动条背景资源
     * 
     * @param titleParentBgResId
     * @param cursorResId
     * @param cursorParentBgResId
     */
    public void setResOptions(int titleParentBgResId, int cursorResId, int cursorParentBgResId) {
        // A 0 argument leaves the current value, so callers can change one resource and keep the
        // others. cursor stays 0 until set, and InitImage then skips the cursor.
        if (titleParentBgResId != 0) {
            this.backgroundResId = titleParentBgResId;
        }
        if (cursorResId != 0) {
            this.cursor = cursorResId;
        }
        if (cursorParentBgResId != 0) {
            this.cursorParentResId = cursorParentBgResId;
        }
    }

    /**
     * 设置圆点资源id
     * 
     * @param indicatoFocuseds
     */
    public void setIndicatorFocused(int[] indicatoFocuseds) {
        // Index 0 is the selected dot and index 1 the unselected one. The default empty array
        // turns off dot creation and dot updates, because both loops require length > 0.
        this.indicator_focuseds = indicatoFocuseds;
    }

    /**
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setTipsMargins(int left, int top, int right, int bottom) {
        // Used only when createTips builds the dots.
        this.bottom = bottom;
        this.top = top;
        this.left = left;
        this.right = right;
    }

    /**
     * @param width
     * @param height
     */
    public void setTipsLayoutParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 
     * @param orientation
     */
    @Override
    public void setOrientation(int orientation) {
        // LinearLayout's constructor can call setOrientation before initView runs, and the pager
        // is null then. super is never called, so only the pager's direction changes and this
        // layout keeps its own.
        if (viewPager == null)
            return;
        // Values other than HORIZONTAL and VERTICAL are ignored.
        switch (orientation) {
        case HORIZONTAL:
            viewPager.setOrientation(HORIZONTAL);
            break;
        case VERTICAL:
            viewPager.setOrientation(VERTICAL);
        default:
            break;
        }
    }

    /**
     * 
     * 初始化顶部标题栏布局
     * 
     * @param titles
     */
    private void initUserImageView(List<String> titles) {
        // With an empty list the adapter stays null; later code checks for null before using it.
        if (titles.size() > 0) {
            myTitlesAdapter = new MyTitlesAdapter(titles);
            fragment_titles.setVisibility(View.VISIBLE);
            // Each column is 80 dp, and the grid width is column count times that; e.g. 5 titles
            // give 400 dp converted to pixels, so the bar can be wider than the screen and scroll.
            int stringwidth = Utils.dip2px(mContext, 80);
            fragment_titles.setAdapter(myTitlesAdapter);
            // The adapter is initialized only after it is attached, with the style fields set
            // earlier.
            myTitlesAdapter.initMTAdapger(mContext, this.defaultColor, this.focusColor,
                    this.defaultBgColor, this.focusBgColor,size);
            fragment_titles.setColumnWidth(stringwidth);
            // One column per title keeps every title in a single row.
            fragment_titles.setNumColumns(titles.size());
            setListViewHeightBasedOnChildren(fragment_titles, titles.size()
                    * stringwidth);
            fragment_titles.setOnItemClickListener(this);
            // The list background resource is used as the grid's item selector.
            fragment_titles.setSelector(backgroundResId);
        }
    }

    /**
     * 
     * 动态适配顶部标题栏水平布局视图宽度
     * 
     * @param listView
     * @param width
     */
    public void setListViewHeightBasedOnChildren(GridView listView, int width) {
        // 获取listview的布局参数
        ViewGroup.LayoutParams linearParams = listView.getLayoutParams();
        // 设置宽度
        linearParams.width = width;
        // 设置偏移量
        ((ViewGroup.MarginLayoutParams) linearParams).setMargins(10, 10, 10,
                10);
        // Despite the method name, this sets the width. The cast above needs the grid's parent to
        // supply margin parameters, and the 10s are raw pixel margins on each side.
        listView.setLayoutParams(linearParams);
    }

    /**
     * 初始化内部布局控件属性
     * 
     * @param context
     */
    private void initView(Context context) {
        // Defaults are set before inflation, so setters called after construction override them.
        this.mContext = context;
        closeLoop = true;
        // 获取屏幕的宽
        DisplayMetrics dm = Utils.getDisplayMerics(context);
        // Screen width in pixels; onPageSelected uses it to center the selected title.
        screenW = dm.widthPixels;
        // 设置文字颜色
        defaultColor = R.color.cursor_layout_default;
        focusColor = R.color.cursor_layout_focus;
        // 设置Item背景属性
        defaultBgColor = R.color.cursor_layout_default;
        focusBgColor = R.color.cursor_layout_focus;
        // Empty lists let fillData run without setters, giving no titles and no dots.
        this.fragments = new ArrayList<T>();
        this.f_titles = new ArrayList<String>();
        this.cursorParentResId = R.color.cursor_layout_bg;
        this.backgroundResId = R.color.cursortitle_layout_bg;
        // 引用当前布局
        switchFragmentView = LayoutInflater.from(context).inflate(
                R.layout.switching_fragment, null);
        // 初始化标题列表
        fragment_titles = (GridView) switchFragmentView
                .findViewById(R.id.switching_fragmenttitles);

        // 初始化ViewPager
        viewPager = (DirectionalViewPager)switchFragmentView.findViewById(
                R.id.view_pager_fragments);
        // The pager starts horizontal until setOrientation is called.
        viewPager.setOrientation(HORIZONTAL);
        // 获取原点布局View对象
        group = (ViewGroup) switchFragmentView
                .findViewById(R.id.view_group_fragments);
        // 动画图片
        image = (ImageView) switchFragmentView.findViewById(R.id.cursor);
        // The shell becomes this layout's child; every lookup above searched inside it.
        addView(switchFragmentView);
    }

    /**
     * 判断点击切换事件逻辑
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void notifyDataSetChanged() {
        // Only valid after fillData, which creates myAdapter.
        myAdapter.notifyDataSetChanged();
    }

    /**
     * 设置切换事件调用
     */
    public void executeSwitching() {
        if (viewPager != null) {
            // Registers the same page listener that fillData already attaches.
            viewPager.setOnPageChangeListener(this);
        }
    }

    /**
     * 加载数据,包括按顺序加载 滑动图片 ,设置显示内容 ,加载适配器 ,设置监听器并确定显示 ，加入导航原点,并监听导航原点事件
     * 
     * @param fm
     */
    public void fillData(FragmentManager fm) {
        // InitImage runs first, so the cursor step width `one` is known before any page event.
        // Dots are built only when there are fragments.
        InitImage();
        initUserImageView(f_titles);
        if (fragments.size() > 0) {
            createTips();
        }
        if (viewPager != null) {
            // 并且设置监听器
            myAdapter = new MyFragmentsAdapter<T>(fm, fragments);
            viewPager.setAdapter(myAdapter);
            viewPager.setOnPageChangeListener(this);
            // Starts at page 0 without animation, matching the first dot and the title selection
            // below.
            viewPager.setCurrentItem(0, false);
            if (myTitlesAdapter != null) {
                myTitlesAdapter.setSelection(0);
                myTitlesAdapter.notifyDataSetChanged();
            }
        }
        // 无限循环效果
        if (firstFlag) {
            // firstFlag keeps repeated fillData calls from starting a second loop.
            handler.post(initRunnable());
            // Posted only on the first fillData. If closeLoop is still true when the task runs, it
            // does not repost, and only onAttachedToWindow can start the chain later.
            firstFlag = false;
        }
    }

    /**
     * 创建导航原点
     */
    private void createTips() {
        // The array is sized to the fragment count even when no dots are made. With an empty
        // resource array its entries stay null, and setImageBackground's matching guard leaves
        // them untouched.
        tips = new ImageView[fragments.size()];
        // Clears old dots without requesting a layout; the addView calls below request one.
        group.removeAllViewsInLayout();
        for (int i = 0; i < tips.length &&
                indicator_focuseds.length > 0; i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Utils.dip2px(mContext, width), Utils.dip2px(mContext,
                            height));
            imageView.setLayoutParams(params);
            // Margins are set on the same params object already given to the view, so they take
            // effect at the next layout.
            params.setMargins(Utils.dip2px(mContext, left), Utils.dip2px(mContext, top), Utils.dip2px(mContext, right),
                    Utils.dip2px(mContext, bottom));
            tips[i] = imageView;
            // 更换图片对应的drawable_id
            if (i == 0) {
                tips[i].setBackgroundResource(indicator_focuseds[0]);
            } else {
                tips[i].setBackgroundResource(indicator_focuseds[1]);
            }
            group.addView(tips[i]);
        }
    }

    /**
     * 根据所选位置设置原点背景
     * 
     * @param selectItems
     */
    private void setImageBackground(int selectItems) {
        // Marks only the dot at selectItems as selected and resets all others.
        for (int i = 0; i < tips.length &&
                indicator_focuseds.length > 0; i++) {
            if (i == selectItems) {
                // 更换图片对应的drawable_id
                tips[i].setBackgroundResource(indicator_focuseds[0]);
            } else { // 更换图片对应的drawable_id
                tips[i].setBackgroundResource(indicator_focuseds[1]);
            }
        }
    }

    /**
     * 状态改变事件 state 0：空闲状态 1：拖动状态 2：滑动状态
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 means the user started dragging. The listener then gets position_last, the page
        // index last reported by onPageScrolled.
        if (state == 1)
        // 当state为1时调用接口 回调 ，state为2时 pageScrolled回调返回的值position=position_last
            if (iSwitchChangeListener != null)
                iSwitchChangeListener.onSwitchChange(
                        position_last, SWITCH_FRAGMENT);
    }

    /**
     * 滚动事件不会因为滚动到某一页而被中断
     * 
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // position is the left or top page currently shown; e.g. dragging from page 2 toward 3
        // reports 2, and toward 1 reports 1.
        position_last = position;
    }

    /**
     * 页面选择事件 当有 Pager 被 user 选择时被调用。
     */
    @Override
    public void onPageSelected(int position) {
        if (fragment_titles != null) {
            for (int i = 0; i < fragment_titles.getChildCount(); i++) {
                View itemView = fragment_titles
                        .getChildAt(position);
                int itemWidth = itemView.getMeasuredWidth();
                int itemLeft = itemView.getLeft();
                // Offset that puts the item's center at the middle of the screen; e.g. item width
                // 200, left 400, screen 1080 gives 100 + 400 - 540 = -40, which the scroll view
                // clamps to 0.
                int scrollX = itemWidth / 2 +
                        itemLeft - screenW / 2;
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) (switchFragmentView
                        .findViewById(R.id.switching_fragment_titles_layout));
                // 自动回滚到屏幕width/2处，即点击item的中心位置
                horizontalScrollView.smoothScrollTo(scrollX, 0);
            }
            // The grid's selection and the adapter's highlight are both moved to the new page.
            fragment_titles.setSelection(position);
            fragment_titles.setGravity(Gravity.CENTER);
            if (myTitlesAdapter != null) {
                myTitlesAdapter.setSelection(position);
                myTitlesAdapter.notifyDataSetChanged();
            }
        }
        // 移动滚动条至相应位置
        if (image != null) {
            // 根据位置移动滚动条
            currIndex = position;
            // Each animation slides the cursor from its layout position to position times its
            // bitmap width; e.g. width 120 at page 3 gives 360 px. fillAfter keeps it there. With
            // no cursor set, `one` is 0 and the cursor does not move.
            Animation animation = new TranslateAnimation(0, currIndex * one, 0,
                    0);
            // 绑定动画与滚动条并播放动画
            animation.setFillAfter(true);
            image.startAnimation(animation);
        }
        if (fragments.size() > 0) {
            // In loop mode the dot index wraps, e.g. 3 dots and page 7 give dot 1. The method
            // returns early, so the listener is not called in this mode.
            if (!closeLoop) {
                setImageBackground(position % tips.length);
                return;
            } else {
                // Dots are updated only for positions within the fragment count.
                if (position < fragments.size())
                    setImageBackground(position);
            }
        }
        // The listener is reached only when loop mode is off or there are no fragments.
        if (iSwitchChangeListener != null)
            iSwitchChangeListener.onSwitchChange(
                    position, SWITCH_FRAGMENT);
    }

    /**
     * 初始化滑动条图片
     */
    public void InitImage() {
        // Needs a bitmap resource; it is decoded only to read its pixel width, which becomes the
        // cursor step.
        if (cursor != 0) {
            image.setImageResource(cursor);
            // The cursor's container gets the background set through setResOptions, or the color
            // set in initView.
            layoutTitleItem().findViewById(R.id.cursor_latyout)
                    .setBackgroundResource(cursorParentResId);
            // 相当于加载了一张图片
            bmpW = BitmapFactory.decodeResource(getResources(),
                    cursor).getWidth();
            one = bmpW;
        }
    }

    /**
     * 监听事件.这里只用点击监听器 设置选中的tab的背景颜色
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Moves with animation, and onPageSelected later repeats the selection update. The adapter
        // is updated here too, so the tapped title is highlighted at once.
        viewPager.setCurrentItem(position);
        if (myTitlesAdapter != null) {
            myTitlesAdapter.setSelection(position);
            myTitlesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化异步轮播任务
     */
    protected Thread initRunnable() {
        // Used as a plain Runnable and never started. The handler calls run() on its own looper
        // thread, and each call replaces the stored task.
        viewpagerRunnable = new Thread() {
            @Override
            public void run() {
                if (!closeLoop) {
                    // The next index wraps to 0 after the last page; e.g. with 4 pages, 3 goes to
                    // 0 and 1 goes to 2.
                    nowIndex = getCurrentPosition();
                    // fillData sets the adapter before it posts this task, so the adapter is
                    // present on the first run.
                    int count = viewPager.getAdapter().getCount(); // 得到最后数据位置
                    if (nowIndex + 1 >= count)
                        // 为false表示切换item时不需要过渡动画.
                        viewPager.setCurrentItem(0, false);
                    else
                        viewPager.setCurrentItem(nowIndex + 1, false);
                    // The task reposts itself on each run while closeLoop is false; once closeLoop
                    // is true, the next run stops the chain.
                    handler.postDelayed(
                            viewpagerRunnable, time);
                }
            }
        };
        return viewpagerRunnable;
    }

    /**
     * 获取当前的位置
     * 
     * @return
     */
    public int getCurrentPosition() {
        // Index of the page the pager currently shows.
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removes any pending run before reposting, so reattaching cannot start a second chain.
        if (viewpagerRunnable != null && !closeLoop) {
            handler.removeCallbacks(viewpagerRunnable);
            handler.postDelayed(viewpagerRunnable, time);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending runs are removed so the loop stops while the view is off the window;
        // onAttachedToWindow restarts it.
        if (viewpagerRunnable != null)
            handler.removeCallbacks(viewpagerRunnable);
        super.onDetachedFromWindow();
    }
}
