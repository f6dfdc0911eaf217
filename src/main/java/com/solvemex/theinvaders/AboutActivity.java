package com.solvemex.theinvaders;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen, started from the menu. It only shows the about text.
 */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
