/*
 * WebView counterpart of PullableScrollView. It tells the pull-to-refresh layout, through
 * IPullMode, whether a pull-down or pull-up may start, from the scroll position and two hand-set
 * flags. A true flag blocks its gesture, and both start false.
 */
package org.jallania.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.jallania.pulltorefresh.IPullMode;

/**
 * 可以实现下拉刷新的WebView
 */
public class PullableWebView extends WebView implements IPullMode
{
    /**
     * 上拉下拉刷新控制变量
     * */
    private boolean pullRefresh;
    private boolean pullLoad;
    Context context;
    
    /**
     * 实现下拉刷新的WebView构造函数 1
     * @param context
     */
    public PullableWebView(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * 实现下拉刷新的WebView构造函数 2
     * @param context
     * @param attrs
     */
    public PullableWebView(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 实现下拉刷新的 WebView构造函数 3
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PullableWebView(Context context,
            AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /*
     * 可以刷新 , 手动控制
     */
    public void setLimitPullRefresh(boolean flag)
    {
        pullRefresh = flag;
    }

    /*
     * 可以加载, 手动控制
     */
    public void setLimitPullLoad(boolean flag)
    {
        pullLoad = flag;
    }

    /*
     * 返回是否可以下拉，手动控制
     */
    @Override
    public boolean canPullDown()
    {
        // A pull-down is allowed only at scroll offset 0 with pullRefresh false.
        if ((getScrollY() == 0) && (pullRefresh))
            return false;
        else if ((getScrollY() == 0) && (!pullRefresh))
            return true;
        else
            return false;
    }

    /*
     * 返回是否可以上拉，手动控制
     */
    @Override
    public boolean canPullUp()
    {
        boolean flag = false;
        // getContentHeight is multiplied by getScale to get on-screen pixels before the
        // comparison; e.g. content height 1000 at scale 2.0 in an 800 px view makes offset 1200
        // the bottom.
        boolean bottomflag = (getScrollY()) >= (getContentHeight() * getScale() - getMeasuredHeight());
        // A pull-up needs both the bottom reached and pullLoad false.
        if (bottomflag && pullLoad)
            flag = false;
        else if (bottomflag && !pullLoad)
            flag = true;
        else
            flag = false;
        return flag;
    }
}
