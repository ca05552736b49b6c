package com.quarerio.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quarerio.app.model.model;

import java.util.ArrayList;

/**
 * State shared by every screen: the web service's address, the event, league, player and
 * competitor being worked on, the stored preferences, and a few small helpers.
 */
public class Helper {

	// The web service's address is a setting ("webservice"); by default it is this machine.
	public static String WEBSERVICE = System.getProperty("webservice", "http://localhost:8080/");
	public static String IMAGE_WEBSERVICE = WEBSERVICE + "images/";

	public static String EVENT_ID, team_name, team_id, Title, PlayerName, competitorName,
			competitor_id, result_sent, Playerid, USER_ID, fb_id, custom_event_id,
			custom_event_title;
	public static String hint_color = "#808080";

	public static boolean check_flag, curent_check_flag, custom_select_event_check,
			edit_event_check, _check_flag, my_custom_event;

	public static int ran;
	public static ArrayList<Integer> numbers = new ArrayList<Integer>();
	public static ArrayList<model> event_compititor_array = new ArrayList<model>();

	public static SharedPreferences userData, mailLoginPref, dialogPref;

	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).build();

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void closeKeyboard(Activity activity, IBinder windowToken) {
		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(windowToken, 0);
	}
}
