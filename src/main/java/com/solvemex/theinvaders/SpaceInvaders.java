/*
 * Runs the main menu: each button either launches a game or the options screen for a result, shows
 * the about screen, or exits. The chosen options and the high score live in fields here. They are
 * sent as extras to each started Activity and replaced only when that Activity returns RESULT_OK.
 * The high score persists across launches as decimal text in a private file, which onCreate reads
 * back and setHigh rewrites after every game that returns its result.
 */
package com.solvemex.theinvaders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// The Space Invaders class controls accumulating and setting attributes
// for the main Activity.  It sends out different types of intents in
// response to different menu option presses as well as listening for
// results from them.  It also handles saving and retrieving the current
// high score to and from a file
public class SpaceInvaders extends Activity implements OnClickListener 
{
	// Request codes for the child Activities started from this menu.
	protected static final int CHOOSE_OPTION = 1337;
	/**
	 * Passed to startActivityForResult and matched in onActivityResult to tell which screen
	 * returned.
	 */
	protected static final int PLAY_GAME = 1339;
	
	// The intents used to start the child Activities.
	Intent newGame, options, aboutGame;

	// These variable keep track of the current options the user has set.
	int background = 3;
	
	// the invader type option
	int invaders = 1;
	
	// the sound option
	int sound = 1;

	// In an attempt to motivate the user, we keep track of the all-time high
	// score that is achievable in the Space Invaders game.
	int high = 0;
	
	// The file to store the above high score in
	String highFile = "invaders_high";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		/* Upon loading this activity, the first thing we do is to inflate
		 * our main activity screen layout, then load the view references 	
		*/
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		View onePlayer = findViewById(R.id.one_player);
		onePlayer.setOnClickListener(this);
		View twoPlayer = findViewById(R.id.two_player);
		twoPlayer.setOnClickListener(this);
		View optionsButton = findViewById(R.id.options_button);
		optionsButton.setOnClickListener(this);
		View aboutButton = findViewById(R.id.about_button);
		aboutButton.setOnClickListener(this);
		View exitButton = findViewById(R.id.exit_button);
		exitButton.setOnClickListener(this);
		
