package com.google.android.gms.ads;

/** Stand-in for Google's full-screen ad: it shows no ad. */
public class InterstitialAd {
	public void show() {
	}
}
