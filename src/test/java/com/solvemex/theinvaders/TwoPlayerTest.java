/*
 * Tests that play a two-player game through GameRun and end a turn either with a placed bomb or by
 * moving every invader down to y 360. After each ship death the game switches players. The tests
 * check the message shown, the invader board, lives, score and level that come back for the player
 * whose turn it is. shownMessage reads the message's index by comparing frames against the
 * activity's messageImages.
 */
package com.solvemex.theinvaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A two-player game, started as the menu's Two Player starts it. */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerTest {

	/** The message that shows over the second background, or -1 for none. */
	private static int shownMessage(GameRun game) {
		Message message = game.field("message");
		Bitmap[] images = ReflectionHelpers.getField(game.activity, "messageImages");
		// Frames are compared by reference, so a live message whose frame is not in messageImages
		// also gives -1.
		for (int i = 0; i < images.length; i++) {
			if (message.isAlive && message.currFrame == images[i]) {
				return i;
			}
		}
		return -1;
	}

	/** Runs frames until the ship has exploded and the explosion is over. */
	private static void explode(GameRun game) {
		// Capped at 100 frames so a ship that never dies fails the assertion below instead of
		// looping forever.
		for (int i = 0; i < 100 && game.ship().isAlive; i++) {
			game.frames(1);
		}
		assertFalse(game.ship().isAlive);
		// The second wait has no assertion; it only gives the explosion up to 100 frames to
		// finish.
		for (int i = 0; i < 100 && !game.ship().isAlive; i++) {
			game.frames(1);
		}
	}

	private static void bombTheShip(GameRun game) {
		// Bomb slot 0 is reused and placed 4 px right of and 10 px above the ship, falling 2 px a
		// frame, so it reaches the ship within a few frames.
		Sprite bomb = game.bombs()[0];
		bomb.isAlive = true;
		bomb.x = game.ship().x + 4;
		bomb.y = game.ship().y - 10;
		bomb.velocityY = 2;
		explode(game);
	}

	private static void land(GameRun game) {
		for (InvaderRow row : game.rows()) {
			for (int j = 0; j < 10; j++) {
				// Ten invaders per row are moved to y 360; the game-over test shows that this ends
				// the player's whole game, not just one life.
				row.getInvader(j).y = 360;
			}
		}
		explode(game);
	}

	private static void shootColumn2(GameRun game, int fromRow, int toRow) {
		// k goes from fromRow down to toRow; each shot at column 2's centre must kill the invader
		// in row k. For example, (4, 3) kills two invaders and scores 20.
		for (int k = fromRow; k >= toRow; k--) {
			Sprite invader = game.rows()[k].getInvader(2);
			game.shoot(invader.x + invader.width / 2);
			assertFalse(invader.isAlive);
		}
	}

	@Test
	public void eachPlayerComesBackToTheirOwnBoardAndScore() {
		GameRun game = GameRun.playing(2, 0, 0);
		game.parkBombs();
		shootColumn2(game, 4, 4);                           // player 1: 10
		// This shot at x 31 damages base 0, which leaves damageTable[3][0] at status 1.
		game.shoot(31);                                     // and a hole in the first base
		bombTheShip(game);
		assertEquals(1, shownMessage(game));                // "player 2 ready"
		assertEquals(3, ((LivesSprite) game.field("lives")).numLives);
		game.frames(90);
		assertEquals(-1, shownMessage(game));
		assertTrue(game.rows()[4].getInvader(2).isAlive);  // a fresh board
		assertEquals(1, game.bases()[0].damageTable[3][0].damageStatus);

		game.parkBombs();
		shootColumn2(game, 4, 3);                           // player 2: 20
		// Scores are read back from the drawn picture at x offsets 0, 215 and 106, so the test
		// checks what is on screen.
		Bitmap picture = game.picture();
		assertEquals(10, game.shownScore(picture, 0));
		assertEquals(20, game.shownScore(picture, 215));
		assertEquals(20, game.shownScore(picture, 106));

		bombTheShip(game);
		assertEquals(0, shownMessage(game));                // "player 1 ready"
		// Player 1 started with 3 lives and lost one to the first bomb, so 2 are shown on their
		// return.
		assertEquals(2, ((LivesSprite) game.field("lives")).numLives);
		game.frames(90);
		assertFalse(game.rows()[4].getInvader(2).isAlive); // player 1's board as they left it
		assertTrue(game.rows()[3].getInvader(2).isAlive);
		assertEquals(0, game.bases()[0].damageTable[3][0].damageStatus);
		assertEquals(10, game.scores().getScore());
	}

	@Test
	public void aClearedWaveRaisesOnlyThatPlayersLevel() {
		GameRun game = GameRun.playing(2, 0, 0);
		game.parkBombs();
		for (InvaderRow row : game.rows()) {
			for (int j = 0; j < 10; j++) {
				row.getInvader(j).isAlive = false;
			}
		}
		Sprite last = game.rows()[4].getInvader(2);
		last.isAlive = true;
		// Only one invader is left alive, so shooting it clears the wave. The level goes to 1 and
		// the next wave starts 16 px lower, at 110 + 16.
		game.shootDown(last);                               // player 1 clears the wave
		assertEquals(1, game.scores().getLevel());
		assertEquals(110 + 16, game.rows()[0].getInvader(0).y, 0);
		bombTheShip(game);
		game.frames(90);
		// Player 2 never cleared a wave, so their turn shows level 0 and rows at 110.
		assertEquals(0, game.scores().getLevel());          // player 2
		assertEquals(110, game.rows()[0].getInvader(0).y, 0);
		game.parkBombs();
		bombTheShip(game);
		game.frames(90);
		assertEquals(1, game.scores().getLevel());          // player 1 again, rows still lower
		assertEquals(110 + 16, game.rows()[0].getInvader(0).y, 0);
	}

	@Test
	public void theGameEndsOnlyWhenBothPlayersAreOut() {
		GameRun game = GameRun.playing(2, 0, 5);
		game.parkBombs();
		land(game);                                         // player 1 loses every life
		assertEquals(2, shownMessage(game));                // "player 1 game over"
		game.frames(90);
		assertEquals(1, shownMessage(game));                // "player 2 ready"
		game.frames(90);
		// No result Intent yet: with player 2 still in the game, the activity has not ended.
		assertNull(shadowOf(game.activity).getResultIntent());

		game.parkBombs();
		shootColumn2(game, 4, 4);                           // player 2 passes the record
		land(game);
		assertEquals(3, shownMessage(game));                // "player 2 game over"
		game.frames(90);
		assertEquals(4, shownMessage(game));                // game over
		// The result Intent returns player 2's 10 points as the highscore extra.
		assertEquals(10, shadowOf(game.activity).getResultIntent().getIntExtra("highscore", -1));
	}
}