		// The file is read as raw bytes into this ten-slot buffer, enough for any int. Unused slots
		// stay 0, which byteArrayToInt skips.
		byte[] tmp = new byte[10];
		int j = 0;
		// and then loading the High Score
		try
		{
			FileInputStream fis = openFileInput(highFile);
			// Reading stops at end of file (read returns -1) or at a zero byte. A file holding
			// "250" fills tmp with the ASCII codes for 2, 5 and 0.
			for (int i = fis.read(); i > 0; i = fis.read())
			{
				tmp[j] = (byte)i;
				j++;
			}
			fis.close();
			high = byteArrayToInt(tmp, 0);
		}
		catch (FileNotFoundException e)
		{
			// No high score has been saved yet, so start from zero
			high = 0;
		}
		catch (IOException e)
		{
			// This is an error reading from the file, the game will still
			// run, starting from a high score of zero
			high = 0;
		}
	}
	
	// Here we listen to all button clicks.  If they are for a button that 
	// we recognise then we start an intent based on that button (to enable
	// a new activity) if not, nothing.
	public void onClick(View v) 
	{
    	switch (v.getId())
    	{
			// Here we pre-load all variables into the relevant Intent object
			// and start the GameActivity
    	case R.id.one_player:
    	case R.id.two_player:
    		newGame = new Intent(this, GameActivity.class);
    		// Both player buttons share this case; only the "players" extra differs, 1 or 2.
    		if (v.getId() == R.id.one_player) newGame.putExtra("players", 1);
    		else newGame.putExtra("players", 2);
    		newGame.putExtra("background", background);
    		newGame.putExtra("invaders", invaders);
    		newGame.putExtra("sound", sound);
    		// The current record goes in so the game can compare against it, and it comes back
    		// under the same key.
    		newGame.putExtra("highscore", high);
    		startActivityForResult(newGame, PLAY_GAME);
    		break;
			// Here we pre-load all variables into the relevant Intent object
			// and start the Options Activity.
    	case R.id.options_button:
    		options = new Intent(this, OptionsActivity.class);
    		options.putExtra("invaders", invaders);
    		options.putExtra("background", background);
    		options.putExtra("sound", sound);
    		startActivityForResult(options, CHOOSE_OPTION);
    		break;
				// Here we create an Intent to display the About Activity
    	case R.id.about_button:
    		aboutGame = new Intent(this, AboutActivity.class);
    		startActivity(aboutGame);
    		break;
				// when the user presses Exit Game we finish this activity
				// and close.
    	case R.id.exit_button:
    		finish();
    		break;
    	} 
	}
	
    /** This method is called when a child Activity has returned the results of 
     * it's work. You have to inspect the requestCode to make sure you are 
     * picking up the correct result. You can access other details by 
     * accessing the data Intent
     * @param requestCode - either CHOOSE_OPTION or PLAY_GAME
     * @param resultCode - either RESULT_OK or RESULT_CANCELED
     * @param data - Intent containing the returned extras
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	switch (requestCode)
    	{
    	case (CHOOSE_OPTION):
    		// A cancelled Options screen leaves the current options unchanged.
    		if (resultCode == RESULT_OK)
    		{
        		setOptions(data);
    		}
    		break;
    	case (PLAY_GAME):
    		if (resultCode == RESULT_OK)
    		{
        		// Only a game that ends with RESULT_OK updates and saves the high score.
        		setHigh(data);
    		}
    		break;
    	}
    }
    
    /** Private method for use when returning from {@link OptionsActivity}.
     * @param data - The {@link Intent} returned by the {@link OptionsActivity}
     * holding the chosen options
     */
    private void setOptions(Intent data)
    {
		Bundle myBundle = data.getExtras();
		// These keys match the ones sent in onClick; a missing key gives getInt's default of 0.
		invaders = myBundle.getInt("invaders");
		background = myBundle.getInt("background");
		sound = myBundle.getInt("sound");
    }
    
    /** Private method for use when returning from {@link GameActivity}.
     * @param data - The {@link Intent} returned by the {@link GameActivity}
     * holding the high score, which is then saved to the high score file
     */
    private void setHigh(Intent data)
    {
		Bundle myBundle = data.getExtras();
		high = myBundle.getInt("highscore");
		
		// Stored as decimal text so that onCreate can read it back with byteArrayToInt.
		String stringHigh = Integer.toString(high);
		FileOutputStream fos;
		try
		{
			// MODE_PRIVATE replaces the old file contents rather than appending. If writing fails,
			// the new record still stays in high for this session.
			fos = openFileOutput(highFile, MODE_PRIVATE);
			fos.write(stringHigh.getBytes());
			fos.close();
		}
		catch (FileNotFoundException e)
		{
			// For now we just catch the error and print to debug console
			e.printStackTrace();
		}
		catch (IOException eio)
		{
			// For now we just catch the error and print to debug console
			eio.printStackTrace();
		}
    }
    
    // Turns the ASCII digits stored in the high score file back into a number
    public static int byteArrayToInt(byte[] b, int offset) 
    {
        int value = 0;

        for (int i = 0; i < b.length; i++)
        {
           // Zero bytes are skipped, so empty trailing buffer slots add no digits. For the bytes
           // of "250", value becomes 2, then 25, then 250, and the fourth, zero byte is ignored.
           if (b[i+offset] > 0)
           {
        	   if (i > 0)
        	   {
        		   value *= 10;
        	   }
        	   // Subtracting 48, the ASCII code of '0', turns a digit character into its value.
        	   value += (b[i+offset] - 48);
           }
        }
        return value;
    }
}
