/*
 * Bare chat message with sender, recipient, content and type strings.
 */
package com.brivedor.meal.api;

public class ChatMessage {
	public String to;
	public String from;
	public String content;
	public String type;
}
