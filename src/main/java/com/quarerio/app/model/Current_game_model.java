/*
 * Holds one league as the strings the service returns; Current_league fills one per "Team" entry,
 * putting team_name into Game_name.
 */
package com.quarerio.app.model;

/** A league of the user's: its name (Game_name), its event and whether its result is sent. */
public class Current_game_model {
	/**
	 * result_sent is kept as the service's text and not parsed.
	 */
	private String Game_name, Event_title, Event_id, Team_id, Result_sent;

	public String getGame_name() {
		return Game_name;
	}

	public void setGame_name(String game_name) {
		Game_name = game_name;
	}

	public String getEvent_title() {
		return Event_title;
	}

	public void setEvent_title(String event_title) {
		Event_title = event_title;
	}

	public String getEvent_id() {
		return Event_id;
	}

	public void setEvent_id(String event_id) {
		Event_id = event_id;
	}

	public String getTeam_id() {
		return Team_id;
	}

	public void setTeam_id(String team_id) {
		Team_id = team_id;
	}

	public String getResult_sent() {
		return Result_sent;
	}

	public void setResult_sent(String result_sent) {
		Result_sent = result_sent;
	}
}
