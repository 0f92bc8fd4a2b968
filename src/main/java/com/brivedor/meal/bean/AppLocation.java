package com.brivedor.meal.bean;

public class AppLocation {
	public double latitude;//纬度
	public double longitude;//经度
	public String address;//地址
	public String name;//地名
	public int scale;//比例尺
}
