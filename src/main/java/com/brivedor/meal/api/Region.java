/*
 * District record: a name plus a raw JSON array of neighborhoods.
 */
package com.brivedor.meal.api;

import org.json.JSONArray;

public class Region extends AbsApiData {

	public String district_name;
	public JSONArray neighborhoods;

}
