// Stand-in for the EaseMob chat SDK (not served): a chat group (id, name, owner, members).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private String groupId;
	private String groupName;
	private String owner;
	private List<String> members;

	/** members 包含群主 */
	public EMGroup(String groupId, String groupName, String owner, List<String> members) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
		this.members = new ArrayList<String>(members);
		if (owner != null && !this.members.contains(owner))
			this.members.add(0, owner);
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwner() {
		return owner;
	}

	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	synchronized void addMember(String user) {
		if (!members.contains(user))
			members.add(user);
	}

	synchronized boolean removeMember(String user) {
		return members.remove(user);
	}
}
