/*
 * Creates a custom event from the typed title, or renames the one picked in
 * Current_event_adapter's shared list, and lists the user's custom events below. The edit mode is
 * read from the static Helper.edit_event_check, so the screen that sets it must also set
 * Current_event_adapter.custom_event_adapter1 and pos before this view is built. Each successful
 * save clears the edit mode and reloads the list through loadEvents, which replaces the adapter.
 */
package com.quarerio.app;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.quarerio.app.adapter.Current_event_adapter;
import com.quarerio.app.model.Custom_events_model;
import com.quarerio.app.util.Helper;
import com.quarerio.app.util.WebCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates a custom event from its title, or edits the title of the one chosen in the list below,
 * which lists the user's custom events.
 */
public class Custom_event extends Fragment implements View.OnClickListener {
	/**
	 * Holds the title being created or edited; onClick reads it and clears it after a successful
	 * save.
	 */
	private EditText edt_event_title;
	private ListView listView;
	/**
	 * Read once in onCreateView and used in every request, so it must be set before onClick or
	 * loadEvents run.
	 */
	private String user_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_customevent, container, false);
		edt_event_title = (EditText) rootView.findViewById(R.id.edt_event_title);
		listView = (ListView) rootView.findViewById(R.id.listView1);
		((Button) rootView.findViewById(R.id.btn_save)).setOnClickListener(this);
		user_id = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE)
				.getString("USER_ID", null);

		// In edit mode the field starts with the chosen event's title; the shared list and
		// position must point at an existing entry or get throws IndexOutOfBoundsException.
		if (Helper.edit_event_check) {
			edt_event_title.setText(Current_event_adapter.custom_event_adapter1
					.get(Current_event_adapter.pos).getEvent_title());
		}
		if (Helper.isConnectingToInternet(getActivity())) {
			loadEvents();
		} else {
			Toast.makeText(getActivity(), "Please connect to internet first", Toast.LENGTH_LONG).show();
		}
		return rootView;
	}

	/**
	 * Fetches the user's custom events and replaces the list's adapter with them. getJSONArray
	 * throws when "Custom Event" is absent, and the catch then leaves an empty list.
	 */
	private void loadEvents() {
		ArrayList<Custom_events_model> events = new ArrayList<Custom_events_model>();
		try {
			JSONArray list = WebCall.get(getActivity(), Helper.WEBSERVICE
					+ "list_custom_events_user_id.php?user_id=" + user_id).getJSONArray("Custom Event");
			for (int i = 0; i < list.length(); i++) {
				Custom_events_model event = new Custom_events_model();
				event.setEvent_id(list.getJSONObject(i).getString("event_id"));
				event.setEvent_title(list.getJSONObject(i).getString("event_title"));
				events.add(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView.setAdapter(new Current_event_adapter(getActivity(), events));
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: empty title, then connection. Only when both pass is a request
		// sent.
		String title = edt_event_title.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			edt_event_title.setError("Please enter event title");
			edt_event_title.requestFocus();
			return;
		}
		if (!Helper.isConnectingToInternet(getActivity())) {
			Toast.makeText(getActivity(), "Please connect to internet first", Toast.LENGTH_LONG).show();
			return;
		}
		String url;
		// In edit mode the event id comes from the same shared list and position as the prefilled
		// title. The title is passed through Uri.encode, so a title such as "A & B" stays one
		// query value.
		if (Helper.edit_event_check) {
			url = Helper.WEBSERVICE + "edit_custom_event.php?user_id=" + user_id + "&event_id="
					+ Current_event_adapter.custom_event_adapter1.get(Current_event_adapter.pos).getEvent_id()
					+ "&event_title=" + Uri.encode(title);
		} else {
			url = Helper.WEBSERVICE + "insert_custom_event.php?user_id=" + user_id
					+ "&event_title=" + Uri.encode(title);
		}
		try {
			JSONObject result = WebCall.get(getActivity(), url).getJSONObject("custom_event");
			Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_LONG).show();
			// Only code "1" counts as success: edit mode is turned off so the next save inserts,
			// the field is emptied and the list reloaded. Otherwise only the message is shown and
			// the edit mode and text stay.
			if (result.getString("code").equals("1")) {
				Helper.edit_event_check = false;
				edt_event_title.setText("");
				loadEvents();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
