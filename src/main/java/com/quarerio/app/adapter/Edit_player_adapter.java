/*
 * Shows a team's players as list rows and lets the user edit a player's email or delete a player
 * through a PHP web service. getView builds each row and wires its edit and delete buttons. Edit
 * opens a dialog whose save button copies the row's ids into Helper statics, updates the row
 * locally and runs editPlayer. On a "1" reply, editPlayer sends a mail request through webCall.
 * Delete asks for confirmation, then deletePlayer sends the request and deleted removes the row
 * and recreates the activity. Both requests are HTTP GETs run in AsyncTasks that show a modal
 * progress spinner.
 */
package com.quarerio.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.quarerio.app.model.Edit_player_model;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Edit_player_adapter extends BaseAdapter{

	private Context context;
	/**
	 * Static, so every instance reads the list most recently passed to a constructor, and deleted
	 * removes rows from it by index.
	 */
	public static ArrayList<Edit_player_model> player_adapter1;
	/**
	 * Set by the delete button's click handler just before deletePlayer runs; deletePlayer reads
	 * these fields rather than the row.
	 */
	String event_id;
	String team_id;
	String player_id;
	SharedPreferences sp;
	private TextView txt_sweep_result;
	private EditText txt_sweep_result2,txt_sweep_result3;
	private Button txt_sweep_result4,cancel;
	private TextView txt_sub_title1;
	public static int pos;
	public static int flagss;
	private Dialog dialog;
	/**
	 * Set by the save click and read again in editPlayer's onPostExecute to address the mail
	 * request.
	 */
	private String playeremail;
	
	public Edit_player_adapter(Context context,
			ArrayList<Edit_player_model> playerList12) {
		this.context=context;
		player_adapter1=playerList12;
	}

	public int getCount() {
		// One row per model, placeholder rows included.
		return player_adapter1.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		String name, email, cuntry;
        LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // Inflates a new row view on each call instead of reusing convertView.
		 View view = inflater.inflate(R.layout.view_edit_payer_list_raw, null);
         
         final LinearLayout btn_edit=(LinearLayout) view.findViewById(R.id.lay_edit);
         final LinearLayout btn_delete=(LinearLayout)view.findViewById(R.id.lay_delete);
         
		
		TextView txt_result = (TextView) view.findViewById(R.id.txt_result);
		final TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
		View line_vertical1=view.findViewById(R.id.line_vertical1);

		TextView txt_email = (TextView) view.findViewById(R.id.txt_email);
	
		
		
		cuntry = player_adapter1.get(position).getContry();
		name = player_adapter1.get(position).getPlayer_name();
		email = player_adapter1.get(position).getPlayer_email();

		txt_result.setText(cuntry);
		View horizontal_line=view.findViewById(R.id.line_horizontal2);
		
  		// Rows can be edited or deleted only while Helper.result_sent is "0", compared ignoring
  		// case; any other value disables both buttons.
  		if(Helper.result_sent.equalsIgnoreCase("0")){
  			btn_edit.setEnabled(true);
  			btn_delete.setEnabled(true);
  		}
  		else
  		{
  			btn_edit.setEnabled(false);
  			btn_delete.setEnabled(false);	
  		}
		
		// Hides the divider under the last row only.
		if (position == player_adapter1.size()-1) {
			horizontal_line.setVisibility(View.GONE);
		}

		// A row with a null player name is shown as the placeholder "STILL AVAILABLE", with the
		// email, the vertical line and both action buttons hidden.
		if (name == null) {
			txt_name.setCompoundDrawables(null, null, null, null);
			txt_name.setText("STILL AVAILABLE");
			line_vertical1.setVisibility(View.GONE);
			btn_delete.setVisibility(View.INVISIBLE);
			btn_edit.setVisibility(View.INVISIBLE);
			
			txt_email.setVisibility(View.GONE);
			
		} else {

			txt_name.setText(name);
			txt_email.setText(email);
		}
		
		btn_edit.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(View arg0) {

				dialog = new Dialog(context,
						android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_edit_player);
				DisplayMetrics metrics = new DisplayMetrics();
			    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			    int width= metrics.widthPixels;
			    // Sets the dialog height from the screen width in pixels. For example, a
			    // 900-pixel-wide screen falls in the 720–1079 band and gets 600; widths of 1080 or
			    // more get 800; widths under 720 get 500.
			    if(width>=1080){
			    	dialog.getWindow().getAttributes().height=800;
			    	
			    }else if(width>=720 && width<1080){
			    	dialog.getWindow().getAttributes().height=600;
			    	
			    }else{
			    	dialog.getWindow().getAttributes().height=500;
			    }
			  
			    dialog.getWindow().getAttributes().width=ViewGroup.LayoutParams.FILL_PARENT;
			    
				
				txt_sweep_result = (TextView) dialog.findViewById(R.id.txt_sweep_result);
				txt_sweep_result.setText(Helper.competitorName);
				txt_sweep_result3 = (EditText) dialog.findViewById(R.id.txt_sweep_result3);
				
				txt_sweep_result2 = (EditText) dialog.findViewById(R.id.txt_sweep_result2);
				txt_sub_title1 = (TextView) dialog.findViewById(R.id.txt_sub_title1);
				txt_sub_title1.setText(Helper.team_name);
				txt_sweep_result.setText(player_adapter1.get(position).getContry());
				txt_sweep_result2.setText(player_adapter1.get(position).getPlayer_name());
				txt_sweep_result3.setText(player_adapter1.get(position).getPlayer_email());
				txt_sweep_result4 = (Button) dialog.findViewById(R.id.txt_sweep_result4);
				cancel = (Button) dialog.findViewById(R.id.txt_sweep_result5);

				// The name field is read-only, so only the email can change, though the name is
				// still sent in the request.
				txt_sweep_result2.setEnabled(false);
				

				txt_sweep_result4.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						
						// Captured before the keyboard is hidden and the dialog is dismissed,
						// because the later mail request reads this field.
						playeremail=txt_sweep_result3.getText().toString();
						
						InputMethodManager inputManager = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

						View focus = ((Activity) context).getCurrentFocus();
						if (focus != null) {
						    inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
						            InputMethodManager.HIDE_NOT_ALWAYS);
						}
						if (Helper.isConnectingToInternet(context)) {

							// These Helper statics are global state: editPlayer's mail request
							// reads PlayerName and competitorName from them after the edit reply
							// arrives.
							Helper.EVENT_ID = player_adapter1.get(position).getEvent_id();
							Helper.team_id = player_adapter1.get(position).getTeam_id();
							Helper.Playerid = player_adapter1.get(position).getPlayer_id();
							Helper.competitor_id = player_adapter1.get(position).getCompititor_id();
							Helper.competitorName=player_adapter1.get(position).getContry();
							Helper.PlayerName= player_adapter1.get(position).getPlayer_name();
							
							String userid = getUser_id();

							// Only the name and email go through queryValue. The ids and user id
							// are appended raw, and any spaces in them become %20 in the task.
							String url = Helper.WEBSERVICE
									+ "edit_team_player.php?team_id="
									+ Helper.team_id + "&player_name="
									+ queryValue(txt_sweep_result2.getText().toString())
									+ "&user_id=" + userid + "&player_id="
									+ Helper.Playerid + "&event_id="
									+ Helper.EVENT_ID+"&player_email="+queryValue(playeremail)+"&compititor_id="
									+ Helper.competitor_id;

						// Updates the row and refreshes the list before the server replies, so the
						// new email stays on screen even if the edit fails.
						player_adapter1.get(position).setPlayer_email(playeremail);
						notifyDataSetChanged();
						dialog.dismiss();
								editPlayer(url);

						} else {
							Toast tost = Toast.makeText(context, "Please connect to internet first",
									1000);
							tost.setGravity(Gravity.CENTER, 0, 0);
							tost.show();
						}
						
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});
		
		btn_delete.setOnClickListener(new View.OnClickListener() 
		{

			public void onClick(final View arg0) {

			event_id=player_adapter1.get(position).getEvent_id();
			player_id=player_adapter1.get(position).getPlayer_id();
			team_id=player_adapter1.get(position).getTeam_id();
				
				if (Helper.isConnectingToInternet(context)) {
						

						AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
							alertbox.setTitle("Delete Player");
							alertbox.setMessage("Are you sure you want to delete player. "
									+ "if yes then all data will be lost  "
									+ player_adapter1.get(position).getPlayer_name() + "?");

							alertbox.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											
											try {
												arg0.dismiss();
												// Relies on the event, player and team id fields set
												// at the top of this click handler.
												deletePlayer(position);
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
													
													arg0.cancel();
												}
											});

							alertbox.show();
						}

						else {
							Toast toast = Toast.makeText(context, "Please connect to internet first",
									Toast.LENGTH_LONG);
							toast.show();
						}
					}
		});

		return view;
		
	}
	protected void deletePlayer(final int position1) throws InterruptedException, ExecutionException, JSONException {
		// A missing USER_ID gives null, which string concatenation writes into the URL as "null".
		sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		String u_id = sp.getString("USER_ID", null);
		String url = Helper.WEBSERVICE
					+ "delete_player.php?player_id="+player_id+"&user_id="
					+ u_id+"&event_id="+event_id+"&team_id="+team_id;

		// Calls super first so the progress dialog is dismissed before deleted recreates the
		// activity.
		new webCall() {
			protected void onPostExecute(String json_result) {
				super.onPostExecute(json_result);
				try {
					deleted(position1, json_result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(url);
	}

	/**
	 * Reloads the screen after the delete reply. If the body is not JSON, JSONException
	 * propagates and the list stays unchanged.
	 */
	protected void deleted(int position1, String json_result) throws JSONException {
		JSONObject json = new JSONObject(json_result);
		String msg=json.getJSONObject("Player").getString("msg");
		// A row is removed only when the message matches this text, ignoring case. The activity is
		// recreated either way.
		if(msg.equalsIgnoreCase("Player delete successfully")){

			Edit_player_adapter.player_adapter1.remove(position1);
		}
		((Activity)context).recreate();
	}
	
	private String getUser_id() {

		// Returns null when no user id has been stored under "userData".
		SharedPreferences sh_Pref = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		return sh_Pref.getString("USER_ID", null);
	}

	/**
	 * Generic GET task that returns the response body as a string, or "" when the request or the
	 * read fails.
	 */
	private class webCall extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		InputStream is = null;
		String json = "";

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(context);
			pd.setMessage("Please Wait...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The spinner cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		protected String doInBackground(String... params) {
			// Each URL overwrites json, so with several params only the last body is returned.
			for (String url : params) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				url = url.replace(" ", "%20");
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse;
				try {
					httpResponse = httpClient.execute(httpGet);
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

				// If the request failed, is is still null, the reader throws, the empty catch
				// swallows the error, and json stays "".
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

	private void editPlayer(final String url) {

		
		// Uses the url captured from editPlayer, so execute() is called with no arguments.
		AsyncTask<String, Void, String> editPlayerTask = new AsyncTask<String, Void, String>() {

			ProgressDialog pd;

			InputStream is = null;
			String json = "";

			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(context);
				pd.setMessage("Please Wait...");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(false);
				pd.show();

			}

			protected String doInBackground(String... params) {

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					String url2 = url.replace(" ", "%20");

					HttpGet httpGet = new HttpGet(url2);
					
					HttpResponse httpResponse;
					httpResponse = httpClient.execute(httpGet);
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
					BufferedReader reader = new BufferedReader(new InputStreamReader(is,
							"iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					json = sb.toString();

				} catch (Exception e) {

				}

				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				
				try {
					// An empty or non-JSON body throws JSONException here. The catch then skips
					// both toasts, and the spinner is still dismissed below.
					JSONObject json = new JSONObject(result);
				
					// A code of "1" under "Player_name" is treated as success. Any other code
					// shows an empty toast.
					String code=json.getJSONObject("Player_name").getString("code");
					 if(code.equals("1"))
					{
						 	
						    // Sends the mail to the email saved at the save click, from the user's
						    // stored email. It runs as a separate webCall with its own spinner.
						    String user_mailid=getUser_mailid();	
							String url = Helper.WEBSERVICE
										+ "add_player_send_mail.php?toemail="
										+ queryValue(playeremail) + "&fromemail="
										+ queryValue(user_mailid) + "&player_name="
										+ queryValue(Helper.PlayerName) + "&team_name="
										+ queryValue(Helper.team_name)+ "&competitor_name="
										+ queryValue(Helper.competitorName);

								// The mail request runs in its own task, off the UI thread.
								new webCall().execute(url);
						 
						 
						Toast toast = Toast.makeText(context,
								"Player details successfully updated", Toast.LENGTH_LONG);
						toast.show();
			  
					
					}
					else
					{
						Toast toast = Toast.makeText(context,
								"", Toast.LENGTH_LONG);
						toast.show();

					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}

				// Runs after the try, so the spinner closes on success, on failure and on bad
				// JSON.
				pd.dismiss();
				super.onPostExecute(result);
			}

		};
		
		editPlayerTask.execute();
	}
	private String getUser_mailid() {

		SharedPreferences sh_Pref = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		// Returns null when no email is stored; queryValue then sends the text "null".
		return sh_Pref.getString("email", null);
	}

	/**
	 * URL-encodes String.valueOf(value) as UTF-8. For example, "Ann Lee" becomes "Ann+Lee" and
	 * null becomes "null". UTF-8 is always supported, so the catch only turns the checked
	 * exception into an unchecked one.
	 */
	private static String queryValue(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
