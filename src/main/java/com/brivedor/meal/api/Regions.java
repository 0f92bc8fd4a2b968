/*
 * City record: a name plus a raw JSON array of districts.
 */
package com.brivedor.meal.api;

import org.json.JSONArray;

public class Regions extends AbsApiData {

	public String city_name;
	public JSONArray districts;

}
