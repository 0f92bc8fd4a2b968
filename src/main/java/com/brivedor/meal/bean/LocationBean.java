/*
 * Holds one resolved location (coordinates, radius, and province, city, district and address
 * text). Each value is exposed through a getter marked @JavascriptInterface, so WebView JavaScript
 * can read it once the object is registered with addJavascriptInterface.
 */
package com.brivedor.meal.bean;

import android.webkit.JavascriptInterface;

/**
 * 经纬度信息
 */
public class LocationBean {
	/** 纬度 */
	public double latitude;
	/** 经度 */
	public double longitude;
	/** 半径 */
	public float radius;
	/** 省 */
	public String province;
	/** 详细地址 */
	public String address;
	/** 行政区 */
	public String district;
	/** 城市 */
	public String city;

	/**
	 * Takes city as the third argument, ahead of radius, so the parameter order differs from the
	 * field order and callers must follow the parameter order.
	 */
	public LocationBean(double latitude, double longitude, String city,
			float radius, String province, String address, String district) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.province = province;
		this.address = address;
		this.district = district;
		this.city = city;
	}

	@JavascriptInterface
	public String getCity() {
		return city;
	}

	@JavascriptInterface
	public String getDistrict() {
		return district;
	}

	@JavascriptInterface
	public String getAddress() {
		return address;
	}

	@JavascriptInterface
	public String getProvince() {
		return province;
	}

	@JavascriptInterface
	public float getRadius() {
		return radius;
	}

	@JavascriptInterface
	public double getLongitude() {
		return longitude;
	}

	@JavascriptInterface
	public double getLatitude() {
		return latitude;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
