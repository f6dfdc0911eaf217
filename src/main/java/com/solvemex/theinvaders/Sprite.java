/*
 * Adds frame-based animation and box collision tests to Renderable's position, size and velocity.
 * Every constructor fills frames first and then calls initialiseSprite, which takes the first
 * frame as currFrame. draw advances one frame per call while the sprite is alive. The array form
 * of hasCollided remembers the sprite it hit, so getCollisionSprite can return it afterwards.
 */
package com.solvemex.theinvaders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

// The Sprite class extends Renderable and adds an animation aspect to that
// class. This means that it can have many different animation frames.
public class Sprite extends Renderable
{
	// frames is the array holding all possible frame iterations,
	// numFrames is used to trigger animation on or off, currFrame is a 
	// local pointer to the currently displayed Bitmap and frameNum is the
	// index into the frames array of that Bitmap. collisionSprite is
	// required for the hasCollided method
	public int numImages = 0, numFrames, frameNum;
	/**
	 * currFrame is what draw shows; Score replaces it directly with its own bitmap.
	 */
	public Bitmap currFrame;
	private Bitmap frames[];
	public boolean doAnimation;
	/**
	 * Set only by hasCollided(Sprite[]). A miss leaves the previous hit in place.
	 */
	private Sprite collisionSprite;
	
	// Simple constructor for a single-frame non-animated Sprite, sized to
	// its bitmap and placed at 0,0 without any velocity.
	public Sprite(Bitmap bitmap, boolean alive)
	{
		// Sets up our array with the single bitmap we are given
		frames = new Bitmap[1];
		frames[0] = bitmap;
		numFrames = 1;
		
		// takes the width and height from this bitmap, sets up a starting 
		// point for the sprite and then initialises the sprite.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Width and height come from the bitmap here, unlike the other constructors, where the
		// caller supplies them.
		initialiseSprite(w, h, 0, 0, 0, 0, alive);
	}
	
	// This constructor is very simple, it provides no frames for animating
	// the sprite, however it does at least set the Sprite's visibility to
	// true so it can be easily seen.
	public Sprite(Bitmap bitmap, int w, int h, int xPos, int yPos, int xv, int yv)
	{
		// Sets up our array with the single bitmap we are given
		frames = new Bitmap[1];
		frames[0] = bitmap;
		numFrames = 1;
		
		// the Width, Height, Position and Visibility get set in this method
		// that is shared between all the constructors in the Sprite class.
		initialiseSprite(w, h, xPos, yPos, xv, yv, true);
	}
	
	// This constructor takes a set of animation frames, a user defined
	// starting point (xPos,yPos), together with object width and height and
	// velocity.
	public Sprite(Bitmap[] bitmap, int w, int h, int xPos, int yPos, int xv, int yv)
	{
		// Sets up our array of bitmaps that we are given by the caller of
		// the constructor.
		frames = bitmap;
		numFrames = bitmap.length;
		
		// the Width, Height, Position and Visibility get set in this method
		// that is shared between all the constructors in the Sprite class.
		initialiseSprite(w, h, xPos, yPos, xv, yv, true);
	}
	
	// This constructor is for animated Sprite construction, its starting
	// point is at 0,0 and it has no velocity.
	public Sprite(Bitmap[] bitmap, int w, int h, boolean alive)
	{
		// Sets up our array of bitmaps that we are given by the caller of
		// the constructor.
		frames = bitmap;
		numFrames = bitmap.length;
		
		// the Width, Height, Position and Visibility get set in this method
		// that is shared between all the constructors in the Sprite class.
		initialiseSprite(w, h, 0, 0, 0, 0, alive);
	}
	
