/*
 * Runs the game screen: it passes the player count from the launching intent, 1 if absent, to the
 * layout's GameView before that view loads its images and sound settings.
 */
package com.galdetix.android.funmancalaoware;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

public class FunMancalaGame extends Activity {
	
	// Objects	
	private GameView mGameView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.game);
        
        mGameView = (GameView)this.findViewById(R.id.gameview);
        
        Intent mIntent = getIntent();
        int mHumanPlayers = mIntent.getIntExtra("PLAYERS", 1);
        mGameView.mHumanPlayers = mHumanPlayers;
        mGameView.loadDrawables();
        mGameView.loadSoundParameters();
        
    }
    
    @Override
    protected void onPause() {
    	super.onPause();	  	
    	mGameView.gameShutDown();
    	// Finishing after shutdown means leaving the screen ends the game, and returning to it
    	// starts a new one.
    	finish();
    }

}
