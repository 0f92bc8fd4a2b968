// Stand-in for the EaseMob chat SDK (not served): an event handed to EMEventListener.
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage, EventOfflineMessage
	}

	private Event event;
	private Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	/** EventNewMessage: the EMMessage; EventOfflineMessage: a List of EMMessage */
	public Object getData() {
		return data;
	}
}
