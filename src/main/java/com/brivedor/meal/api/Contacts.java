/*
 * Contact record with name, id, signature, user image and distance strings.
 */
package com.brivedor.meal.api;

public class Contacts extends AbsApiData {

	public String name;
	public String id;
	public String signature;
	public String userimg;
	public String distance;

}
