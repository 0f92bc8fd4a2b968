/*
 * Listing record for a cook entry. Every field is a String, counts and coordinates included, so
 * callers must parse any numbers themselves.
 */
package com.brivedor.meal.api;

public class NEWCook extends AbsApiData {

	public String actorid;
	public String userid;
	public String purpose;
	public String choose;
	public String goal;
	public String invites;
	public String price;
	public String description;
	public String title;
	public String name;
	public String count;
	public String cookid;
	public String visitorcount;
	public String latitude;
	public String longitude;
	public String business_url;
	public String starttime;
	public String address;
	public String imgsrc;
	public String time;
	public String distance;
	public String mp3;
	public String userimg;
}
