// Stand-in for the EaseMob chat SDK (not served): each user's blacklist, in memory. A blacklisted
// user's messages are refused; with "both" the owner can't send to that user either.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	/** 用户 id -> (被拉黑的用户 id -> 是否双向) */
	private static final Map<String, Map<String, Boolean>> blackLists = new ConcurrentHashMap<String, Map<String, Boolean>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	private static Map<String, Boolean> blackListOf(String user) {
		blackLists.putIfAbsent(user, new ConcurrentHashMap<String, Boolean>());
		return blackLists.get(user);
	}

	/** owner 是否拉黑了 user */
	static boolean isBlocked(String owner, String user) {
		return blackListOf(owner).containsKey(user);
	}

	/** owner 双向拉黑了 user（owner 也不能给 user 发消息） */
	static boolean isBlockedBoth(String owner, String user) {
		return Boolean.TRUE.equals(blackListOf(owner).get(user));
	}

	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return new ArrayList<String>(blackListOf(EMChatManager.getInstance().getCurrentUser()).keySet());
	}

	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		blackListOf(EMChatManager.getInstance().getCurrentUser()).put(username, both);
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		blackListOf(EMChatManager.getInstance().getCurrentUser()).remove(username);
	}
}
