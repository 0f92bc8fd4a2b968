/*
 * Data holder for a participant, with public string fields for profile, work, social-account and
 * contact details.
 */
package com.brivedor.meal.api;

public class Actor extends AbsApiData {

	public String weibo_name;
	public String weibo_key;
	public String id;
	public String imgsrc;
	public String actorid;

	public String message;
	public String name;
	public String position;
	public String company;
	public String sex;
	public String age;
	public String birth;
	public String userimg;
	public String want;
	public String weibo_id;
	public String time;
	public String telphone;
	public String distance;
	public String job;
	public String constar;
	public String school;

	public Actor() {
		super();
	}

	/**
	 * Fills only id and imgsrc; every other field stays null.
	 */
	public Actor(String id, String imgsrc) {
		super();
		this.id = id;
		this.imgsrc = imgsrc;
	}

}
