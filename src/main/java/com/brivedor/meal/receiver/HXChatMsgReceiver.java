/*
 * Takes the string array in the "message" extra: the first entry becomes the ChatEntity sender,
 * and the second, trimmed, is kept from its first "{" onward as content. Processing stops when the
 * array is missing, has fewer than two entries, holds a null in either, or the content has no "{";
 * for example, " x {\"a\":1}" yields {"a":1}.
 */
package com.brivedor.meal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivedor.meal.bean.ChatEntity;

/**
 * 聊天信息实时监听广播
 */
public class HXChatMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] message = intent.getStringArrayExtra("message");
		if (message == null || message.length < 2
				|| message[0] == null || message[1] == null) {
			return;
		}
		ChatEntity msg = new ChatEntity();

		msg.from = message[0].toString(); //消息的来源

		// keep the content starting at the first "{"
		String content = message[1].toString().trim();
		int start = content.indexOf("{");
		if (start < 0) {
			return;
		}
		msg.content = content.substring(start);
	}
}
