/*
 * Shows the current team name, a banner ad and two buttons that lead to other screens. The add
 * button opens team selection only while the shared competitor list is non-empty, and it sets
 * shared Helper flags first. The view button clears the whole back stack and then opens the
 * current-league tabs. The banner follows the fragment's pause, resume and destroy callbacks.
 */
package com.quarerio.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quarerio.app.adapter.Edit_player_adapter;
import com.quarerio.app.util.Helper;

public class Fragment_add_view_player extends Fragment implements
		View.OnClickListener {
	String[] name = { "Select My Work Lague", "Alex Sample", "Sam Example",
			"Chris Placeholder", "Sample Name", "Sample Name" };
	Button btn_add_player, btn_view_player;
	TextView Text_team;
	AdView adView;
	private InterstitialAd interstitial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resets the static flag on Edit_player_adapter each time this view is built, not just on
		// first creation.
		Edit_player_adapter.flagss = 0;
		View rootView = inflater.inflate(R.layout.fragment_add_view_player,
				container, false);

		adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		btn_view_player = (Button) rootView.findViewById(R.id.btn_view_player);
		btn_add_player = (Button) rootView.findViewById(R.id.btn_add_player);
		Text_team = (TextView) rootView.findViewById(R.id.Text_team);
		// The team name is shared Helper state, written elsewhere, for example by the custom-event
		// screen after a league is added.
		Text_team.setText(Helper.team_name);

		btn_add_player.setOnClickListener(this);
		btn_view_player.setOnClickListener(this);

		return rootView;
	}

	public void displayInterstitial() {
		interstitial.show();
	}

	@Override
	public void onClick(View v) {
		Fragment fragment = null;

		String Title = null;
		switch (v.getId()) {
		case R.id.btn_add_player:
			Log.e("player count", String.valueOf(Helper.event_compititor_array.size()));
			// An empty list means no players are left to assign, so the method returns before
			// fragment is set and no transaction runs.
			if (Helper.event_compititor_array.size() == 0) {
				Toast.makeText(getActivity(), "All players assign in this league.",Toast.LENGTH_LONG)
						.show();
				return;
			}

			Title = Helper.Title;
			// Both flags go true on this path, while the custom-event screen sets them false after
			// creating a league.
			Helper.check_flag = true;
			Helper.curent_check_flag = true;
			fragment = new fragment_select_team();

			break;

		case R.id.btn_view_player:
			Title = "My Current Game";
			fragment = new Fragment_current_league_tabs();
			// Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
			// entry, so the tabs screen becomes the base of a fresh stack.
			getActivity().getFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);

			break;

		}

		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();

			// The replace is added to the back stack under an empty name, so Back returns from the
			// chosen screen to this one.
			fragmentManager
					.beginTransaction()
					.setCustomAnimations(R.animator.slide_in_left,
							R.animator.slide_out_right, R.animator.slide_in_left,
							R.animator.slide_out_right)
					.replace(R.id.frame_container, fragment).addToBackStack("")
					.commit();
			// Runs only when a button chose a fragment; the add path reuses the title stored in
			// Helper.Title.
			getActivity().getActionBar().setTitle(Title);
		}

	}

	@Override
	public void onPause() {
		// The ad is paused before super.onPause, resumed after super.onResume and destroyed before
		// super.onDestroy.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
}
