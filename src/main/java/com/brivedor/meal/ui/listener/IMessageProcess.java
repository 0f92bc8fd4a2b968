/*
 * Declares one callback that hands a received ChatMessage to an implementer.
 */
package com.brivedor.meal.ui.listener;

import com.brivedor.meal.api.ChatMessage;

public interface IMessageProcess {
	
	public void onMessageReceived(ChatMessage message);
}
