package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for Google's banner ad view: it loads no ad, and takes no room to show none. */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
