package com.brivedor.meal.bean;

/**
 * 城市(城市库 yf_city 的一行)
 */
public class Location_S {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
