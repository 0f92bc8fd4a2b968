/*
 * Wraps a pull-to-refresh layout inflated from content_view and configures it from two XML
 * attributes: childsviewtype sets which pullable child the inner layout uses, and childsisrefresh
 * sets its refresh state. The constructors read those attributes first and call initView last, so
 * the inner layout receives both values at construction. The getters look up the matching content
 * view inside that layout and make it visible before returning it.
 */
package org.jallania.pulltorefresh.pullableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import org.jallania.pulltorefresh.R;

public class PullableView extends RelativeLayout
{

    /**
     * Inner layout created by initView; every content-view getter searches only inside it.
     */
    private PullToRefreshLayout mView;

    // ///////列表显示的子View类型///////////
    private int childsviewtype;

    // 是否可以下拉刷新
    private boolean isrefresh;

    /**
     * Without attributes the view type stays 0 and refresh stays false when initView hands them
     * on.
     */
    public PullableView(Context context)
    {
        super(context);
        initView(context);
    }

    public PullableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // When an attribute is absent, the view type defaults to 0 and refresh defaults to false.
        // The TypedArray is recycled after both reads and must not be used afterwards.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PullableView, 0, 0);
        childsviewtype = array.getInt(R.styleable.PullableView_childsviewtype,
                0);
        isrefresh = array.getBoolean(R.styleable.PullableView_childsisrefresh,
                false);
        array.recycle();
        initView(context);
    }

    private void initView(Context context)
    {
        // Inflated with no parent, so the root's own layout attributes are not applied; addView
        // then gives it this RelativeLayout's default parameters.
        mView = (PullToRefreshLayout) LayoutInflater.from(context).inflate(
                R.layout.content_view, null);
        addView(mView);
        // Relies on the constructor having filled childsviewtype and isrefresh before initView
        // runs.
        mView.setPullableView(childsviewtype);
        mView.setRefreshState(isrefresh);
    }

    /**
     * Same as the two-argument constructor. defStyle goes only to super, while the attribute
     * lookup still passes 0 for the default style.
     */
    public PullableView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PullableView, 0, 0);
        childsviewtype = array.getInt(R.styleable.PullableView_childsviewtype,
                0);
        isrefresh = array.getBoolean(R.styleable.PullableView_childsisrefresh,
                false);
        array.recycle();
        initView(context);
    }

    /**
     * 设置是否开启下拉刷新
     * 
     * @param isrefresh
     */
    public void setRefreshState(boolean isrefresh)
    {
        // The stored value is also handed to the inner layout.
        this.isrefresh = isrefresh;
        mView.setRefreshState(isrefresh);
        invalidate();
    }

    /**
     * 获取刷新状态
     * 
     * @return
     */
    public boolean getRefershState()
    {
        return isrefresh;
    }

    /**
     * 下拉刷新视图类型
     * 
     * @return
     */
    public int getChildView()
    {
        // Returns the value read from XML or the one last set through setChildView.
        return childsviewtype;
    }

    /**
     * 设置刷新显示的子视图类型
     * 
     * @param pullableview
     */
    public void setChildView(int pullableview)
    {
        // This is not passed on to the inner layout after construction.
        childsviewtype = pullableview;
        invalidate();
    }

    /**
     * 得到下拉刷新的视图
     * 
     * @return
     */
    public PullToRefreshLayout getPullableView()
    {
        return mView;
    }

    /**
     * 得到自定制的WebView
     * 
     * @return
     */
    private PullableWebView content_webview;

    public PullableWebView getWebView()
    {
        // Looked up again on each call; the cast throws ClassCastException if the view with this
        // id has another type. Because the view is made visible here, fetching a content view also
        // reveals it.
        content_webview = (PullableWebView) mView
                .findViewById(R.id.content_webview);
        content_webview.setVisibility(View.VISIBLE);
        return content_webview;
    }

    /**
     * 得到自定制的ExpandableListView
     * 
     * @return
     */
    private PullableExpandableListView expandablelistview;

    public PullableExpandableListView getExpandableListView()
    {
        // Same lookup-and-show pattern as getWebView, applied to the expandable list.
        expandablelistview = (PullableExpandableListView) mView
                .findViewById(R.id.content_expandablelistview);
        expandablelistview.setVisibility(View.VISIBLE);
        return expandablelistview;
    }

    /**
     * 获取自定义的GridView
     * 
     * @return
     */
    private PullableGridView content_gridview;

    public PullableGridView getGridView()
    {
        // Same lookup-and-show pattern, applied to the grid.
        content_gridview = (PullableGridView) mView
                .findViewById(R.id.content_gridview);
        content_gridview.setVisibility(View.VISIBLE);
        return content_gridview;
    }

    /**
     * 返回自定义的列表
     * 
     * @return
     */
    private PullableListView content_listview;

    public PullableListView getListView()
    {
        // Same lookup-and-show pattern, applied to the list.
        content_listview = (PullableListView) mView
                .findViewById(R.id.content_listview);
        content_listview.setVisibility(View.VISIBLE);
        return content_listview;
    }

    /**
     * 返回自定义的PullableScrollView
     * 
     * @return
     */
    private PullableScrollView content_scrollview;

    public PullableScrollView getScrollView()
    {
        // Same lookup-and-show pattern, applied to the scroll view.
        content_scrollview = (PullableScrollView) mView
                .findViewById(R.id.content_scrollview);
        content_scrollview.setVisibility(View.VISIBLE);
        return content_scrollview;
    }

}
