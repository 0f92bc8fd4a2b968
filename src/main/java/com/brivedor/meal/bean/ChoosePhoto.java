/*
 * Pairs a domain with a url for a chosen photo.
 */
package com.brivedor.meal.bean;

public class ChoosePhoto {
	public String domain;
	public String url;
}
