/*
 * Deal record holding only a description string.
 */
package com.brivedor.meal.api;

public class Deals extends AbsApiData {

	public String description;

}
