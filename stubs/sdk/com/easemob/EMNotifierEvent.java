// Stand-in for the chat SDK's EMNotifierEvent (com.easemob): the event type and the EMMessage it carries.
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage, EventNewCMDMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	/** The EMMessage that arrived. */
	public Object getData() {
		return data;
	}
}
