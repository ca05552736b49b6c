/*
 * Hosts two tab buttons. Each button's handler swaps a child fragment into the tab frame: one
 * shows Current_league, the other Custom_current_league. The pressed button is marked selected and
 * given one text color, and the other is deselected and given the other color. onCreateView must
 * find the buttons, then attach the listeners, then fire the default tab's click, in that order,
 * so the first tab's content shows without a tap.
 */
package com.quarerio.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.SyroDor.app.R;

public class Fragment_current_league_tabs extends Fragment {
	private Button default_event;
	private Button custom_event;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
		init(rootView);
		setListners();
		// callOnClick runs the listener attached just above; called before setListners it would
		// find no listener and do nothing.
		default_event.callOnClick();
		return rootView;
	}

	private void setListners() {
		default_event.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				default_event.setSelected(true);
				custom_event.setSelected(false);
				default_event.setTextColor(Color.parseColor("#408005"));
				custom_event.setTextColor(Color.parseColor("#FFFF00"));

				Fragment fragment = new Current_league();
				// The child fragment manager keeps the tab contents inside this fragment, and no
				// back-stack entry is added. Each tap builds a fresh fragment even if that tab is
				// already showing.
				FragmentManager fragmentManager = getChildFragmentManager();

				fragmentManager
						.beginTransaction()
						.setCustomAnimations(R.animator.slide_in_left,
								R.animator.slide_out_right, R.animator.slide_in_left,
								R.animator.slide_out_right)
						.replace(R.id.tab_frame, fragment).commit();

			}
		});

		custom_event.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				default_event.setSelected(false);
				custom_event.setSelected(true);
				custom_event.setTextColor(Color.parseColor("#408005"));
				default_event.setTextColor(Color.parseColor("#FFFF00"));

				Fragment fragment = new Custom_current_league();
				FragmentManager fragmentManager = getChildFragmentManager();

				fragmentManager
						.beginTransaction()
						.setCustomAnimations(R.animator.slide_in_left,
								R.animator.slide_out_right, R.animator.slide_in_left,
								R.animator.slide_out_right)
						.replace(R.id.tab_frame, fragment).commit();

			}
		});

	}

	private void init(View rootView) {
		default_event = (Button) rootView.findViewById(R.id.ev_default);
		custom_event = (Button) rootView.findViewById(R.id.customs);
	}

}
