package com.crittercism.app;

import android.content.Context;

/** Stand-in for the Crittercism crash reporting service: it reports nothing anywhere. */
public class Crittercism {
	public static void initialize(Context context, String appId) {
	}
}
