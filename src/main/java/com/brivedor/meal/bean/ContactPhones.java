/*
 * Collects a contact name together with its distinct phone numbers.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactPhones implements Serializable{
	public String name;
	public List<Long> phoneList = new ArrayList<Long>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Long> getPhoneList() {
		return phoneList;
	}

	/**
	 * Despite its name, this adds one number rather than replacing the list, and skips numbers
	 * already present; adding 123 twice leaves one entry.
	 */
	public void setPhoneList(long phone) {
		if (!this.phoneList.contains(phone))
			this.phoneList.add(phone);
	}

	@Override
	public String toString() {
		return "ContactPhones [name=" + name + ", phoneList=" + phoneList
				+ "]";
	}

}
