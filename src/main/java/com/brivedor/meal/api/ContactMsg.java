/*
 * Contact message record with name, image source, message, time and uid.
 */
package com.brivedor.meal.api;

public class ContactMsg {
	public String name;
	public String imgsrc;
	public String msg;
	public String time;
	public String uid;

	public ContactMsg() {
		super();
	}

}
