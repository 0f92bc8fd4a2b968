/*
 * Contact entry with name, title, id, image and a follow string.
 */
package com.brivedor.meal.api;

public class NEWContactsInApp extends AbsApiData {

	public String name;
	public String title;
	public String id;
	public String img;
	public String follow;

}
