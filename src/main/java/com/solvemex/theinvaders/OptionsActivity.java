/*
 * Options screen: reads invaders, background and sound ints from the launching intent's extras,
 * checks the matching radio buttons and seeds the options Bundle with them. Each radio click
 * updates one value in that Bundle, and OK returns it as the result with RESULT_OK, so the caller
 * gets the starting value for any group left untouched.
 */
package com.solvemex.theinvaders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

public class OptionsActivity extends Activity implements OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options); // This sets the view for the options screen to be the one defined in options.xml

		//Get Buttons and set their listeners.
		RadioButton inv1 = (RadioButton)findViewById(R.id.radio_inv1);
		RadioButton inv2 = (RadioButton)findViewById(R.id.radio_inv2);
		RadioButton bg1 = (RadioButton)findViewById(R.id.radio_bg1);
		RadioButton bg2 = (RadioButton)findViewById(R.id.radio_bg2);
		RadioButton bg3 = (RadioButton)findViewById(R.id.radio_bg3);
		RadioButton snd1 = (RadioButton)findViewById(R.id.radio_snd1);
		RadioButton snd2 = (RadioButton)findViewById(R.id.radio_snd2);

		inv1.setOnClickListener(inv_listener);
		inv2.setOnClickListener(inv_listener);
		bg1.setOnClickListener(bg_listener);
		bg2.setOnClickListener(bg_listener);
		bg3.setOnClickListener(bg_listener);
		snd1.setOnClickListener(snd_listener);
		snd2.setOnClickListener(snd_listener);
		//Check the current settings and check the radio button selections.
		Bundle extras = getIntent().getExtras();
		invOption = extras.getInt("invaders");
		bgOption = extras.getInt("background");
		sndOption = extras.getInt("sound");
		// Any value but 1 checks Set 2, yet the raw value goes into the Bundle, so an incoming 5
		// is returned as 5 unless a button is clicked.
		if(invOption == 1) {
			inv1.setChecked(true);
		} else {
			inv2.setChecked(true);
		}
		options.putInt("invaders", invOption);
		// Sound is 1 for on; 0 or any other value checks the off button.
		if(sndOption == 1) {
			snd1.setChecked(true);
		} else {
			snd2.setChecked(true);
		}
		options.putInt("sound", sndOption);
		if(bgOption == 1) {
			bg1.setChecked(true);
		} else if(bgOption == 2) {
			bg2.setChecked(true);
		} else {
			bg3.setChecked(true);
		}
		options.putInt("background", bgOption);

		View okButton = findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		//If OK button is pressed, set result to OK, and pass back the options
		//Bundle.
		Intent intent = new Intent();
		intent.putExtras(options);
		setResult(RESULT_OK, intent);
		finish();
	}

	private OnClickListener inv_listener = new OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton)v;
			// Buttons are told apart by their label text, so renaming a label in the layout
			// changes which value it sets; any other label means 2.
			if(((String)rb.getText()).equals("Set 1")) {
				invOption = 1;
			} else {
				invOption = 2;
			}
			options.putInt("invaders", invOption);
		}
	};

	private OnClickListener bg_listener = new OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton)v;
			String bgString = (String)rb.getText();
			// Plain gives 1, Stars gives 2, any other label gives 3.
			if(bgString.equals("Plain")) {
				bgOption = 1;
			} else if(bgString.equals("Stars")) {
				bgOption = 2;
			} else {
				bgOption = 3;
			}
			options.putInt("background", bgOption);
		}
	};

	private OnClickListener snd_listener = new OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton)v;
			// Only the Sound On label gives 1; every other label gives 0.
			if(((String)rb.getText()).equals("Sound On")) {
				sndOption = 1;
			} else {
				sndOption = 0;
			}
			options.putInt("sound", sndOption);
		}
	};

	private int invOption;
	private int bgOption;
	private int sndOption;
	private Bundle options = new Bundle();
}
