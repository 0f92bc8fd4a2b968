/*
 * Carries the bare sender, receiver, type and raw content of a chat message.
 */
package com.brivedor.meal.bean;

/**
 * 聊天基本数据
 * 
 */
public class ChatEntity {
	public String from;
	public String to;
	public String type;
	public String content;
}
