/*
 * Runs one HTTP GET on a background thread while a non-cancelable "Please Wait..." dialog shows,
 * and returns the response body as text. The static get starts a task, blocks the calling thread
 * until doInBackground returns, and parses the body as a JSON object. onPreExecute shows the
 * dialog before the request and onPostExecute dismisses it after, so both run on the thread that
 * owns the dialog.
 */
package com.quarerio.app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/** Fetches a web service answer while "Please Wait..." shows, as the other screens' web calls do. */
public class WebCall extends AsyncTask<String, Void, String> {
	private final Context context;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog pd;

	public WebCall(Context context) {
		this.context = context;
	}

	/** Calls the url and waits for its answer. */
	public static JSONObject get(Context context, String url)
			throws InterruptedException, ExecutionException, JSONException {
		// AsyncTask.get waits for the result. When the request fails, the body is the empty string
		// and the JSONObject constructor throws JSONException, which reaches the caller.
		return new JSONObject(new WebCall(context).execute(url).get());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(context);
		pd.setMessage("Please Wait...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the user cannot dismiss it while a caller waits.
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays empty when the request throws, so the caller's parse fails.
		String json = "";
		// With several urls each request overwrites json, so only the last successful body is
		// returned.
		for (String url : params) {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Spaces are replaced by %20 since an unencoded space is not allowed in a URI.
				HttpResponse httpResponse = httpClient.execute(new HttpGet(url.replace(" ", "%20")));
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				// Bytes are decoded as ISO-8859-1 with an 8-character buffer.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine drops line ends, so each line gets "\n" back; the body therefore
					// ends with a newline.
					sb.append(line + "\n");
				}
				is.close();
				json = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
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
