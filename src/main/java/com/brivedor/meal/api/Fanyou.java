/*
 * Listing record for a person, with name, distance, image, invitation state and profile strings,
 * plus setters for a few of them.
 */
package com.brivedor.meal.api;

public class Fanyou extends AbsApiData {

	public int count_total;
	public String id;
	/**
	 * This field is static, so one value is shared by every instance, unlike click_position.
	 */
	public static int item_position;
	public int click_position;
	public String name;
	public String distance;
	public String img;
	public String invite_state;
	public String want;

	public String hometown;
	public String industry;

	public String count_user_info;
	public String exp_time;

	public String ntext;

	public Fanyou() {
		super();
	}

	public void setname(String name) {
		this.name = name;
	}

	public void setid(String id) {
		this.id = id;
	}

	/**
	 * Stores the number in its string form; for example, 1.5 becomes "1.5".
	 */
	public void setdistance(double distance) {
		this.distance = distance + "";
	}

	public void setimg(String imgurl) {
		this.img = imgurl;
	}

	public void setntext(String ntext) {
		this.ntext = ntext;
	}

}
