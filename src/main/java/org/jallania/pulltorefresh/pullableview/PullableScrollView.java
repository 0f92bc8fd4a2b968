/*
 * Reports to the pull-to-refresh layout, through IPullMode, whether this ScrollView may start a
 * pull-down or a pull-up, from its scroll position and two flags set by hand. A flag set to true
 * blocks its gesture. Both flags start false, so both pulls are allowed at the edges until a
 * setter changes them.
 */
package org.jallania.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import org.jallania.pulltorefresh.IPullMode;

/**
 * 可以下拉刷新的ScrollView
 */
public class PullableScrollView extends ScrollView implements IPullMode
{
    /**
     * 上拉下拉刷新控制变量
     * */
    private boolean pullRefresh;
    private boolean pullLoad;
    
    /**
     * 实现下拉刷新的ScrollView构造函数 1
     * @param context
     */
    public PullableScrollView(Context context)
    {
        super(context);
    }

    /**
     * 实现下拉刷新的ScrollView构造函数 2
     * @param context
     * @param attrs
     */
    public PullableScrollView(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 实现下拉刷新的ScrollView构造函数 3
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PullableScrollView(Context context,
            AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 可以刷新 , 手动控制
     * @param flag
     */
    public void setLimitPullRefresh(boolean flag)
    {
        pullRefresh = flag;
    }

    /**
     * 可以加载, 手动控制
     * @param flag
     */
    public void setLimitPullLoad(boolean flag)
    {
        pullLoad = flag;
    }
    
    /**
     * 返回是否可以下拉，手动控制
     */
    @Override
    public boolean canPullDown()
    {
        // Returns true only at the very top (scroll offset 0) with pullRefresh false; every other
        // case returns false.
        if ((getScrollY() == 0) && (pullRefresh))
            return false;
        else if ((getScrollY() == 0) && (!pullRefresh))
            return true;
        else
            return false;
    }

    /**
     * 返回是否可以上拉，手动控制
     */
    @Override
    public boolean canPullUp()
    {
        boolean flag = false;
        // The bottom is reached once the offset covers the child's height minus the visible
        // height; e.g. a 1500 px child in an 800 px view reaches bottom at offset 700. This needs
        // a child at index 0.
        boolean bottomflag = (getScrollY()) >= ( getChildAt(0).getHeight() - getMeasuredHeight());
        if (bottomflag && pullLoad)
            flag = false;
        else if (bottomflag && !pullLoad)
            flag = true;
        else
            flag = false;
        return flag;
    }
}
