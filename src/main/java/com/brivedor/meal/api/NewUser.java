/*
 * User summary with counters as strings, one NewVisitor, an int visitor count and a NewVisitor
 * list.
 */
package com.brivedor.meal.api;

import java.util.List;

public class NewUser extends AbsApiData {

	public String num;
	public String name;
	public String userimg;
	public String cooks;
	public String myInviteCount;
	public NewVisitor visitors;
	public int visitorcount;
	public List<NewVisitor> newvisitors;

}
