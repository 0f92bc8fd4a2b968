/*
 * Industry record with a parent id, a raw JSON array of children and a typed JobofIndustry list.
 */
package com.brivedor.meal.api;

import java.util.List;

import org.json.JSONArray;

public class Industry extends AbsApiData {

	public String id;
	public String name;
	public String parent_id;
	public JSONArray son;
	public List<JobofIndustry> jobofIndustry;

}
