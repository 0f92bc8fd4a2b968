/*
 * One recent chat entry: peer uid, name, image, last message and time.
 */
package com.brivedor.meal.bean;

public class RecentIM {
	public String uid;
	public String name;
	public String imgsrc;
	public String msg;
	public String time;
}
