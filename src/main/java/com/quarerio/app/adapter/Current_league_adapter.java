/*
 * Shows a user's teams as list rows, each with its game name and event title, and routes edit, add
 * and delete actions. Every row's layout and image button share one handler per action. editClick
 * opens the player editor, and deleteClick confirms and then lets deleteLeague remove the team
 * through the web service. addClick starts a chain of webCall requests, players then competitors,
 * that decides whether addPlayer opens the team selection screen. Chosen values reach other
 * screens through static Helper fields and the static pos, and the chain keeps its lists in
 * instance fields that addClick resets before each run.
 */
package com.quarerio.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.quarerio.app.Fragment_view_edit_player;
import com.quarerio.app.fragment_select_team;
import com.quarerio.app.model.Current_game_model;
import com.quarerio.app.model.Edit_player_model;
import com.quarerio.app.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Current_league_adapter extends BaseAdapter {

	private Context context;
	/**
	 * team_id and event_id are filled by deleteClick and read later by deleteLeague when it builds
	 * the delete URL, so deleteClick has to run first.
	 */
	String team_id;
	String event_id;
	SharedPreferences sp;
	/**
	 * Index of the row last edited or added to; static, so it is shared by all instances.
	 */
	public static int pos;
	/**
	 * Static, so each constructor call replaces the list seen by every instance; deleted removes
	 * rows from it.
	 */
	public static ArrayList<Current_game_model> current_game_adapter1;
	/**
	 * Outcome of the competitors check; addPlayer opens the selection screen only when this is
	 * true.
	 */
	boolean checkCompitiorAvalable = false;
	/**
	 * Competitor ids already on the team, from list_team_player; competitors compares its size
	 * with comp_check.
	 */
	ArrayList<String> Edit_player_comp_id; 
	/**
	 * Every competitor id of the event, from list_competitors.
	 */
	ArrayList<String> comp_check;
	/**
	 * Names kept at the same index as their ids in comp_check.
	 */
	ArrayList<String> comp_check_name;
	ArrayList<String> final_comp_check_name;
	/**
	 * One model per assigned player, holding only that player's competitor id.
	 */
	ArrayList<Edit_player_model> edit_model_list;

	public Current_league_adapter(Context context,
			ArrayList<Current_game_model> game_model_list) {
		this.context = context;
		this.current_game_adapter1 = game_model_list;
	}

	@Override
	public int getCount() {
		return current_game_adapter1.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so listeners always
		// capture the current position.
		View view = mInflater.inflate(R.layout.current_game_raw, null);

		view.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout lay_plus = (LinearLayout) view.findViewById(R.id.lay_add);
		LinearLayout lay_edit = (LinearLayout) view.findViewById(R.id.lay_edit);
		LinearLayout lay_delete = (LinearLayout) view
				.findViewById(R.id.lay_delete);

		ImageButton btn_plus = (ImageButton) view.findViewById(R.id.btn_plus);
		ImageButton btn_edit = (ImageButton) view.findViewById(R.id.btn_edit);
		ImageButton btn_delete = (ImageButton) view
				.findViewById(R.id.btn_delete);

		TextView txt_game_name = (TextView) view
				.findViewById(R.id.txt_game_name);
		TextView txt_event_name = (TextView) view
				.findViewById(R.id.txt_event_name);
		ImageView resultflag  = (ImageView) view.findViewById(R.id.resultFlag);
		txt_event_name.setSelected(true);

		// A result_sent value of "1" shows the result flag and disables both add controls, so
		// nothing can be added to that team; any other value enables them.
		if(current_game_adapter1.get(position).getResult_sent().equals("1")) {
			resultflag.setVisibility(View.VISIBLE);
			lay_plus.setEnabled(false);
			btn_plus.setEnabled(false);
		}
		else{
			resultflag.setVisibility(View.INVISIBLE);
			lay_plus.setEnabled(true);
			btn_plus.setEnabled(true);
		}
		String game_name = current_game_adapter1.get(position).getGame_name();
		String event_name = current_game_adapter1.get(position).getEvent_title();
		txt_game_name.setText(game_name);
		txt_event_name.setText(event_name);
		View horizontal_line = view.findViewById(R.id.line_horizontal);

		// The divider is hidden only on the last row.
		if (position == current_game_adapter1.size() - 1) {
			horizontal_line.setVisibility(View.GONE);
		}

		// The layout and its image button both call the same method, so either tap area acts the
		// same.
		lay_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editClick(position);
			}
		});

		btn_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editClick(position);
			}
		});

		lay_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteClick(position);
			}
		});

		btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteClick(position);
			}
		});

		lay_plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addClick(position);
			}
		});

		btn_plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addClick(position);

			}
		});

		return view;
	}

	/**
	 * Builds the URL from the team_id and event_id fields set by deleteClick rather than from the
	 * row; position is only used to drop the row once the reply arrives.
	 */
	protected void deleteLeague(final int position) throws InterruptedException, ExecutionException, JSONException {

		sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		String u_id = sp.getString("USER_ID", null);
		String url = Helper.WEBSERVICE + "delete_team.php?user_id="+u_id+"&team_id="+team_id+"&event_id="+event_id;
		new webCall() {
			protected void onPostExecute(String json_result) {
				// The super call dismisses the progress dialog before the reply is handled.
				super.onPostExecute(json_result);
				try {
					deleted(position, json_result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(url);
	}

	protected void deleted(int position, String json_result) throws JSONException {
		// The reply is expected as a Team object; the row is removed only when msg matches that
		// exact text, ignoring case, and the list is refreshed either way.
		JSONObject jsonObject11 = new JSONObject(json_result);
		JSONObject result = jsonObject11.getJSONObject("Team");
		String tost_message = result.getString("msg");
		if(tost_message.equalsIgnoreCase("Team and related player deleted successfully"))
		{
			current_game_adapter1.remove(position);
		}
		notifyDataSetChanged();
	}

	/**
	 * Stores the row's team name, result flag and event title in Helper, then opens the player
	 * editor on the back stack, so back returns here, and shows the event title in the action bar.
	 */
	public void editClick(int position) {
		pos = position;
		Helper.team_name = current_game_adapter1.get(position).getGame_name();
		Helper.result_sent = current_game_adapter1.get(position).getResult_sent();
		String Title = current_game_adapter1.get(position).getEvent_title();
		Helper.Title = Title;
		Helper.team_name = current_game_adapter1.get(position).getGame_name();
		Fragment fragment = new Fragment_view_edit_player();
		if (fragment != null) {
			FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
			fragmentManager
			.beginTransaction()
			.setCustomAnimations(
					R.animator.slide_in_left,
					R.animator.slide_out_right,
					R.animator.slide_in_left, R.animator.slide_out_right)
					.replace(R.id.frame_container, fragment).addToBackStack("").commit();

			((Activity) context).getActionBar().setTitle(Title);
		}
	}

	/**
	 * Sets the static state for the add flow, then replaces the comparison lists with empty ones;
	 * players and competitors only append, so without this reset a previous run's ids would
	 * inflate the counts.
	 */
	public void addClick(int position) {

		pos = position;
		Helper.curent_check_flag = true;

		Helper.team_name = current_game_adapter1.get(position).getGame_name();
		Helper.EVENT_ID = current_game_adapter1.get(position).getEvent_id();
		Helper.team_id = current_game_adapter1.get(position).getTeam_id();

		Helper.check_flag = true;
		Helper.curent_check_flag = true;

		String Title = current_game_adapter1.get(position).getEvent_title();
		Helper.Title = Title;

		Edit_player_comp_id = new ArrayList<String>();
		comp_check = new ArrayList<String>();
		comp_check_name = new ArrayList<String>();

		edit_model_list = new ArrayList<Edit_player_model>();
		final_comp_check_name = new ArrayList<String>();

		try {
			// Offline, only a toast is shown and no request chain starts.
			if(Helper.isConnectingToInternet(context))
			{
				loadTeamPlayers();
			}
			else{
				Toast.makeText(context, "Please connect to internet first", Toast.LENGTH_LONG).show();
			}			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Final step of the add chain: opens fragment_select_team on the back stack when competitors
	 * remain, otherwise tells the user every player is assigned.
	 */
	public void addPlayer() {
		String Title = Helper.Title;
		if(checkCompitiorAvalable==true)
		{
			Fragment fragment = new fragment_select_team();
			if (fragment != null) {
				FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
				fragmentManager
				.beginTransaction()
				.setCustomAnimations(
						R.animator.slide_in_left,
						R.animator.slide_out_right,
						R.animator.slide_in_left,
						R.animator.slide_out_right)
						.replace(R.id.frame_container, fragment).addToBackStack("").commit();
				((Activity) context).getActionBar().setTitle(Title);


			}
		}
		else{
			Toast.makeText(context, "All players assign in this league.", Toast.LENGTH_LONG).show();
		}	

	}

	/**
	 * The row's ids are copied into fields first, because deleteLeague reads them only after the
	 * dialog is confirmed.
	 */
	public void deleteClick(final int position) {

		event_id = current_game_adapter1.get(position).getEvent_id();
		team_id = current_game_adapter1.get(position).getTeam_id();
		if(Helper.isConnectingToInternet(context))
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(
					context);

			alertbox.setTitle("Are you sure you want to delete League?");
			alertbox.setMessage("If yes then all the entries and details will be lost.");
			alertbox.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						// do something when the button is clicked
						public void onClick(DialogInterface dialog, int which) {

							try {
								deleteLeague(position);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			alertbox.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						// do something when the button is clicked
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertbox.show();
		}
		else{
			Toast.makeText(context, "Please connect to internet first", Toast.LENGTH_LONG).show();
		}
	}

	// Opens the add screen when the event still has competitors that are not assigned to the team
	protected void loadTeamPlayers() throws InterruptedException,
	ExecutionException, JSONException {
		SharedPreferences sp;
		sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		String u_id = sp.getString("USER_ID", null);
		// The URL uses the Helper event and team ids that addClick has just set, so this call
		// depends on running after them.
		String url = Helper.WEBSERVICE + "list_team_player.php?user_id="+u_id+"&event_id="+Helper.EVENT_ID+"&team_id="+Helper.team_id;
		Log.e("url ", url);
		new webCall() {
			protected void onPostExecute(String json_result) {
				super.onPostExecute(json_result);
				try {
					players(json_result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(url);
	}

	/**
	 * When Player_name is an array, each entry's compititor_id goes into Edit_player_comp_id and
	 * edit_model_list, then the event's competitor list is fetched for comparison. Otherwise
	 * Player_name is read as an object carrying a msg, the team counts as having no players, and
	 * add goes ahead at once.
	 */
	protected void players(String json_result) throws JSONException {
		JSONObject jsonObject = new JSONObject(json_result);

		JSONArray Player_name = jsonObject.optJSONArray("Player_name");
		if(Player_name!=null)
		{
			for (int i = 0; i < Player_name.length(); i++) {
				JSONObject tj = Player_name.getJSONObject(i);

				String compititor_id = tj.getString("compititor_id");

				Edit_player_model player_model  = new Edit_player_model();
				player_model.setCompititor_id(compititor_id);
				Edit_player_comp_id.add(compititor_id);
				edit_model_list.add(player_model);
			}


			sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);

			// The second request of the chain starts only after every assigned id is in the list,
			// so the count comparison sees the full set.
			String url1 = Helper.WEBSERVICE + "list_competitors.php?user_id=2&event_id="+Helper.EVENT_ID;

			new webCall() {
				protected void onPostExecute(String json_result1) {
					super.onPostExecute(json_result1);
					try {
						// The result is stored before addPlayer reads it, since addPlayer takes no
						// arguments.
						checkCompitiorAvalable = competitors(json_result1);
						addPlayer();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute(url1);
		}
		else{
			JSONObject result = jsonObject.getJSONObject("Player_name");
			String tost_message = result.getString("msg");
			Log.e("no data tost 1", tost_message);

			checkCompitiorAvalable = true;
			addPlayer();
		}
	}

	/**
	 * Collects the event's competitor ids and names, then compares counts only: equal counts mean
	 * no competitor is left and return false. Example: 3 assigned and 5 competitors gives true; 5
	 * and 5 gives false. A reply without a User array returns true.
	 */
	protected boolean competitors(String json_result1) throws JSONException {
		JSONObject jsonObject1 = new JSONObject(json_result1);

		JSONArray User = jsonObject1.optJSONArray("User");

		if(User!=null)
		{
			for (int i = 0; i < User.length(); i++) {
				JSONObject jt1 = User.getJSONObject(i);

				String Comp_id = jt1.getString("competitor_id");
				String Comp_name = jt1.getString("competitor_name");

				comp_check.add(Comp_id);
				comp_check_name.add(Comp_name);
			}
		}
		else{
			return true;
		}

		if(Edit_player_comp_id.size()==comp_check.size()){
			return false;
		}
		else{
			return true;
		}
	}

	/**
	 * Shared GET helper: shows a spinner the user cannot cancel, reads each URL given to execute
	 * into json, and passes the text to onPostExecute. Callers override onPostExecute and call
	 * super first, which dismisses the spinner.
	 */
	private class webCall extends AsyncTask<String, Void, String> {

		ProgressDialog pd;
		InputStream is = null;
		String json = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setMessage("Please Wait...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// With several URLs only the last reply is kept in json; a failed fetch leaves the
			// earlier value or the empty string.
			for (String url : params) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
					HttpResponse httpResponse = httpClient.execute(httpGet);
					StatusLine status = httpResponse.getStatusLine();
					int statusCode = status.getStatusCode();
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// After a failed request is is null, so creating the reader throws; the empty
				// catch swallows it and json is returned unchanged.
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

				}
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			super.onPostExecute(result);
		}
	}




}
