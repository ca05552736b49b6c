/*
 * Shows custom events as list rows, each with edit, add-competitor and delete actions. getView
 * builds one row per entry of the static list custom_event_adapter1 and wires click handlers. Edit
 * and add pass the chosen event to other screens through static Helper fields, then swap the
 * fragment in frame_container. Delete asks for confirmation, then deleteEvent calls the web
 * service on a background task, removes the row when the server's code is "1", and recreates the
 * host activity. The list and pos are static, so every instance reads whichever list the most
 * recent constructor stored.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.quarerio.app.Custom_event;
import com.quarerio.app.Fragment_custom_add_competitor;
import com.quarerio.app.model.Custom_events_model;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Current_event_adapter extends BaseAdapter {

	private Context context;
	String team_id;
	String event_id;
	SharedPreferences sp;
	/**
	 * Index of the row whose edit action was clicked last; being static, it is shared by all
	 * instances and readable from outside the adapter.
	 */
	public static int pos;
	/**
	 * Static, so each constructor call replaces it for every instance; it is also the list the
	 * delete task removes from.
	 */
	public static ArrayList<Custom_events_model> custom_event_adapter1;

	public Current_event_adapter(Context context,
			ArrayList<Custom_events_model> game_model_list) {
		this.context = context;
		this.custom_event_adapter1 = game_model_list;
	}

	@Override
	public int getCount() {
		// The row count comes straight from the shared list, so rows always match its current
		// size.
		return custom_event_adapter1.size();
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
		// A new row is inflated on every call and convertView is never reused, so each row gets
		// fresh listeners bound to its own final position.
		View view = mInflater.inflate(R.layout.current_game_raw, null);

		view.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout btn_plus = (LinearLayout) view.findViewById(R.id.lay_add);
		LinearLayout btn_edit = (LinearLayout) view.findViewById(R.id.lay_edit);
		LinearLayout btn_delete = (LinearLayout) view
				.findViewById(R.id.lay_delete);

		TextView txt_game_name = (TextView) view
				.findViewById(R.id.txt_game_name);

		String game_name = custom_event_adapter1.get(position).getEvent_title();
		txt_game_name.setText(game_name);
		View horizontal_line = view.findViewById(R.id.line_horizontal);

		// The divider is hidden only on the last row, e.g. with 4 events only index 3 loses it.
		if (position == custom_event_adapter1.size() - 1) {
			horizontal_line.setVisibility(View.GONE);
		}

		btn_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edit state travels through statics: pos, the edit flag and the event id are
				// all set before the Custom_event fragment is created and shown.
				Current_event_adapter.pos = position;
				Helper.edit_event_check = true;
				Helper.custom_event_id =  custom_event_adapter1.get(position).getEvent_id();

				Fragment fragment = new Custom_event();
				if (fragment != null) {
					FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
					// The replace is not added to the back stack, so the back key does not bring
					// this list back through the fragment stack.
					fragmentManager
							.beginTransaction()
							.setCustomAnimations(
									R.animator.slide_in_left,
									R.animator.slide_out_right,
									R.animator.slide_in_left,
									R.animator.slide_out_right)
							.replace(R.id.frame_container, fragment)
							.commit();
				}

			}
		});
		btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				event_id =  custom_event_adapter1.get(position).getEvent_id();
				// Connectivity is checked before the dialog appears; when offline only a toast is
				// shown and nothing is deleted.
				if(Helper.isConnectingToInternet(context))
				{
					AlertDialog.Builder alertbox = new AlertDialog.Builder(
							context);

					alertbox.setTitle("Are you sure you want to delete Event?");
					alertbox.setMessage("If yes then all the entries and details will be lost.");
					alertbox.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								// do something when the button is clicked
								public void onClick(DialogInterface dialog, int which) {

									try {
										// deleteEvent only starts the task; the row disappears
										// later, in the task's onPostExecute.
										deleteEvent(position);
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
		});

		btn_plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The event id and title reach the competitor screen through Helper, and
				// my_custom_event is set to true before that screen is created.
				Helper.custom_event_id = custom_event_adapter1.get(position).getEvent_id();
				Helper.custom_event_title = custom_event_adapter1.get(position).getEvent_title();
				Helper.my_custom_event = true;
				String Title = "Competitors";
				Fragment fragment = new Fragment_custom_add_competitor();
				if (fragment != null) {
					FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
					fragmentManager
							.beginTransaction()
							.setCustomAnimations(
									R.animator.slide_in_left,
									R.animator.slide_out_right,
									R.animator.slide_in_left,R.animator.slide_out_right)
							.replace(R.id.frame_container, fragment)
							.commit();

					((Activity) context).getActionBar().setTitle(Title);
				}

			}
		});

		return view;
	}

	/**
	 * Runs the delete request off the UI thread. The anonymous task's field initialisers run when
	 * it is constructed, on the calling thread, so the stored USER_ID and the event id at pos are
	 * read before execute; a missing USER_ID puts the text null into the URL.
	 */
	protected void deleteEvent(final int pos) throws InterruptedException, ExecutionException, JSONException {

		new AsyncTask<Void, Void, String>() {

			ProgressDialog pd;
			InputStream is = null;
			SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
			String u_id = sp.getString("USER_ID", null);
			String url = Helper.WEBSERVICE + "delete_custom_event.php?user_id="+u_id+"&event_id="+custom_event_adapter1.get(pos).getEvent_id();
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
			protected String doInBackground(Void... params) {

				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					// Only spaces are escaped; any other character in the ids goes into the URL
					// unchanged.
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
				// If the request failed, is stays null, the reader throws, the empty catch
				// swallows it and json stays empty, which later makes the JSONObject constructor
				// throw in onPostExecute.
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
			protected void onPostExecute(String result) {
				pd.dismiss();

				JSONObject jsonObject = null;
				try {
					// The reply is expected as a custom_event object with code and msg; msg is
					// shown for any code, but only code "1" removes the row.
					jsonObject = new JSONObject(result);

					JSONObject result1 = jsonObject.getJSONObject("custom_event");
					String code = result1.getString("code");
					if(code.equalsIgnoreCase("1")){
						String tost_message = result1.getString("msg");
						Toast.makeText(context, tost_message, Toast.LENGTH_LONG).show();
						// pos is the index captured when the delete was confirmed; the adapter is
						// not notified here because the activity is recreated right after.
						custom_event_adapter1.remove(pos);
					}else{
						String tost_message = result1.getString("msg");
						Toast.makeText(context, tost_message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


				// The activity is recreated whether or not parsing succeeded, so the screen is
				// rebuilt after every delete attempt.
				super.onPostExecute(result);
				((Activity) context).recreate();
			}
		}.execute();
	}
}
