/*
 * Visitor entry with an int uid, image, name and signature.
 */
package com.brivedor.meal.api;

public class NewVisitor extends AbsApiData {
	public int uid;
	public String img;
	public String name;
	public String signature;
}
