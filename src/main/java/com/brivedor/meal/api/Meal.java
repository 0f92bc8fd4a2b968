/*
 * Full record for a meal listing: organiser profile, venue, time, price and counts held as
 * strings, with nested Actor_1 and CookVisitor objects.
 */
package com.brivedor.meal.api;

public class Meal extends AbsApiData {

	public String userid;
	public String purpose;
	public String time;
	public String goal;
	public String choose;
	public String industry;
	public String invites;
	public String price;
	public String title;
	public String description;
	public String business_url;
	public String starttime;
	public String visitorcount;// 浏览该饭局人数
	public String commentSize;
	public String id;
	public String name;
	public String weekday;
	public String address;
	/**
	 * Holds a single Actor_1, not a list.
	 */
	public Actor_1 actors;
	public String imgsrc;
	public String userimg;
	public String sex;
	public String age;
	public String birth;
	public String constar;
	public String distance;
	public String want;
	public String company;
    /**
     * different and state are the only int fields; every other field is text or a nested object.
     */
    public int different;
	public String position;
	public String job;
	public CookVisitor cookvisitor;
	public String latitude;
	public String longitude;
    public int state;

	public String mp3;
	public String highcolor;
}
