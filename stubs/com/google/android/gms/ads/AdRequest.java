package com.google.android.gms.ads;

/** Stand-in for an ad request of Google's ad service: it asks for nothing. */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
