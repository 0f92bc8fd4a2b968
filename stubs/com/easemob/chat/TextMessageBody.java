// Stand-in for the EaseMob chat SDK (not served): text body.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/** txt:"<message>" (MealApplication.EMNotification cuts the first 5 chars and the last one) */
	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
