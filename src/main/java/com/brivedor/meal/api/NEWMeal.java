package com.brivedor.meal.api;

/**
 * apply_state is an int that defaults to 0.
 */
public class NEWMeal extends AbsApiData {

	public String applySize;// 申请人数
	public String visitorSize;// 浏览人数
	public String commentSize;// 留言人数
	public int apply_state;// 申请状态

}
