/*
 * Renders a list of player rows from a static list of Edit_player_model, with edit and delete
 * controls that are enabled only while Helper.result_sent is "0". Editing opens a dialog where
 * only the email field can change. Saving copies the row's ids into Helper's static fields,
 * updates the local email and redraws, then sends a GET to edit_team_player.php; on code "1" a
 * second GET goes to add_player_send_mail.php. Deleting asks for confirmation, calls
 * delete_player.php through webCall and, on the success message, removes the row before recreating
 * the Activity. The context must be an Activity, because the code casts it for focus and recreate.
 */
package com.quarerio.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Custom_edit_player_adapter extends BaseAdapter {

	public static int flagss, pos;
	/**
	 * The list is static, so each new adapter replaces it. The constructor stores the caller's
	 * list reference, so removals and email edits made here change the caller's list too.
	 */
	public static ArrayList<Edit_player_model> player_adapter1;
	private Context context;
	private Dialog dialog;
	private TextView txt_sweep_result, txt_sub_title1;

	private EditText txt_sweep_result2, txt_sweep_result3;
	private Button txt_sweep_result4, cancel;
	/**
	 * These are set by the delete click listener and read later by deletePlayer, so they hold the
	 * ids of the row whose delete button was pressed most recently.
	 */
	String event_id, player_id, team_id;
	SharedPreferences sp;
	/**
	 * This is captured when Save is pressed and read again after the edit request finishes, to
	 * address the notification mail.
	 */
	private String playeremail;

	public Custom_edit_player_adapter(Context c,
			ArrayList<Edit_player_model> edit_model_list) {
		context = c;

		player_adapter1 = edit_model_list;
	}

	public int getCount() {
		return player_adapter1.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row view is inflated on every call and the convertView argument is not reused, so
		// no visibility or enabled state carries over between rows.
		LayoutInflater infalInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = infalInflater.inflate(R.layout.view_edit_payer_list_raw,
				null);

		final LinearLayout btn_edit = (LinearLayout) convertView
				.findViewById(R.id.lay_edit);
		final LinearLayout btn_delete = (LinearLayout) convertView
				.findViewById(R.id.lay_delete);
		TextView txt_result = (TextView) convertView
				.findViewById(R.id.txt_result);
		TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
		View view = convertView.findViewById(R.id.line_vertical1);

		TextView txt_email = (TextView) convertView
				.findViewById(R.id.txt_email);

		String cuntry = player_adapter1.get(position).getContry();

		String name = player_adapter1.get(position).getPlayer_name();
		final String email = player_adapter1.get(position).getPlayer_email();

		txt_result.setText(cuntry);

		View horizontal_line = convertView
				.findViewById(R.id.line_horizontal2);

		// Both buttons are enabled only when Helper.result_sent is "0"; any other value disables
		// them.
		if (Helper.result_sent.equalsIgnoreCase("0")) {
			btn_edit.setEnabled(true);
			btn_delete.setEnabled(true);
		} else {

			btn_edit.setEnabled(false);
			btn_delete.setEnabled(false);

		}

		// Only the last row hides its bottom divider. Because views are never reused, the other
		// rows keep theirs.
		if (position == player_adapter1.size() - 1) {
			horizontal_line.setVisibility(View.GONE);
		}

		// A null player name marks an unfilled slot. It shows STILL AVAILABLE and hides the email,
		// the separator and both action buttons, so edit and delete cannot be reached for it.
		if (name == null) {

			txt_name.setCompoundDrawables(null, null, null, null);
			txt_name.setText("STILL AVAILABLE");
			view.setVisibility(View.GONE);
			btn_delete.setVisibility(View.INVISIBLE);
			btn_edit.setVisibility(View.INVISIBLE);
			txt_email.setVisibility(View.GONE);

		} else {
			txt_name.setText(name);
			txt_email.setText(email);
		}

		btn_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog = new Dialog(context,
						android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_edit_player);

				// The dialog is 400 pixels high and as wide as the window.
				dialog.getWindow().getAttributes().height = 400;
				dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

				txt_sweep_result = (TextView) dialog
						.findViewById(R.id.txt_sweep_result);
				txt_sweep_result.setText(Helper.competitorName);
				txt_sweep_result3 = (EditText) dialog
						.findViewById(R.id.txt_sweep_result3);
				txt_sweep_result2 = (EditText) dialog
						.findViewById(R.id.txt_sweep_result2);

				txt_sub_title1 = (TextView) dialog
						.findViewById(R.id.txt_sub_title1);
				txt_sub_title1.setText(Helper.team_name);

				// This overwrites the competitor name set above with this row's country value.
				txt_sweep_result.setText(player_adapter1.get(position)
						.getContry());

				txt_sweep_result2.setText(player_adapter1.get(position)
						.getPlayer_name());
				txt_sweep_result3.setText(player_adapter1.get(position)
						.getPlayer_email());

				txt_sweep_result4 = (Button) dialog
						.findViewById(R.id.txt_sweep_result4);

				cancel = (Button) dialog.findViewById(R.id.txt_sweep_result5);
				
				
				
				// The name field is read-only, so only the email can change; the edit URL still
				// sends this field's text as player_name.
				txt_sweep_result2.setEnabled(false);

				txt_sweep_result4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The email is stored in the playeremail field because editPlayer's result
						// handler reads it again for the mail URL.
						playeremail = txt_sweep_result3.getText().toString();
						
						InputMethodManager inputManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);

						// This hides the keyboard. getCurrentFocus may be null when no view has
						// focus, and in that case null is passed as the window token.
						inputManager
								.hideSoftInputFromWindow(
										(null == ((Activity) context).getCurrentFocus()) ? null : ((Activity) context).getCurrentFocus()
												.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);

						if (Helper.isConnectingToInternet(context)) {

							// These statics must be set before editPlayer runs, because its result
							// handler reads Helper.PlayerName and Helper.competitorName to build
							// the mail URL.
							Helper.EVENT_ID = player_adapter1.get(position)
									.getEvent_id();
							Helper.team_id = player_adapter1.get(position)
									.getTeam_id();
							Helper.Playerid = player_adapter1.get(position)
									.getPlayer_id();
							Helper.competitor_id = player_adapter1
														.get(position)
														.getCompititor_id();
							Helper.competitorName = player_adapter1
														.get(position)
														.getContry();
							Helper.PlayerName = player_adapter1.get(position)
														.getPlayer_name();

							String userid = getUser_id();

							// Name and email are URI-encoded, while the ids and user id are
							// appended as they are; the request code later replaces only spaces
							// with %20. A missing USER_ID is appended as the text null.
							String url = Helper.WEBSERVICE
									+ "edit_team_player.php?team_id="
									+ Helper.team_id
									+ "&player_name="
									+ Uri.encode(txt_sweep_result2.getText().toString())
									+ "&user_id=" + userid + "&player_id="
									+ Helper.Playerid + "&event_id="
									+ Helper.EVENT_ID + "&player_email="
									+ Uri.encode(playeremail) + "&compititor_id="
									+ Helper.competitor_id;

							// The local email is changed and the list redrawn before the server
							// replies.
							player_adapter1.get(position).setPlayer_email(
									playeremail);

							notifyDataSetChanged();
							dialog.dismiss();
							editPlayer(url);
						}
						else {
							
								Toast tost = Toast.makeText(context,
										"Please connect to internet first",
										1000);
								tost.setGravity(Gravity.CENTER, 0, 0);
								tost.show();
						}

					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		// for delete
		btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The ids are stored in fields rather than passed as arguments, because
				// deletePlayer builds its URL from these fields.
				event_id = player_adapter1.get(position).getEvent_id();
				player_id = player_adapter1.get(position).getPlayer_id();
				team_id = player_adapter1.get(position).getTeam_id();
				if (Helper.isConnectingToInternet(context)) {

					AlertDialog.Builder alertbox = new AlertDialog.Builder(
							context);
					alertbox.setTitle("Delete Player");
					alertbox.setMessage("Are you sure you want to delete player. if yes then all data will be lost  "
							+ player_adapter1.get(position).getPlayer_name()
							+ "?");
					alertbox.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface arg0,
										int arg1) {

									try
									{
										arg0.dismiss();
										// The confirmation is dismissed first, then deletePlayer
										// starts webCall, which shows its own progress dialog.
										deletePlayer(position);
									}
									catch (InterruptedException e)
									{
										e.printStackTrace();
									}
									catch (ExecutionException e)
									{
										e.printStackTrace();
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}

								}
							});
					alertbox.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.cancel();
								}
							});

					alertbox.show();

				}

				else {
					Toast.makeText(context,
							"Please connect to internet first", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		return convertView;
	}

	/**
	 * The delete URL is built from the fields set by the delete listener, plus USER_ID from the
	 * userData preferences. webCall runs it, and its overridden onPostExecute hands the reply to
	 * deleted.
	 */
	protected void deletePlayer(int position1) throws InterruptedException,
			ExecutionException, JSONException {
		sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		String u_id = sp.getString("USER_ID", null);
		String u = Helper.WEBSERVICE + "delete_player.php?player_id="
				+ player_id + "&user_id=" + u_id + "&event_id=" + event_id
				+ "&team_id=" + team_id;

		// The override calls super first, so webCall dismisses its progress dialog before the JSON
		// is handled.
		new webCall() {
			protected void onPostExecute(String json_result) {
				super.onPostExecute(json_result);
				try {
					deleted(position1, json_result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(u);
	}

	/**
	 * The reply is expected as {"Player":{"msg":...}}. The row is removed only when msg equals
	 * Player delete successfully, ignoring case, but the Activity is recreated either way. A reply
	 * without Player or msg throws JSONException, which the caller prints.
	 */
	protected void deleted(int position1, String json_result) throws JSONException {
		JSONObject jsono_event = new JSONObject(json_result);
		JSONObject jo_team = jsono_event.getJSONObject("Player");
		String flag = jo_team.getString("msg");

		if (flag.equalsIgnoreCase("Player delete successfully")) {

			// position1 is the index captured when the row was drawn, and remove(int) deletes
			// whatever sits at that index in the current list.
			player_adapter1.remove(position1);

		}
		((Activity) context).recreate();
	}

	/**
	 * Shows a spinner that cannot be cancelled, performs a GET for each URL and returns the body
	 * text. Subclasses read the body in onPostExecute after calling super.
	 */
	private class webCall extends AsyncTask<String, Void, String>

	{
		ProgressDialog pd;
		InputStream is = null;
		String json = "";

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			pd = new ProgressDialog(context);
			pd.setMessage("Please Wait...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);

			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// With several URLs, json is overwritten on each pass, so only the last body is
			// returned.
			for (String url : params) {
				try {

					DefaultHttpClient httpClient = new DefaultHttpClient();

					// Only spaces are escaped here, so callers must encode any other characters
					// themselves.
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
				// If the request threw, is can be null. The reader then throws, and the empty
				// catch leaves json as it was, which is "" when nothing has been read.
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
		protected void onPostExecute(String result)
		{

			pd.dismiss();
			super.onPostExecute(result);
		}

	}

	/**
	 * Returns the USER_ID stored in the userData preferences, or null when none is stored.
	 */
	private String getUser_id()
	{

		SharedPreferences sp;

		sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		return sp.getString("USER_ID", null);

	}

	/**
	 * Runs the edit request off the UI thread. The URL comes from the enclosing parameter, so
	 * execute is called with no arguments.
	 */
	private void editPlayer(final String url)
	{
		new AsyncTask<String, Void, String>()
		{
			ProgressDialog pd;
			InputStream is = null;
			String json = "";

			@Override
			protected void onPreExecute()
			{

				super.onPreExecute();

				pd = new ProgressDialog(context);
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

				}

				catch (UnsupportedEncodingException e) {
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
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result)
			{
				try {
					// The reply is expected as {"Player_name":{"code":...}}. Code "1" sends the
					// notification mail and shows a success toast; any other code shows a toast
					// with no text.
					JSONObject jo2 = new JSONObject(result);
					JSONObject jo = jo2.getJSONObject("Player_name");

					String code = jo.getString("code");

					if (code.equals("1")) {
						
						// The sender address is the email stored in the userData preferences, and
						// every query value is URI-encoded.
						String user_mailid = getUser_mailid();	

						String url2 = Helper.WEBSERVICE
									+ "add_player_send_mail.php?toemail="
									+ Uri.encode(playeremail) + "&fromemail="
									+ Uri.encode(user_mailid) + "&player_name="
									+ Uri.encode(Helper.PlayerName) + "&team_name="
									+ Uri.encode(Helper.team_name)
									+ "&competitor_name="
									+ Uri.encode(Helper.competitorName);
						
						
							// The mail request runs through webCall with its own progress dialog,
							// and its reply is not examined.
							new webCall().execute(url2);
						
						Toast.makeText(context, "Player details successfully updated", Toast.LENGTH_LONG).show();

						}

					else {
						
						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// This sits after the try/catch, so a JSONException, for example on an empty body,
				// does not leave the spinner open.
				pd.dismiss();
				super.onPostExecute(result);
			}
		}.execute();

	}



/**
 * Returns the value stored under email in the userData preferences, or null.
 */
private String getUser_mailid()
{

	SharedPreferences sp;

	sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
	return sp.getString("email", null);

}
}
