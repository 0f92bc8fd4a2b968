package org.jallania.pulltorefresh.pullableview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jallania.pulltorefresh.IPullMode;
import org.jallania.pulltorefresh.R;

/**
 * 下拉刷新 / 上拉加载布局 (布局 content_view): 头部 refresh_head + 可拉动的内容 + 底部 load_more.
 * 内容是 content_view 中由 setPullableView 选中的 Pullable* 子 View, 它的 canPullDown/canPullUp
 * 决定能否拉动. 松手超过头部(底部)高度时回调 OnRefreshListener, 调用者结束后调用
 * refreshFinish / loadmoreFinish (0 成功, 1 失败), 结果显示 1 秒后收起.
 */
public class PullToRefreshLayout extends RelativeLayout
{
    public interface OnRefreshListener
    {
        void onPullToRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onPullToLoad(PullToRefreshLayout pullToRefreshLayout);
    }

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    // 状态
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    // childsviewtype 的取值: 0 expandablelistview, 1 gridview, 2 listview, 3 scrollview, 4 webview
    private static final int[] CONTENT_IDS = { R.id.content_expandablelistview, R.id.content_gridview,
            R.id.content_listview, R.id.content_scrollview, R.id.content_webview };
    // 头部与底部中的 箭头, 进行中图标, 结果图标, 文字
    private static final int[] HEAD_IDS = { R.id.pull_icon, R.id.refreshing_icon, R.id.state_iv, R.id.state_tv };
    private static final int[] FOOT_IDS = { R.id.pullup_icon, R.id.loading_icon, R.id.loadstate_iv, R.id.loadstate_tv };

    private int state = INIT;
    private OnRefreshListener mListener;
    private View headView;
    private View loadmoreView;
    private View pullableView;
    private boolean refreshEnabled;
    private boolean hasData = true;
    // 头部下拉距离 (>= 0) 与底部上拉距离 (<= 0)
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    private boolean pulling;
    private Handler handler = new Handler();

    public PullToRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 头部与底部是 content_view 中 include 的 refresh_head (head_view) 与 load_more (loadmore_view)
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        headView = findViewById(R.id.head_view);
        loadmoreView = findViewById(R.id.loadmore_view);
        setState(INIT);
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        mListener = listener;
    }

    /**
     * 选择可拉动的内容子 View (childsviewtype), 只显示它
     */
    public void setPullableView(int childViewType)
    {
        for (int i = 0; i < CONTENT_IDS.length; i++)
        {
            View child = findViewById(CONTENT_IDS[i]);
            if (child != null)
                child.setVisibility(i == childViewType ? View.VISIBLE : View.GONE);
            if (i == childViewType)
                pullableView = child;
        }
    }

    /**
     * 是否允许下拉刷新
     */
    public void setRefreshState(boolean isrefresh)
    {
        refreshEnabled = isrefresh;
    }

    /**
     * 本次刷新/加载是否有数据, 没有数据时加载结果显示 without_data
     */
    public void setPullLoadData(boolean hasData)
    {
        this.hasData = hasData;
    }

    /**
     * 刷新结束: 0 成功, 1 失败
     */
    public void refreshFinish(int result)
    {
        state = DONE;
        showState(headView, HEAD_IDS, 3, result == SUCCEED ? R.string.refresh_succeed
                : R.string.refresh_fail, result == SUCCEED);
        hideLater();
    }

    /**
     * 加载结束: 0 成功, 1 失败
     */
    public void loadmoreFinish(int result)
    {
        state = DONE;
        showState(loadmoreView, FOOT_IDS, 3, result != SUCCEED ? R.string.load_fail
                : hasData ? R.string.load_succeed : R.string.without_data, result == SUCCEED);
        hideLater();
    }

    private void hideLater()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                pullDownY = 0;
                pullUpY = 0;
                setState(INIT);
                requestLayout();
            }
        }, 1000);
    }

    private void setState(int newState)
    {
        state = newState;
        showState(headView, HEAD_IDS, state == RELEASE_TO_REFRESH ? 1 : state == REFRESHING ? 2 : 0,
                state == REFRESHING ? R.string.refreshing : R.string.pull_to_refresh, false);
        showState(loadmoreView, FOOT_IDS, state == RELEASE_TO_LOAD ? 1 : state == LOADING ? 2 : 0,
                state == RELEASE_TO_LOAD ? R.string.release_to_load
                        : state == LOADING ? R.string.loading : R.string.pullup_to_load, false);
    }

    /**
     * step: 0 拉动, 1 可以松手 (箭头反转), 2 进行中, 3 结果
     */
    private void showState(View bar, int[] ids, int step, int textRes, boolean succeed)
    {
        View arrow = bar.findViewById(ids[0]);
        arrow.setVisibility(step < 2 ? View.VISIBLE : View.GONE);
        arrow.setRotation(step == 1 ? 180 : 0);
        bar.findViewById(ids[1]).setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        ImageView result = (ImageView) bar.findViewById(ids[2]);
        result.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        result.setImageResource(succeed ? R.drawable.page_loading_success : R.drawable.page_loading_failed);
        ((TextView) bar.findViewById(ids[3])).setText(textRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        IPullMode mode = pullableView instanceof IPullMode ? (IPullMode) pullableView : null;
        switch (ev.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // 拉动距离为手指移动距离的一半
            float dy = (ev.getY() - lastY) / 2;
            lastY = ev.getY();
            if (mode == null || (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD))
                break;
            if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && refreshEnabled && mode.canPullDown()))
            {
                pullDownY = Math.max(0, pullDownY + dy);
                setState(pullDownY >= headView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                pulling = true;
            }
            else if (pullUpY < 0 || (dy < 0 && mode.canPullUp()))
            {
                pullUpY = Math.min(0, pullUpY + dy);
                setState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                pulling = true;
            }
            requestLayout();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (state == RELEASE_TO_REFRESH)
            {
                setState(REFRESHING);
                pullDownY = headView.getMeasuredHeight();
                if (mListener != null)
                    mListener.onPullToRefresh(this);
            }
            else if (state == RELEASE_TO_LOAD)
            {
                setState(LOADING);
                pullUpY = -loadmoreView.getMeasuredHeight();
                if (mListener != null)
                    mListener.onPullToLoad(this);
            }
            else if (state == INIT)
            {
                pullDownY = 0;
                pullUpY = 0;
            }
            requestLayout();
            break;
        }
        // 拉动中的事件不交给内容 (取消它的点击和滚动)
        if (pulling && ev.getActionMasked() != MotionEvent.ACTION_DOWN)
            ev.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int offset = (int) (pullDownY + pullUpY);
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            int top = child == headView ? offset - child.getMeasuredHeight()
                    : child == loadmoreView ? offset + height : offset;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
