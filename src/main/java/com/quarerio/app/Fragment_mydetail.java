/*
 * Shows the signed-in user's stored profile (name, country, email, password) in editable fields
 * and sends edits to a web service. On creation it reads the values from one of two
 * SharedPreferences files, chosen by which login flag is set, and fills the fields. It also loads
 * a banner ad whose pause, resume and destroy follow the fragment's lifecycle. Pressing save hides
 * the keyboard, checks connectivity and validates the fields, then builds a GET URL that the inner
 * AsyncTask fetches off the main thread. When the JSON reply reports success, the new values are
 * written back to every preference file whose login flag is set, and Facebook users also get their
 * local database row updated.
 */
package com.quarerio.app;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_mydetail extends Fragment implements View.OnClickListener {
    private EditText txt_user_name, txt_counrty_name, txt_mail_name, txt_password_name;
    private Button btn_save;
    /**
     * Filled by saveData from the fields and read again in webCall.onPostExecute, so the values
     * persisted locally are the ones that were sent.
     */
    private String name, country, email, pasword;
    private View rootView;
    private AdView adView;
    /**
     * Holds the "msg" value of the last reply; it is reset to empty before each parse, so an
     * unparsable reply falls into the failure branch.
     */
    private String strStatus = "";
    ProgressDialog pds;

    //for geting data
    private String iname, icountry, iemail, ipasword;
    /**
     * Sent as the facebook_user query parameter, "yes" or "no"; it stays null when neither login
     * flag is set.
     */
    private String ifacebook_yes_no;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // checkUserDetail only needs the activity's preferences, so it can run before inflation;
        // setData must come after init because it writes into the views init looks up.
        checkUserDetail();
        rootView = inflater.inflate(R.layout.fragment_mydetail, container, false);
        adSetUp(rootView);
        init(rootView);
        setData();
        setListners();
        return rootView;
    }

    private void setData() {
        // The dialog is shown and dismissed within the same main-thread call, since filling four
        // fields involves no waiting.
        pds = new ProgressDialog(getActivity());
        pds.setMessage("Please Wait...");
        pds.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pds.setCancelable(false);
        pds.show();

        txt_user_name.setText(iname);
        txt_counrty_name.setText(icountry);
        txt_mail_name.setText(iemail);
        txt_password_name.setText(ipasword);
        pds.dismiss();
    }

    private void checkUserDetail() {
        // Facebook login takes precedence: if both flags are set, values come from fBLoginPrefe.
        // In both files the password is read from the key "facebookName", and a missing key yields
        // null.
        if (isfacebookLoggedInAlready()) {
            SharedPreferences getUsername = getActivity().getSharedPreferences("fBLoginPrefe", Context.MODE_PRIVATE);
            iname = getUsername.getString("facebookusername", null);
            icountry = getUsername.getString("country", null);
            iemail = getUsername.getString("email", null);
            ipasword = getUsername.getString("facebookName", null);
            ifacebook_yes_no = "yes";
        } else if (ismailLoggedInAlready()) {
            SharedPreferences getUsername = getActivity().getSharedPreferences("mAilLoginPrefe", Context.MODE_PRIVATE);
            iname = getUsername.getString("username", null);
            icountry = getUsername.getString("country", null);
            iemail = getUsername.getString("email", null);
            ipasword = getUsername.getString("facebookName", null);
            ifacebook_yes_no = "no";
        }
        Log.i("UN", iname);
        Log.i("EM", iemail);
    }

    private boolean isfacebookLoggedInAlready() {
        // Returns false when the file or key does not exist yet.
        return getActivity().getSharedPreferences("fBLoginPrefe", Context.MODE_PRIVATE).getBoolean("isFacebookLogin", false);
    }

    private boolean ismailLoggedInAlready() {
        return getActivity().getSharedPreferences("mAilLoginPrefe", Context.MODE_PRIVATE).getBoolean("isMailLogin", false);
    }

    private void setListners() {
        btn_save.setOnClickListener(this);
    }

    private void init(View rootView) {
        txt_user_name = (EditText) rootView.findViewById(R.id.txt_user_name);
        txt_counrty_name = (EditText) rootView.findViewById(R.id.txt_counrty_name);
        txt_mail_name = (EditText) rootView.findViewById(R.id.txt_mail_name);
        txt_password_name = (EditText) rootView.findViewById(R.id.txt_password_name);
        btn_save = (Button) rootView.findViewById(R.id.btn_save);
    }


    private void adSetUp(View rootView) {
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus; in that case a null token is
        // passed.
        inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Only btn_save triggers work; any other id falls to default and does nothing.
        switch (v.getId()) {

            case R.id.btn_save:
                try {
                    saveData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }

    }

    private void saveData() throws InterruptedException, ExecutionException, JSONException {
        name = txt_user_name.getText().toString();
        country = txt_counrty_name.getText().toString();
        email = txt_mail_name.getText().toString();
        pasword = txt_password_name.getText().toString();

        if (Helper.isConnectingToInternet(getActivity())) {

            // Checks run in the order email, name, country, password; the first failure marks that
            // field with an error and focus and stops, so at most one error appears per press.
            if (checkvalidationsemail()) {
                if (checkname()) {
                    if (checkCountry()) {

                        if (checkPassword()) {

                            // Each user value is passed through Uri.encode so spaces or "&" cannot
                            // split the query; for example the name "Ann Lee" is sent as
                            // "Ann%20Lee". The facebook_user value is appended as is.
                            String url = Helper.WEBSERVICE + "edit_registration.php?username=" + Uri.encode(name) + "&country=" + Uri.encode(country)
                                    + "&email=" + Uri.encode(email) + "&password=" + Uri.encode(pasword) + "&facebook_user=" + ifacebook_yes_no;
                            // execute returns at once; the request runs in doInBackground and the
                            // result is handled later in onPostExecute on the main thread.
                            new webCall().execute(url);
                        }

                    }

                }

            }
        } else {
            Toast toast = Toast.makeText(getActivity(), "Please connect to internet first", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    private boolean checkPassword() {
        // Only an empty string fails; a value made of spaces passes.
        if (pasword == null || TextUtils.isEmpty(pasword)) {
            txt_password_name.setError("Please Enter Password");
            txt_password_name.requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkCountry() {
        if (country == null || TextUtils.isEmpty(country)) {
            txt_counrty_name.setError("Please Enter Country Name");
            txt_counrty_name.requestFocus();
            return false;
        }
        return true;
    }


    private boolean checkname() {
        if (name == null || TextUtils.isEmpty(name)) {
            txt_user_name.setError("Please Enter Name");
            txt_user_name.requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkvalidationsemail() {
        // An empty email gets a different message than a non-empty but malformed one.
        if (email == null || TextUtils.isEmpty(email)) {
            txt_mail_name.setError("Please Enter Email Address");
            txt_mail_name.requestFocus();
            return false;
        } else {
            if (!isValidEmail(email)) {
                txt_mail_name.setError("Invalid Email Address");
                txt_mail_name.requestFocus();
                return false;
            }
            return true;
        }

    }

    /***
     * Validate Email
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null || TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    private boolean isTwitterLoggedInAlready() {
        return getActivity().getApplicationContext().getSharedPreferences("fBLoginPrefe", Context.MODE_PRIVATE).getBoolean("isFacebookLogin", false);
    }

    private boolean isMailLoggedInAlready() {
        // Reads the same file and key as ismailLoggedInAlready, but through the application
        // context.
        return getActivity().getApplicationContext().getSharedPreferences("mAilLoginPrefe", Context.MODE_PRIVATE).getBoolean("isMailLogin", false);
    }


    /**
     * pd is created and shown in onPreExecute on the main thread and dismissed in onPostExecute,
     * covering the whole request.
     */
    class webCall extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        InputStream is = null;
        /**
         * json starts empty; if the request or read fails it keeps its previous value, so ""
         * reaches onPostExecute on a first failure.
         */
        String json = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please Wait...");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // saveData passes a single URL; with several, json would end up holding the last body
            // that was read.
            for (String url : params) {
                try {

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // Any remaining literal spaces in the URL are escaped as %20 before the
                    // request is built.
                    HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    // The status code is read but not compared, so the body is parsed whatever the
                    // status.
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
                    // The body is decoded as ISO-8859-1 and rebuilt line by line with "\n". If is
                    // stayed null because the request failed, the reader throws here and the catch
                    // leaves json unchanged.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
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
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            strStatus = "";

            try {
                // Expects a reply shaped like {"message":{"msg":"..."}}; an empty string or any
                // other shape throws JSONException, leaving strStatus empty.
                JSONObject jsonObject = new JSONObject(result);

                strStatus = jsonObject.getJSONObject("message").getString("msg");


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the exact text "success" counts; any other msg, including different case, shows
            // the failure toast.
            if (strStatus.equals("success")) {
                Toast toast = Toast.makeText(getActivity(), "Your details successfully updated", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // This block and the Facebook block are independent, so both files are rewritten
                // when both flags are set. Writing the login flag as true again keeps the user
                // signed in.
                if (isMailLoggedInAlready()) {
                    Helper.mailLoginPref = getActivity().getSharedPreferences("mAilLoginPrefe", Context.MODE_PRIVATE);
                    Editor editor = Helper.mailLoginPref.edit();
                    editor.putBoolean("register", true);
                    editor.putString("username", name);
                    editor.putString("country", country);
                    editor.putString("email", email);
                    // The password goes under "facebookName", the same key checkUserDetail reads
                    // it from, so the next screen load shows the new value.
                    editor.putString("facebookName", pasword);
                    editor.putString("facebook_user", "no");
                    editor.putBoolean("isMailLogin", true);
                    editor.commit();
                }

                if (isfacebookLoggedInAlready()) {
                    // The shared Helper.mailLoginPref is pointed at the Facebook file here, so
                    // after a success it refers to whichever file was written last.
                    Helper.mailLoginPref = getActivity().getSharedPreferences("fBLoginPrefe", Context.MODE_PRIVATE);
                    Editor editor = Helper.mailLoginPref.edit();
                    editor.putBoolean("register", true);
                    editor.putString("facebookusername", name);
                    editor.putString("country", country);
                    editor.putString("email", email);
                    editor.putString("facebookName", pasword);
                    editor.putBoolean("isFacebookLogin", true);
                    editor.commit();

                    // Helper.fb_id selects the local record; only the email and password are
                    // passed for the update, not the name or country.
                    DatabaseHandler update_data = new DatabaseHandler(getActivity());
                    update_data.updateFacebookdata(Helper.fb_id, email, pasword);

                }
            } else {
                Toast toast = Toast.makeText(getActivity(), "Fail to update your details", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            super.onPostExecute(result);
        }
    }
}
