/*
 * Runs the email sign-in screen. On a button tap it checks the email and password fields, sends
 * both as query parameters of a GET request to the login endpoint, reads the JSON reply and, on
 * success, saves the user's details to two SharedPreferences files and to Helper before opening
 * HomeActivity. A forgot-password dialog follows the same path with only an email, sent to the
 * reset endpoint. Both requests run on AsyncTask subclasses that show a blocking progress dialog,
 * read the response body into a string and pass it to an anonymous onPostExecute override on the
 * main thread. The click handlers copy field text into mail, pasword and mail1 before the
 * validators and request builders read them.
 */
package com.quarerio.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quarerio.app.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Signin extends Activity {
	Button btn_sign, btn_forgot;
	EditText edt_mail, edt_password;
	AdView adView;

	/**
	 * The click handlers fill these fresh on every tap, and the validators and URL builders read
	 * them afterwards; mail1 belongs only to the forgot-password dialog.
	 */
	String mail, pasword, mail1;
	Dialog dialog;
	EditText email;
	/**
	 * Holds the msg value from the last login reply.
	 */
	String strStatus = "";
	StringBuffer MD5Hash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_sign_in);

		getActionBar().setTitle("Sign In");
		adSetUp();
		// init must run before setListner, because the listeners attach to buttons that init looks
		// up.
		init();
		setListner();

	}

	private void adSetUp() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void setListner() {
		btn_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) Signin.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard so that any validation toast shown next is not covered.
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				mail = edt_mail.getText().toString();
				pasword = edt_password.getText().toString();
				if (Helper.isConnectingToInternet(getApplicationContext())) {
					// The && stops at the first failed check, so an empty password is only
					// reported once the email is valid, and at most one toast appears.
					if (checkvalidationsemail() && checkPassword()) {
						try {

							// Returns at once; the outcome is handled later in the task's
							// onPostExecute.
							signin();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast toast = Toast.makeText(Signin.this,
							"Please connect to internet first",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		btn_forgot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogForForgot();

			}
		});
	}

	private void init() {
		btn_sign = (Button) findViewById(R.id.btn_sign);
		edt_mail = (EditText) findViewById(R.id.edt_mail);
		edt_mail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edt_password = (EditText) findViewById(R.id.edt_password);
		btn_forgot = (Button) findViewById(R.id.btn_forgor_pass);
	}

	protected void signin() throws InterruptedException, ExecutionException,
			JSONException, NoSuchAlgorithmException {

		String url = Helper.WEBSERVICE + "user_login.php?" + "email=" + Uri.encode(mail)
				+ "&password=" + Uri.encode(pasword) + "&facebook_user=" + "no";
		// The anonymous override calls super first, which dismisses the progress dialog before the
		// reply is parsed.
		new webCall() {
			protected void onPostExecute(String json_result) {
				super.onPostExecute(json_result);
				try {
					signedIn(json_result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(url);
	}

	protected void signedIn(String json_result) throws JSONException {
		// An empty or non-JSON reply throws here, and the exception is logged by the caller in
		// onPostExecute.
		JSONObject jsonObject = new JSONObject(json_result);
		strStatus = jsonObject.getJSONObject("message").getString("msg");
		// Only the exact string "success" counts as a login; any other msg falls through to the
		// generic error toast.
		if (strStatus.equals("success")) {
			// The "userData" file gets only the id and email, while the second file below gets the
			// full profile.
			Helper.userData = getSharedPreferences("userData",
					Context.MODE_PRIVATE);
			Editor editor1 = Helper.userData.edit();
			editor1.putString("USER_ID", jsonObject
					.getJSONObject("message").getString("user_id"));

			editor1.putString("email", jsonObject.getJSONObject(
					"message").getString("email"));

			editor1.commit();

			Helper.mailLoginPref = getSharedPreferences("mAilLoginPrefe",
					Context.MODE_PRIVATE);
			Editor editor3 = Helper.mailLoginPref.edit();
			editor3.putBoolean("register", true);
			// Also kept in memory so other screens can read the id without opening preferences.
			Helper.USER_ID = jsonObject.getJSONObject("message").getString(
					"user_id");
			editor3.putString("user_id", jsonObject
					.getJSONObject("message").getString("user_id"));

			editor3.putString("username", jsonObject.getJSONObject(
					"message").getString("username"));

			editor3.putString("country", jsonObject.getJSONObject(
					"message").getString("country"));

			editor3.putString("email", jsonObject.getJSONObject("message")
					.getString("email"));

			editor3.putString("facebookName", jsonObject
					.getJSONObject("message").getString("password"));

			editor3.putString("facebook_user", jsonObject
					.getJSONObject("message").getString("facebook_user"));

			// Commit is synchronous, so the values are on disk before HomeActivity starts.
			editor3.putBoolean("isMailLogin", true);
			editor3.commit();
			Intent i1 = new Intent(Signin.this, HomeActivity.class);
			startActivity(i1);
			// Finishing removes the sign-in screen from the back stack after a successful login.
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Please check email and password", Toast.LENGTH_SHORT)
					.show();
		}

	}

	protected boolean checkPassword() {
		boolean flag = false;
		// Any non-empty text passes, including text made only of spaces.
		if (pasword != null && !TextUtils.isEmpty(pasword)) {
			flag = true;
		} else {
			Toast toast = Toast
					.makeText(Signin.this, "Please enter password", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return flag;
	}

	protected boolean checkvalidationsemail() {
		boolean flage = false;
		// Emptiness is tested first so that a blank field gets its own message instead of "Invalid
		// Email Address".
		if (mail != null && !TextUtils.isEmpty(mail)) {
			if (isValidEmail(mail)) {
				flage = true;
			} else {
				Toast toast = Toast.makeText(Signin.this,
						"Invalid Email Address", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(Signin.this, "Please enter email address", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return flage;
	}

	public final static boolean isValidEmail(CharSequence target) {
		if (target == null || TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Fetches one URL in the background and returns its body as text, or "" if reading fails.
	 */
	private class webCall extends AsyncTask<String, Void, String> {
		InputStream is = null;
		String json = "";
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute on the main thread and made non-cancelable, so the screen
			// stays blocked until onPostExecute dismisses it.
			pd = new ProgressDialog(Signin.this);
			pd.setMessage("Please Wait...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Making HTTP request
			for (String url : params) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();

					// Turns any literal space into %20 so HttpGet accepts the URI.
					HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					// The status code is not used, so the body is read whatever the status.
					httpResponse.getStatusLine().getStatusCode();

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

				}
			}
			return json;
		}

		protected void onPostExecute(String result) {

			// Runs on the main thread before the subclass's parsing logic, because that logic
			// calls super first.
			pd.dismiss();
			super.onPostExecute(result);
		}

	}

	public void onBackPressed() {
		// Back always goes to LoginActivity and closes this screen, rather than returning to
		// whatever screen came before.
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		finish();
		super.onBackPressed();
	}

	protected void showDialogForForgot() {
		// A new Dialog is built on each tap, and the field dialog is replaced each time.
		dialog = new Dialog(this,
				android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		Button dialogButton, sub;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.forgot_pass_dialog);
		dialogButton = (Button) dialog.findViewById(R.id.btn_can);
		sub = (Button) dialog.findViewById(R.id.btn_sub);
		email = (EditText) dialog.findViewById(R.id.email);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel also writes showDialog = 3 into Helper.dialogPref, which must already be
				// initialised.
				SharedPreferences.Editor e = Helper.dialogPref.edit();
				e.putInt("showDialog", 3);
				e.commit();
			}
		});

		sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read on every submit so that edits made after a failed attempt are picked up.
				mail1 = email.getText().toString();
				if (Helper.isConnectingToInternet(Signin.this)) {
					// Errors here show on the field itself through setError, not as toasts,
					// because the dialog would cover a centred toast.
					if (checkvalidationsemail1()) {
						try {
							makeChangeOnserver();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast toast = Toast.makeText(Signin.this,
							"Please connect to internet first",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
			}
		});

		dialog.show();
	}

	protected boolean checkvalidationsemail1() {
		boolean flage = false;
		if (mail1 != null && !TextUtils.isEmpty(mail1)) {
			if (isValidEmail1(mail1)) {
				flage = true;
			} else {
				email.setError("Invalid Email Address");
				email.requestFocus();
			}
		} else {
			email.setError("Please Enter Email Address");
			email.requestFocus();
		}
		return flage;
	}

	public final static boolean isValidEmail1(CharSequence target) {
		if (target == null || TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	protected void makeChangeOnserver() throws InterruptedException,
			ExecutionException, JSONException, NoSuchAlgorithmException {
		// Only the encoded email is sent; the server decides what happens next.
		String url = Helper.WEBSERVICE + "forget_password.php?" + "email="
				+ Uri.encode(mail1);
		new webCall1() {
			protected void onPostExecute(String Json_result) {
				super.onPostExecute(Json_result);
				try {
					changedOnserver(Json_result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(url);
	}

	protected void changedOnserver(String Json_result) throws JSONException {
		// The reply must contain a "user" object holding "code" and "msg"; either key missing
		// throws.
		JSONObject jo1 = new JSONObject(Json_result).getJSONObject("user");

		String code = jo1.getString("code");
		String msg = jo1.getString("msg");
		// Code "1" closes the dialog; any other code keeps it open for another try, and both cases
		// show the server's msg.
		if (code.equalsIgnoreCase("1")) {
			Toast.makeText(Signin.this, msg, Toast.LENGTH_LONG).show();
			dialog.dismiss();

		} else {
			Toast.makeText(Signin.this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same as webCall; any change to request or reading logic has to be made in both classes.
	 */
	private class webCall1 extends AsyncTask<String, Void, String> {
		InputStream is = null;
		String json = "";
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(Signin.this);
			pd.setMessage("Please Wait...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Making HttpGet request
			for (String url : params) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();

					HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					httpResponse.getStatusLine().getStatusCode();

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

				}
			}
			return json;
		}

		protected void onPostExecute(String result) {

			pd.dismiss();
			super.onPostExecute(result);
		}

	}
}
