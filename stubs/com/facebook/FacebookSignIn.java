package com.facebook;

import android.app.Activity;

/**
 * Stand-in for Facebook sign-in, which can't be reached here: it signs in no one for real and at
 * once answers with a fixed Facebook id and name.
 */
public class FacebookSignIn {
	public static final String ID = "100000000000001";
	public static final String NAME = "Facebook User";

	public interface Callback {
		void onSignedIn(String facebookId, String name);
	}

	public static void signIn(Activity activity, Callback callback) {
		callback.onSignedIn(ID, NAME);
	}
}
