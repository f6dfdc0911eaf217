/*
 * Tests that start the SpaceInvaders menu under Robolectric, click its buttons and check the
 * Intent each click starts. The game Intent carries the players, highscore, background, invaders
 * and sound extras. The high score comes from the private file "invaders_high", which the test
 * writes between menu starts. Options choices return to the menu as an activity result and go into
 * later game Intents.
 */
package com.solvemex.theinvaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu, as the launcher starts it, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * setupActivity drives a new menu through creation to a resumed, visible state, so each call
	 * gives a fresh instance.
	 */
	static SpaceInvaders startMenu() {
		return Robolectric.setupActivity(SpaceInvaders.class);
	}

	/** Clicks a menu button and returns the Intent it started. */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity removes the Intent it returns from the shadow's queue, so each
		// click returns its own Intent and not an earlier one.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theSavedRecordGoesToTheGame() throws Exception {
		Intent game = click(startMenu(), R.id.one_player);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("players", -1));
		// With no record file, the extra is 0 rather than the -1 default, so the menu always
		// supplies a value.
		assertEquals(0, game.getIntExtra("highscore", -1));

		// MODE_PRIVATE replaces any earlier content, so the file holds only the decimal text
		// written next.
		FileOutputStream fos = RuntimeEnvironment.getApplication()
				.openFileOutput("invaders_high", Context.MODE_PRIVATE);
		fos.write("250".getBytes());
		fos.close();
		game = click(startMenu(), R.id.two_player);
		assertEquals(2, game.getIntExtra("players", -1));
		assertEquals(250, game.getIntExtra("highscore", -1));

		fos = RuntimeEnvironment.getApplication().openFileOutput("invaders_high", Context.MODE_PRIVATE);
		fos.write("12345".getBytes());
		fos.close();
		// Five digits come back as 12345, so the whole text is read as one number.
		assertEquals(12345, click(startMenu(), R.id.one_player).getIntExtra("highscore", -1));
	}

	@Test
	public void optionsShowTheChoicesAndTheNextGameUsesThem() {
		SpaceInvaders menu = startMenu();
		Intent request = click(menu, R.id.options_button);
		// The Intent the menu started is passed to buildActivity, so Options sees exactly the
		// extras the menu sent.
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, request).setup().get();
		assertTrue(((RadioButton) options.findViewById(R.id.radio_inv1)).isChecked());
		assertTrue(((RadioButton) options.findViewById(R.id.radio_bg3)).isChecked());
		assertTrue(((RadioButton) options.findViewById(R.id.radio_snd1)).isChecked());
		// The bg1 label must not be drawn in the background colour.
		assertNotEquals(options.getColor(R.color.background),
				((RadioButton) options.findViewById(R.id.radio_bg1)).getCurrentTextColor());

		options.findViewById(R.id.radio_bg2).performClick();
		options.findViewById(R.id.radio_inv2).performClick();
		options.findViewById(R.id.radio_snd2).performClick();
		options.findViewById(R.id.ok_button).performClick();
		assertTrue(options.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
		Intent chosen = shadowOf(options).getResultIntent();

		// A cancelled Options screen changes nothing; OK hands the choices to the menu.
		shadowOf(menu).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
		// After the cancelled result the next game still gets background 3, the default shown as
		// radio_bg3.
		assertEquals(3, click(menu, R.id.one_player).getIntExtra("background", -1));
		shadowOf(menu).receiveResult(request, Activity.RESULT_OK, chosen);
		Intent game = click(menu, R.id.one_player);
		assertEquals(2, game.getIntExtra("background", -1));
		assertEquals(2, game.getIntExtra("invaders", -1));
		// bg2 and inv2 map to 2, but snd2 maps to a sound extra of 0.
		assertEquals(0, game.getIntExtra("sound", -1));

		// Options opened again show the new choices.
		options = Robolectric.buildActivity(OptionsActivity.class, click(menu, R.id.options_button)).setup().get();
		assertTrue(((RadioButton) options.findViewById(R.id.radio_inv2)).isChecked());
		assertTrue(((RadioButton) options.findViewById(R.id.radio_bg2)).isChecked());
		assertTrue(((RadioButton) options.findViewById(R.id.radio_snd2)).isChecked());
	}

	@Test
	public void aboutShowsTheAboutText() {
		Intent about = click(startMenu(), R.id.about_button);
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		TextView content = (TextView) activity.findViewById(R.id.about_content);
		assertEquals(activity.getString(R.string.about_text), content.getText().toString());
	}

	@Test
	public void exitClosesTheMenu() {
		SpaceInvaders menu = startMenu();
		menu.findViewById(R.id.exit_button).performClick();
		// The exit button finishes the menu activity rather than starting another screen.
		assertTrue(menu.isFinishing());
	}
}
