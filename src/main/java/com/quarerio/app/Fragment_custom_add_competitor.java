/*
 * Lists the competitors of the custom event named by Helper.custom_event_id and adds new ones by
 * name. onCreateView reads the user id and loads the list when a connection exists; onClick
 * validates the name, sends it to add_competitor.php and on success reloads the list through
 * loadCompetitors. Both requests depend on Helper.custom_event_id and custom_event_title being set
 * by the screen that opens this one.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.quarerio.app.util.Helper;
import com.quarerio.app.util.WebCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lists the competitors of the custom event Helper.custom_event_id and adds one by name. */
public class Fragment_custom_add_competitor extends Fragment implements View.OnClickListener {
	private EditText add_cus_comp_name;
	private ListView listView;
	/**
	 * Read in onCreateView; both loadCompetitors and onClick put it in their query.
	 */
	private String user_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_custom_add_competitor, container, false);
		((TextView) rootView.findViewById(R.id.txt_title)).setText(Helper.custom_event_title);
		add_cus_comp_name = (EditText) rootView.findViewById(R.id.add_cus_comp_name);
		listView = (ListView) rootView.findViewById(R.id.listView1);
		((Button) rootView.findViewById(R.id.btn_add)).setOnClickListener(this);
		user_id = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE)
				.getString("USER_ID", null);
		if (Helper.isConnectingToInternet(getActivity())) {
			loadCompetitors();
		} else {
			Toast.makeText(getActivity(), "Please connect to internet first", Toast.LENGTH_LONG).show();
		}
		return rootView;
	}

	/**
	 * Builds the names from the answer's "User" array. optJSONArray gives null when that key is
	 * missing or not an array, and the loop condition then yields an empty list instead of an
	 * error.
	 */
	private void loadCompetitors() {
		ArrayList<String> names = new ArrayList<String>();
		try {
			JSONArray list = WebCall.get(getActivity(), Helper.WEBSERVICE + "list_competitors.php?user_id="
					+ user_id + "&event_id=" + Helper.custom_event_id).optJSONArray("User");
			for (int i = 0; list != null && i < list.length(); i++) {
				names.add(list.getJSONObject(i).getString("competitor_name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An ArrayAdapter given only a layout id needs that layout to be a TextView, into which
		// each name's text is set.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.fragment_compititor_row, names));
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: empty name, then connection, so an empty name never reaches the
		// service.
		String name = add_cus_comp_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			add_cus_comp_name.setError("Please enter competitor name");
			add_cus_comp_name.requestFocus();
			return;
		}
		if (!Helper.isConnectingToInternet(getActivity())) {
			Toast.makeText(getActivity(), "Please connect to internet first", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// The name goes through Uri.encode so spaces and symbols stay inside the
			// competitor_name value.
			JSONObject result = WebCall.get(getActivity(), Helper.WEBSERVICE + "add_competitor.php?user_id="
					+ user_id + "&event_id=" + Helper.custom_event_id + "&competitor_name="
					+ Uri.encode(name)).getJSONObject("competitor");
			Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_LONG).show();
			// Only code "1" clears the field and reloads; a refusal shows the service's message
			// and keeps the typed name for another try.
			if (result.getString("code").equals("1")) {
				add_cus_comp_name.setText("");
				loadCompetitors();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
