/*
 * Entry record combining a listing's title, description, venue, price and schedule with the
 * poster's user details. Its coordinates are kept as strings.
 */
package com.brivedor.meal.api;

public class Index extends AbsApiData {

	public String title;
	public String description;

	public String actorCount;
	public String actorid;
	public String userid;
	public String want;
	public String weekday;
	public String purpose;
	public String choose;
	public String invites;
	public String price;
	public String address;
	public String name;
	public String business_url;
	public int count;
	public String id;

	public String latitude;
	public String longitude;
	public String time;
	public String imgsrc;
	public String sex;
	public String userimg;
	public String goal;
}
