/*
 * The game itself. InvadersThread runs it once a frame, so every speed here is in pixels per frame
 * and every delay is in frames. Keys only set flags, which the next frame acts on. A ScoreSystem
 * keeps score, level and lives; in a two-player game each player's board is kept in a GameState
 * while the other plays.
 */
package com.solvemex.theinvaders;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.util.Random;

// The GameThread class moves the ship, its bullet, the invaders, their
// bombs and the saucer, checks what hits what, and keeps the score.
public class GameThread implements Runnable
{
	private static final int SHIP_SPEED = 2;
	private static final int BULLET_SPEED = 6;
	private static final int BOMB_SPEED = 2;
	private static final int SAUCER_SPEED = 1;
	private static final int SAUCER_Y = 64;        // between the scores and the invaders
	private static final int TOP = 50;             // bullets end here, below the scores
	private static final int MESSAGE_Y = 240;
	private static final int BOMB_CHANCE = 40;     // a bomb falls on about one frame in 40
	private static final int SAUCER_CHANCE = 1200; // the saucer comes on about one frame in 1200
	private static final int EFFECT_FRAMES = 15;   // how long an explosion shows
	private static final int MESSAGE_FRAMES = 90;  // how long a message or saucer score shows
	private static final int DEATH_FRAMES = 60;    // how long the ship explodes
	private static final int ROW_DROP = 12;        // what InvaderRow.moveRow drops on a turn
	private static final int LEVEL_ADVANCE = 16;   // how much lower each level's rows start
	private static final int EXTRA_LIFE_SCORE = 1500;
	private static final int GAME_OVER = 4;        // message 4; 0, 1 are "ready", 2, 3 "game over"
	// Points for an invader in each row, top row first.
	private static final int[] ROW_POINTS = {30, 20, 20, 10, 10};

	// Indexes into effects: sprites that show for a while and then go.
	private static final int INV_EXP = 0, BULLET_EXP = 1, BULLET_EXP2 = 2, BOMB_EXP = 3;
	private static final int SAUCER_EXP = 4, SAUCER_SCORE = 5;

	private GameActivity activity;
	private int numPlayers;
	private ScoreSystem scoreSystem;
	private GameState[] gameState;  // each player's board, indexed by player
	private Random random = new Random();

	private InvaderRow[] invaderRow;
	private Sprite[] bombs;
	private Ship ship;
	private Sprite bullet, shipExp;
	private Sprite saucer;
	private Message saucerScore;
	private Base[] bases;
	private Score scoreP1, scoreP2, highScore;
	private Sprite background2;
	private Message message;
	private LivesSprite lives;
	private Sprite[] effects = new Sprite[6];
	private int[] effectFrames = new int[6];

	private SoundManager soundManager;
	private int sndChoice;
	private int viewWidth;
	private float maxAdvance;       // how far a new wave may start lower and stay above the bases

	private int player = 1;         // who plays now
	private int nextPlayer;         // who plays after the ship explosion, from playerDied
	private boolean gameOver;
	private boolean[] extraLifeGiven = new boolean[3];
	private int messageFrames, deathFrames, stepFrames;
	private int nextMessage = -1;   // shown when the current message ends, -1 for none
	private int marchSound;
	private int saucerValue;        // index of the saucer's points: 0 to 5 for 50 to 300

	// Set by the key events on the UI thread, read by run on the draw thread.
	private volatile boolean leftHeld, rightHeld, firePressed;

	public GameThread(GameActivity activity, int numPlayers, int high)
	{
		this.activity = activity;
		this.numPlayers = numPlayers;
		scoreSystem = new ScoreSystem(numPlayers, high);
	}

	public void addInvaders(InvaderRow[] invaderRow, Sprite bomb1, Sprite bomb2, Sprite bomb3, Sprite invExp)
	{
		this.invaderRow = invaderRow;
		bombs = new Sprite[] {bomb1, bomb2, bomb3};
		effects[INV_EXP] = invExp;
	}

	public void addShip(Ship ship, Sprite bullet, Sprite shipExp, Sprite bulletExp, Sprite bulletExp2)
	{
		this.ship = ship;
		this.bullet = bullet;
		this.shipExp = shipExp;
		effects[BULLET_EXP] = bulletExp;
		effects[BULLET_EXP2] = bulletExp2;
	}

