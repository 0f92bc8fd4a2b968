// Stand-in for the EaseMob chat SDK (not served): one user's conversation with a user or a group,
// all messages held in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private String userName;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** 对方用户 id 或群 id */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return EMGroupManager.getGroup(userName) != null
				|| (!messages.isEmpty() && getLastMessage().getChatType() == EMMessage.ChatType.GroupChat);
	}

	/** 同一条消息（同一对象）只加一次；收到的消息计为未读 */
	public synchronized void addMessage(EMMessage message) {
		if (messages.contains(message))
			return;
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE)
			unreadMsgCount++;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** 所有消息都已在内存中，数据库里没有更早的消息可载入 */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}
}
