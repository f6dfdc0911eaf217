package com.solvemex.theinvaders;

import android.graphics.Bitmap;

/**
 * A horizontal row of invader sprites that move in step, turn together and can be reset to the
 * layout given to createRow.
 */
public class InvaderRow {
	private Sprite[] invaderRow;
	public boolean movingRight = true;
	private static final int EARTH = 360; //Number of pixels from top of screen to the earth.
	//Starting layout of the row, used when the row is reset.
	private float startX; //The x position where we will place the first invader in a row.
	private float startY; //The y position of a row of invaders.
	private float startXV; //The initial x velocity of the invaders in a row.
	private int invWidth; //The width in pixels of an invader.
	private int spacing; //The number of pixels between the right side of one invader and
	                     //the left side of the next.
	private int numInvaders; //The number of enemies that go in a row.


	public InvaderRow(int num) {
		numInvaders = num;
		invaderRow = new Sprite[num];
	}

	/**
	 * Must be called before any other method, since every slot of the row stays null until here.
	 * Invaders are laid out left to right, e.g. x=10, width=24, sp=8 gives x positions 10, 42, 74
	 * and so on.
	 */
	public void createRow(Bitmap[] image, int width, int height,
			int x, int y, int sp) {
		startX = x;
		startY = y;
		startXV = 4.0f;
		spacing = sp;
		invWidth = width;
		int xPos = x;
		for(int i=0;i<numInvaders;++i) {
			invaderRow[i] = new Sprite(image, width, height, xPos, y, 4, 0);
			xPos += width + sp;
		}
	}

	public Sprite getInvader(int i) {
		return invaderRow[i];
	}

	public boolean moveRow(boolean changeDirection) {
		boolean invaded = false;
		// The first invader's velocity stands for the whole row, so all invaders must always share
		// one velocity, dead ones included.
		float xVel = invaderRow[0].velocityX;
		float yVel = invaderRow[0].velocityY;
		if(changeDirection) {
			xVel = -xVel;
			// On a turn the row drops 12 pixels for this one step only; velocityY is cleared again
			// below, so later steps move sideways only.
			yVel = 12.0f;
			movingRight = !movingRight;
		}
		for(int i=0;i<numInvaders;++i) {
			invaderRow[i].velocityX = xVel;
			invaderRow[i].velocityY = yVel;
			invaderRow[i].x += xVel;
			invaderRow[i].y += yVel;
			invaderRow[i].velocityY = 0.0f;
			//Check to see if Earth has been invaded.
			if((invaderRow[i].y >= EARTH) && (invaderRow[i].isAlive)) {
				invaded = true;
			}
		}
		return invaded;
	}

	/**
	 * advance lets later rounds start lower than the first one; every invader is revived and the
	 * direction is set back to right.
	 */
	public void resetRow(float advance) {
		//Reset the row to the starting position, with an optional downward advance.
		float xPos = startX;
		movingRight = true;
		for(int i=0;i<numInvaders;++i) {
			invaderRow[i].velocityX = startXV;
			invaderRow[i].velocityY = 0.0f;
			invaderRow[i].x = xPos;
			invaderRow[i].y = startY+advance;
			invaderRow[i].isAlive = true;
			invaderRow[i].frameNum = 0;
			xPos += invWidth + spacing;
		}
	}

	public void setAnimationOff() {
		for(int i=0;i<numInvaders;++i) {
			invaderRow[i].doAnimation = false;
		}
	}

	public void setAnimationOn() {
		for(int i=0;i<numInvaders;++i) {
			invaderRow[i].doAnimation = true;
		}
	}

	public Sprite getFirstInvader() {
		//Return the first living invader in the row, searching from the start.
		//If none is alive, return the last one in the row.
		int i = 0;
		// Assumes at least one invader; with none alive the loop runs off the end and leaves the
		// last one, so callers should check isAlive.
		Sprite theInvader = invaderRow[i++];
		while((!theInvader.isAlive) && i<numInvaders) {
			theInvader = invaderRow[i++];
		}
		return theInvader;
	}

	public Sprite getLastInvader() {
		//Return the last living invader in the row, searching from the end.
		//If none is alive, return the first one in the row.
		int i = numInvaders-1;
		// Mirrors getFirstInvader; with none alive the first invader is returned, so callers
		// should check isAlive.
		Sprite theInvader = invaderRow[i--];
		while((!theInvader.isAlive) && i>=0) {
			theInvader = invaderRow[i--];
		}
		return theInvader;
	}

	public Sprite checkCollision(Sprite spr) {
		//Check to see if the passed in sprite has collided with any living invaders.
		//Return the collided with invader, or null if there is none.
		int i = 0;
		Sprite theInvader = null;
		// Stops at the first hit, so only the leftmost living invader that collides is reported.
		while((i<numInvaders) && (theInvader == null)) {
			if((invaderRow[i].isAlive) && (spr.hasCollided(invaderRow[i]))) {
				theInvader = invaderRow[i];
			}
			++i;
		}
		return theInvader;
	}

}
