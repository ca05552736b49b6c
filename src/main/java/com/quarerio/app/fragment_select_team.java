/*
 * Runs one draw of a sweep: the player types a name, spins a wheel, and one competitor is picked
 * at random from the shared list in Helper; its number is drawn onto a result image, and GO then
 * opens fragment_team_result. The list is filled in one of two ways. setAdapter fetches every
 * competitor of the event. loadTeamPlayers instead chains two requests through webCall (the team's
 * players, then the competitors) and keeps only competitors that no player of the team holds yet.
 * Three Handler loops blink the hint text, the arrows and the GO button in turn, and shared state
 * passes between screens through Helper's static fields.
 */
package com.quarerio.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SyroDor.app.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quarerio.app.model.Edit_player_model;
import com.quarerio.app.model.model;
import com.quarerio.app.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for GO and its own touch listener for the wheel, so
 * onClick and onTouch hold the whole draw flow.
 */
public class fragment_select_team extends Fragment implements OnClickListener,
		OnTouchListener {
	private View rootView;
	private Button btn_GO;
	private EditText edt_enter_player;
	/**
	 * The two arrow images are swapped between two drawables by timedTask1 while the wheel waits
	 * to be spun.
	 */
	private ImageView spinnwheel, arrowImage1, arrowImage2;
	/**
	 * Holds the scaled result bitmap with the drawn number that setDrawble returns after a spin.
	 */
	private Bitmap temp1;
	private AdView adView;
	private AnimationDrawable animationDrawable;
	private TextView txt_title, txt_spin_title;
	Random random = new Random();
	/**
	 * animationCheck turns true once the spin animation has finished, and GO needs it. go is set
	 * by setDrawble and is true only when a competitor was picked. The three hint_color flags each
	 * hold the current phase of one blink loop.
	 */
	private boolean animationCheck = false, go = false, hint_color = false,
			hint_color1 = false, hint_color2 = false;
	private int cnt1 = 1, cnt = 0;
	Animation anim;
	Handler handler, handler1, handler2;
	Runnable timedTask, timedTask1, timedTask2;
	String url12;
	ProgressDialog pd;
	/**
	 * Set by setDrawble once a number has been drawn, so the wheel can be spun only once per view.
	 */
	boolean checkSpinWheel = false;

	/**
	 * Competitor ids already held by the team's players, in the order of their Player_name
	 * entries. competitors() matches them against the server list.
	 */
	ArrayList<String> Edit_player_comp_id;
	ArrayList<Edit_player_model> edit_model_list;
	/**
	 * comp_check and comp_check_name are parallel lists of competitor ids and names from the
	 * server, and matched entries are removed from both together. final_comp_check_name is only
	 * allocated here.
	 */
	ArrayList<String> comp_check, comp_check_name, final_comp_check_name;

	/**
	 * Builds the screen. The order matters: the views and the progress dialog exist before any
	 * fetch starts, and both blink handlers need the views that init found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cleared on every new view, so a view that comes back from the back stack needs a fresh
		// spin before GO works.
		animationCheck = false;
		checkSpinWheel = false;
		// If handler2 exists, a wheel was spun in an earlier view of this fragment. Its GO blink
		// is stopped, and check_flag is cleared so setAdapter fetches the competitor list again,
		// unless loadTeamPlayers below fetches the competitors still free.
		if (handler2 != null) {
			Helper.check_flag = Helper.curent_check_flag;
			handler2.removeCallbacks(timedTask2);
		}
		rootView = inflater.inflate(R.layout.fregment_select_team, container,
				false);
		// The shared competitor list and its numbers are emptied before setAdapter or
		// loadTeamPlayers refill them, because setDrawble picks from whatever this list holds.
		Helper.event_compititor_array.clear();
		Helper.numbers.clear();
		adSetUp(rootView);
		init(rootView);
		// The dialog must exist before setAdapter and loadTeamPlayers run, because both show it
		// in onPreExecute.
		pd = new ProgressDialog(getActivity());
		setAnimation();
		setAdapter();
		// curent_check_flag selects the filtered path. The four working lists are recreated here
		// because competitors() appends to them and indexes them by position.
		if (Helper.curent_check_flag) {
			Edit_player_comp_id = new ArrayList<String>();
			comp_check = new ArrayList<String>();
			comp_check_name = new ArrayList<String>();
			edit_model_list = new ArrayList<Edit_player_model>();
			final_comp_check_name = new ArrayList<String>();
			try {
				if (Helper.isConnectingToInternet(getActivity())) {
					loadTeamPlayers();
				} else {
					Toast.makeText(getActivity(),
							"Please connect to internet first", Toast.LENGTH_LONG)
							.show();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setListners();
		// This handler runs the hint blink and also carries the delayed end of a spin.
		// onDestroyView clears everything posted on it.
		handler = new Handler();
		// blink the player name hint until the field gets focus
		timedTask = new Runnable() {
			@Override
			public void run() {

				// Switches the hint between black and yellow every 500 ms. The loop runs until the
				// field gains focus, and cnt just counts the ticks.
				if (hint_color) {
					hint_color = false;
					edt_enter_player.setHintTextColor(Color.BLACK);

				} else {
					hint_color = true;
					edt_enter_player.setHintTextColor(Color.YELLOW);
				}
				cnt++;
				handler.postDelayed(timedTask, 500);
			}
		};
		handler.post(timedTask);
		// Focus is dropped so that the first tap on the field fires onFocusChange, which starts
		// the arrow blink.
		if (edt_enter_player.isFocused()) {

			edt_enter_player.clearFocus();
		}
		return rootView;
	}

	/**
	 * Sets a one-frame, one-shot drawable showing the still wheel, before any spin replaces it.
	 */
	private void setAnimation() {
		animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(getResources().getDrawable(
				R.drawable.bingo_nw1), 0);

		animationDrawable.setOneShot(true);
		spinnwheel.setImageDrawable(animationDrawable);
	}

	private void setListners() {
		btn_GO.setOnClickListener(this);
		spinnwheel.setOnTouchListener(this);
		// Focus on the name field moves the prompt on to the next step: the hint blink stops, the
		// hint colour becomes Helper.hint_color, the keyboard is shown, and the arrows start
		// blinking toward the wheel.
		edt_enter_player.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					handler.removeCallbacks(timedTask);
					edt_enter_player.requestFocus();
					edt_enter_player.setHintTextColor(Color
							.parseColor(Helper.hint_color));
					InputMethodManager mgr = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(edt_enter_player, InputMethodManager.SHOW_IMPLICIT);
					txt_spin_title.setText("NOW SPIN THE WHEEL");
					// Each focus gain creates a new handler1 and timedTask1, and the spin runnable
					// later removes the latest timedTask1 from it.
					handler1 = new Handler();
					// blink the arrows pointing at the wheel
					timedTask1 = new Runnable() {
						@Override
						public void run() {
							if (hint_color1) {
								hint_color1 = false;
								arrowImage1.setImageResource(R.drawable.arrow);
								arrowImage2.setImageResource(R.drawable.arrow);
							} else {
								hint_color1 = true;
								arrowImage1
										.setImageResource(R.drawable.arrow_1);
								arrowImage2
										.setImageResource(R.drawable.arrow_1);

							}
							handler1.postDelayed(timedTask1, 500);
						}
					};
					handler1.post(timedTask1);
				}
			}
		});
	}

	/**
	 * Loads every competitor of Helper.EVENT_ID into Helper.event_compititor_array, but only when
	 * Helper.check_flag is false. Because the flag is static, the request is skipped while an
	 * earlier load is still marked as done.
	 */
	private void setAdapter() {
		if (!Helper.check_flag) {

			// Spaces in the URL are encoded as %20 just before the request, because HttpGet
			// rejects raw spaces.
			url12 = Helper.WEBSERVICE + "list_competitors.php?user_id=2&event_id="
					+ Helper.EVENT_ID;
			new AsyncTask<String, Void, String>() {
				String json = "";
				InputStream is = null;

				// Runs on the UI thread and blocks the screen with the non-cancelable dialog until
				// onPostExecute dismisses it.
				protected void onPreExecute() {
					super.onPreExecute();
					pd.setMessage("Please Wait...");
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setCancelable(false);
					pd.show();
				}

				protected String doInBackground(String... params) {
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(
								url12.replace(" ", "%20"));
						HttpResponse httpResponse = httpClient
								.execute(httpGet);
						httpResponse.getStatusLine().getStatusCode();
						// read content
						HttpEntity httpEntity = httpResponse.getEntity();
						is = httpEntity.getContent();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If the request failed, is is still null and reading throws. The empty catch
					// then leaves json as the empty string, which makes the JSONObject constructor
					// in onPostExecute throw.
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null)
							sb.append(line + "\n");
						is.close();
						json = sb.toString();
					} catch (Exception e) {
					}

					return json;

				}

				@Override
				protected void onPostExecute(String resul) {

					try {
						JSONObject json = new JSONObject(resul);
						JSONArray results = json.optJSONArray("User");
						if (results == null) {
							String tost_message = json.getJSONObject("User")
									.getString("msg");
							Log.e("no data tost  ", tost_message);
							final Toast toast = Toast.makeText(getActivity(),
									tost_message, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							// Each competitor's list position i goes into Helper.numbers, and
							// setDrawble prints position plus one. Three competitors give 0, 1, 2
							// and appear on the wheel as 1, 2, 3.
							for (int i = 0; i < results.length(); i++) {
								JSONObject c = results.getJSONObject(i);
								String c_id = c.getString("competitor_id");
								String c_name = c.getString("competitor_name");
								String event_id = c.getString("event_id");
								model m1 = new model(c_id, c_name,
										event_id);
								m1.setCompid(c_id);
								m1.setCompname(c_name);
								m1.setEventid(event_id);
								Helper.event_compititor_array
										.add(m1);
								Helper.numbers.add(i);
								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Set after the try, so the flag is true even when parsing failed. The next
					// view then skips the request unless onCreateView or players() clears it.
					Helper.check_flag=true;
					pd.dismiss();
				}
			}.execute();
		}
	}

	/**
	 * Finds the views, empties the name field so the required-name checks start empty, and shows
	 * Helper.team_name as the title.
	 */
	private void init(View rootView) {
		btn_GO = (Button) rootView.findViewById(R.id.btn_GO);
		edt_enter_player = (EditText) rootView
				.findViewById(R.id.edt_enter_player);
		edt_enter_player.setText("");
		edt_enter_player.setFocusable(true);
		spinnwheel = (ImageView) rootView.findViewById(R.id.spinnwheel);
		txt_title = (TextView) rootView.findViewById(R.id.txt_title);
		txt_spin_title = (TextView) rootView.findViewById(R.id.txt_spin_title);
		arrowImage1 = (ImageView) rootView.findViewById(R.id.arrowImage1);
		arrowImage2 = (ImageView) rootView.findViewById(R.id.arrowImage2);
		txt_title.setText(Helper.team_name);
		if(edt_enter_player.isFocused())
		{
			edt_enter_player.clearFocus();
		}
	}

	

	/**
	 * Looks up the banner in the rootView field rather than the parameter, so it must run after
	 * rootView is inflated.
	 */
	private void adSetUp(View view) {
		adView = (AdView) rootView.findViewById(R.id.adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	/**
	 * GO handler. The keyboard is hidden first, with a null token when nothing has focus, and the
	 * entered name is stored in Helper.PlayerName whether or not it is empty.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity()
				.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		Helper.PlayerName = edt_enter_player.getText().toString();
		String Title = null;
		if (Helper.PlayerName == null
				|| TextUtils.isEmpty(Helper.PlayerName)) {
			Toast.makeText(getActivity(), "Please enter player full Name",
					Toast.LENGTH_SHORT).show();
		} else {
			Fragment fragment = null;
			switch (v.getId()) {
			case R.id.btn_GO:
				// GO opens the result only after a spin has finished. Before that, the toast asks
				// for a spin and fragment stays null.
				if (animationCheck) {
					Title = Helper.Title;
					Helper._check_flag = true;
					fragment = new fragment_team_result();
					break;
				} else {
					Toast.makeText(getActivity(),
							"Please spin the wheel to assign sweep",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// go is true only if setDrawble actually picked a competitor, so GO does nothing when
			// the list was empty.
			if (go) {
				if (fragment != null) {
					edt_enter_player.setText("");
					FragmentManager fragmentManager = getFragmentManager();
					// The result screen replaces this one in frame_container and is added to the
					// back stack, so Back returns here and onCreateView runs again.
					fragmentManager
							.beginTransaction()
							.setCustomAnimations(R.animator.slide_in_left,
									R.animator.slide_out_right,
									R.animator.slide_in_left,
									R.animator.slide_out_right)
							.replace(R.id.frame_container, fragment)
							.addToBackStack("").commit();
					getActivity().getActionBar().setTitle(Title);
				}
			}
		}
	}

	/**
	 * The progress dialog is dismissed on pause so it does not outlive the visible screen.
	 */
	@Override
	public void onPause() {
		adView.pause();
		if(pd.isShowing())
		{
			pd.dismiss();
		}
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

	/**
	 * Spins the wheel on a touch. It needs a non-empty name and no earlier spin in this view, and
	 * the animation starts only on ACTION_DOWN.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		System.gc();
		if (edt_enter_player.getText().toString() == null
				|| TextUtils.isEmpty(edt_enter_player.getText().toString())) {
			Toast.makeText(getActivity(),
							"Please first enter player full name",
							Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (checkSpinWheel) {
			Toast.makeText(getActivity(),
					"Wheel already spinned.!!",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		else 
		{
			// The return value is true only on ACTION_DOWN. Every other action falls through to
			// the final return false.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				spinnwheel.clearAnimation();
				// The eight frames nw2 to nw9 are added twice, so a spin runs 16 frames of 150 ms
				// each, 2400 ms in all. That matches the delay of the result runnable below.
				animationDrawable = new AnimationDrawable();
				animationCheck = false;
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw2), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw3), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw4), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw5), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw6), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw7), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw8), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw9), 150);
				
				// Second pass of the same eight frames, so the wheel turns twice.
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw2), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw3), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw4), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw5), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw6), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw7), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw8), 150);
				animationDrawable.addFrame(getResources().getDrawable(
						R.drawable.bingo_nw9), 150);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			spinnwheel.setImageDrawable(animationDrawable);
			// The drawable is one-shot because it is created with the default setting and
			// setOneShot is never called on it. The runnable below replaces it with the result
			// bitmap.
			animationDrawable.start();
			// Posted on the screen's handler, so that leaving the screen drops it
			// after the spin animation, show the result and blink the GO button
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Set before drawing, so GO passes its spin check even if setDrawble finds no
					// competitor. In that case go stays false and GO still does nothing.
					animationCheck = true;
					spinnwheel.clearAnimation();
					try {
						// The result is scaled to the wheel view's current pixel size, so the
						// number lands at the same spot on the image.
						temp1 = setDrawble(spinnwheel.getWidth(),
								spinnwheel.getHeight());
						spinnwheel.setImageBitmap(temp1);
						// The arrow blink stops and the GO blink starts. GO toggles between
						// visible and invisible every 500 ms until the view is destroyed or
						// rebuilt.
						handler1.removeCallbacks(timedTask1);
						handler2 = new Handler();
						timedTask2 = new Runnable() {
							@Override
							public void run() {
								if (hint_color2) {
									hint_color2 = false;
									btn_GO.setVisibility(View.INVISIBLE);
								} else {
									hint_color2 = true;
									btn_GO.setVisibility(View.VISIBLE);
								}
								handler2.postDelayed(timedTask2, 500);
							}
						};
						handler2.post(timedTask2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 2400);
			return true;
		}
		}
		return false;
	}

	/**
	 * Decodes the result image, scales it to WIDTH by HEIGHT, and picks a random index into
	 * Helper.event_compititor_array. The picked id and name go into Helper, and that competitor's
	 * number is painted onto the image.
	 */
	public Bitmap setDrawble(int WIDTH, int HEIGHT) {
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.result_1);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		Bitmap bm1 = null;
		try {
			// createScaledBitmap copies the source's config. On OutOfMemoryError the full-size
			// decode is recycled and decoded again as RGB_565, which takes 2 bytes per pixel
			// instead of 4. A 600 by 600 result then needs 720,000 bytes instead of 1,440,000.
			bm1 = Bitmap.createScaledBitmap(bm, WIDTH, HEIGHT, true);
		} catch (OutOfMemoryError e) {
			if (bm != null) {
				bm.recycle();
				bm = null;
				System.gc();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = 1;
			options.inPurgeable = true;
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.result_1, options);
			bm1 = Bitmap.createScaledBitmap(bm, WIDTH, HEIGHT, true);
		}
		// The canvas draws straight into the scaled bitmap, so the returned bitmap already carries
		// the number.
		Canvas canvas = new Canvas(bm1);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		Random number = new Random();
		int num = 0;
		
		// nextInt(num) gives a value from 0 to num-1, so with 5 competitors Helper.ran is 0 to 4.
		// Helper.ran also indexes Helper.numbers when the text is drawn.
		try {
			num = Helper.event_compititor_array.size();
			Helper.ran = number.nextInt(num);
			Helper.competitor_id = Helper.event_compititor_array.get(Helper.ran).getCompid();
			Helper.competitorName = Helper.event_compititor_array
					.get(Helper.ran).getCompname();
			go = true;
		} catch (IllegalArgumentException e) {
			// An empty list makes nextInt(0) throw IllegalArgumentException. The handler pops each
			// back stack entry it visits and tells the user no competitors are left.
			go = false;
			for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); ++i) {
				int rootFragment = getFragmentManager().getBackStackEntryAt(i)
						.getId();
				getFragmentManager().popBackStack(rootFragment,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			Toast.makeText(getActivity(),
					"No compititors left in this league", Toast.LENGTH_SHORT)
					.show();
		}catch (IndexOutOfBoundsException e) {
			// Same handling when the index is out of range for the list.
			go = false;
			for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); ++i) {
				int rootFragment = getFragmentManager().getBackStackEntryAt(i)
						.getId();
				getFragmentManager().popBackStack(rootFragment,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			Toast.makeText(getActivity(),
					"No compititors left in this league", Toast.LENGTH_SHORT)
					.show();
		}
		// textSize according to resolution
		float textSize = 0;
		float strokeWidth = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int deviceWidth = metrics.widthPixels;
		// The text size and offset are picked by screen width bands: 1080 and wider, 720 to 1079,
		// and below 720.
		if (deviceWidth >= 1080) {
			// One-digit and two-digit numbers get different x offsets. With Paint's default left
			// alignment, x is where the text starts. On a 600-pixel-wide result in the widest
			// band, "5" starts at 305 and "12" at 295, so both sit near the centre.
			if ((Integer.toString(Helper.numbers.get(Helper.ran) + 1)).length() == 1) {
				textSize = 38f;
				strokeWidth = 50f;
				paint.setTextSize(textSize);
				paint.setStrokeWidth(strokeWidth);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1),
						((bm1.getWidth())/2)+5, ((bm1.getHeight())/2)-195, paint);
			} else {
				textSize = 36f;
				strokeWidth = 50f;
				paint.setTextSize(textSize);
				paint.setStrokeWidth(strokeWidth);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1),
						((bm1.getWidth())/2)-5, ((bm1.getHeight())/2)-195, paint);
			}
		} else if (deviceWidth >= 720 && deviceWidth < 1080) {
			if ((Integer.toString(Helper.numbers.get(Helper.ran) + 1)).length() == 1) {
				textSize = 34f;
				strokeWidth = 50f;
				paint.setTextSize(textSize);
				paint.setStrokeWidth(strokeWidth);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1),
						((bm1.getWidth())/2), ((bm1.getHeight())/2)-128, paint);
			} else {
				textSize = 32f;
				strokeWidth = 50f;
				paint.setTextSize(textSize);
				paint.setStrokeWidth(strokeWidth);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1),
						((bm1.getWidth())/2)-7, ((bm1.getHeight())/2)-127, paint);
			}
			
		} else {
			// The narrowest band uses a 16 px text size for both digit counts and only nudges the
			// position.
			if ((Integer.toString(Helper.numbers.get(Helper.ran) + 1)).length() == 1) {
				textSize = 16f;
				strokeWidth = 30f;
				paint.setTextSize(textSize);
				paint.setStrokeWidth(strokeWidth);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1),
						((bm1.getWidth())/2), ((bm1.getHeight())/2)-78, paint);
			} else {
				textSize = 16f;
				strokeWidth = 30f;
				paint.setTextSize(textSize);
				paint.setStrokeWidth(strokeWidth);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1),
						((bm1.getWidth())/2)-2, ((bm1.getHeight())/2)-77, paint);
			}
		}
		canvas.drawBitmap(bm1, 0, 0, paint);
		// Marks the wheel as spun, which blocks further touches in onTouch.
		checkSpinWheel = true;
		return bm1;
	}

	/**
	 * Builds the player-list URL from the USER_ID saved in the "userData" preferences plus the
	 * event and team ids. The checked exceptions in the signature are declared, but the call
	 * itself only starts the async request.
	 */
	protected void loadTeamPlayers() throws InterruptedException, ExecutionException,
			JSONException {
		SharedPreferences sp = getActivity().getSharedPreferences("userData",
				Activity.MODE_PRIVATE);
		String u_id = sp.getString("USER_ID", null);
		String url = Helper.WEBSERVICE + "list_team_player.php?user_id="
				+ u_id + "&event_id=" + Helper.EVENT_ID + "&team_id="
				+ Helper.team_id;
		Log.e("url ", url);
		// The competitor request is sent once the player reply is in.
		new webCall() {
			// webCall's own onPostExecute dismisses the dialog first, and then the reply is
			// parsed. A JSONException, for example from an empty reply, is only logged.
			protected void onPostExecute(String json_result) {
				super.onPostExecute(json_result);
				try {
					players(json_result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute(url);
	}

	/**
	 * Records the competitor id of each existing team player, then requests the full competitor
	 * list. The players must be stored before the second request starts, because competitors()
	 * compares against them.
	 */
	protected void players(String json_result) throws JSONException {
		JSONObject jsonObject = new JSONObject(json_result);
		JSONArray Player_name = jsonObject.optJSONArray("Player_name");
		if (Player_name != null) {
			for (int i = 0; i < Player_name.length(); i++) {
				JSONObject tj = Player_name.getJSONObject(i);
				String compititor_id = tj.getString("compititor_id");
				Edit_player_model player_model = new Edit_player_model();
				player_model.setCompititor_id(compititor_id);
				Edit_player_comp_id.add(compititor_id);
				edit_model_list.add(player_model);
			}
			String url1 = Helper.WEBSERVICE + "list_competitors.php?user_id=2&event_id="
					+ Helper.EVENT_ID;

			new webCall() {
				protected void onPostExecute(String json_result1) {
					super.onPostExecute(json_result1);
					try {
						competitors(json_result1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute(url1);
		} else {
			// With no player array, the reply is read as an object carrying "msg". check_flag is
			// cleared so setAdapter loads the full competitor list instead.
			JSONObject result = jsonObject.getJSONObject("Player_name");
			String tost_message = result.getString("msg");
			Log.e("no data tost 1", tost_message);
			Helper.check_flag = false;
			setAdapter();
		}
	}

	/**
	 * Fills Helper.event_compititor_array with only the competitors not yet held by the team's
	 * players. It also records the name on each existing player's model.
	 */
	protected void competitors(String json_result1) throws JSONException {
		JSONObject jsonObject1 = new JSONObject(json_result1);
		JSONArray User = jsonObject1.optJSONArray("User");
		// With no "User" array the method returns early, so the shared list stays empty from
		// onCreateView. A later spin then reaches the empty-list branch in setDrawble.
		if (User == null) {
			Toast.makeText(getActivity(), "No compititors available ",
					Toast.LENGTH_LONG).show();
			return;
		}
		for (int i = 0; i < User.length(); i++) {
			JSONObject jt1 = User.getJSONObject(i);
			String Comp_id1 = jt1.getString("competitor_id");
			String Comp_name = jt1.getString("competitor_name");
			comp_check.add(Comp_id1);
			comp_check_name.add(Comp_name);
		}
		// drop competitors already taken by players of this team
		for (int i = 0; i < Edit_player_comp_id.size(); i++) {
			// Ids are compared without regard to case. On a match, the name goes onto player i's
			// model, and that competitor is removed from both parallel lists at index j.
			for (int j = 0; j < comp_check.size(); j++) {
				if (Edit_player_comp_id.get(i).equalsIgnoreCase(
						comp_check.get(j))) {
					String final_comp_name = comp_check_name.get(j);
					edit_model_list.get(i).setContry(final_comp_name);
					comp_check_name.remove(j);
					comp_check.remove(j);
				}
			}
		}
		// The remaining competitors get numbers by their place in the filtered list. With A, B, C
		// on the server and B taken, A and C get 0 and 1 and appear on the wheel as 1 and 2.
		for (int i = 0; i < comp_check_name.size(); i++) {
			Edit_player_model edit_player_model = new Edit_player_model();
			edit_player_model.setContry(comp_check_name.get(i));
			edit_model_list.add(edit_player_model);
			String c_id = comp_check.get(i);
			String c_name = comp_check_name.get(i);
			model m1 = new model(c_id, c_name,
					Helper.EVENT_ID);
			m1.setCompid(c_id);
			m1.setCompname(c_name);
			m1.setEventid(Helper.EVENT_ID);
			Helper.event_compititor_array
					.add(m1);
			Helper.numbers.add(i);
		}
	}

	/**
	 * Shared async GET for the chained requests. It shows the dialog before the request and hides
	 * it after. Callers subclass it and override onPostExecute, calling super first.
	 */
	private class webCall extends AsyncTask<String, Void, String> {
		String json = "";
		InputStream is = null;

		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Please Wait...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();
		}

		protected String doInBackground(String... params) {
			// Every URL in params is fetched in turn, and json keeps only the body of the last
			// one. A failed request leaves the empty string or an earlier body.
			for (String url : params) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
					HttpResponse httpResponse = httpClient.execute(httpGet);
					httpResponse.getStatusLine().getStatusCode();
					// read content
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
					while ((line = reader.readLine()) != null)
						sb.append(line + "\n");
					is.close();
					json = sb.toString();
				} catch (Exception e) {
				}
			}
			// Decoded as ISO-8859-1, the same as in setAdapter.
			return json;
		}

		protected void onPostExecute(String result) {
			pd.dismiss();
			super.onPostExecute(result);
		}
	}
	/**
	 * Every pending post on handler is removed, including a spin runnable still waiting out its
	 * 2400 ms, so nothing touches the views after they are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
		if (handler1 != null) {
			handler1.removeCallbacks(timedTask1);
		}
		if (handler2 != null) {
			handler2.removeCallbacks(timedTask2);
		}
		// The wheel reference is cleared with the view. onCreateView finds it again through init.
		spinnwheel=null;
	}

}
