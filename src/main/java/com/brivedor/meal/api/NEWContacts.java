/*
 * Contact entry with name, title, targetuid, image, mark and shouzim strings.
 */
package com.brivedor.meal.api;

public class NEWContacts extends AbsApiData {

	public String name;
	public String title;
	public String targetuid;
	public String img;
	public String mark;
	public String shouzim;

}
