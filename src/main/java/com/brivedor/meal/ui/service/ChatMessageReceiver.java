/*
 * Reads a two-element "message" string array from the broadcast and builds a ChatMessage from it,
 * with the sender taken from the first element.
 */
package com.brivedor.meal.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.api.ChatMessage;

public class ChatMessageReceiver extends BroadcastReceiver {
	private static final String TAG = ChatMessageReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		MealApplication mApplication = (MealApplication) context.getApplicationContext();
        String[] data = intent.getStringArrayExtra("message");
        
        ChatMessage message = new ChatMessage();
        message.from = data[0].toString();
        // The content keeps the second element's text from its first '{' onward.
        message.content = data[1].toString().trim().substring(data[1].indexOf("{"));
        
		

	}
}
