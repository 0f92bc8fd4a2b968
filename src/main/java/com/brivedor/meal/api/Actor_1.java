/*
 * Minimal record holding only an id and an image source string.
 */
package com.brivedor.meal.api;

public class Actor_1 extends AbsApiData {

	public String id;
	public String imgsrc;

}
