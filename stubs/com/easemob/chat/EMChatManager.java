// Stand-in for the EaseMob chat SDK (not served): in-memory chat service. Conversations are kept
// per user; sendMessage puts the message into the sender's and each receiver's conversation and
// tells the registered EMEventListeners, and sends the new-message ordered broadcast (extras "msgid",
// "from"), when the receiver is the current user.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.brivedor.meal.utils.Utils;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private static String currentUser;
	/** 用户 id -> (对方 id 或群 id -> 会话) */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new ConcurrentHashMap<String, Hashtable<String, EMConversation>>();
	private final CopyOnWriteArrayList<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
	private final CopyOnWriteArrayList<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final EMChatOptions chatOptions = new EMChatOptions();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 指定当前用户；传 null 则恢复为登录时保存的用户（Utils.getUserId） */
	public static void setCurrentUser(String user) {
		currentUser = user;
	}

	public String getCurrentUser() {
		if (currentUser != null)
			return currentUser;
		return String.valueOf(Utils.getUserId(EMChat.getInstance().getAppContext()));
	}

	void clearListeners() {
		eventListeners.clear();
		connectionListeners.clear();
	}

	/** 退出：恢复为登录时保存的用户 */
	public void logout() {
		currentUser = null;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/** 某用户的全部会话 */
	public Hashtable<String, EMConversation> getAllConversations(String user) {
		Hashtable<String, EMConversation> all = conversations.get(user);
		if (all == null) {
			conversations.putIfAbsent(user, new Hashtable<String, EMConversation>());
			all = conversations.get(user);
		}
		return all;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return getAllConversations(getCurrentUser());
	}

	/** 某用户与 id（用户或群）的会话，没有则新建 */
	public synchronized EMConversation getConversation(String user, String id) {
		Hashtable<String, EMConversation> all = getAllConversations(user);
		EMConversation conversation = all.get(id);
		if (conversation == null) {
			conversation = new EMConversation(id);
			all.put(id, conversation);
		}
		return conversation;
	}

	public EMConversation getConversation(String id) {
		return getConversation(getCurrentUser(), id);
	}

	public boolean deleteConversation(String id) {
		return getAllConversations().remove(id) != null;
	}

	public void sendMessage(EMMessage message) throws EaseMobException {
		String error = deliver(message);
		if (error != null)
			throw new EaseMobException(error);
	}

	public void sendMessage(EMMessage message, EMCallBack callBack) {
		String error = deliver(message);
		if (error == null)
			callBack.onSuccess();
		else
			callBack.onError(-1, error);
	}

	/** 投递消息；返回 null 表示成功，否则为失败原因 */
	private String deliver(EMMessage message) {
		String from = message.getFrom();
		String to = message.getTo();
		List<String> receivers = new ArrayList<String>();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getGroup(to);
			if (group == null || !group.getMembers().contains(from)) {
				message.status = EMMessage.Status.FAIL;
				return "not a member of group " + to;
			}
			receivers.addAll(group.getMembers());
			receivers.remove(from);
		} else {
			if (EMContactManager.isBlocked(to, from) || EMContactManager.isBlockedBoth(from, to)) {
				message.status = EMMessage.Status.FAIL;
				return "blocked by " + to;
			}
			receivers.add(to);
		}
		message.status = EMMessage.Status.SUCCESS;
		getConversation(from, to).addMessage(message);
		for (String receiver : receivers) {
			EMMessage received = message.copyReceived();
			getConversation(receiver, received.getUserName()).addMessage(received);
			if (receiver.equals(getCurrentUser())) {
				for (EMEventListener listener : eventListeners) {
					listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, received));
				}
				Context context = EMChat.getInstance().getAppContext();
				if (context != null) {
					context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction()).setPackage(context.getPackageName())
							.putExtra("msgid", received.getMsgId()).putExtra("from", received.getFrom()), null);
				}
			}
		}
		return null;
	}

	/** 新消息有序广播的 action */
	public String getNewMessageBroadcastAction() {
		Context context = EMChat.getInstance().getAppContext();
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	public void registerEventListener(EMEventListener listener) {
		eventListeners.addIfAbsent(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.addIfAbsent(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** 通知连接已建立 */
	public void notifyConnected() {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
	}

	/** 通知连接断开，errorCode 如 -1014（帐号在其他设备登录） */
	public void notifyDisconnected(int errorCode) {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(errorCode);
		}
	}
}
