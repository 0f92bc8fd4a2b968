package com.brivedor.meal.api;

/**
 * 饭局标签(Purpose接口的result[]一项)。
 */
public class Purpose extends AbsApiData {
	public String name;
}
