package com.brivedor.meal.ui;

/**
 * 饭局tab(旧版MainActivity的tab 1)没有界面，只留PullToRefreshListView读的两个标记。
 */
public class TabMealNewActivity {
	public static boolean canRefresh, mInLoading;
}