	// Handles the basics of Sprite set up, the majority of parameters are
	// passed in a straight-forward manner, it also sets up the radius's of
	// this sprite that are useful to us when it come to calculating 
	// collisions.  It also sets the First Frame of animation, and it
	// provides initial of the doAnimation flag.
	private void initialiseSprite(int w, int h, int xPos, int yPos, int xv, int yv, boolean alive)
	{
		width = w;
		height = h;
		x = xPos;
		y = yPos;
		isAlive = alive;
		
		velocityX = xv;
		velocityY = yv;
		
		frameNum = 0;
		// This must run after frames is filled, which is why each constructor sets frames before
		// calling this method.
		currFrame = frames[0];
		doAnimation = true;
		
		// Half extents by shift; a 33-pixel width gives radiusX 16.
		radiusX = width>>1;
		radiusY = height>>1;
	}
	
	// Internal method for moving frames in and out, where necessary it first
	// checks that we have more than one frame, a condition which will equate
	// to "do we have animation to do"?  If we do and if we are alive, that
	// then we increment the frameNum, wrapping back to the first frame once
	// it reaches the number of frames in this sprite.  Finally we assign the
	// corresponding bitmap to the currframe attribute.
	private void animate()
	{
		if (!isAlive || numFrames == 1 || !doAnimation)
		{
			return;
		}
		else
		{
			// With three frames the index goes 0, 1, 2, 0. Because this runs once per draw, the
			// animation speed follows the draw rate.
			if (++frameNum >= numFrames)
			{
				frameNum = 0;
			}
			currFrame = frames[frameNum];
		}
	}
	
	// This method checks we are still alive and then calls the animate
	// method of this Sprite.  It then places this sprite's bitmap onto the
	// display.
	public void draw(Canvas canvas)
	{
		if (isAlive)
		{
			animate();
			canvas.drawBitmap(currFrame, x, y, null);
		}
	}
	
	// collision detection calculation for sprite
	public boolean hasCollided(Sprite spr)
	{
		// A dead sprite on either side never reports a hit.
		if (!isAlive || !spr.isAlive)
		{
			return false;
		}
		else 
		{
			int width1, width2, height1, height2, cx1, cx2, cy1, cy2, dx, dy;
			
			width1 = width >> 1;
			height1 = height >> 1;
			width2 = spr.width >> 1;
			height2 = spr.height >> 1;
			
			cx1 = (int)x + width1;
			cy1 = (int)y + height1;
			cx2 = (int)spr.x + width2;
			cy2 = (int)spr.y + height2;
			
			dx = Math.abs(cx2-cx1);
			dy = Math.abs(cy2-cy1);

		    // Two boxes overlap when their centres are closer than the sum of their half sizes on
		    // both axes. Widths 20 and 10 give halves of 10 and 5: centres 14 apart collide, 15
		    // apart do not, so touching edges don't count.
		    return dx < width1 + width2 && dy < height1 + height2;
		}
	}

	public boolean hasCollided(Sprite[] spr)
	{
		// Returns at the first hit in array order, so only one sprite is reported even if several
		// overlap.
		for (int i = 0; i < spr.length; i++)
		{
		if (hasCollided(spr[i])) 
			{
				collisionSprite = spr[i];
				return true;
			}
		}
		return false;
	}

	/**
	 * There is no isAlive check here, unlike the Sprite form.
	 */
	public boolean hasCollided(Rect collisionRect)
	{
		int width1, width2, height1, height2, cx1, cx2, cy1, cy2;
		
		width1 = width >> 1;
		height1 = height >> 1;
		width2 = collisionRect.width() >> 1;
		height2 = collisionRect.height() >> 1;
		
		cx1 = (int)x + width1;
		cy1 = (int)y + height1;
		cx2 = collisionRect.centerX();
		cy2 = collisionRect.centerY();
		
		int dx = Math.abs(cx2-cx1);
		int dy = Math.abs(cy2-cy1);

	    return dx < width1 + width2 && dy < height1 + height2;
	}
	
	public Sprite getCollisionSprite()
	{
		// Meaningful only after hasCollided(Sprite[]) has returned true; otherwise it holds an
		// older hit or null.
		return collisionSprite;
	}
}
