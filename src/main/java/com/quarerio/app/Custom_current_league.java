/*
 * Reuses Current_league's loading unchanged and only swaps the page fetched, list_custom_team.php,
 * and the adapter that draws each row.
 */
package com.quarerio.app;

import android.widget.BaseAdapter;

import com.quarerio.app.adapter.Custom_current_league_adapter;
import com.quarerio.app.model.Current_game_model;

import java.util.ArrayList;

/** Lists the user's leagues in custom events. */
public class Custom_current_league extends Current_league {

	@Override
	protected String listPage() {
		return "list_custom_team.php";
	}

	@Override
	protected BaseAdapter adapter(ArrayList<Current_game_model> leagues) {
		return new Custom_current_league_adapter(getActivity(), leagues);
	}
}
