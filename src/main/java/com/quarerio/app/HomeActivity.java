/*
 * Hosts the signed-in user's screens: a list of menu titles from nav_drawer_items, and a
 * frame_container whose fragment displayView replaces. Clicking a title replaces the screen and
 * sets the action bar title from the same array, so position 0 opens the event selection screen, 1
 * the current game tabs and 2 the user's details.
 */
package com.quarerio.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.SyroDor.app.R;

/** The signed-in user's home: a navigation list over the screen in frame_container. */
public class HomeActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Indexed by the clicked position in displayView, so it must have an entry for every position
	 * the menu can pass.
	 */
	private String[] navMenuTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		ListView mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, navMenuTitles));
		mDrawerList.setOnItemClickListener(this);

		// After a recreate() the fragment manager brings back the screen the user was on.
		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		displayView(position);
	}

	/**
	 * Positions 1 and 2 have their own screens; 0 and any other position open
	 * Fragment_custom_SelectEvent. replace drops whatever fragment frame_container held before.
	 */
	private void displayView(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			fragment = new Fragment_current_league_tabs();
			break;
		case 2:
			fragment = new Fragment_mydetail();
			break;
		default:
			fragment = new Fragment_custom_SelectEvent();
			break;
		}
		getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		getActionBar().setTitle(navMenuTitles[position]);
	}
}
