package com.quarerio.app.model;

/**
 * A player of a league with the competitor drawn for them. Contry holds the competitor's name; a
 * row with no player name is a competitor still available.
 */
public class Edit_player_model {
	private String Player_id, Team_id, Event_id, Compititor_id, Player_name, Player_email, Contry;

	public String getPlayer_id() {
		return Player_id;
	}

	public void setPlayer_id(String player_id) {
		Player_id = player_id;
	}

	public String getTeam_id() {
		return Team_id;
	}

	public void setTeam_id(String team_id) {
		Team_id = team_id;
	}

	public String getEvent_id() {
		return Event_id;
	}

	public void setEvent_id(String event_id) {
		Event_id = event_id;
	}

	public String getCompititor_id() {
		return Compititor_id;
	}

	public void setCompititor_id(String compititor_id) {
		Compititor_id = compititor_id;
	}

	public String getPlayer_name() {
		return Player_name;
	}

	public void setPlayer_name(String player_name) {
		Player_name = player_name;
	}

	public String getPlayer_email() {
		return Player_email;
	}

	public void setPlayer_email(String player_email) {
		Player_email = player_email;
	}

	public String getContry() {
		return Contry;
	}

	public void setContry(String contry) {
		Contry = contry;
	}
}
