/*
 * Contact entry with name, title, telephone and an order that starts at -1 rather than 0.
 */
package com.brivedor.meal.api;

public class NEWContactsInPhone extends AbsApiData {

	public String name;
	public String title;
	public int order = -1;
	public String telphone;

}
