/*
 * The start screen, whose three buttons lead to sign-in by email, registration, or Facebook
 * sign-in followed by registration. Every path ends in open, which starts the next activity and
 * finishes this one. Facebook sign-in keeps the id in Helper.fb_id and the name and device country
 * in the "fBLoginPrefe" preferences, then opens registration with the "facebookLogin" extra set to
 * true.
 */
package com.quarerio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.SyroDor.app.R;
import com.facebook.FacebookSignIn;
import com.quarerio.app.util.Helper;

/** The start screen: sign in with Facebook or with email, or register. */
public class LoginActivity extends Activity implements View.OnClickListener {
	Button btnFB_login, btnMail_login, btn_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);
		// Helper.dialogPref is a static field assigned only here, so screens that read it rely on
		// this activity having been created first.
		Helper.dialogPref = getSharedPreferences("dialogPref", Context.MODE_PRIVATE);

		btnFB_login = (Button) findViewById(R.id.btnFB_login);
		btnMail_login = (Button) findViewById(R.id.btnMail_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		btnFB_login.setOnClickListener(this);
		btnMail_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMail_login:
			open(new Intent(this, Signin.class));
			break;
		case R.id.btn_register:
			open(new Intent(this, registerActivity.class));
			break;
		case R.id.btnFB_login:
			FacebookSignIn.signIn(this, new FacebookSignIn.Callback() {
				@Override
				public void onSignedIn(String facebookId, String name) {
					Helper.fb_id = facebookId;
					Editor editor = getSharedPreferences("fBLoginPrefe", Context.MODE_PRIVATE).edit();
					editor.putString("facebookName", name);
					editor.putString("country", getResources().getConfiguration().locale.getDisplayCountry());
					// commit writes synchronously, so the values are on disk before the
					// registration screen starts.
					editor.commit();
					open(new Intent(LoginActivity.this, registerActivity.class).putExtra("facebookLogin", true));
				}
			});
			break;
		}
	}

	/**
	 * Finishing means Back from the next screen does not return here.
	 */
	private void open(Intent intent) {
		startActivity(intent);
		finish();
	}
}
