/*
 * Notice record holding a name and a cookid.
 */
package com.brivedor.meal.api;

public class Notice extends AbsApiData {
	public String name;
	public String cookid;
}
