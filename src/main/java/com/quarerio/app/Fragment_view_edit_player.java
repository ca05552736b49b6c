/*
 * Shows one league's players, each with the name of the competitor they hold, followed by the
 * event's competitors nobody holds yet. onCreateView fetches the league's players, then the
 * event's competitors, and matches them by competitor id into one list of Edit_player_model.
 * league() and adapter() are hooks: league() picks which league is shown from a shared static
 * list, and a subclass overrides both to serve custom events.
 */
package com.quarerio.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.quarerio.app.adapter.Current_league_adapter;
import com.quarerio.app.adapter.Edit_player_adapter;
import com.quarerio.app.model.Current_game_model;
import com.quarerio.app.model.Edit_player_model;
import com.quarerio.app.util.Helper;
import com.quarerio.app.util.WebCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The players of the league chosen in Current_league, each with the competitor drawn for them,
 * then the competitors still available.
 */
public class Fragment_view_edit_player extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_view_edit_player, container, false);
		((TextView) rootView.findViewById(R.id.txt_title)).setText(Helper.team_name);
		ListView listView = (ListView) rootView.findViewById(R.id.edit_player_list);
		// Without a connection nothing is fetched and the list gets no adapter.
		if (!Helper.isConnectingToInternet(getActivity())) {
			Toast.makeText(getActivity(), "Please connect to internet first", Toast.LENGTH_LONG).show();
			return rootView;
		}
		// Called only after the connection check; it reads the shared list and position, which the
		// league list sets when a row is picked.
		Current_game_model league = league();
		String user_id = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE)
				.getString("USER_ID", null);
		ArrayList<Edit_player_model> players = new ArrayList<Edit_player_model>();
		try {
			JSONArray list = WebCall.get(getActivity(), Helper.WEBSERVICE + "list_team_player.php?user_id="
					+ user_id + "&event_id=" + league.getEvent_id() + "&team_id=" + league.getTeam_id())
					.optJSONArray("Player_name");
			// optJSONArray yields null for a league with no players, and the loop then adds none.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject tj = list.getJSONObject(i);
				Edit_player_model player = new Edit_player_model();
				player.setPlayer_id(tj.getString("player_id"));
				player.setTeam_id(tj.getString("team_id"));
				player.setEvent_id(tj.getString("event_id"));
				player.setCompititor_id(tj.getString("compititor_id"));
				player.setPlayer_name(tj.getString("player_name"));
				player.setPlayer_email(tj.getString("player_email"));
				players.add(player);
			}
			// Each competitor's name is placed on the player holding it or on a new row.
			JSONArray competitors = WebCall.get(getActivity(), Helper.WEBSERVICE
					+ "list_competitors.php?user_id=2&event_id=" + league.getEvent_id()).optJSONArray("User");
			// a player shows the competitor they hold; the others are still available
			ArrayList<Edit_player_model> available = new ArrayList<Edit_player_model>();
			for (int j = 0; competitors != null && j < competitors.length(); j++) {
				JSONObject competitor = competitors.getJSONObject(j);
				Edit_player_model holder = null;
				// When several players hold the same competitor id, the last one in the list
				// receives the name. The ids are compared ignoring case.
				for (Edit_player_model player : players) {
					if (player.getCompititor_id().equalsIgnoreCase(competitor.getString("competitor_id"))) {
						holder = player;
					}
				}
				// Example: players hold competitors 3 and 5 and the event has 3, 4 and 5. The two
				// players get the names of 3 and 5, and one new row with only 4's name goes into
				// available.
				if (holder == null) {
					holder = new Edit_player_model();
					available.add(holder);
				}
				holder.setContry(competitor.getString("competitor_name"));
			}
			// Appending after the loop keeps players first and free competitors last.
			players.addAll(available);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView.setAdapter(adapter(players));
		return rootView;
	}

	protected Current_game_model league() {
		return Current_league_adapter.current_game_adapter1.get(Current_league_adapter.pos);
	}

	protected BaseAdapter adapter(ArrayList<Edit_player_model> players) {
		return new Edit_player_adapter(getActivity(), players);
	}
}
