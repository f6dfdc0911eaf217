/*
 * Draws a lives counter: the digit bitmap at index numLives, then numLives-1 icons of the current
 * frame, each offset pixels further right.
 */
package com.solvemex.theinvaders;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class LivesSprite extends Sprite {
	int offset;
	int numLives;
	Bitmap[] numbers;

	public LivesSprite(Bitmap image, Bitmap[] numImages, int w, int h, int x, int y, int xv, int yv, int numToDraw, int sp) {
		super(image, w, h, x, y, xv, yv);
		numLives = numToDraw;
		offset = sp;
		this.numbers = numImages;
	}

	@Override
	public void draw(Canvas canvas) {
		float xPos = x;
		canvas.drawBitmap(numbers[numLives], xPos, y, null);
		xPos += offset;
		// With 3 lives, x at 10 and offset 20, the digit is drawn at 10 and icons at 30 and 50.
		for(int i=0;i<numLives-1;++i) {
			canvas.drawBitmap(currFrame, xPos, y, null);
			xPos += offset;
		}

	}

	public void setLives(int num) {
		numLives = num;
	}

}
