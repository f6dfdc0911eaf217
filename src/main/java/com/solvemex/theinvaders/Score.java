/*
 * Draws a number into a private bitmap as four fixed-width digit images, which draw then places at
 * the sprite's position each frame. The constructor lays out four right-aligned digit slots and
 * fills them with the zero image. setScore repaints all four slots from left to right each time
 * the number changes. The digit array is indexed by digit value, so entry 0 must be the zero image
 * and every digit value drawn needs its own entry.
 */
package com.solvemex.theinvaders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

// The Score class is a sub-class of the Sprite class that is specially
// tailored to implement a sprite for drawing Score and Level numbers during
// game play.
public class Score extends Sprite
{
	private Bitmap mutableScore, blank, number;
	private Canvas scoreCanvas;
	private Paint paint;
	private float firstDigitX;
	private int numberWidth;
	private Bitmap numberImages[];
	
	// This constructor passes this Score's initialisation parameters to
	// the super constructor, it then makes it's own set of numbers to use.	
	public Score(Bitmap image, Bitmap[] numbersImages, int spriteX, int spriteY, boolean alive)
	{
		super(image, alive);
		blank = image;
		
		numberImages = new Bitmap[numbersImages.length];
		for (int i = 0; i < numbersImages.length; i++)
		{
			numberImages[i] = numbersImages[i];
		}
		
		// initialise's some variables and objects that will be required
		// later in the class.
		mutableScore = currFrame.copy(currFrame.getConfig(), true);
		// scoreCanvas draws straight into mutableScore, which is the bitmap that draw shows.
		scoreCanvas = new Canvas(mutableScore);
		x = spriteX;
		y = spriteY;
		// Each slot is the digit image's width plus a 4-pixel gap. With a 100-wide image and
		// 10-wide digits, numberWidth is 14 and firstDigitX is 100 - 56 = 44, giving slots at 44,
		// 58, 72 and 86.
		numberWidth = numberImages[0].getWidth() + 4;
		firstDigitX = mutableScore.getWidth() - (numberWidth * 4);
		float xPos = firstDigitX;
		
		// Draws all leading digits to the Score/Level
		for (int i = 0; i < 4; i++)
		{
			number = numberImages[0];
			scoreCanvas.drawBitmap(number, xPos, 0, null);
			xPos += numberWidth;
		}
		
		// This bit of code lets you draw a bitmap over a rectangular block
		// erasing anything that has been drawn previously at the same position
		// it is used in the setScore method when we first start rebuilding the
		// current Score/Level.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	
	// This method is called whenever the ScoreSystem detects a change to either
	// the current Score or the Level, we redraw the appropriate numbers onto
	// our canvas, working from the highest of the four digits down; the last
	// digit is always drawn as zero.
	public void setScore(int score)
	{
		int unit = 1000;
		int myScore = score % 10000; // four digits: 12345 shows as 2345
		float xPos = firstDigitX;
		// This runs before any digit, so every new digit lands on top of whatever this paint
		// leaves behind.
		scoreCanvas.drawBitmap(blank, 0, 0, paint);
		for (int i = 3; i >= 0; i--)
		{
			// Digits come from repeated division by unit (1000, 100, 10, 1). A score of 1050 draws
			// 1, then 0 from this branch because 50 < 100, then 5, then 0.
			if ((myScore < unit) || (i <=0))
			{
				// Add a leading digit to the Score string
				number = numberImages[0];
				scoreCanvas.drawBitmap(number, xPos, 0, null);
				xPos += numberWidth;
				unit /= 10;
			}
			else
			{
				int value = myScore/unit;
				number = numberImages[value];
				scoreCanvas.drawBitmap(number, xPos, 0, null);
				myScore -= (value*unit);
				unit /= 10;
				xPos += numberWidth;
			}
		}
	}
	
	// the overridden method simply first changes this sprites currFrame
	// to the Score canvas before drawing it onto it's designated position.
	public void draw(Canvas canvas)
	{
		// Unlike Sprite.draw, this ignores isAlive and never animates, so it always shows the
		// latest digits.
		currFrame = mutableScore;
		canvas.drawBitmap(currFrame, x, y, null);
	}
}
