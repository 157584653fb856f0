/*
 * A TextView whose constructors each call init, which sets a font from the app's assets, a text
 * size of 25 scaled pixels and white text.
 */
package com.galdetix.android.funmancalaoware;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FunMancalaFont extends TextView {
	
	public FunMancalaFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FunMancalaFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FunMancalaFont(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// Skipped when the view is drawn by the layout editor instead of a running app.
		if (!isInEditMode()){
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "KiloGram_KG.otf");
			setTypeface(tf);
			setTextSize(25);
			setTextColor(Color.WHITE);		
		}
	}

}
