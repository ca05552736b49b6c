/*
 * Runs a registration screen that checks the form fields, sends them to a registration web
 * service, then logs in through a second web request and opens HomeActivity. The facebookLogin
 * intent extra sets yes_no to "yes" or "no" once in onCreate. That flag decides the name/country
 * prefill, the facebook_user query parameter, and which preference file receives the login data.
 * The Save click copies the form into instance fields that every later check and URL builder
 * reads. Each web call runs as a single-use AsyncTask that shows a non-cancelable spinner and
 * hands the response body as one string to its onPostExecute on the UI thread.
 */
package com.quarerio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quarerio.app.data.DatabaseHandler;
import com.quarerio.app.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class registerActivity extends Activity {

	// All EditText Box
	 EditText txt_name, txt_country, txt_email, txt_password, txt_confirm_pass;
	 TextView txtmydetail_title;
	 /**
	  * Holds the "msg" value of the last registration reply; registered compares it with
	  * "success".
	  */
	 String strStatus="";
	Button btn_R_save;
	/**
	 * Refilled from the edit texts on every Save click; pasword and confirm_password are the
	 * values checked and sent, and yes_no is read by registered and webCall1 to choose the
	 * Facebook or email branch.
	 */
	String name, country, email, pass, pasword, confirm_password,yes_no;

	// Facebook login Type
	Boolean isFacebookLogin = false;
	
	//Database 
	DatabaseHandler register_database;

	// Ad
	private AdView adView;

	StringBuffer MD5Hash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeractivity);
		
		register_database = new DatabaseHandler(this);
		
		getActionBar().setTitle("Register");

		// Defaults to false when the extra is absent, which gives the plain email registration
		// path.
		isFacebookLogin = getIntent().getBooleanExtra("facebookLogin", false);

		adSetUp();

		init();

		setListner();
		
		
		// Facebook path: name and country come from the fBLoginPrefe file with "" as default, so
		// missing keys leave the fields blank and the user only needs to type email and passwords.
		if (isFacebookLogin) {
			yes_no="yes";
			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences("fBLoginPrefe", Context.MODE_PRIVATE);
			
			String name=pref.getString("facebookName", "");
			String country=pref.getString("country", "");
			
			txt_name.setText(name);
			txt_country.setText(country);
		
			Toast toast = Toast.makeText(this,"Please enter email id and Password", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			yes_no="no";
		}
	}

	private void setListner() {
		btn_R_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ////////get input from user here/////
				InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				// Hides the keyboard first so the validation toasts and dialogs below are not
				// covered by it.
				inputManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 
                        InputMethodManager.HIDE_NOT_ALWAYS);				
				
				// Read on every click so edits made after a failed attempt are picked up.
				name = txt_name.getText().toString();
				country = txt_country.getText().toString();
				email = txt_email.getText().toString();
				pasword = txt_password.getText().toString();
				confirm_password = txt_confirm_pass.getText().toString();

				// The nested checks stop at the first failure and each shows its own message, so
				// one click shows one message; e.g. an empty name with a bad email only reports
				// "Please enter name".
				if (Helper.isConnectingToInternet(getApplicationContext())) {
					if(checkname()){
						if(checkCountry()){
							if(checkvalidationsemail()){
								if(checkPassword()){
									if(checkConfirmPassword()){
										if(checkComperePassword()){
											// Failures from building or starting the request are
											// only printed; the user gets no message.
											try {
												makeRegisterOnserver();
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
									}
								}
								
							}
						}
						
					}
					
					
				} else {
					Toast toast = Toast.makeText(registerActivity.this,"Please connect to internet first", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			}
		});
	}

	private void adSetUp() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void init() {

		txtmydetail_title = (TextView) findViewById(R.id.txtmydetail_title);
		txtmydetail_title.setText(" ");

		txt_name = (EditText) findViewById(R.id.txt_R_user_name);
		txt_country = (EditText) findViewById(R.id.txt_R_country_name);
		txt_email = (EditText) findViewById(R.id.txt_R_mail_name);
		txt_password = (EditText) findViewById(R.id.txt_R_password_name);
		txt_confirm_pass = (EditText) findViewById(R.id.txt_R_password_name_c);

		btn_R_save = (Button) findViewById(R.id.btn_R_save);
	}
	
	 // //////////// validation for password /////////
	protected boolean checkPassword() {
		boolean check1=true;
	
		// TextUtils.isEmpty is true for null or length 0, so the extra trim test is what rejects
		// input of spaces only, e.g. "   " is not empty but trims to "".
		if (pasword != null && !TextUtils.isEmpty(pasword) && !pasword.trim().equals("")) {
			check1 = true;
		} else {
			Toast toast = Toast.makeText(this ,
					"Please enter password", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			check1 = false;
		}
		return check1;
		
	}
	
	protected boolean checkConfirmPassword() {
		boolean check1=true;
	
		if (confirm_password != null && !TextUtils.isEmpty(confirm_password) && !confirm_password.trim().equals("")) {
			check1 = true;
		} else {
			Toast toast = Toast.makeText(this ,
					"Please enter confirm password", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			check1 = false;
		}
		return check1;
		
	}
	
	
	protected boolean checkComperePassword() {
		boolean check=true;
		// Case-sensitive exact comparison, e.g. "Secret" and "secret" fail; both values are
		// non-empty because the two earlier checks already passed. The dialog is non-cancelable,
		// so only OK dismisses it.
		if (!pasword.equals(confirm_password)) {
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			System.out.println("Alert builder");
			alertbox.setMessage("Password and Confirm Password does not match");
			alertbox.setCancelable(false);
			alertbox.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			alertbox.show();
			check = false;
		} else {
			check = true;
		}
		return check;
		
	}
	
	// //////////// validation for country /////////
		protected boolean checkCountry() {
			boolean check1=true;
		
			// Same rule as checkname: null, empty or whitespace-only country shows a toast and
			// returns false.
			if (country != null && !TextUtils.isEmpty(country) && !country.trim().equals("")) {
				check1 = true;
			} else {
				Toast toast = Toast.makeText(this ,
						"Please enter country name", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				check1 = false;
			}
			return check1;
			
		}
		
		
	// //////////// validation for user name /////////
		protected boolean checkname() {
			boolean check1=true;
		
			if (name != null && !TextUtils.isEmpty(name) && !name.trim().equals("")) {
				check1 = true;
			} else {
				Toast toast = Toast.makeText(this ,
						"Please enter name", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				check1 = false;
			}
			return check1;
			
		}
		

		protected boolean checkvalidationsemail() {
	
			boolean check2=true;
			if (email != null && !TextUtils.isEmpty(email) && !email.trim().equals("")){
				if(!isValidEmail(email)){
					Toast toast = Toast.makeText(this ,"Invalid email address", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					check2 = false;
				}else {
					check2=true;
				}
			} else {
				Toast toast = Toast.makeText(this ,"Please enter email address", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				check2 = false;
			}
			return check2;
			
		}

		// Encodes a query parameter value so characters like '&' or '#' stay inside it
		private static String encode(String value) {
			// A null value comes back as null, which string concatenation then turns into the text
			// "null" in the URL.
			if (value == null) {
				return null;
			}
			try {
				// Spaces become "+" and reserved characters are percent-escaped, e.g. "a&b c"
				// becomes "a%26b+c"; UTF-8 is always supported, so the raw-value fallback is not
				// reached in practice.
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}
		
		protected void makeRegisterOnserver() throws InterruptedException, ExecutionException, JSONException, NoSuchAlgorithmException {
			// yes_no is appended unencoded because it only ever holds "yes" or "no".
			String url=Helper.WEBSERVICE+"user_registration.php?username="+encode(name)+"&country="+encode(country)+"&email="+encode(email)+"&password="+encode(pasword)+"&facebook_user="+yes_no;
			// The anonymous subclass calls super first, which dismisses the spinner, and then
			// parses the reply on the UI thread.
			new webCall() {
				protected void onPostExecute(String Json_result) {
					super.onPostExecute(Json_result);
					try {
						registered(Json_result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute(url);
		}

		protected void registered(String Json_result) throws JSONException {
			JSONObject jsonObj=new JSONObject(Json_result);
			// Expects a reply shaped like {"message":{"msg":...}}; a missing key throws
			// JSONException, which the onPostExecute above only prints, and any msg other than
			// "success" is shown as "Email already exist.".
			strStatus=jsonObj.getJSONObject("message").getString("msg");
			if(strStatus.equals("success")){
				
				// The Facebook branch records Helper.fb_id with the email and password in the
				// local database before logging in.
				if(yes_no.equalsIgnoreCase("yes")){
				//////////////////////////////for facebook/////////
					register_database.inserFacebookid(Helper.fb_id,email,pasword);
					String url2=Helper.WEBSERVICE+"user_login.php?email="+encode(email)+"&password="+encode(pasword)+"&facebook_user=yes";
					
					
					try {
						signin(url2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} 	
				}
					
					
				
				// Builds the same login URL as the branch above except for facebook_user=no;
				// exactly one of the two branches runs because yes_no is set to one of these two
				// values.
				if(yes_no.equalsIgnoreCase("no")){
					String url2=Helper.WEBSERVICE+"user_login.php?email="+encode(email)+"&password="+encode(pasword)+"&facebook_user=no";
					try {
						signin(url2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} 	
				}
			}else{
				Toast.makeText(getApplicationContext(), "Email already exist.", Toast.LENGTH_LONG).show();	
			}
			
		}

		
		/**
		 * An AsyncTask instance can be executed only once, so each request creates a new webCall;
		 * with several URLs only the last body is kept in json.
		 */
		private class webCall extends AsyncTask<String, Void, String> {

			ProgressDialog pd;
			InputStream is = null;
			String json = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(registerActivity.this);
				pd.setMessage("Please Wait...");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(false);
				pd.show();				
			}

			@Override
			protected String doInBackground(String... params) {
				for (String url : params) {

					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
					
						// Only raw spaces are replaced; values passed through encode already carry
						// "+" instead of spaces.
						String newUrl = url.replace(" ", "%20");

						HttpGet httpGet = new HttpGet(newUrl);

						HttpResponse httpResponse = httpClient.execute(httpGet);

						// The status code is read but does not change the flow, so the body is
						// returned whatever the code.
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
						// Decodes the body as ISO-8859-1 and appends "\n" after each line, so the
						// result always ends with a newline when non-empty. Any failure here
						// leaves json as "".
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

				// An empty string reaches onPostExecute when the fetch fails, and new
				// JSONObject("") then throws JSONException in the caller.
				return json;

			}

			@Override
			protected void onPostExecute(String result) {
				
				pd.dismiss();
				super.onPostExecute(result);
			}

		}
		
		 public static final boolean isValidEmail(CharSequence target) {
			// Null or empty input returns false without running the pattern.
			return target != null && !TextUtils.isEmpty(target) ? Patterns.EMAIL_ADDRESS.matcher(target).matches() : false;
	      }
		 
		 public void Is_Valid_name(int MinLen,int MaxLen,EditText edt) throws NumberFormatException {

				// Flags the field when its length is at or outside either bound; with MinLen 4 and
				// MaxLen 8 only lengths 5 to 7 pass without an error.
				if(edt.length() >= MaxLen || edt.length() <= MinLen) {
					
					edt.setError( "Please Enter name between 4 to 8 words " );
			    }
		}

		 
		 /**
		  * Returns at once; the login reply is handled in webCall1.onPostExecute.
		  */
		 protected void signin(String url) throws InterruptedException, ExecutionException, JSONException {
		             new webCall1().execute(url);
		         
		       }
		 

			/**
			 * Fetches the same way as webCall, but its onPostExecute parses the login reply and
			 * stores the session.
			 */
			private class webCall1 extends AsyncTask<String, Void, String> {

				ProgressDialog pd;
				InputStream is = null;
				String json = "";

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd = new ProgressDialog(registerActivity.this);
					pd.setMessage("Please Wait...");
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setCancelable(false);
					pd.show();				
				}

				@Override
				protected String doInBackground(String... params) {
					for (String url : params) {

						try {
							DefaultHttpClient httpClient = new DefaultHttpClient();
						
							String newUrl = url.replace(" ", "%20");

							HttpGet httpGet = new HttpGet(newUrl);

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
						}
					}
					return json;

				}

				@Override
				protected void onPostExecute(String result) {

					JSONObject jsonObject;
					try {
						// On "success", both branches write user_id and email to "userData" and
						// set Helper.USER_ID. The Facebook branch also fills fBLoginPrefe (USERID,
						// facebookusername, isFacebookLogin). The email branch fills
						// mAilLoginPrefe (user_id, username, facebook_user, isMailLogin).
						jsonObject = new JSONObject(result);
						String strStatus= jsonObject.getJSONObject("message").getString("msg");
						if(strStatus.equals("success")){
							if(yes_no.equalsIgnoreCase("yes")){
								//////////////////////////////for facebook/////////
							Helper.userData = getSharedPreferences("userData", Context.MODE_PRIVATE);
							Editor edit = Helper.userData.edit();
							edit.putString("USER_ID", jsonObject.getJSONObject("message").getString("user_id"));
							edit.putString("email", jsonObject.getJSONObject("message").getString("email"));
							// commit writes synchronously, so the values are on disk before
							// HomeActivity starts below.
							edit.commit();
							
							Helper.mailLoginPref = getSharedPreferences("fBLoginPrefe", Context.MODE_PRIVATE);
							Editor mailEditor = Helper.mailLoginPref.edit();

							mailEditor.putBoolean("register", true);
							Helper.USER_ID=jsonObject.getJSONObject("message").getString("user_id");
							mailEditor.putString("USERID", jsonObject.getJSONObject("message").getString("user_id"));
							mailEditor.putString("facebookusername", jsonObject.getJSONObject("message").getString("username"));
							mailEditor.putString("country", jsonObject.getJSONObject("message").getString("country"));
							mailEditor.putString("email", jsonObject.getJSONObject("message").getString("email"));
							mailEditor.putString("facebookName", jsonObject.getJSONObject("message").getString("password"));
							mailEditor.putBoolean("isFacebookLogin", true);
							mailEditor.commit();
								}
							if(yes_no.equalsIgnoreCase("no")){
								
								Helper.userData = getSharedPreferences("userData", Context.MODE_PRIVATE);
								Editor edit = Helper.userData.edit();
								edit.putString("USER_ID", jsonObject.getJSONObject("message").getString("user_id"));
								edit.putString("email", jsonObject.getJSONObject("message").getString("email"));
								edit.commit();
								
								Helper.mailLoginPref = getSharedPreferences("mAilLoginPrefe", Context.MODE_PRIVATE);
								Editor mailEditor = Helper.mailLoginPref.edit();
								mailEditor.putBoolean("register", true);
								Helper.USER_ID=jsonObject.getJSONObject("message").getString("user_id");
								
								mailEditor.putString("user_id", jsonObject.getJSONObject("message").getString("user_id"));
								mailEditor.putString("username", jsonObject.getJSONObject("message").getString("username"));
								mailEditor.putString("country", jsonObject.getJSONObject("message").getString("country"));
								mailEditor.putString("email", jsonObject.getJSONObject("message").getString("email"));
								mailEditor.putString("facebookName", jsonObject.getJSONObject("message").getString("password"));
								mailEditor.putString("facebook_user", jsonObject.getJSONObject("message").getString("facebook_user"));
								mailEditor.putBoolean("isMailLogin", true);
								mailEditor.commit();
								
								}
							//Calling Home activity
							Intent i=new Intent(registerActivity.this,HomeActivity.class);
							startActivity(i);
							finish();
						} else{
							Toast.makeText(getApplicationContext(), "Please check email and password", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Runs after the try block, so the spinner is dismissed on success, on failure
					// and after a JSONException alike.
					pd.dismiss();
					super.onPostExecute(result);
				}

			}
			@Override
			public void onBackPressed() {
				// Back goes explicitly to LoginActivity and finishes this screen instead of only
				// popping it.
				super.onBackPressed();
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
}
