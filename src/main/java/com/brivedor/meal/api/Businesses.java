/*
 * Business listing with price, distance, coordinates, address and a JSON array of region names.
 */
package com.brivedor.meal.api;

import org.json.JSONArray;

public class Businesses extends AbsApiData {

	public String name;
	public String business_url;
	public String s_photo_url;
	public String address;
	public int avg_price;
	public double distance;
	public String coupon_description;
	public JSONArray regions;
	public double longitude;
	public double latitude;

	/**
	 * Returns the last element of regions cast to String. An empty array gives null through opt; a
	 * null array throws.
	 */
	public String getlastRegion() {
		return (String) regions.opt(regions.length() - 1);
	}
}
