/*
 * Message notice record with names, content, creation time, another id and a state.
 */
package com.brivedor.meal.api;

public class MsgSecretary extends AbsApiData {
	public String nameid;
	public String name;
	public String content;
	public String ctime;
	public String otherid;

	public String state;
}
