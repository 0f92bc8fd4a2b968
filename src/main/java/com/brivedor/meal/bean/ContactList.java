/*
 * Bundles four contact lists: two of ChattoInfo people and two of EMGroup groups.
 */
package com.brivedor.meal.bean;

import java.io.Serializable;
import java.util.List;

public class ContactList implements Serializable {
	public List<ChattoInfo> friendList;
	public List<ChattoInfo> friendFriendList;
	public List<EMGroup> myGroupList;
	public List<EMGroup> myJoinGroupList;
}
