/*
 * Message record keyed by id, with name, image, text and time.
 */
package com.brivedor.meal.api;

public class ContactsMsg extends AbsApiData {
	public String name;
	public String id;
	public String imgsrc;
	public String msg;
	public String time;
}
