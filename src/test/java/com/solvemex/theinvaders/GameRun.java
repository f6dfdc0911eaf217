package com.solvemex.theinvaders;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A game started as the menu starts it, with frames run as InvadersThread runs them: the draw
 * loop sleeps here (Robolectric gives the view no surface), and the test runs the GameThread that
 * GameActivity made once a frame.
 */
class GameRun {
	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GameThread thread;
	final InvadersView view;
	final Thread drawLoop;

	GameRun(int players, int sound, int high) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra("players", players);
		intent.putExtra("background", 3);
		intent.putExtra("invaders", 1);
		intent.putExtra("sound", sound);
		intent.putExtra("highscore", high);
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		thread = ReflectionHelpers.getField(activity, "mGameThread");
		view = ReflectionHelpers.getField(activity, "mCanvasSurfaceView");
		drawLoop = ReflectionHelpers.getField(view, "mCanvasThread");
		waitUntil(Thread.State.WAITING);
	}

	/** Starts the game and lets the "player 1 ready" message pass. */
	static GameRun playing(int players, int sound, int high) {
		GameRun game = new GameRun(players, sound, high);
		game.frames(90);
		return game;
	}

	void waitUntil(Thread.State state) {
		long end = System.currentTimeMillis() + 5000;
		while (drawLoop.getState() != state && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		assertTrue("draw loop " + drawLoop.getState(), drawLoop.getState() == state);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			thread.run();
		}
	}

	<T> T field(String name) {
		return ReflectionHelpers.getField(thread, name);
	}

	Ship ship() {
		return field("ship");
	}

	Sprite bullet() {
		return field("bullet");
	}

	Sprite[] bombs() {
		return field("bombs");
	}

	InvaderRow[] rows() {
		return field("invaderRow");
	}

	Base[] bases() {
		return field("bases");
	}

	ScoreSystem scores() {
		return field("scoreSystem");
	}

	/** Holds the three bombs far above the field, so that no bomb falls unless a test drops it. */
	void parkBombs() {
		for (Sprite bomb : bombs()) {
			bomb.isAlive = true;
			bomb.velocityY = 0;
			bomb.y = -1000;
		}
	}

	void key(int action, int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Fires from x and runs frames until the bullet has ended; returns how many it took. */
	int shoot(float x) {
		ship().x = x - 5;
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		int n = 0;
		do {
			frames(1);
			n++;
		} while (bullet().isAlive && n < 200);
		return n;
	}

	/**
	 * Fires from clear of the bases and keeps a lone invader in the bullet's way: alone, it
	 * marches a step a frame.
	 */
	void shootDown(Sprite invader) {
		ship().x = 160;
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		frames(1);
		while (bullet().isAlive) {
			invader.x = bullet().x - 10;
			frames(1);
		}
	}

	/** Runs frames until the current ship explosion is over. */
	void dieOut() {
		for (int i = 0; i < 500 && (!ship().isAlive || this.<Integer>field("messageFrames") > 0); i++) {
			frames(1);
		}
	}

	/** The picture of the current frame, drawn by the game's renderer. */
	Bitmap picture() {
		Renderer renderer = ReflectionHelpers.getField(drawLoop, "mRenderer");
		Bitmap picture = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		renderer.drawFrame(new Canvas(picture));
		return picture;
	}

	/** The four digits that the Score sprite at scoreX shows in the picture. */
	int shownScore(Bitmap picture, int scoreX) {
		Bitmap[] digits = ReflectionHelpers.getField(activity, "numbersImage");
		int value = 0;
		for (int slot = 0; slot < 4; slot++) {
			int pixel = picture.getPixel(scoreX + 44 + 14 * slot + 5, 30 + 7);
			int digit = -1;
			for (int d = 0; d < 10; d++) {
				if (digits[d].getPixel(5, 7) == pixel) {
					digit = d;
				}
			}
			assertTrue("no digit at slot " + slot, digit >= 0);
			value = value * 10 + digit;
		}
		return value;
	}
}
