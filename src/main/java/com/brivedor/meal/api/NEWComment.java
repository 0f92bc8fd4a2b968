/*
 * Comment record with author name, id, image, user id and text.
 */
package com.brivedor.meal.api;

public class NEWComment extends AbsApiData {

	public String name;
	public String id;
	public String imgsrc;
	public String comment;
	public String userid;

}
