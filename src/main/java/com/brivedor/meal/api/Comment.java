/*
 * Comment record with author details, text, time and a cookid reference.
 */
package com.brivedor.meal.api;

public class Comment extends AbsApiData {

	public String id;
	public String cookid;
	public String userid;
	public String name;
	public String imgsrc;
	public String comment;
	public String msg;
	public String time;

}
