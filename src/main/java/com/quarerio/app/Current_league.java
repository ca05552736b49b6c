/*
 * Loads the signed-in user's leagues from the web service once, when the view is built, and shows
 * them in the list. The user id comes from the "userData" preferences, the request blocks on
 * WebCall.get, and each entry of the answer's "Team" array becomes one Current_game_model.
 * onCreateView calls listPage for the page to fetch and adapter for the row drawing, and a
 * subclass overrides these two to list other leagues with the same loading code.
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
import android.widget.Toast;

import com.SyroDor.app.R;
import com.quarerio.app.adapter.Current_league_adapter;
import com.quarerio.app.model.Current_game_model;
import com.quarerio.app.util.Helper;
import com.quarerio.app.util.WebCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lists the user's leagues in default events, with their add, edit and delete actions. */
public class Current_league extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_current_game, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.listView1);
		if (!Helper.isConnectingToInternet(getActivity())) {
			Toast.makeText(getActivity(), "Please connect to internet first", Toast.LENGTH_LONG).show();
			// Without a connection no request is made and the list gets no adapter at all, so it
			// stays blank.
			return rootView;
		}
		// A missing USER_ID is not checked here; it is concatenated into the query as the text
		// "null".
		String user_id = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE)
				.getString("USER_ID", null);
		ArrayList<Current_game_model> leagues = new ArrayList<Current_game_model>();
		try {
			JSONObject root = WebCall.get(getActivity(), Helper.WEBSERVICE + listPage() + "?user_id=" + user_id);
			JSONArray teams = root.optJSONArray("Team");
			// When "Team" is not an array, the service sent an object with a message instead,
			// which is shown. If that object or its "msg" is missing, the JSONException goes to
			// the catch and the list stays empty.
			if (teams == null) {
				Toast.makeText(getActivity(), root.getJSONObject("Team").getString("msg"), Toast.LENGTH_LONG).show();
			}
			// The null test in the loop condition lets the message case fall through to an empty
			// list.
			for (int i = 0; teams != null && i < teams.length(); i++) {
				JSONObject team = teams.getJSONObject(i);
				Current_game_model league = new Current_game_model();
				league.setTeam_id(team.getString("team_id"));
				league.setGame_name(team.getString("team_name"));
				league.setEvent_id(team.getString("event_id"));
				league.setEvent_title(team.getString("event_title"));
				league.setResult_sent(team.getString("result_sent"));
				leagues.add(league);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView.setAdapter(adapter(leagues));
		return rootView;
	}

	/**
	 * The page name relative to Helper.WEBSERVICE; the user id is appended as a query.
	 */
	protected String listPage() {
		return "list_team.php";
	}

	protected BaseAdapter adapter(ArrayList<Current_game_model> leagues) {
		return new Current_league_adapter(getActivity(), leagues);
	}
}
