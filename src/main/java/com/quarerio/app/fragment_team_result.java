/*
 * Shows the wheel's result, taken from static Helper fields, and on Save records the player with
 * the typed email, mails them, and takes the drawn competitor out of the wheel. onClick checks the
 * email, inserts the player through insert_team_player.php, sends the mail through
 * add_player_send_mail.php, then removes index Helper.ran from both wheel lists and returns to
 * Fragment_add_view_player. Helper.team_id, EVENT_ID, competitor_id, PlayerName, competitorName
 * and ran must all describe the current draw before Save is pressed.
 */
package com.quarerio.app;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.quarerio.app.util.Helper;
import com.quarerio.app.util.WebCall;

import org.json.JSONObject;

/**
 * The wheel's result: the league, the competitor drawn and the player. Saving stores the player in
 * the league with their email, mails them, and takes the drawn competitor out of the wheel.
 */
public class fragment_team_result extends Fragment implements View.OnClickListener {
	/**
	 * The only input on this screen; the other values come from Helper.
	 */
	private EditText txt_player_email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_team_selected_result, container, false);
		((TextView) rootView.findViewById(R.id.txt_sub_title1)).setText(Helper.team_name);
		((TextView) rootView.findViewById(R.id.txt_sweep_result)).setText(Helper.competitorName);
		((TextView) rootView.findViewById(R.id.txt_sweep_result2)).setText(Helper.PlayerName);
		txt_player_email = (EditText) rootView.findViewById(R.id.txt_sweep_result3);
		((Button) rootView.findViewById(R.id.txt_sweep_result4)).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: empty, then format through Fragment_mydetail.isValidEmail, then
		// connection.
		String email = txt_player_email.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			txt_player_email.setError("Please enter player email");
			txt_player_email.requestFocus();
			return;
		}
		if (!Fragment_mydetail.isValidEmail(email)) {
			txt_player_email.setError("Invalid Email Address");
			txt_player_email.requestFocus();
			return;
		}
		if (!Helper.isConnectingToInternet(getActivity())) {
			Toast.makeText(getActivity(), "Please connect to internet first", Toast.LENGTH_LONG).show();
			return;
		}
		SharedPreferences userData = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
		String user_id = userData.getString("USER_ID", null);
		// The sender's email stored at sign-in; the mail request sends it as fromemail.
		String user_email = userData.getString("email", null);
		try {
			JSONObject result = WebCall.get(getActivity(), Helper.WEBSERVICE
					+ "insert_team_player.php?user_id=" + user_id + "&team_id=" + Helper.team_id
					+ "&event_id=" + Helper.EVENT_ID + "&compititor_id=" + Helper.competitor_id
					+ "&player_name=" + Uri.encode(Helper.PlayerName) + "&player_email=" + Uri.encode(email))
					.getJSONObject("Player_name");
			// A refusal shows the service's message and returns before any mail is sent or the
			// wheel is changed, so the same draw can be saved again.
			if (!result.getString("code").equals("1")) {
				Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_LONG).show();
				return;
			}
			// The mail answer is not read; any completed request counts as sent.
			WebCall.get(getActivity(), Helper.WEBSERVICE + "add_player_send_mail.php?toemail="
					+ Uri.encode(email) + "&fromemail=" + Uri.encode(user_email) + "&player_name="
					+ Uri.encode(Helper.PlayerName) + "&team_name=" + Uri.encode(Helper.team_name)
					+ "&competitor_name=" + Uri.encode(Helper.competitorName));
		} catch (Exception e) {
			// On any failure the wheel lists stay untouched and the screen stays open.
			e.printStackTrace();
			return;
		}
		// Because ran is an int, ArrayList.remove(int) removes by position, not by value. Removing
		// the same index from both lists keeps them aligned entry for entry.
		Helper.event_compititor_array.remove(Helper.ran);
		Helper.numbers.remove(Helper.ran);
		Toast.makeText(getActivity(), "Player saved and mailed", Toast.LENGTH_LONG).show();
		getFragmentManager().beginTransaction()
				.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
						R.animator.slide_in_left, R.animator.slide_out_right)
				.replace(R.id.frame_container, new Fragment_add_view_player()).commit();
		// Helper.Title restores the action bar title of the screen being returned to.
		getActivity().getActionBar().setTitle(Helper.Title);
	}
}
