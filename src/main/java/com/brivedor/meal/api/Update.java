/*
 * Update record with version, description, download, time and a forced flag.
 */
package com.brivedor.meal.api;

public class Update extends AbsApiData {

	public String version;
	public String description;
	public String download;
	public String time;
	public boolean forced;

}
