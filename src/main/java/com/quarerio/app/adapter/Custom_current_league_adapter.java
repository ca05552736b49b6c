/*
 * Binds a list of team/event rows into a ListView, where each row offers edit, delete and
 * add-player actions, and runs the server calls those actions need. The rows and the last-used row
 * index live in static fields that every instance shares. Delete goes from the confirm dialog to
 * deleteLeague, then webCall, then deleted, which removes the row only on the server's success
 * message. Add goes from addClick to loadTeamPlayers, players, competitors and addPlayer, and each
 * step starts from the previous request's onPostExecute on the UI thread. Edit and add both end by
 * swapping a fragment into frame_container after storing the row's details in Helper's static
 * fields.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.quarerio.app.Fragment_custom_select_team;
import com.quarerio.app.Fragment_custom_view_player;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Custom_current_league_adapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared across all instances, and each constructor call replaces it, so every adapter
	 * instance counts and indexes the list that was passed in last.
	 */
	public static ArrayList<Current_game_model> current_game_adapter1;
	/**
	 * Index of the row last opened through editClick or addPlayer; it is static, so it can be read
	 * without an adapter instance.
	 */
	public static int pos1;
	/**
	 * Set by deleteClick before the dialog opens, then read by deleteLeague when "Yes" is pressed.
	 */
	String team_id, event_id;
	SharedPreferences sp;
	/**
	 * Filled by players with one model per player already on the team, and each model holds only
	 * its competitor id.
	 */
	ArrayList<Edit_player_model> edit_model_list;
	/**
	 * Competitor ids of the team's players; competitors compares its size with comp_check.
	 */
	ArrayList<String> Edit_player_comp_id;
	ArrayList<String> comp_check_name;
	ArrayList<String> final_comp_check_name;
	/**
	 * Competitor ids that list_competitors.php returns for the whole event.
	 */
	ArrayList<String> comp_check;
	/**
	 * True when the team's player count matches the event's competitor count; addPlayer then shows
	 * a toast instead of opening the select-team screen.
	 */
	Boolean check_player_count=false;

	public Custom_current_league_adapter(Context context,
			ArrayList<Current_game_model> game_model_list) {
		this.context = context;
		current_game_adapter1 = game_model_list;
	}

	@Override
	public int getCount() {
		// The row count comes straight from the shared static list, so a removal there followed by
		// notifyDataSetChanged is what shrinks the displayed list.
		return current_game_adapter1.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item, and getItemId returns 0; rows are read from current_game_adapter1 by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflate the layout from XML and return the inflated view
    	LayoutInflater mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is never reused, so view state set
		// below never carries over from another row.
		View view = mInflater.inflate(R.layout.current_game_raw,null);
		view.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout lay_plus = (LinearLayout) view.findViewById(R.id.lay_add);

		LinearLayout lay_edit = (LinearLayout) view.findViewById(R.id.lay_edit);

		LinearLayout lay_delete = (LinearLayout) view
				.findViewById(R.id.lay_delete);

		TextView txt_game_name = (TextView) view
				.findViewById(R.id.txt_game_name);

		ImageButton btn_plus = (ImageButton) view.findViewById(R.id.btn_plus);

		ImageButton btn_edit = (ImageButton) view.findViewById(R.id.btn_edit);

		ImageButton btn_delete = (ImageButton) view
				.findViewById(R.id.btn_delete);

		TextView txt_event_name = (TextView) view
				.findViewById(R.id.txt_event_name);

		String game_name = current_game_adapter1.get(position).getGame_name();
		String event_name = current_game_adapter1.get(position).getEvent_title();
		txt_game_name.setText(game_name);
		
		txt_event_name.setSelected(true);
		txt_event_name.setText(event_name);
		ImageView resultflag =(ImageView)view.findViewById(R.id.resultFlag);
		// A result_sent of "1" shows the flag and disables both add controls, so no players can be
		// added once this row's result is marked sent; result_sent must be non-null here.
		if (current_game_adapter1.get(position).getResult_sent().equals("1")) {
			
			resultflag.setVisibility(View.VISIBLE);
			lay_plus.setEnabled(false);
			btn_plus.setEnabled(false);
			
		}else{
			resultflag.setVisibility(View.INVISIBLE);
			lay_plus.setEnabled(true);
			btn_plus.setEnabled(true);
			
		}

		View horizontal_line = view.findViewById(R.id.line_horizontal);
			// Only the last row hides its divider; since the view is freshly inflated, other rows
			// keep the layout's default visibility without an explicit reset.
			if(position==current_game_adapter1.size()-1){
				horizontal_line.setVisibility(View.GONE);
			}		

		// Each layout and its button share the same handler, so tapping either area does the same
		// thing; position is captured at bind time.
		lay_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editClick(position);

			}
		});

		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editClick(position);

			}
		});

		lay_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteClick(position);

			}
		});

		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteClick(position);

			}
		});

		lay_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addClick(position);

			}
		});

		btn_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addClick(position);

			}
		});

		return view;
	} 
	
	
	/**
	 * Deletes the selected league on the server and removes it from the list.
	 */

	protected void deleteLeague(final int position1) throws InterruptedException,
			ExecutionException, JSONException {

		 // Query values are concatenated without URL encoding, and webCall escapes only spaces.
		 sp= context.getSharedPreferences("userData", Context.MODE_PRIVATE);
			String u_id = sp.getString("USER_ID", null);
	String url = Helper.WEBSERVICE+ "delete_team.php?user_id="+u_id+"&team_id="+team_id+"&event_id="+event_id;
		
		
		// Parsing waits for onPostExecute, which runs on the UI thread after super has dismissed
		// the progress dialog.
		new webCall() {
			protected void onPostExecute(String json_result) {
				super.onPostExecute(json_result);
				try {
					deleted(position1, json_result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(url); // send url to
																// AsyncTask to
																// fetch JSON
																// Data from
																// server
	}

	/**
	 * Removes the deleted league from the list. If the fetch failed, json keeps its initial value
	 * and the parse throws JSONException.
	 */
	protected void deleted(int position1, String json_result) throws JSONException {
		    JSONObject jsonObject = new JSONObject(json_result);
		
	
			JSONObject Team =  jsonObject.getJSONObject("Team");
		String tost_message =   Team.getString("msg");
	// Removal needs this exact message, ignoring case; any other msg leaves the row in place,
	// though the list is still refreshed.
	if(tost_message.equalsIgnoreCase("Team and related player deleted successfully")){
	
	current_game_adapter1.remove(position1); 
	}
		notifyDataSetChanged();
	}
	
	/**
	 * Getting the team's players and the event's competitors from server.
	 * @throws JSONException 
	 * @throws ExecutionException 
	 * @throws InterruptedException 
	 */

	protected void loadTeamPlayers(final int possition) throws InterruptedException, ExecutionException, JSONException {
		
		SharedPreferences sp= context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		String u_id = sp.getString("USER_ID", null);

		// Both ids come from the tapped row, and this response decides whether the second request
		// is made.
		String url = Helper.WEBSERVICE+ "list_team_player.php?user_id="+u_id+"&event_id="+current_game_adapter1.get(possition).getEvent_id()+"&team_id="+current_game_adapter1.get(possition).getTeam_id();
		new webCall() {
			protected void onPostExecute(String json_result) {
				super.onPostExecute(json_result);
				try {
					players(possition, json_result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(url); // send url to
																// AsyncTask to
																// fetch JSON
																// Data from
																// server
	}

	protected void players(final int possition, String json_result) throws JSONException {
		    JSONObject jsonObject = new JSONObject(json_result);
		
			// Player_name is either an array of players or, when the team has none, an object with
			// a msg; optJSONArray returns null for the object form, which selects the else branch.
			// If the key is missing altogether, getJSONObject below throws JSONException.
			JSONArray Player_name = jsonObject.optJSONArray("Player_name");
			if(Player_name!=null){

				for (int i = 0; i < Player_name.length(); i++) {
					JSONObject tj = Player_name.getJSONObject(i);
					String compititor_id = tj.getString("compititor_id");
			Edit_player_model player_model = new Edit_player_model();
			player_model.setCompititor_id(compititor_id);
			// Each id is stored twice: as a string for the count check and inside a model.
			Edit_player_comp_id.add(compititor_id);
			edit_model_list.add(player_model);
				}
				
				sp= context.getSharedPreferences("userData", Context.MODE_PRIVATE);
				String u_id1 = sp.getString("USER_ID", null);

				// The competitor request is chained only when a player array came back, so
				// competitors always runs after the player lists are filled.
				String url1 = Helper.WEBSERVICE+ "list_competitors.php?user_id="+u_id1+"&event_id="+current_game_adapter1.get(possition).getEvent_id();
				
				new webCall() {
					protected void onPostExecute(String json_result1) {
						super.onPostExecute(json_result1);
						try {
							competitors(possition, json_result1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute(url1); // send url to
																		// AsyncTask to
																		// fetch JSON
																		// Data from
																		// server
			}else{
				
				 JSONObject Result =  jsonObject.getJSONObject("Player_name");
				String tost_message =   Result.getString("msg");
					Toast.makeText(context, tost_message,Toast.LENGTH_LONG).show();
					// With no players on the team, the count check is skipped: the flags are
					// cleared and addPlayer opens the select-team screen directly.
					Helper.check_flag=false;
					 check_player_count=false;
					 addPlayer(possition);
			}
	}

	protected void competitors(int possition, String json_result1) throws JSONException {
				 JSONObject jsonObject1 = new JSONObject(json_result1);
				
			
					JSONArray User = jsonObject1.optJSONArray("User");
					// When "User" is absent, the event has no competitors to count as assigned.
					check_player_count=false;
					if(User!=null){
						

						for (int i = 0; i < User.length(); i++) {
							JSONObject jt1 = User.getJSONObject(i);
							String Comp_id1 = jt1.getString("competitor_id");
							String Comp_name = jt1.getString("competitor_name");
							comp_check.add(Comp_id1);
							comp_check_name.add(Comp_name);
						}
							
						// Compares counts only, not ids. For example, 3 team players and 3 event
						// competitors gives true and blocks adding, while 2 and 3 gives false and
						// continues. 0 and 0 stays false because of the size greater than 0 test.
						if(Edit_player_comp_id.size()==comp_check.size() && Edit_player_comp_id.size()>0 ){
							
							check_player_count=true;
						}else{
							check_player_count=false;
						}
						
					}
		// Called whether or not User was present, so a missing competitor list still leads to the
		// select-team screen.
		addPlayer(possition);
	}

	protected void addPlayer(int possition) {
		if(check_player_count){
			Toast.makeText(context,"All players assign in this league.", Toast.LENGTH_LONG).show();
		}else{	
			// Row details are published through Helper statics before the fragment is created, and
			// context must be an Activity for the casts below.
			pos1 =possition;
			Helper.curent_check_flag=true;
			Helper.team_name = current_game_adapter1.get(possition).getGame_name();
			Helper.EVENT_ID = current_game_adapter1.get(possition).getEvent_id();
			Helper.team_id = current_game_adapter1.get(possition).getTeam_id();
			Helper.check_flag=true;
			Helper.curent_check_flag=true;
			String Title = current_game_adapter1.get(possition).getEvent_title();
			Helper.Title=Title;
			Fragment fragment = new Fragment_custom_select_team();
			if (fragment != null) {
				
				FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
				android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
						R.animator.slide_in_left, R.animator.slide_out_right);
				// replace swaps out whatever fragment is in frame_container; no back stack entry
				// is added here.
				fragmentTransaction.replace(R.id.frame_container, fragment).commit();
				((Activity) context).getActionBar().setTitle(Title);
			}
		}
			
		
	}

	/**
	 * Code for edit Player List
	 */

	public void editClick(int position) {
		// Unlike adding, editing makes no network call; it only records the row and its
		// result_sent state in Helper and then switches fragments.
		pos1 =position;
		Helper.team_name = current_game_adapter1.get(position).getGame_name();
		Helper.result_sent = current_game_adapter1.get(position).getResult_sent();
		String Title = current_game_adapter1.get(position).getEvent_title();
		Helper.Title=Title;
		Helper.team_name = current_game_adapter1.get(position).getGame_name();
		Fragment fragment = new Fragment_custom_view_player();
		if (fragment != null) {
			
			FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
			android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
					R.animator.slide_in_left, R.animator.slide_out_right);
			fragmentTransaction.replace(R.id.frame_container, fragment).commit();
			
			((Activity) context).getActionBar().setTitle(Title);
		}

	}

	/**
	 * Code Add Player List
	 */
	public void addClick(int position) {
		// The lists are recreated on each add, so loadTeamPlayers only counts what this fetch returns.
		Edit_player_comp_id =new ArrayList<String>();
		comp_check =new ArrayList<String>();
		comp_check_name =new ArrayList<String>();
		edit_model_list =new ArrayList<Edit_player_model>();
		final_comp_check_name =new ArrayList<String>();		
			try {
				// Without a connection nothing is fetched, and the freshly recreated lists stay
				// empty.
				if (Helper.isConnectingToInternet(context)) {

				loadTeamPlayers(position);
				}else{

					Toast.makeText(context, "Please connect to internet first",Toast.LENGTH_LONG).show();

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
	 * Code Delete League, after confirmation
	 */
	public void deleteClick(final int position) {
		// Captured now because the dialog callback runs later and deleteLeague reads these fields, not
		// the position.
		event_id=current_game_adapter1.get(position).getEvent_id();
		team_id=current_game_adapter1.get(position).getTeam_id();
		// The dialog is shown only when online; offline, a toast appears and no request is made.
		if (Helper.isConnectingToInternet(context)) {

			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		    alertbox.setTitle("Are you sure you want to delete League?");
		    alertbox.setMessage("If yes then all the entries and details will be lost.");

		
		    alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface arg0, int arg1) {

					try {
						// The confirm dialog is dismissed first, then deleteLeague starts the
						// request with the row index captured when the dialog opened.
						arg0.dismiss();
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

		    alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {

		        public void onClick(DialogInterface arg0, int arg1) {
		        	// No request is sent, and the captured ids stay set until the next delete tap
		        	// overwrites them.
		        	arg0.cancel();
		        }
		    });

		    alertbox.show();

		} else {

			Toast.makeText(context, "Please connect to internet first",
					Toast.LENGTH_LONG).show();

		}
	}

	/*********************************** Fetches a URL's response body as a string *******************************************/
	private class webCall extends AsyncTask<String, Void, String> {
		/**
		 * The spinner is shown in onPreExecute and dismissed in onPostExecute; because it is not
		 * cancelable, back cannot close it while the request runs.
		 */
		ProgressDialog pd;
		InputStream is = null;
		/**
		 * Empty until a body is read; with several URLs, each successful read overwrites it, so
		 * the last one is returned.
		 */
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
			// Each call site in this adapter passes exactly one URL.
			for (String url : params) {

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					// Only spaces are escaped to %20; every other character passes through
					// unchanged.
					HttpGet httpGet = new HttpGet(
							url.replace(" ", "%20"));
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

				// If the request failed, is is still null and the reader throws; the empty catch
				// swallows that, and json keeps its previous value.
				try {
					// The body is decoded as ISO-8859-1 with an 8-character buffer, and each line
					// gets a trailing newline that JSON parsing treats as whitespace.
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
			// The overriding callbacks call super first, so the spinner is dismissed before their
			// parsing and any navigation runs.
			pd.dismiss();
			super.onPostExecute(result);
		}
	}

}
