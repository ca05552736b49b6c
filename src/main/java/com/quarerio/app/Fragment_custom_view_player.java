/*
 * Reuses Fragment_view_edit_player's loading and matching of players to competitors, but takes the
 * league from Custom_current_league_adapter's shared list and position and draws rows with
 * Custom_edit_player_adapter.
 */
package com.quarerio.app;

import android.widget.BaseAdapter;

import com.quarerio.app.adapter.Custom_current_league_adapter;
import com.quarerio.app.adapter.Custom_edit_player_adapter;
import com.quarerio.app.model.Current_game_model;
import com.quarerio.app.model.Edit_player_model;

import java.util.ArrayList;

/** The players of the league chosen in Custom_current_league. */
public class Fragment_custom_view_player extends Fragment_view_edit_player {

	@Override
	protected Current_game_model league() {
		// The shared list and pos1 must point at the league picked in Custom_current_league, or
		// get throws.
		return Custom_current_league_adapter.current_game_adapter1.get(Custom_current_league_adapter.pos1);
	}

	@Override
	protected BaseAdapter adapter(ArrayList<Edit_player_model> players) {
		return new Custom_edit_player_adapter(getActivity(), players);
	}
}
