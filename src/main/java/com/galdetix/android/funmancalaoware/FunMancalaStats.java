/*
 * Shows four counters, keyed by view ids for won, lost, player1 and player2, decoded from an
 * eight-byte private file; if the file cannot be opened, a zero-filled one is written and all
 * counters show 0.
 */
package com.galdetix.android.funmancalaoware;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FunMancalaStats extends Activity {
	
	// Attributes
	private int[] mStats = new int[4];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.stats);
		
		loadStats();
	
		TextView tv1 = (TextView)findViewById(R.id.number_won);
	    tv1.setText(mStats[0]+"");
	    
	    TextView tv2 = (TextView)findViewById(R.id.number_lost);
	    tv2.setText(mStats[1]+"");
	    
	    TextView tv3 = (TextView)findViewById(R.id.number_player1);
	    tv3.setText(mStats[2]+"");
	    
	    TextView tv4 = (TextView)findViewById(R.id.number_player2);
	    tv4.setText(mStats[3]+"");
	    
		
	}
	
	private void loadStats(){
    	String filename = getString(R.string.filename_stats);
    	byte[] buffer = new byte[8];
    	// Initialize buffer to 0 before reading file
    	for(int i=0; i<8; i++){
    		buffer[i] = new Integer(0).byteValue();
    	}
    	// A file shorter than eight bytes leaves the remaining counters at zero.
    	try {
			FileInputStream file = openFileInput(filename);
			file.read(buffer);
			file.close();
		} catch (Exception e) {
			// Write errors are ignored; the counters still display from the zeroed buffer.
			try {
				FileOutputStream newfile = openFileOutput(filename, Context.MODE_PRIVATE);
				newfile.write(buffer);
				newfile.close();
			} catch (Exception e2) {
			}
		}
    	// Transform bytes back into integers
    	for(int i=0; i<4; i++){
    		// Each counter uses two bytes, high times 128 plus low; bytes 2 and 5 give 2*128+5 =
    		// 261.
    		mStats[i] = buffer[2*i]*128 + buffer[2*i+1];
    	}
    	
    }
	
	
}
