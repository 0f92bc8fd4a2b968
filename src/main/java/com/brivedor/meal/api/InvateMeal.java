/*
 * Invitation record with sender details and state, plus a class-wide total string shared across
 * all instances.
 */
package com.brivedor.meal.api;

public class InvateMeal extends AbsApiData {

	public String name;
	public String title;
	public String id;
	public double distance;
	public String invitation_state;
	public String invitationuid;
	public String add_time;
	public String message;
	public String company;// 公司
	public String position;
	public String sex;
	public String telphone;
	public String time;
	public String choose;
	public String userImgSrc;
	public int item_position;
	public int click_position;
	public static String totlal;

	public static void setToatl(String total) {
		totlal = total;
	}
	/**
	 * Parses the shared total, so "12" gives 12. It throws NumberFormatException if the total is
	 * unset or not an integer.
	 */
	public static int getTotal(){
		return Integer.parseInt(totlal);
		
	}

}
