/*
 * Builds the main menu: on create it scales the six button images from a 1280x800 design size to
 * the actual screen and applies them to four menu buttons; on each resume it reads a one-byte
 * sound flag from a private file and picks the sound button's image from it. Button clicks launch
 * the one- or two-player game with a PLAYERS extra, the rules or the stats screen, or toggle the
 * flag, redraw the sound button and save the flag.
 */
package com.galdetix.android.funmancalaoware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FunMancalaOwareActivity extends Activity {
	
    // Constants
	private static final int NB_DRAWABLES = 6;
	/**
	 * Positions in NAME_DRAWABLE and mButtonImage; each name resolves to a drawable called button_
	 * plus that name.
	 */
	private static final int BUTTON_1P_GAME = 0;
    private static final int BUTTON_2P_GAME = 1;
    private static final int BUTTON_RULES = 2;
    private static final int BUTTON_SOUND_ON = 3;
    private static final int BUTTON_SOUND_OFF = 4;
    private static final int BUTTON_STATS = 5;
    /**
     * Design size the button images are drawn for; a 1920x1200 screen gives scale factors of 1.5
     * on both axes.
     */
    private static final int DEFAULT_BACKGROUND_WIDTH = 1280;
    private static final int DEFAULT_BACKGROUND_HEIGHT = 800;
    private static final int SOUND_OFF = 0;
    private static final int SOUND_ON = 1;
   
    // Attributes
    private String[] NAME_DRAWABLE = {"1pgame","2pgame", "rules", "sound_on", "sound_off", "stats"};
    /**
     * Holds the sound flag, SOUND_ON or SOUND_OFF, as the sole byte of the settings file.
     */
    private byte[] mSoundParameters = new byte[1];
    private Drawable[] mButtonImage = new Drawable[NB_DRAWABLES];
    private Button mButtonSound;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.main);

        // Runs after setContentView because it looks the buttons up in the inflated layout.
        resizeDrawables();
                
        mButtonSound = (Button)findViewById(R.id.sound);
        
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The sound button gets its first image here, after the flag is read, not in onCreate.
    	loadSoundParameters();
    	setSoundButton();
    }
    
    public void onButtonPressed(View button){
		  switch (button.getId()){
		  case R.id.oneplayer_game:
		    Intent mIntent = new Intent(this, FunMancalaGame.class);
		    mIntent.putExtra("PLAYERS", 1); // One Player
		    this.startActivity(mIntent);
		    break;
		  case R.id.twoplayers_game:
			Intent mIntent2 = new Intent(this, FunMancalaGame.class);
		    mIntent2.putExtra("PLAYERS", 2); // Two Players
		    this.startActivity(mIntent2);
		    break;
		  case R.id.sound:
			// Any stored value other than 1 counts as off, so the toggle writes SOUND_ON from any
			// such value.
			if(mSoundParameters[0]==1){
				mSoundParameters[0] = new Integer(SOUND_OFF).byteValue();
			}
			else{
				mSoundParameters[0] = new Integer(SOUND_ON).byteValue();
			}
			setSoundButton();
			saveSoundParameters();
			break;
		  case R.id.rules:
		    Intent mIntent3 = new Intent(this, FunMancalaRules.class);
		    startActivity(mIntent3);
		    break;
		  case R.id.stats:
		    Intent mIntent4 = new Intent(this, FunMancalaStats.class);
		    startActivity(mIntent4);
		    break;
		  default:
		    break;
		  }  
	}
    
    /**
     * A missing or unreadable file defaults the flag to on and tries to write it, ignoring write
     * errors; an empty file leaves the byte unchanged, which is 0 (off) on first load.
     */
    private void loadSoundParameters(){
    	String filename = getString(R.string.filename_sound_parameters);
    	try {
			FileInputStream file = openFileInput(filename);
			file.read(mSoundParameters);
			file.close();
		} catch (Exception e) {
			mSoundParameters[0] = new Integer(SOUND_ON).byteValue();
			try {
				FileOutputStream newfile = openFileOutput(filename, Context.MODE_PRIVATE);
				newfile.write(mSoundParameters);
				newfile.close();
			} catch (Exception e2) {
			}
		}   	
    }  
    
    /**
     * Errors are swallowed, so the flag changes in memory even when the file is not updated, and
     * the next resume reads the old file value.
     */
    private void saveSoundParameters(){
		String filename = getString(R.string.filename_sound_parameters);
		try {
			FileOutputStream newfile;
			newfile = openFileOutput(filename, Context.MODE_PRIVATE);
			newfile.write(mSoundParameters);
			newfile.close();
		} catch (Exception e) {
		}
    }
        
    private void setSoundButton(){
    	if(mSoundParameters[0]==1){
    		mButtonSound.setBackgroundDrawable(mButtonImage[BUTTON_SOUND_ON]);
    	}
    	else{
    		mButtonSound.setBackgroundDrawable(mButtonImage[BUTTON_SOUND_OFF]);
    	}
    }
    
    /**
     * Scales width and height by separate factors, so images stretch to the screen's aspect ratio:
     * on 800x480 the factors are 0.625 and 0.6, and a 200x100 image becomes 125x60.
     */
    private void resizeDrawables(){
    	
    	// Get resources
    	Resources res = getResources();
    	
    	// Get information about the display
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    // Calculate the resizing factors
	    float resizefactorX = (float)(metrics.widthPixels)/(float)(DEFAULT_BACKGROUND_WIDTH);
	    float resizefactorY = (float)(metrics.heightPixels)/(float)(DEFAULT_BACKGROUND_HEIGHT);
            
	    // Loop on the number of drawables
        for(int i=0; i<NB_DRAWABLES; i++){
        	
        	// Get temporary drawable from resources 
        	Drawable tempdrawable = res.getDrawable(res.getIdentifier("button_"+NAME_DRAWABLE[i], "drawable", this.getPackageName()));        	
        	
        	// Get bitmap object from drawable object
        	Bitmap tempbitmap = ((BitmapDrawable)tempdrawable).getBitmap();
		      
        	// Calculate size after resizing
		    int tempwidth = (int)(tempdrawable.getIntrinsicWidth()*resizefactorX);
		    int tempheight = (int)(tempdrawable.getIntrinsicHeight()*resizefactorY);
		    
		    // Rescale and change drawable
		    mButtonImage[i] = new BitmapDrawable(res,Bitmap.createScaledBitmap(tempbitmap, tempwidth, tempheight, true));       
        }       
		      
    	// Change buttons with new drawables
        Button button1Pgame = (Button)findViewById(R.id.oneplayer_game);
        // The sound button is left out; setSoundButton gives it the on or off image once the flag
        // is loaded.
        button1Pgame.setBackgroundDrawable(mButtonImage[BUTTON_1P_GAME]);
        Button button2Pgame = (Button)findViewById(R.id.twoplayers_game);
        button2Pgame.setBackgroundDrawable(mButtonImage[BUTTON_2P_GAME]);
        Button buttonRules = (Button)findViewById(R.id.rules);
        buttonRules.setBackgroundDrawable(mButtonImage[BUTTON_RULES]);
        Button buttonStats = (Button)findViewById(R.id.stats);
        buttonStats.setBackgroundDrawable(mButtonImage[BUTTON_STATS]);

    }
    
}
