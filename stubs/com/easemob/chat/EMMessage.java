// Stand-in for the EaseMob chat SDK (not served): a chat message kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, LOCATION, VOICE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

	public Direct direct = Direct.SEND;
	public boolean isAcked;
	public Status status = Status.CREATE;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	/** 新建一条由当前用户发出的消息 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.type = type;
		message.msgId = String.valueOf(lastId.incrementAndGet());
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	/** 接收方收到的副本：同一 msgId，方向为 RECEIVE */
	EMMessage copyReceived() {
		EMMessage copy = new EMMessage();
		copy.type = type;
		copy.chatType = chatType;
		copy.body = body;
		copy.msgId = msgId;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.attributes.putAll(attributes);
		copy.direct = Direct.RECEIVE;
		copy.status = Status.SUCCESS;
		return copy;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	/** 以其他用户的身份发送（测试或服务端替身用） */
	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	/** 接收方：单聊为用户 id，群聊为群 id */
	public void setReceipt(String to) {
		this.to = to;
	}

	/** 会话对象：群聊为群 id，单聊为对方 id */
	public String getUserName() {
		if (chatType == ChatType.GroupChat || direct == Direct.SEND)
			return to;
		return from;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (!(value instanceof String))
			throw new EaseMobException("attribute " + key + " not found");
		return (String) value;
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}

	public int getIntAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (!(value instanceof Integer))
			throw new EaseMobException("attribute " + key + " not found");
		return (Integer) value;
	}

	public int getIntAttribute(String key, int defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}
}
