package com.brivedor.meal.bean;

/**
 * 省份(城市库 yf_promary 的一行)
 */
public class Location_P {
	private String id;
	private String proname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}
}
