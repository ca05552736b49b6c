/*
 * Holds one custom event's id and title as strings, filled by Custom_event from each "Custom
 * Event" entry.
 */
package com.quarerio.app.model;

/** A custom event of the user's. */
public class Custom_events_model {
	private String Event_id, Event_title;

	public String getEvent_id() {
		return Event_id;
	}

	public void setEvent_id(String event_id) {
		Event_id = event_id;
	}

	public String getEvent_title() {
		return Event_title;
	}

	public void setEvent_title(String event_title) {
		Event_title = event_title;
	}
}
