package org.jallania.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import org.jallania.pulltorefresh.IPullMode;

/**
 * 可以下拉刷新的ExpandableListView
 */
public class PullableExpandableListView extends ExpandableListView implements IPullMode
{
    /**
     * 上拉下拉刷新控制变量 (true 表示禁止)
     * */
    private boolean pullRefresh;
    private boolean pullLoad;

    public PullableExpandableListView(Context context)
    {
        super(context);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 可以刷新 , 手动控制
     */
    public void setLimitPullRefresh(boolean flag)
    {
        pullRefresh = flag;
    }

    /**
     * 可以加载, 手动控制
     */
    public void setLimitPullLoad(boolean flag)
    {
        pullLoad = flag;
    }

    /**
     * 空列表或第一项完全显示在顶部时可以下拉
     */
    @Override
    public boolean canPullDown()
    {
        if (pullRefresh)
            return false;
        return PullableListView.atTop(this);
    }

    /**
     * 空列表或最后一项完全显示在底部时可以上拉
     */
    @Override
    public boolean canPullUp()
    {
        if (pullLoad)
            return false;
        return PullableListView.atBottom(this);
    }
}
