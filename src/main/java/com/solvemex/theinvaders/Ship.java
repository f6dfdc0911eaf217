/*
 * A Sprite that remembers its spawn position in startX and startY and gives fixed offsets for
 * where its bullets appear.
 */
package com.solvemex.theinvaders;

import android.graphics.Bitmap;

// <p>The Ship sub-class is very simple and all methods, constructors etc.
// perform pretty much identically to it's superclass, with one notable
// exception. It remembers the position it started at.</p>
public class Ship extends Sprite
{
	// These attributes contain the starting X,Y coords of the Ship
	public float startX, startY;
	
	public Ship(Bitmap bitmap, int w, int h, int xPos, int yPos, int xv, int yv)
	{
		super(bitmap, w, h, xPos, yPos, xv, yv);
		startX = xPos;
		startY = yPos;
	}
	
	// These methods provide some very simple offset to the x and y coords
	// for the position a Bullet is shot from.
	public float getBulletX() 
	{
		// The offsets are fixed pixels, 5 right of the left edge and 10 above the top, whatever
		// the ship's size.
		return x + 5;
	}

	public float getBulletY() 
	{
		return y - 10;
	}
}
