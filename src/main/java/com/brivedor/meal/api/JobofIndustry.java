/*
 * Job entry with an id, a name and a parent_id.
 */
package com.brivedor.meal.api;

public class JobofIndustry extends AbsApiData {

	public String id;
	public String parent_id;
	public String name;

}
