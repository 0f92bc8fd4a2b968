package com.brivedor.meal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 短信广播接收器：把收到的短信内容交给监听者（绑定手机时自动填写验证码）
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
	private MessageListener mMessageListener;

	public interface MessageListener {
		public void onReceived(String message);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || mMessageListener == null) {
			return;
		}
		// 长短信分多段，按顺序拼接
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null) {
				body.append(message.getMessageBody());
			}
		}
		mMessageListener.onReceived(body.toString());
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.mMessageListener = messageListener;
	}
}
