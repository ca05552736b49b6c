/*
 * Holds one competitor of an event as drawn by the wheel: its id, name and event id, all strings.
 */
package com.quarerio.app.model;

/** A competitor of an event, as drawn by the wheel. */
public class model {
	private String compid, compname, eventid;

	/**
	 * All three values are set here; setters exist to change them afterwards.
	 */
	public model(String compid, String compname, String eventid) {
		this.compid = compid;
		this.compname = compname;
		this.eventid = eventid;
	}

	public String getCompid() {
		return compid;
	}

	public void setCompid(String compid) {
		this.compid = compid;
	}

	public String getCompname() {
		return compname;
	}

	public void setCompname(String compname) {
		this.compname = compname;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}
}
