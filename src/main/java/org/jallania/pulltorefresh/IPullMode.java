/*
 * Reports whether a view may currently be pulled up or down.
 */
package org.jallania.pulltorefresh;

public abstract interface IPullMode {

	/**
	 * 判断是否可以向上滑动（上拉加载）
	 * @return
	 */
	public boolean canPullUp();

	/**
	 * 判断是否可以向下滑动（下拉刷新）
	 * @return
	 */
	public boolean canPullDown();
}
