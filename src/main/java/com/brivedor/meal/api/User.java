/*
 * Full user profile with a nested Visitor and personal, work and social-account details, mostly
 * held as strings.
 */
package com.brivedor.meal.api;

public class User extends AbsApiData {

	public Visitor visitor;
	public String hometown;
	public String sex;
	/**
	 * follow, complete and start are the only int fields; every other field is text or the
	 * Visitor.
	 */
	public int follow;
	public String id;
	public String name;
	public String imgsrc;
	public String weibo_name;
	public String weibo_id;
	public String salary;
	public String telphone;
	public String weight;
	public String age;
	public String birth;
	public String school;
	public String want;
	public String industry;
	public String company;
	public String position;
	public String evaluation;
	public String breaktime;
	public String city;
	public int complete;
	public String cooktime;
	public String forbidtime;
	public String height;
	public String job;
	public String system_info;
	public String circle;

	public String distance;
	public String constar;
	public String state;
	public String like;
	public String cookid;

	public String imgid;

	public int start;

}
