/*
 * A sprite that shows one bitmap of a set at a time; showMessage picks, places and revives it,
 * while hideMessage only clears isAlive and ignores its argument.
 */
package com.solvemex.theinvaders;

import android.graphics.Bitmap;

public class Message extends Sprite {
	private Bitmap[] messages;

	public Message(Bitmap[] messageImages, boolean alive) {
		super(messageImages[0], alive);
		messages = messageImages;
	}

	public void showMessage(int messageNum, float xPos, float yPos) {
		currFrame = messages[messageNum];
		isAlive = true;
		x = xPos;
		y = yPos;
	}

	public void hideMessage(int messageNum) {
		isAlive = false;
	}

}
