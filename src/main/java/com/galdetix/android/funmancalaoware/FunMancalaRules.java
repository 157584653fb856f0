/*
 * Shows the game rules by loading a bundled HTML asset into the layout's WebView, with the volume
 * keys set to control the music stream.
 */
package com.galdetix.android.funmancalaoware;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.webkit.WebView;

public class FunMancalaRules extends Activity {
	
	WebView mWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.rules);
		
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.loadUrl("file:///android_asset/rules.htm");

	}

}
