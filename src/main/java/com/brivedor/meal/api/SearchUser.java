/*
 * Search result user with an int follow value, id, image, company, position, name and industry.
 */
package com.brivedor.meal.api;

public class SearchUser extends AbsApiData {

	public int follow;
	public String id;
	public String imgsrc;
	public String company;
	public String position;
	public String name;
	public String industry;

}
