// Stand-in for the EaseMob chat SDK (not served): groups in a static in-memory store keyed by group
// id. The static methods let the app's server stand-in create groups and change members; removing
// the current user or dissolving one of their groups tells the group change listeners.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private static final Map<String, EMGroup> groups = new ConcurrentHashMap<String, EMGroup>();
	static final CopyOnWriteArrayList<GroupReomveListener> listeners = new CopyOnWriteArrayList<GroupReomveListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** 新建或替换群 */
	public static EMGroup putGroup(String groupId, String groupName, String owner, List<String> members) {
		EMGroup group = new EMGroup(groupId, groupName, owner, members);
		groups.put(groupId, group);
		return group;
	}

	/** 群，不存在为 null */
	public static EMGroup getGroup(String groupId) {
		return groupId == null ? null : groups.get(groupId);
	}

	public static void addMember(String groupId, String user) {
		EMGroup group = groups.get(groupId);
		if (group != null)
			group.addMember(user);
	}

	public static void removeMember(String groupId, String user) {
		EMGroup group = groups.get(groupId);
		if (group != null && group.removeMember(user)
				&& user.equals(EMChatManager.getInstance().getCurrentUser())) {
			for (GroupReomveListener listener : listeners) {
				listener.onUserRemoved(groupId, group.getGroupName());
			}
		}
	}

	/** 解散群 */
	public static void removeGroup(String groupId) {
		EMGroup group = groups.remove(groupId);
		if (group != null && group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())) {
			for (GroupReomveListener listener : listeners) {
				listener.onGroupDestroy(groupId, group.getGroupName());
			}
		}
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return getGroup(groupId);
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
	}

	public void addGroupChangeListener(GroupReomveListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeGroupChangeListener(GroupReomveListener listener) {
		listeners.remove(listener);
	}
}
