/*
 * Each test builds its own game through GameRun, which starts GameActivity with the extras the
 * menu sends and then runs GameThread frames one by one. Most tests first park the three bombs, so
 * that no random bomb falls, then set sprite fields directly and run frames until the case under
 * test has happened. The results are read from the game's fields, from the picture the renderer
 * draws, from the activity's result and from Robolectric's SoundPool shadow. The saucer test swaps
 * in LoopingSoundPool so that looped streams that are still playing can be counted.
 */
package com.solvemex.theinvaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** A one-player game, started as the menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void shootingInvadersScoresByRowAndRaisesTheRecord() {
		GameRun game = GameRun.playing(1, 1, 15);
		game.parkBombs();
		// The bullet rises, so it meets the lowest living invader in column 2 first, and each shot
		// takes the next row up: 10 + 10 + 20 + 20 + 30 = 90, which passes the starting record of
		// 15.
		for (int k = 4; k >= 0; k--) {                      // up column 2: 10, 10, 20, 20, 30
			Sprite invader = game.rows()[k].getInvader(2);
			game.shoot(invader.x + invader.width / 2);
			assertFalse(invader.isAlive);
		}
		assertEquals(90, game.scores().getScore());
		assertEquals(90, game.scores().getHigh());
		android.graphics.Bitmap picture = game.picture();
		// shownScore matches one pixel of each of the four digit slots against the digit bitmaps,
		// so 90 reads as 0090.
		assertEquals(90, game.shownScore(picture, 0));     // player 1
		assertEquals(0, game.shownScore(picture, 215));    // player 2
		assertEquals(90, game.shownScore(picture, 106));   // the record

		Sprite bullet = game.bullet();                     // a dead invader is hit no more
		Sprite dead = game.rows()[4].getInvader(2);
		bullet.isAlive = true;
		bullet.x = dead.x + dead.width / 2;
		bullet.y = dead.y;
		// The bullet sits on the dead invader and is tested against the row's whole array, read by
		// reflection; the assertion expects a dead sprite to count as no hit.
		assertFalse(bullet.hasCollided((Sprite[]) ReflectionHelpers.getField(game.rows()[4], "invaderRow")));

		game = GameRun.playing(1, 0, 12340);               // a five-digit record shows its last four
		assertEquals(2340, game.shownScore(game.picture(), 106));
	}

	@Test
	public void theShipMovesWithTheDpadAndTouchesAndStopsAtTheEdges() {
		GameRun game = GameRun.playing(1, 0, 0);
		game.parkBombs();
		Ship ship = game.ship();
		game.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Ten frames at SHIP_SPEED 2 move the ship 20 pixels, and the ten frames after key-up add
		// nothing, because moveShip only acts while rightHeld is set.
		game.frames(10);
		game.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		game.frames(10);
		assertEquals(20, ship.x, 0);
		game.touch(MotionEvent.ACTION_DOWN, 20, 400);      // bottom left
		// Five frames of a touch on the left half move the ship 5 × 2 = 10 pixels, from 20 back to
		// 10.
		game.frames(5);
		game.touch(MotionEvent.ACTION_UP, 20, 400);
		game.frames(5);
		assertEquals(10, ship.x, 0);
		game.touch(MotionEvent.ACTION_DOWN, 300, 400);     // bottom right, held to the edge
		// 400 frames at 2 pixels is 800 pixels, more than the 320-pixel view, so the ship must
		// stop at the clamp viewWidth - width.
		game.frames(400);
		assertEquals(320 - ship.width, ship.x, 0);
		game.touch(MotionEvent.ACTION_UP, 300, 400);
		game.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		game.frames(400);
		assertEquals(0, ship.x, 0);
		game.touch(MotionEvent.ACTION_DOWN, 160, 200);     // above the strip: fire
		game.frames(1);
		assertTrue(game.bullet().isAlive);
		// Other keys are left to the activity, so that Back still leaves the game.
		assertFalse(game.view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void theRowsTurnAndDropAtTheEdge() {
		GameRun game = GameRun.playing(1, 0, 0);
		game.parkBombs();
		InvaderRow row = game.rows()[1];
		float y = row.getInvader(0).y;
		int frames = 0;
		// The frames counter is shared by all three loops, so the limits 2000, 4000 and 8000 are
		// cumulative.
		while (row.movingRight && frames++ < 2000) {
			assertTrue(row.getLastInvader().x + row.getLastInvader().width <= 320);
			game.frames(1);
		}
		// A turn drops every row by ROW_DROP, 12 pixels, and marchInvaders decides the turn for
		// all rows at once.
		assertEquals(y + 12, row.getInvader(0).y, 0);
		for (InvaderRow other : game.rows()) {
			assertFalse(other.movingRight);
		}
		// Shot down from the right, the row goes on until its last living invader meets the edge.
		for (int j = 5; j < 10; j++) {
			for (InvaderRow other : game.rows()) {
				other.getInvader(j).isAlive = false;
			}
		}
		while (!row.movingRight && frames++ < 4000) {
			game.frames(1);
		}
		while (row.movingRight && frames++ < 8000) {
			game.frames(1);
		}
		assertTrue(row.getLastInvader().x + row.getLastInvader().width > 320 - 8);
	}

	@Test
	public void landingEndsTheGameAndTheMenuKeepsTheRecord() {
		SpaceInvaders menu = MenuTest.startMenu();
		Intent request = MenuTest.click(menu, R.id.one_player);
		GameRun game = GameRun.playing(1, 0, request.getIntExtra("highscore", -1));
		game.parkBombs();
		Sprite bottom = game.rows()[4].getInvader(0);
		game.shoot(bottom.x + bottom.width / 2);
		for (InvaderRow row : game.rows()) {
			for (int j = 0; j < 10; j++) {
				row.getInvader(j).y = 360;
			}
		}
		// With 49 invaders alive, a step comes once stepFrames passes 49 / 2 = 24, so 30 frames
		// hold at least one step.
		game.frames(30);                                   // the next step lands
		// shipHit(true) passes invaded to playerDied, which takes every life; the activity has no
		// result until Back is pressed.
		assertEquals(0, game.scores().getLives());
		assertNull(shadowOf(game.activity).getResultIntent());
		// After the 60 death frames, endTurn finds no next player and shows message 4, which sets
		// gameOver and hands the record to the activity.
		game.dieOut();
		float x = game.rows()[0].getInvader(0).x;
		// run returns at once while gameOver is set, so the invaders stay where they are.
		game.frames(100);
		assertEquals(x, game.rows()[0].getInvader(0).x, 0); // nothing moves any more

		// Back ends the game with the record, which the menu stores and reads at its next start.
		game.activity.onBackPressed();
		assertTrue(game.activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game.activity).getResultCode());
		Intent result = shadowOf(game.activity).getResultIntent();
		// The one bottom-row invader scored 10, and that is the record handed back.
		assertEquals(10, result.getIntExtra("highscore", -1));
		shadowOf(menu).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(10, MenuTest.click(MenuTest.startMenu(), R.id.one_player).getIntExtra("highscore", -1));

		game.scores().initialise();                        // a new game is not over
		assertFalse(game.scores().gameOver);
	}

	@Test
	public void aBombCostsALifeAndTheShipComesBackAtItsStart() {
		GameRun game = GameRun.playing(1, 0, 0);
		game.parkBombs();
		Ship ship = game.ship();
		ship.x = 150;
		Sprite bomb = game.bombs()[0];
		bomb.x = 154;
		bomb.y = 350;
		bomb.velocityY = 2;
		// The bomb starts at y 350 and falls 2 pixels a frame onto the ship at x 150, which costs
		// one life.
		game.frames(10);
		assertFalse(ship.isAlive);
		assertFalse(bomb.isAlive);
		assertEquals(2, game.scores().getLives());
		game.dieOut();
		assertTrue(ship.isAlive);
		assertEquals(ship.startX, ship.x, 0);
		// endTurn copies the life count to the lives sprite once the explosion is over.
		assertEquals(2, ((LivesSprite) game.field("lives")).numLives);
	}

	@Test
	public void aBaseStopsShotsWhereItIsIntactAndLetsThemThroughWhereItIsNot() {
		GameRun game = GameRun.playing(1, 0, 0);
		game.parkBombs();
		// The base's left column (x 28 to 35) is four boxes high: four bullets end in it, one a
		// box, and the fifth goes through.
		for (int i = 0; i < 4; i++) {
			assertTrue(game.shoot(31) <= 5);
		}
		assertTrue(game.shoot(31) > 10);
		// The ship moves out of the bomb's path, so the bomb can only end on a base or the ground.
		game.ship().x = 200;
		Sprite bomb = game.bombs()[0];
		bomb.x = 30;                                        // through the open column
		bomb.y = 300;
		bomb.velocityY = 2;
		// 33 frames at 2 pixels take the bomb from y 300 to 366, past the base.
		game.frames(33);
		assertTrue(bomb.isAlive && bomb.y > 362);
		bomb.x = 64;                                        // onto the intact right column
		bomb.y = 300;
		for (int i = 0; i < 30 && bomb.isAlive; i++) {     // before another bomb falls
			game.frames(1);
		}
		assertTrue(!bomb.isAlive && bomb.y < 330);
		assertEquals(0, game.bases()[0].damageTable[0][5].damageStatus);
		// The middle of the bottom row starts open: a bullet there ends one row up.
		game.shoot(47);
		assertEquals(0, game.bases()[0].damageTable[2][2].damageStatus);
	}

	@Test
	public void aClearedWaveRaisesTheLevelAndComesBackLower() {
		GameRun game = GameRun.playing(1, 0, 0);
		game.parkBombs();
		// A base is damaged first, so the test can check that the next wave repairs it.
		game.shoot(31);                                     // damages a base
		for (InvaderRow row : game.rows()) {
			for (int j = 0; j < 10; j++) {
				row.getInvader(j).isAlive = false;
			}
		}
		Sprite last = game.rows()[4].getInvader(2);
		last.isAlive = true;
		// The last invader's death makes countInvaders return zero, and nextWave raises the level
		// to 1.
		game.shootDown(last);
		assertEquals(1, game.scores().getLevel());
		for (int k = 0; k < 5; k++) {
			assertTrue(game.rows()[k].getInvader(9).isAlive);
			// Row k starts at 110 + 28k; level 1 lowers it by min(1 × LEVEL_ADVANCE, maxAdvance) =
			// 16.
			assertEquals(110 + 28 * k + 16, game.rows()[k].getInvader(0).y, 0);
		}
		assertEquals(1, game.bases()[0].damageTable[3][0].damageStatus);
	}

	@Test
	@Config(shadows = LoopingSoundPool.class)
	public void theSaucerCrossesAndScoresWhenHit() {
		GameRun game = GameRun.playing(1, 1, 0);
		game.parkBombs();
		// With no invaders alive, marchInvaders steps every frame but has no row that can land.
		for (InvaderRow row : game.rows()) {                // none left to land or to stop the bullet
			for (int j = 0; j < 10; j++) {
				row.getInvader(j).isAlive = false;
			}
		}
		Sprite saucer = game.field("saucer");
		// A saucer starts on about one frame in 1200, so 50000 frames give it many chances.
		for (int i = 0; i < 50000 && !saucer.isAlive; i++) {
			game.frames(1);
		}
		assertTrue(saucer.isAlive);
		LoopingSoundPool pool = Shadow.extract(soundPool(game));
		assertEquals(1, pool.getResourcePlaybacks(R.raw.saucer2).size());
		// With sound on, moveSaucer starts the saucer sound as a loop, which the shadow records.
		assertEquals(1, pool.looping.size());
		game.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		game.frames(1);
		while (game.bullet().isAlive) {
			saucer.x = game.bullet().x - 15;                // kept in the bullet's way
			game.frames(1);
		}
		assertFalse(saucer.isAlive);
		// The hit calls stopSound(4), and the shadow's stop drops the stream from looping.
		assertTrue(pool.looping.isEmpty());                 // its loop stopped with it
		int points = game.scores().getScore();
		// saucerValue is 0 to 5, so the points are 50 × (saucerValue + 1): 50 to 300 in steps of
		// 50.
		assertTrue(points >= 50 && points <= 300 && points % 50 == 0);
		// The saucer explosion lasts EFFECT_FRAMES, 15 frames; when it ends, updateEffects shows
		// the saucer's points where it was.
		game.frames(16);
		assertTrue(((Message) game.field("saucerScore")).isAlive);
	}

	@Test
	public void soundsPlayOnlyWithSoundOnAndAreReleasedWithTheGame() {
		for (int sound = 0; sound <= 1; sound++) {
			GameRun game = GameRun.playing(1, sound, 0);
			game.parkBombs();
			Sprite bottom = game.rows()[4].getInvader(2);
			game.shoot(bottom.x + bottom.width / 2);
			game.frames(30);
			ShadowSoundPool pool = shadowOf(soundPool(game));
			for (int clip : new int[] {R.raw.bullit, R.raw.invexp, R.raw.invmove1}) {
				assertEquals(sound == 1, pool.wasResourcePlayed(clip));
			}
			Object manager = ReflectionHelpers.getField(game.activity, "mSoundManager");
			// Destroying the activity is expected to release the pool and clear the manager's
			// field.
			game.controller.pause().stop().destroy();
			assertNull(ReflectionHelpers.getField(manager, "mSoundPool"));
		}
	}

	@Test
	public void theDrawLoopSleepsWithoutSurfaceFocusOrWhilePausedAndEndsWithTheGame() {
		GameRun game = new GameRun(1, 0, 0);
		Sprite invader = game.rows()[0].getInvader(0);
		float x = invader.x;
		// A sized surface alone does not start the draw loop; it still waits for window focus.
		game.view.surfaceCreated(game.view.getHolder());
		game.view.surfaceChanged(game.view.getHolder(), 0, 320, 480);
		game.waitUntil(Thread.State.WAITING);               // no window focus yet
		game.view.onWindowFocusChanged(true);
		long end = System.currentTimeMillis() + 5000;
		while (invader.x == x && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		assertTrue(invader.x != x);                         // the loop ran the game
		game.controller.pause();
		game.waitUntil(Thread.State.WAITING);
		game.controller.resume();
		// After resume, the loop runs again and leaves the WAITING state.
		game.waitUntil(Thread.State.RUNNABLE);
		game.controller.pause().stop().destroy();
		assertFalse(game.drawLoop.isAlive());
	}

	private static SoundPool soundPool(GameRun game) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(game.activity, "mSoundManager"), "mSoundPool");
	}
}
