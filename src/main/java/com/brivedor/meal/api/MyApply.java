/*
 * Detail data with shop, schedule, price, coordinates, author details and counters, plus a
 * NewVisitor list and an mp3 URL. Its fields match MyStart one for one.
 */
package com.brivedor.meal.api;

import java.util.List;

public class MyApply {

	public String shopUrl;
	public String shopName;
	public String address;
	public String choose;
	public String goal;
	public String description;
	public String userImg;
	public String userName;
	public String time;
	public int comments;
	public int visitorCount;
	public int cookactorCount;
	public String invites;
	public int userId;
	public String purpose;
	public double price;
	public double longitude;
	public double latitude;
	/**
	 * Kept as a separate field from shopUrl.
	 */
	public String businesUrl;
	public String userJob;
	public List<NewVisitor> visitors;
	public String mp3Url;

}
