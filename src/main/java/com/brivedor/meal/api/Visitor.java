/*
 * Visitor reference holding a user id and an image source.
 */
package com.brivedor.meal.api;

public class Visitor extends AbsApiData {

	public String userid;
	public String imgsrc;

}
