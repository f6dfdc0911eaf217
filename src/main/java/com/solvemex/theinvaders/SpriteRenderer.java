package com.solvemex.theinvaders;

import android.graphics.Canvas;

/**
 * Draws the game's sprites on the draw thread. The array order is the drawing order, so the
 * background comes first and the overlays last.
 */
public class SpriteRenderer implements Renderer {
	private Sprite[] mSprites;

	public void setSprites(Sprite[] sprites) {
		mSprites = sprites;
	}

	public void drawFrame(Canvas canvas) {
		for (int i = 0; i < mSprites.length; i++) {
			mSprites[i].draw(canvas);
		}
	}

	public void sizeChanged(int w, int h) {
	}
}
