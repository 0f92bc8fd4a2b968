/*
 * Holds a chat group's avatar, name and group id.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;

public class EMGroup implements Serializable {
	public String avatarUrl;
	public String groupName;
	public String hxGroupId;
}