	public void addSaucer(Sprite saucer, Sprite saucerExp, Message saucerScore)
	{
		this.saucer = saucer;
		this.saucerScore = saucerScore;
		effects[SAUCER_EXP] = saucerExp;
		effects[SAUCER_SCORE] = saucerScore;
	}

	public void addBases(Base[] base, Sprite bombExp)
	{
		bases = base;
		effects[BOMB_EXP] = bombExp;
	}

	public void addScore(Score scoreP1, Score scoreP2, Score highScore, Bitmap[] numbers)
	{
		this.scoreP1 = scoreP1;
		this.scoreP2 = scoreP2;
		this.highScore = highScore;
		highScore.setScore(scoreSystem.getHigh());
	}

	public void addMessages(Sprite background2, Message message, LivesSprite lives)
	{
		this.background2 = background2;
		this.message = message;
		this.lives = lives;
		lives.setLives(scoreSystem.getLives());
	}

	// Called once every sprite has been added: the game starts with "player 1 ready".
	public void init(SoundManager soundManager, int sndChoice)
	{
		this.soundManager = soundManager;
		this.sndChoice = sndChoice;
		Sprite lowest = invaderRow[invaderRow.length - 1].getInvader(0);
		maxAdvance = bases[0].y - ROW_DROP - (lowest.y + lowest.height);
		if (numPlayers == 2)
		{
			// Player 2 starts later on the same fresh board.
			gameState = new GameState[] {null, new GameState(), new GameState()};
			gameState[2].save(invaderRow, bases);
		}
		showMessage(0);
	}

	public void setViewSize(int w, int h)
	{
		viewWidth = w;
	}

	// One frame of the game.
	public void run()
	{
		boolean fire = firePressed;
		firePressed = false;
		if (gameOver)
		{
			return;
		}
		updateEffects();
		if (messageFrames > 0)
		{
			if (--messageFrames == 0)
			{
				messageEnded();
			}
			return;
		}
		if (deathFrames > 0)
		{
			if (--deathFrames == 0)
			{
				endTurn();
			}
			return;
		}
		moveShip(fire);
		moveBullet();
		moveBombs();
		moveSaucer();
		if (deathFrames == 0)
		{
			marchInvaders();
		}
	}

