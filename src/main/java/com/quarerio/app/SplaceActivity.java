/*
 * Splash screen: shows its layout, initialises Crittercism, then after 3000 ms on a main-thread
 * Handler opens LoginActivity, finishes itself and applies slide animations.
 */
package com.quarerio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;

import com.SyroDor.app.R;
import com.crittercism.app.Crittercism;

public class SplaceActivity extends Activity {
Animation animationSlideInLeft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splace);
		
        // Define your custom App ID here
        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		
		 Handler handler = new Handler();
		    handler.postDelayed(new Runnable() {

		        @Override
		        public void run() {
		        	startActivity(new Intent(SplaceActivity.this, LoginActivity.class));
		            finish();
		            // Called right after finish so the custom animations replace the default
		            // transition.
		            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		        }
		    }, 3000);
	}
}
