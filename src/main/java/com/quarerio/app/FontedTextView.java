/*
 * A TextView that swaps in a typeface loaded from the app's assets in every constructor. Edit mode
 * skips the asset load, so layout previews can still render.
 */
package com.quarerio.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontedTextView extends TextView {
	private Context context;

	/**
	 * Every constructor calls createFromAsset again, so each instance creates its own Typeface
	 * object.
	 */
	public FontedTextView(Context context) {
		super(context);
		this.context = context;
		if (!isInEditMode()) {
			Typeface tfs = Typeface.createFromAsset(context.getAssets(),
					"Roboto.ttf");
			setTypeface(tfs);
		}
	}

	public FontedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (!isInEditMode()) {
			Typeface tfs = Typeface.createFromAsset(this.context.getAssets(),
					"Roboto.ttf");
			setTypeface(tfs);
		}
	}

	public FontedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (!isInEditMode()) {
			Typeface tfs = Typeface.createFromAsset(this.context.getAssets(),
					"Roboto.ttf");
			setTypeface(tfs);
		}
	}
}