	public boolean doKeyDown(int keyCode, KeyEvent msg)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_LEFT:
			leftHeld = true;
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			rightHeld = true;
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			firePressed = true;
			return true;
		}
		return false;
	}

	public boolean doKeyUp(int keyCode, KeyEvent msg)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_LEFT:
			leftHeld = false;
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			rightHeld = false;
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		}
		return false;
	}

	private void moveShip(boolean fire)
	{
		if (leftHeld)
		{
			ship.x = Math.max(0, ship.x - SHIP_SPEED);
		}
		if (rightHeld)
		{
			ship.x = Math.min(viewWidth - ship.width, ship.x + SHIP_SPEED);
		}
		// One bullet at a time.
		if (fire && !bullet.isAlive)
		{
			bullet.x = ship.getBulletX();
			bullet.y = ship.getBulletY();
			bullet.velocityY = -BULLET_SPEED;  // upward, which Base.addDamage reads as a ship bullet
			bullet.isAlive = true;
			playSound(1);
		}
	}

	private void moveBullet()
	{
		if (!bullet.isAlive)
		{
			return;
		}
		bullet.y += bullet.velocityY;
		for (int i = 0; i < invaderRow.length; i++)
		{
			Sprite invader = invaderRow[i].checkCollision(bullet);
			if (invader != null)
			{
				invader.isAlive = false;
				bullet.isAlive = false;
				showEffect(INV_EXP, invader.x, invader.y);
				playSound(2);
				scorePoints(ROW_POINTS[i]);
				if (countInvaders() == 0)
				{
					nextWave();
				}
				return;
			}
		}
		if (hitBase(bullet))
		{
			return;
		}
		for (int i = 0; i < bombs.length; i++)
		{
			// The bomb asks, so that a bomb that is gone is not hit.
			if (bombs[i].hasCollided(bullet))
			{
				bombs[i].isAlive = false;
				bullet.isAlive = false;
				showEffect(BULLET_EXP2, bullet.x - (effects[BULLET_EXP2].width >> 1), bullet.y);
				return;
			}
		}
		if (saucer.isAlive && bullet.hasCollided(saucer))
		{
			saucer.isAlive = false;
			bullet.isAlive = false;
			soundManager.stopSound(4);
			showEffect(SAUCER_EXP, saucer.x, saucer.y);
			saucerValue = random.nextInt(6);
			scorePoints(50 * (saucerValue + 1));
			return;
		}
		if (bullet.y <= TOP)
		{
			bullet.isAlive = false;
			showEffect(BULLET_EXP, bullet.x - (effects[BULLET_EXP].width >> 1), TOP);
		}
	}

	private void moveBombs()
	{
		int falling = 0;
		float ground = ship.startY + ship.height;
		for (int i = 0; i < bombs.length; i++)
		{
			Sprite bomb = bombs[i];
			if (!bomb.isAlive)
			{
				continue;
			}
			falling++;
			bomb.y += bomb.velocityY;
			if (ship.isAlive && bomb.hasCollided(ship))
			{
				bomb.isAlive = false;
				shipHit(false);
			}
			else if (hitBase(bomb) || bomb.y + bomb.height >= ground)
			{
				bomb.isAlive = false;
				showEffect(BOMB_EXP, bomb.x - ((effects[BOMB_EXP].width - bomb.width) >> 1), bomb.y);
			}
		}
		if (falling < bombs.length && random.nextInt(BOMB_CHANCE) == 0)
		{
			dropBomb();
		}
	}

	// A bomb falls from the lowest living invader of a column.
	private void dropBomb()
	{
		Sprite bomb = null;
		for (int i = 0; i < bombs.length; i++)
		{
			if (!bombs[i].isAlive)
			{
				bomb = bombs[i];
			}
		}
		int column = random.nextInt(10);
		for (int i = invaderRow.length - 1; i >= 0; i--)
		{
			Sprite invader = invaderRow[i].getInvader(column);
			if (invader.isAlive)
			{
				bomb.x = invader.x + ((invader.width - bomb.width) >> 1);
				bomb.y = invader.y + invader.height;
				bomb.velocityY = BOMB_SPEED;
				bomb.isAlive = true;
				return;
			}
		}
	}

	// Ends the shot on the first base that takes damage from it.
	private boolean hitBase(Sprite shot)
	{
		for (int i = 0; i < bases.length; i++)
		{
			if (bases[i].addDamage(shot))
			{
				shot.isAlive = false;
				return true;
			}
		}
		return false;
	}

	private void moveSaucer()
	{
		if (saucer.isAlive)
		{
			saucer.x += saucer.velocityX;
			if (saucer.x > viewWidth || saucer.x + saucer.width < 0)
			{
				saucer.isAlive = false;
				soundManager.stopSound(4);
			}
		}
		else if (random.nextInt(SAUCER_CHANCE) == 0)
		{
			boolean fromLeft = random.nextBoolean();
			saucer.x = fromLeft ? -saucer.width : viewWidth;
			saucer.y = SAUCER_Y;
			saucer.velocityX = fromLeft ? SAUCER_SPEED : -SAUCER_SPEED;
			saucer.isAlive = true;
			if (sndChoice == 1)
			{
				soundManager.playLoopedSound(4);
			}
		}
	}

	// The rows step together, faster as fewer invaders live, and turn and drop together when the
	// leading invader of any row would pass the edge of the view.
	private void marchInvaders()
	{
		for (int i = 0; i < invaderRow.length; i++)
		{
			invaderRow[i].setAnimationOff();
		}
		if (++stepFrames <= countInvaders() / 2)
		{
			return;
		}
		stepFrames = 0;
		boolean turn = false;
		for (int i = 0; i < invaderRow.length; i++)
		{
			Sprite lead = invaderRow[i].movingRight ? invaderRow[i].getLastInvader() : invaderRow[i].getFirstInvader();
			float next = lead.x + lead.velocityX;
			if (lead.isAlive && (next < 0 || next + lead.width > viewWidth))
			{
				turn = true;
			}
		}
		boolean invaded = false;
		for (int i = 0; i < invaderRow.length; i++)
		{
			invaderRow[i].setAnimationOn();
			invaded |= invaderRow[i].moveRow(turn);
		}
		playSound(5 + marchSound);
		marchSound = (marchSound + 1) % 4;
		if (invaded)
		{
			shipHit(true);
		}
	}

	private int countInvaders()
	{
		int living = 0;
		for (int i = 0; i < invaderRow.length; i++)
		{
			for (int j = 0; j < 10; j++)
			{
				if (invaderRow[i].getInvader(j).isAlive)
				{
					living++;
				}
			}
		}
		return living;
	}

	// The wave is cleared: the rows come back lower with each level, but above the bases.
	private void nextWave()
	{
		scoreSystem.updateLevel();
		float advance = Math.min(scoreSystem.getLevel() * LEVEL_ADVANCE, maxAdvance);
		for (int i = 0; i < invaderRow.length; i++)
		{
			invaderRow[i].resetRow(advance);
		}
		for (int i = 0; i < bases.length; i++)
		{
			bases[i].resetBase();
		}
		clearShots();
	}

	private void scorePoints(int points)
	{
		scoreSystem.updateScore(points);
		(player == 2 ? scoreP2 : scoreP1).setScore(scoreSystem.getScore());
		highScore.setScore(scoreSystem.getHigh());
		if (!extraLifeGiven[player] && scoreSystem.getScore() >= EXTRA_LIFE_SCORE)
		{
			extraLifeGiven[player] = true;
			scoreSystem.extraLife();
			lives.setLives(scoreSystem.getLives());
		}
	}

	// The ship explodes; invaded, the earth is lost and with it every life.
	private void shipHit(boolean invaded)
	{
		ship.isAlive = false;
		shipExp.x = ship.x;
		shipExp.y = ship.y;
		shipExp.isAlive = true;
		playSound(3);
		nextPlayer = scoreSystem.playerDied(invaded);
		deathFrames = DEATH_FRAMES;
	}

	// After the explosion: the ship comes back, the turn may pass, or the game is over.
	private void endTurn()
	{
		shipExp.isAlive = false;
		ship.x = ship.startX;
		ship.y = ship.startY;
		ship.isAlive = true;
		clearShots();
		lives.setLives(scoreSystem.getLives());
		int last = player;
		player = nextPlayer;
		nextMessage = (player == 0) ? GAME_OVER : -1;
		if (player != 0 && player != last)
		{
			gameState[last].save(invaderRow, bases);
			gameState[player].getState(invaderRow, bases);
			nextMessage = player - 1;                  // "player N ready"
		}
		boolean lastOut = (last == 1) ? scoreSystem.gameOverPlayer1 : scoreSystem.gameOverPlayer2;
		if (numPlayers == 2 && lastOut)
		{
			showMessage(last + 1);                     // "player N game over"
		}
		else
		{
			messageEnded();
		}
	}

	private void clearShots()
	{
		bullet.isAlive = false;
		for (int i = 0; i < bombs.length; i++)
		{
			bombs[i].isAlive = false;
		}
		if (saucer.isAlive)
		{
			saucer.isAlive = false;
			soundManager.stopSound(4);
		}
	}

	// Shows a message over the second background; game over stays and hands back the record.
	private void showMessage(int messageNum)
	{
		message.showMessage(messageNum, (background2.width - message.width) / 2, MESSAGE_Y);
		background2.isAlive = true;
		messageFrames = MESSAGE_FRAMES;
		if (messageNum == GAME_OVER)
		{
			gameOver = true;
			activity.gameOver(scoreSystem.getHigh());
		}
	}

	private void messageEnded()
	{
		int next = nextMessage;
		nextMessage = -1;
		if (next < 0)
		{
			message.hideMessage(0);
			background2.isAlive = false;
		}
		else
		{
			showMessage(next);
		}
	}

	private void showEffect(int index, float x, float y)
	{
		effects[index].x = x;
		effects[index].y = y;
		effects[index].isAlive = true;
		effectFrames[index] = EFFECT_FRAMES;
	}

	private void updateEffects()
	{
		for (int i = 0; i < effects.length; i++)
		{
			if (effectFrames[i] > 0 && --effectFrames[i] == 0)
			{
				effects[i].isAlive = false;
				if (i == SAUCER_EXP)
				{
					// The saucer's points show where it was hit.
					saucerScore.showMessage(saucerValue, effects[i].x, effects[i].y);
					effectFrames[SAUCER_SCORE] = MESSAGE_FRAMES;
				}
			}
		}
	}

	private void playSound(int index)
	{
		if (sndChoice == 1)
		{
			soundManager.playSound(index);
		}
	}
}
