/*
 * Lets the user pick one of their custom events from a grid and name a new league for it. When
 * online, creation fetches the user's custom events in an AsyncTask, fills four parallel lists and
 * binds them to the grid through Customadpter. Tapping a cell marks it as the only selected one,
 * stores its id in Helper and starts blinking the name field's hint. The play button checks its
 * inputs and sends an insert request; on success it stores the team data in Helper and opens team
 * selection. The other button opens the Custom_event screen.
 */
package com.quarerio.app;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quarerio.app.adapter.Customadpter;
import com.quarerio.app.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_custom_SelectEvent extends Fragment implements
		View.OnClickListener {

	/**
	 * event_list, event_id, eventImage and status are parallel: index i of each describes the same
	 * event. All four are filled in the same loop and read by grid position.
	 */
	ArrayList<String> event_list, event_id;
	ArrayList<String> eventImage;
	ArrayList<String> status;
	ArrayList<Drawable> eventImageDrawable;

	Runnable timedTask;
	Handler handler;
	/**
	 * Position of the last tapped cell, used after a successful insert to pick the event's title.
	 */
	int poss;
	View rootView;
	Button btn_custom_event, btn_play_game;
	String group_name;
	private GridView eventGrid;
	private Customadpter mAdapter;
	ProgressDialog pd;
	private EditText edt_group_name;
	int old_poss = 0;
	private int cnt = 0;
	/**
	 * Flips on each blink to choose the next hint color.
	 */
	private boolean hint_color = false;
	Dialog dialog;
	AdView adView;
	Animation anim;
	static Boolean temp = false;
	LinearLayout ln;
	private InterstitialAd interstitial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_selectevent, container,
				false);
		// One dialog is shared by both requests: each shows it in onPreExecute and dismisses it in
		// onPostExecute.
		pd = new ProgressDialog(getActivity());

		event_list = new ArrayList<String>();
		eventImage = new ArrayList<String>();
		event_id = new ArrayList<String>();
		status = new ArrayList<String>();
		// A new screen has no event selected
		Helper.custom_select_event_check = false;
		try {
			// When offline no request runs, the lists stay empty and the grid gets no adapter.
			if (Helper.isConnectingToInternet(getActivity())) {

				setDataforEvents();

			} else {
				Toast.makeText(getActivity(),
						"Please connect to internet first", Toast.LENGTH_LONG)
						.show();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		// Runs after the fetch has started. onPostExecute, which uses eventGrid, is posted to the
		// main thread and so cannot run until onCreateView returns.
		init(rootView);

		adSetUp(rootView);

		setListners();

		// Created on the main thread, so every blink post runs on the UI thread.
		handler = new Handler();
		// Blinks the group name hint until the field gets focus
		timedTask = new Runnable() {

			@Override
			public void run() {

				// Example: the first run sees false, sets yellow and flips to true; the next run
				// sets black. One full cycle takes about a second.
				if (hint_color) {
					hint_color = false;
					edt_group_name.setHintTextColor(Color.BLACK);
				} else {
					hint_color = true;
					edt_group_name.setHintTextColor(Color.YELLOW);
				}
				cnt++;

				// Reposts itself every 500 ms, so it keeps running until removeCallbacks in the
				// focus listener or onDestroyView.
				handler.postDelayed(timedTask, 500);
			}
		};

		return rootView;

	}

	private void adSetUp(View rootView) {
		adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void setDataforEvents() throws InterruptedException,
			ExecutionException {

		new AsyncTask<String, Void, String>() {
			InputStream is = null;
			// Read from shared preferences when the task object is built, on the main thread. A
			// missing id concatenates as the text "null" in the URL.
			String user_id = getUser_id();
			final String url = Helper.WEBSERVICE
					+ "list_custom_events_user_id.php?user_id=" + user_id;
			String json = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Please Wait...");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					// Only spaces are escaped here; the id goes into the URL unencoded.
					HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// The status code is read but not kept, so any response body is parsed
					// whatever the status.
					httpResponse.getStatusLine().getStatusCode();
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					json = sb.toString();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				// A screen left while the request ran has no activity to show the events in
				if (!isAdded()) {
					pd.dismiss();
					return;
				}
				try {

					// An empty result makes JSONObject throw, so no adapter is set and the dialog
					// is still dismissed below.
					JSONObject root = new JSONObject(result);
					JSONArray event_name_arrary = root
							.getJSONArray("Custom Event");

					for (int i = 0; i < event_name_arrary.length(); i++) {

						JSONObject event_name = event_name_arrary
								.getJSONObject(i);
						// A missing key throws mid-loop; items already added stay in the lists,
						// but the adapter is not set.
						String event_name1 = event_name.getString("event_title");

						String event_id1 = event_name.getString("event_id");

						String event_image = event_name
								.getString("event_image");
						final String imageURL = Helper.IMAGE_WEBSERVICE
								+ event_image;

						event_id.add(event_id1);
						eventImage.add(imageURL);
						event_list.add(event_name1);
						// Every event starts as "0", meaning unselected.
						status.add("0");
					}

					mAdapter = new Customadpter(getActivity(), event_list,
							event_id, eventImage, status);
					eventGrid.setAdapter(mAdapter);

				} catch (JSONException e) {

					e.printStackTrace();
				}
				pd.dismiss();
				super.onPostExecute(result);
			}

		}.execute();

	}

	private void setListners() {
		btn_custom_event.setOnClickListener(this);
		btn_play_game.setOnClickListener(this);

		edt_group_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Gaining focus stops the blinking, restores the configured hint color and asks
				// for the soft keyboard; losing focus does nothing.
				if (arg1) {
					handler.removeCallbacks(timedTask);

					edt_group_name.requestFocus();
					edt_group_name.setHintTextColor(Color
							.parseColor(Helper.hint_color));
					InputMethodManager mgr = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(edt_group_name,
							InputMethodManager.SHOW_IMPLICIT);
				}

			}
		});
	}

	private void init(View rootView) {
		// get all the items
		btn_custom_event = (Button) rootView
				.findViewById(R.id.btn_custom_event);
		btn_play_game = (Button) rootView.findViewById(R.id.btn_play_game);
		edt_group_name = (EditText) rootView.findViewById(R.id.edt_group_name);

		eventGrid = (GridView) rootView.findViewById(R.id.event_list);

		eventGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int possition,
					long arg3) {
				// Example: status ["0","1","0"] and a tap on position 2 gives ["0","0","1"], so
				// exactly one entry holds "1".
				int size = status.size();

				for (int i = 0; i < size; i++) {

					if (i == possition) {
						status.set(possition, "1");
					} else {
						status.set(i, "0");
					}

				}
				poss = possition;
				mAdapter.notifyDataSetChanged();
				handler.post(timedTask);
				// Clearing focus means the next tap on the field fires a focus gain, which stops
				// the blink.
				if (edt_group_name.isFocused()) {
					edt_group_name.clearFocus();
				}
				Helper.custom_select_event_check = true;
				// The stored id is the one addevent sends with the new team name.
				Helper.EVENT_ID = event_id.get(possition);

			}
		});

	}

	@Override
	public void onClick(View arg0) {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard for whichever view has focus, passing a null token when nothing is
		// focused.
		inputManager
				.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		switch (arg0.getId()) {
		case R.id.btn_play_game:
			Helper.closeKeyboard(getActivity(), btn_play_game.getWindowToken());
			if (Helper.isConnectingToInternet(getActivity())) {
				group_name = edt_group_name.getText().toString();
				// The checks run in order: connection, then a selected event, then a non-empty
				// name. Example: with an event selected but a blank name, the field shows an error
				// and the selection flag stays true.
				if (!Helper.custom_select_event_check) {
					Toast.makeText(getActivity(),
							"Please First Select Event", Toast.LENGTH_LONG)
							.show();
				} else if (group_name == null
						|| TextUtils.isEmpty(group_name)) {
					edt_group_name.setError("Please insert valid team name");
					edt_group_name.requestFocus();
				} else {

					// The flag is cleared before the request is sent, so another attempt needs a
					// fresh grid tap.
					Helper.custom_select_event_check = false;

					addevent();
				}
			} else {
				Toast.makeText(getActivity(),
						"Please connect to internet first", Toast.LENGTH_LONG)
						.show();
			}
			break;

		case R.id.btn_custom_event:

			DialogPurchase();

			break;

		}

	}

	private void DialogPurchase() {

		String Title = "Custom Events";
		Fragment fragment = new Custom_event();
		// Custom_event opens with the edit flag false. Unlike the add-player screen, this replace
		// is not added to the back stack.
		Helper.edit_event_check = false;
		FragmentManager fragmentManager = getFragmentManager();

		fragmentManager
				.beginTransaction()
				.setCustomAnimations(R.animator.slide_in_left,
						R.animator.slide_out_right, R.animator.slide_in_left,
						R.animator.slide_out_right)
				.replace(R.id.frame_container, fragment).commit();

		getActivity().getActionBar().setTitle(Title);

	}

	private void addevent() {
		String user_id = getUser_id();

		// Keeps the raw name if encoding fails. Encoding turns spaces into "+", for example "My
		// Team" becomes "My+Team", so the later space replacement finds none in the name.
		String encodedName = group_name;
		try {
			encodedName = URLEncoder.encode(group_name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String url = Helper.WEBSERVICE + "insert_team_name.php?"
				+ "team_name=" + encodedName + "&user_id=" + user_id
				+ "&event_id=" + Helper.EVENT_ID;

		new AsyncTask<String, Void, String>() {
			InputStream is = null;
			String json = "";
			Fragment fragment = null;

			String Title = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.setMessage("Please Wait...");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
					HttpResponse httpResponse = httpClient.execute(httpGet);
					httpResponse.getStatusLine().getStatusCode();
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					json = sb.toString();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed before the isAdded check, so it closes even when the
				// screen was left.
				pd.dismiss();
				// A screen left while the request ran has no activity to report to
				if (!isAdded()) {
					return;
				}
				try {

					JSONObject root = new JSONObject(result);
					JSONObject event = root.getJSONObject("event");

					// Only code "1" counts as success; any other code shows the duplicate-name
					// message. A JSONException leaves fragment null, so no navigation happens.
					if (event.getString("code").equalsIgnoreCase(
							"1")) {
						Helper.team_id = event.getString("team_id");

						// poss is the tapped cell's position, so Title is that event's name.
						Title = event_list.get(poss);

						Helper.Title = Title;

						Helper.check_flag = false;
						Helper.curent_check_flag = false;
						Toast.makeText(getActivity(),
								"League added Successfully.",
								Toast.LENGTH_SHORT).show();
						Helper.team_name = group_name;
						fragment = new Fragment_custom_select_team();
					} else {
						Toast.makeText(getActivity(),
								"League name is already exists",
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

				if (fragment != null) {
					FragmentManager fragmentManager = getFragmentManager();

					fragmentManager
							.beginTransaction()
							.setCustomAnimations(R.animator.slide_in_left,
									R.animator.slide_out_right,
									R.animator.slide_in_left,
									R.animator.slide_out_right)
							.replace(R.id.frame_container, fragment).commit();

					getActivity().getActionBar().setTitle(Title);

				}

				super.onPostExecute(result);
			}

		}.execute();

	}

	@Override
	public void onDestroyView() {
		// Drops any pending blink so the runnable no longer touches the destroyed view's EditText.
		handler.removeCallbacks(timedTask);
		super.onDestroyView();
	}

	private String getUser_id() {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("userData", Context.MODE_PRIVATE);
		// Returns null when no USER_ID is stored in the "userData" preferences.
		return sharedPreferences.getString("USER_ID", null);
	}

}
