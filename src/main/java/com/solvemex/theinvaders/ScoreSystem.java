/*
 * Keeps score, level and lives for one or two players. The player in play is always held in the
 * current* fields, and the other player's values are parked in the per-player fields. playerDied
 * swaps the two sets when the turn changes and raises the game-over flags; the other methods touch
 * only the current set, plus highScore. The constructor calls initialise, which can be called
 * again to start a new game.
 */
package com.solvemex.theinvaders;

// <p>ScoreSystem class keeps track of anything related to the user's Score,
// including the high score and that for another player (if playing in
// two-player mode).  It also tracks level gained and lives left.</p>
public class ScoreSystem 
{
	// PLAYER1 and PLAYER2 are ID's for the two players in two-player
	// mode.  This class keeps track of both players and flicks between
	// them when they lose men
	private static final int PLAYER1 = 1;
	private static final int PLAYER2 = 2;
	
	// These are the various variables to keep track of the game as it is
	// played.  The gameOver flags are used in the overall game to decide
	// when to stop the game, if there is no man in play or if two players
	// have run out of men, then the game is over.
	private int currentScore, currentLevel, currentLives, currentPlayer;
	/**
	 * These hold values for a player who is not in play. They are written and read only during the
	 * swaps in playerDied, so a player's slot is stale while that player is playing.
	 */
	private int scorePlayer1, scorePlayer2, levelPlayer1, levelPlayer2;
	private int livesPlayer1, livesPlayer2, highScore, numPlayers;
	public boolean gameOverPlayer1, gameOverPlayer2, gameOver;
	
	// a simple constructor
	public ScoreSystem(int num, int high) 
	{
		highScore = high;
		numPlayers = num;
		initialise();
	}
	
	// When a new game is started, these are the only lines of code we
	// really need to run to make sure all total score and lives left etc.
	// variables are set
	public void initialise()
	{
		scorePlayer1 = 0;
		scorePlayer2 = 0;
		levelPlayer1 = 0;
		levelPlayer2 = 0;
		livesPlayer1 = 3;
		livesPlayer2 = 3;
		gameOverPlayer1 = false;
		gameOverPlayer2 = false;
		gameOver = false;
		currentScore = 0;
		currentLevel = 0;
		currentLives = 3;
		currentPlayer = PLAYER1;
	}
	
	// <p>The playerDied method is called whenever, well a man dies! Go Figure!</p>
	// <p>Remember that this class is also designed to handle two-player options
	// so it has to do a lot of checking to see what to do next. First we
	// decrease the number of lives &quot;currentLives&quot; that the player
	// has by one, unless the player has been invaded, which ends all lives.
	public int playerDied(boolean invaded)
	{
		// The return value is the ID of the player who plays next, or 0 once the game is over.
		// Two-player trace: player 1 loses the last life while player 2 still plays, so the values
		// swap, gameOverPlayer1 is set and 2 is returned. From then on player 2 keeps the turn
		// after each death, until gameOverPlayer2 is also set and 0 is returned.
		boolean livesLeft = true;
		if (invaded)
		{
			currentLives = 0;
		}
		else
		{
			currentLives--;
		}
		if (currentLives <= 0)
		{
			livesLeft = false;
		}
		if (numPlayers == 2)
		{
			if (currentPlayer == PLAYER1)
			{
				// The turn passes only if the other player is still in the game. Otherwise the
				// current player keeps playing with the same values.
				if (!gameOverPlayer2)
				{
					currentPlayer = PLAYER2;

					scorePlayer1 = currentScore;
					levelPlayer1 = currentLevel;
					livesPlayer1 = currentLives;

					currentScore = scorePlayer2;
					currentLevel = levelPlayer2;
					currentLives = livesPlayer2;
				}
				if (!livesLeft)
				{
					gameOverPlayer1 = true;
				}
			}
			else if (currentPlayer == PLAYER2)
			{
				if (!gameOverPlayer1)
				{
					currentPlayer = PLAYER1;

					scorePlayer2 = currentScore;
					levelPlayer2 = currentLevel;
					livesPlayer2 = currentLives;

					currentScore = scorePlayer1;
					currentLevel = levelPlayer1;
					currentLives = livesPlayer1;
				}
				if (!livesLeft)
				{
					gameOverPlayer2 = true;
				}
			}
			if (gameOverPlayer1 && gameOverPlayer2)
			{
				gameOver = true;
				currentPlayer = 0;
			}
		}
		else
		{
			if (!livesLeft)
			{
				gameOver = true;
				currentPlayer = 0;
			}
		}
		return currentPlayer;
	}
	
	// Each time an invader is destroyed, we add that invaders value to
	// the total current score.  If that is more that the High Score for
	// this Space Invaders instance then make a note that we have now exceeded
	// the highest score;
	public void updateScore(int score) 
	{
		currentScore += score;
		// highScore follows the current score upward once it passes the record, so the record is
		// always at least the current score.
		if (currentScore > highScore)
		{
			highScore = currentScore;
		}
	}
	
	// Moves the current player up one level.
	public void updateLevel()
	{
		currentLevel++;
	}
	
	public void extraLife()
	{
		// This adds only to the player in play; the saved lives count catches up at the next swap.
		currentLives++;
	}
	
	public int getScore()
	{
		return currentScore;
	}
	
	public int getLevel()
	{
		return currentLevel;
	}

	public int getHigh()
	{
		return highScore;
	}
	
	public int getLives()
	{
		return currentLives;
	}
	
	public boolean isHighScore() 
	{
		// Uses >= so a tie counts. With a record of 500, a score of exactly 500 returns true. Once
		// updateScore passes the record, highScore equals currentScore, which also returns true.
		return (currentScore >= highScore);
	}
}
