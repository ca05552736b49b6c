/*
 * Runs the screen where a user types a player's name, spins a wheel and is given one randomly
 * drawn competitor, then moves on to a result screen. On creation it fills the shared competitor
 * lists in Helper from the web service. When Helper.check_flag is false it loads the full event
 * list. When Helper.curent_check_flag is set it loads a team's players, then the event list minus
 * the competitors those players already hold. Three Handler loops blink the name hint, the arrows
 * and the GO button every 500 ms: the first starts at creation, the second when the name field
 * gains focus, the third when a spin ends. A wheel touch plays a 2400 ms animation, then draws the
 * pick's 1-based number onto the result image, and GO opens the result screen only after a
 * successful pick.
 */
package com.quarerio.app;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class Fragment_custom_select_team extends Fragment implements View.OnClickListener,View.OnTouchListener{

	private Button btn_GO;
	private EditText edt_enter_player;
    private TextView txt_spin_title,txt_title;
	private View rootView;
	private ImageView spinnwheel,arrowImage1,arrowImage2;
	Animation anim;
	private Bitmap temp1;
	/**
	 * animationCheck becomes true when the 2400 ms spin delay ends. go becomes true only when
	 * setDrawble actually drew a competitor, and false when the list was empty.
	 */
	private boolean animationCheck=false,go=false;
	private AnimationDrawable animationDrawable,animationDrawable1;
	/**
	 * Each hint_color flag holds the current phase of one 500 ms blink loop; its runnable picks
	 * the state from the flag and flips it.
	 */
	private boolean hint_color=false;
	private boolean hint_color1=false;
	private boolean hint_color2=false;
	Handler handler1,handler2;
	Runnable timedTask1,timedTask2;
	private int cnt1=1;
	AdView adView;
	ProgressDialog pd;
	Handler handler;
	Runnable timedTask;
	private int cnt=0;
	/**
	 * Entry i of edit_model_list and of Edit_player_comp_id comes from the same team player, which
	 * competitors() relies on when it writes a name into edit_model_list.get(i). comp_check and
	 * comp_check_name are parallel id and name lists from the competitor response.
	 */
	ArrayList<Edit_player_model> edit_model_list;
	ArrayList<String> Edit_player_comp_id, comp_check,comp_check_name,final_comp_check_name;
	/**
	 * Set by setDrawble only after a successful draw, and onTouch refuses further spins once it is
	 * true. It stays false after a draw over an empty list, so the wheel can be spun again.
	 */
	boolean checkSpinWheel=false;
	String url12;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fregment_select_team, container, false);
		// Cleared so competitors from a previous visit, and their numbers, are not mixed into this
		// one's lists.
		Helper.event_compititor_array.clear();
		Helper.numbers.clear();
		init(rootView);

		// Look up the AdView as a resource and load a request.
		adView = (AdView)rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Created before setAdapter and loadTeamPlayers because their tasks show this dialog in
		// onPreExecute.
		pd=new ProgressDialog(getActivity());
		setAnimation();
		setAdapter();
		// The lists are created before loadTeamPlayers because players() and competitors() append
		// to them when the responses arrive.
		if(Helper.curent_check_flag){
			Edit_player_comp_id = new ArrayList<String>();
			comp_check = new ArrayList<String>();
			comp_check_name = new ArrayList<String>();
			edit_model_list = new ArrayList<Edit_player_model>();
			final_comp_check_name = new ArrayList<String>();
			try{
				if(Helper.isConnectingToInternet(getActivity())){

					loadTeamPlayers();
				}
				else
				{
					Toast.makeText(getActivity(), "Please connect to internet first", Toast.LENGTH_LONG).show();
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
		handler = new Handler();
		// Reposts itself every 500 ms, alternating the hint between black and yellow, until the
		// name field gains focus or onDestroy clears the handler.
		timedTask = new Runnable() {
			public void run() {							
				if(hint_color==true){
					hint_color=false;
					edt_enter_player.setHintTextColor(Color.BLACK);
				}else if(hint_color==false){
					hint_color=true;
					edt_enter_player.setHintTextColor(Color.YELLOW);
				}
				cnt+=1;
				handler.postDelayed(timedTask, 500);
			}
		};
		handler.post(timedTask);

		//clear focus from edittext
		if(edt_enter_player.isFocused())
			edt_enter_player.clearFocus();

		return rootView;

	}



	/**
	 * Idle wheel: a single frame with zero duration, shown until a touch replaces the drawable.
	 */
	private void setAnimation() {
		animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw1),0);
		animationDrawable.setOneShot(false);    	                        
		spinnwheel.setImageDrawable(animationDrawable);
	}


	private void setListners() {
		btn_GO.setOnClickListener(this);
		spinnwheel.setOnTouchListener(this);

		edt_enter_player.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					handler.removeCallbacks(timedTask);
					edt_enter_player.requestFocus();
					// Helper.hint_color must be a colour string that Color.parseColor accepts, or
					// it throws IllegalArgumentException.
					edt_enter_player.setHintTextColor(Color.parseColor(Helper.hint_color));
					InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(edt_enter_player, InputMethodManager.SHOW_IMPLICIT);	
					txt_spin_title.setText("NOW SPIN THE WHEEL");

					// Arrow blink: both arrows alternate between arrow and arrow_1 every 500 ms;
					// it is stopped when a spin ends and in onDestroy.
					handler1 = new Handler();
					timedTask1 = new Runnable() {
						public void run() {							
							if(hint_color1==true){
								hint_color1=false;
								arrowImage1.setImageResource(R.drawable.arrow);
								arrowImage2.setImageResource(R.drawable.arrow);
							}else if(hint_color1==false){
								hint_color1=true;
								arrowImage1.setImageResource(R.drawable.arrow_1);
								arrowImage2.setImageResource(R.drawable.arrow_1);
							}
							handler1.postDelayed(timedTask1, 500);
						}
					};
					handler1.post(timedTask1);


				}
			}
		});

	}


	private void setAdapter() {
		// Fetches only while check_flag is false. onPostExecute sets the flag whatever the
		// outcome, so a later call with the flag still set does nothing.
		if(!Helper.check_flag){
			SharedPreferences sharedPreferences= getActivity().getSharedPreferences("userData",Context.MODE_PRIVATE);
			String u_id11 = sharedPreferences.getString("USER_ID", null);
			url12=Helper.WEBSERVICE+"list_competitors.php?user_id="+u_id11+"&event_id="+Helper.EVENT_ID;

			new AsyncTask<String, Void , String>(){
				InputStream is = null;
				String json = "";
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd.setMessage("Please Wait...");
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setCancelable(false);
					pd.show();

				}
				@Override
				protected String doInBackground(String... params) {
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						// Spaces become %20; no other escaping is applied to the query values.
						HttpGet httpGet = new HttpGet(url12.replace(" ", "%20"));
						HttpResponse httpResponse = httpClient.execute(httpGet);
						int j = httpResponse.getStatusLine().getStatusCode();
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
						// The body is decoded as ISO-8859-1 and rejoined with "\n" after each
						// line. If the request failed, is stays null, the reader throws, the
						// exception is swallowed and json stays empty. new JSONObject("") then
						// throws in onPostExecute, is caught there, and leaves the lists
						// unchanged.
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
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
						JSONObject json = new JSONObject(result);					
						JSONArray results = json.optJSONArray("User");					
						// "User" is either an array of competitors or a single object carrying a
						// msg. optJSONArray returns null in the object case.
						if(results==null){	
							JSONObject result1 = json.getJSONObject("User");
							String tost_message=result1.getString("msg");
							Toast toast=Toast.makeText(getActivity(), tost_message, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else{
							for (int i = 0; i < results.length(); i++) {
								JSONObject c = results.getJSONObject(i);														
								String c_id = c.getString("competitor_id");								
								String c_name = c.getString("competitor_name");							
								String event_id = c.getString("event_id");			

								model m1 = new model(c_id, c_name, event_id);
								m1.setCompid(c_id);
								m1.setCompname(c_name);
								m1.setEventid(event_id);					
								Helper.event_compititor_array.add(m1);
								// numbers[i] = i, so the number later drawn on the wheel is the
								// list position plus one: three competitors give 1 to 3.
								Helper.numbers.add(i);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Helper.check_flag=true;
					pd.dismiss();

				}

			}.execute();

		}
	}




	private void init(View rootView) {
		btn_GO=(Button) rootView.findViewById(R.id.btn_GO);
		edt_enter_player=(EditText) rootView.findViewById(R.id.edt_enter_player);
		txt_spin_title=(TextView) rootView.findViewById(R.id.txt_spin_title);	
		edt_enter_player.setFocusable(true);		
		spinnwheel=(ImageView) rootView.findViewById(R.id.spinnwheel);
		txt_title=(TextView) rootView.findViewById(R.id.txt_title);
		txt_title.setText(Helper.team_name);
		arrowImage1=(ImageView) rootView.findViewById(R.id.arrowImage1);
		arrowImage2=(ImageView) rootView.findViewById(R.id.arrowImage2);

		//clear focus from edittext
		if(edt_enter_player.isFocused())
			edt_enter_player.clearFocus();

	}

	@Override
	public void onClick(View v) {

		InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// getCurrentFocus may be null, in which case a null token is passed.
		inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		Helper.PlayerName = edt_enter_player.getText().toString();

		if(Helper.PlayerName !=null && !TextUtils.isEmpty(Helper.PlayerName)){
			String Title=null;
			Fragment fragment = null;
			switch (v.getId()) {
			case R.id.btn_GO:
				// Stays false until the spin delay has ended, so GO before a spin only shows the
				// toast.
				if(animationCheck){
					Title=Helper.Title;
					Helper._check_flag=true;
					fragment = new Fragment_custom_team_result();
				}else{
					Toast.makeText(getActivity(), "Please spin the wheel to assign sweep", Toast.LENGTH_SHORT).show();
				}
				break;		

			default:
				break;
			}


			// go separates a completed spin that drew a competitor from one over an empty list.
			// The empty case gets the toast below.
			if(go==true){
				if (fragment != null) {
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().
					setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right,
							R.animator.slide_in_left, R.animator.slide_out_right).
							replace(R.id.frame_container, fragment)
							.commit();	

					getActivity().getActionBar().setTitle(Title);
				}
			}else if(animationCheck){
				Toast.makeText(getActivity(), "No compititors in this league", Toast.LENGTH_SHORT).show();
			}


		}
		else
			Toast.makeText(getActivity(), "Please enter player full name", Toast.LENGTH_SHORT).show();


	}

	

	@Override
	public void onPause() {
		// A request may still be running; the dialog is dismissed so it does not stay up over a
		// paused screen.
		if(pd.isShowing()){
			pd.dismiss();
		}
		super.onPause();
	}



	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		// Clears the hint blink and any pending spin-end runnable. The arrow and GO loops run on
		// their own handlers, which exist only once created, hence the null checks.
		handler.removeCallbacksAndMessages(null);
		if(handler1!=null)
			handler1.removeCallbacks(timedTask1);
		if(handler2!=null)
			handler2.removeCallbacks(timedTask2);
		super.onDestroy();
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean value = false;
		// handler1 only exists once the name field has received focus
		if(handler1!=null)
			handler.removeCallbacks(timedTask);

		final String PlayerName = edt_enter_player.getText().toString();
		// Checked on every touch event, so each event on an empty name raises the toast.
		if(PlayerName ==null || TextUtils.isEmpty(PlayerName)){
			Toast.makeText(getActivity(), "Please first enter player full name",Toast.LENGTH_SHORT).show();
		}
		else{
			if(checkSpinWheel){
				Toast.makeText(getActivity(), "Wheel already spinned.!!", Toast.LENGTH_SHORT).show();
			}
		else{
			// Only ACTION_DOWN starts a spin. Returning true for it keeps the gesture's later
			// events coming here, where they return false.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				try {
					// Sixteen frames of 150 ms each, two passes through bingo_nw2 to bingo_nw9,
					// total 2400 ms, matching the delay below so the result replaces the wheel as
					// the frames finish. If an OutOfMemoryError stops the loading, the drawable
					// keeps only the frames added before it.
					animationDrawable=new AnimationDrawable();
					animationCheck = false ;
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw2),150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw3), 150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw4),150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw5), 150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw6),150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw7), 150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw8),150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw9), 150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw2),150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw3), 150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw4),150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw5), 150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw6),150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw7), 150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw8),150);
					animationDrawable.addFrame(getResources().getDrawable(R.drawable.bingo_nw9), 150);
				}catch(OutOfMemoryError e) { 
					e.printStackTrace();
				}


				spinnwheel.setImageDrawable(animationDrawable);
				animationDrawable.start();
				// Posted on the screen's handler, so that leaving the screen drops it
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						animationCheck=true;
						spinnwheel.clearAnimation();
						temp1 = setDrawble(spinnwheel.getWidth(), spinnwheel.getHeight());						
						spinnwheel.setImageBitmap(temp1);

						// handler1 is assigned only in the focus listener, so this step assumes
						// the name field gained focus earlier.
						handler1.removeCallbacks(timedTask1);
						handler2 = new Handler();
						timedTask2 = new Runnable() {
							public void run() {							
								if(hint_color2==true){
									hint_color2=false;
									btn_GO.setVisibility(View.INVISIBLE);
								}else if(hint_color2==false){
									hint_color2=true;
									btn_GO.setVisibility(View.VISIBLE);
								}
								handler2.postDelayed(timedTask2, 500);
							}
						};
						handler2.post(timedTask2);

					}
				}, 2400);
				// value is true only for the ACTION_DOWN path that started a spin.
				value = true;
			}
	
		}
		}



		return value;

	}





	/**
	 * Scales the result image to the wheel's width and height and picks a random index. It stores
	 * the index in Helper.ran and the pick's id and name in Helper, then writes its number onto
	 * the image. go and checkSpinWheel are updated as side effects.
	 */
	public Bitmap setDrawble(int width, int height){


		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.result_1);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}      

		//resize bitmap
		Bitmap bm1 = Bitmap.createScaledBitmap(bm, width, height, true);  

		Canvas canvas = new Canvas(bm1);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		Random number = new Random();

		try{
			int num = Helper.event_compititor_array.size();
			// nextInt(num) returns 0 to num-1, so five competitors give ran in 0..4. With num 0 it
			// throws IllegalArgumentException, caught below.
			Helper.ran = number.nextInt(num);

			Helper.competitor_id=Helper.event_compititor_array.get(Helper.ran).getCompid();
			Helper.competitorName=Helper.event_compititor_array.get(Helper.ran).getCompname();

			go=true;

		}catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			go=false;

			Toast.makeText(getActivity(), "No compititors in this league", Toast.LENGTH_SHORT).show();
			// No number to draw: the wheel shows the plain result image.
			return bm1;
		}



		//getting the Display Metrics of the Screen
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Three width buckets, 1080 and up, 720 to 1079, and below 720, each choose a text size
		// and a position above the centre: 195, 130 or about 78 px.
		int widthPixels = metrics.widthPixels;
		
		if(widthPixels>=1080){
			// The shown number is numbers.get(ran)+1, and its digit count selects the x offset.
			// Example at width 1080: ran 9 with numbers[9] = 9 gives "10", two digits, so size 36
			// at width/2-5.
			if(Integer.toString(Helper.numbers.get(Helper.ran)+1).length()==1){
				paint.setTextSize(38);
				paint.setStrokeWidth(50);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1), bm1.getWidth()/2+5, bm1.getHeight()/2-195, paint);     
				
			}
			else{
				paint.setTextSize(36);
				paint.setStrokeWidth(50);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1), bm1.getWidth()/2-5, bm1.getHeight()/2-195, paint);     
			}
		}else if(widthPixels>=720 && widthPixels<1080){
			if(Integer.toString(Helper.numbers.get(Helper.ran)+1).length()==1){
				paint.setTextSize(34);
				paint.setStrokeWidth(50);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1), bm1.getWidth()/2-7, bm1.getHeight()/2-130, paint);     
			}
			else{
				paint.setTextSize(34);
				paint.setStrokeWidth(50);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1), bm1.getWidth()/2-5, bm1.getHeight()/2-130, paint);     
			}
		}else{
			if(Integer.toString(Helper.numbers.get(Helper.ran)+1).length()==1){
				paint.setTextSize(16);
				paint.setStrokeWidth(30);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1), bm1.getWidth()/2, bm1.getHeight()/2-78, paint);     
			}
			else{
				paint.setTextSize(16);
				paint.setStrokeWidth(30);
				canvas.drawText(Integer.toString(Helper.numbers.get(Helper.ran)+1), bm1.getWidth()/2-2, bm1.getHeight()/2-77, paint);     
			}
		}

		canvas.drawBitmap(bm1, 0, 0, paint);  
		
		// Set only here, after a competitor was drawn; onTouch checks it to block a second spin.
		checkSpinWheel=true;
		return bm1;
	}



	/**
	 * The request carries user, event and team ids. The response is parsed by players() on the
	 * main thread.
	 */
	protected void loadTeamPlayers() throws InterruptedException, ExecutionException, JSONException {
		SharedPreferences sharedPreferences= getActivity().getSharedPreferences("userData",Context.MODE_PRIVATE);
		String u_id = sharedPreferences.getString("USER_ID", null);
		String url=Helper.WEBSERVICE+"list_team_player.php?user_id="+u_id+"&event_id="+Helper.EVENT_ID+"&team_id="+Helper.team_id;
		// The dialog shown in onPreExecute covers the wait.
		new webCall() {
			protected void onPostExecute(String json_result) {
				// super dismisses the dialog before parsing, so the follow-up request in players()
				// shows it again.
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
	 * Parses the team's players and chains the competitor request, or falls back to the full list
	 * when the response carries a message instead.
	 */
	protected void players(String json_result) throws JSONException {
		JSONObject jsonObject = new JSONObject(json_result);				
		JSONArray Player_name = jsonObject.optJSONArray("Player_name");				

		if(Player_name!=null){
			for (int i = 0; i < Player_name.length(); i++) {

				JSONObject tj = Player_name.getJSONObject(i); 


				// getString throws JSONException if any key is missing. That aborts the whole load
				// and is caught in the task's onPostExecute.
				String player_id = tj.getString("player_id");
				String team_id = tj.getString("team_id");
				String event_id = tj.getString("event_id");
				String compititor_id = tj.getString("compititor_id");
				String player_name = tj.getString("player_name");
				String player_email = tj.getString("player_email");

				Edit_player_model player_model = new Edit_player_model();

				// Only compititor_id is kept on the model. Index i in Edit_player_comp_id and
				// edit_model_list refers to the same player.
				player_model.setCompititor_id(compititor_id);
				Edit_player_comp_id.add(compititor_id);
				edit_model_list.add(player_model);

			}

			SharedPreferences sharedPreferences= getActivity().getSharedPreferences("userData",Context.MODE_PRIVATE);
			String u_id1 = sharedPreferences.getString("USER_ID", null);
			String url1=Helper.WEBSERVICE+"list_competitors.php?user_id="+u_id1+"&event_id="+Helper.EVENT_ID;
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
		}else{
			// Non-array case: an object with msg. check_flag is cleared so setAdapter loads the
			// full competitor list instead.
			JSONObject result = jsonObject.getJSONObject("Player_name");
			String tost_message=result.getString("msg");
			Toast.makeText(getActivity(), tost_message, Toast.LENGTH_LONG).show();
			Helper.check_flag=false;
			setAdapter();
		}

	}

	protected void competitors(String json_result1) throws JSONException {
		JSONObject jsonObject1 = new JSONObject(json_result1);
		JSONArray User = jsonObject1.optJSONArray("User");	
		if(User==null){	
			JSONObject result = jsonObject1.getJSONObject("User");
			String tost_message=result.getString("msg");
			// The server's msg is read, but the fixed text is what the toast shows.
			Toast.makeText(getActivity(), "No compititors available ", Toast.LENGTH_SHORT).show();

		}
		else{
			for (int i = 0; i < User.length(); i++) {
				JSONObject jt1 = User.getJSONObject(i);
				String Comp_id1 = jt1.getString("competitor_id");
				String Comp_name = jt1.getString("competitor_name");
				comp_check.add(Comp_id1);
				comp_check_name.add(Comp_name);
			}

			// competitors already held by a player are taken off the list
			for(int i=0;i<Edit_player_comp_id.size();i++){
				for(int j=0;j<comp_check.size();j++){
					// Ids match case-insensitively. The matched name is copied onto that player's
					// model, then removed from both parallel lists at j so they stay aligned.
					if(Edit_player_comp_id.get(i).equalsIgnoreCase(comp_check.get(j))){
						String final_comp_name = comp_check_name.get(j);
						edit_model_list.get(i).setContry(final_comp_name);
						comp_check_name.remove(j);
						comp_check.remove(j);
					}
				}
			}

			// Competitors left over are appended after the player entries and to the Helper lists,
			// numbered from 0. Example: competitors A, B, C with B held gives A as 0 and C as 1,
			// shown on the wheel as 1 or 2.
			for(int k=0;k<comp_check_name.size();k++){
				Edit_player_model edit_player_model = new Edit_player_model();
				edit_player_model.setContry(comp_check_name.get(k));
				edit_model_list.add(edit_player_model);

				String c_id = comp_check.get(k);								
				String c_name =comp_check_name.get(k);							

				model m1 = new model(c_id, c_name, Helper.EVENT_ID);
				m1.setCompid(c_id);
				m1.setCompname(c_name);
				m1.setEventid(Helper.EVENT_ID);					
				Helper.event_compititor_array.add(m1);
				Helper.numbers.add(k);
			}

		}
	}

	/**
	 * Shared request task: it shows the dialog before running and dismisses it in onPostExecute.
	 * Callers override onPostExecute and call super first.
	 */
	private class webCall extends AsyncTask<String, Void , String>{
		InputStream is = null;
		String json = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Please Wait...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(false);
			pd.show();

		}
		@Override
		protected String doInBackground(String... params) {
			// Loops over every URL given, but json is overwritten each time, so only the last body
			// is returned; the callers pass one.
			for(String url:params){
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int j = httpResponse.getStatusLine().getStatusCode();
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
					// Read as in setAdapter: on a failed request is is null, the exception is
					// swallowed and an empty string is returned, which the callers' JSON parsing
					// then rejects.
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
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

}
