/*
 * Runs a drawing loop on its own thread: each pass runs the installed event, blocks while paused,
 * unfocused, without a surface or with the context lost, then passes size changes and a locked
 * canvas to the Renderer. Lifecycle methods change flags under this object's monitor and notify
 * the loop to wake; key and touch input lock the SurfaceHolder and go to the installed event,
 * which must be a GameThread by then.
 */
package com.solvemex.theinvaders;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class InvadersThread extends Thread {
	private boolean mDone;
	private boolean mPaused;
	private boolean mHasFocus;
	private boolean mHasSurface;
	private boolean mContextLost;
	private Renderer mRenderer;
	private SurfaceHolder mSurfaceHolder;
	private Runnable mEvent;
	/**
	 * Starts true so the first pass calls sizeChanged, with 0 by 0 if no resize has come yet.
	 */
	private boolean mSizeChanged = true;
	private int lastKey; //The last key pressed

	private int mWidth = 0;
	private int mHeight = 0;


	InvadersThread(SurfaceHolder holder, Renderer renderer) {
		mDone = false;
		mRenderer = renderer;
		mSurfaceHolder = holder;
		setName("CanvasThread");

	}

	@Override
	public void run() {
		while (!mDone) {
			boolean sizeChanged;
			int w;
			int h;
			synchronized (this) {
				if (mEvent != null) {
					mEvent.run();
				}
				if (needToWait()) {
					while (needToWait()) {
						try {
							wait();
						}
						catch (InterruptedException e) {
						}
					}
				}
				if (mDone) {
					return;
				}
				// Copied and cleared under the lock so the renderer runs outside it; a resize
				// during a frame sets the flag again for the next pass.
				sizeChanged = mSizeChanged;
				w = mWidth;
				h = mHeight;
				mSizeChanged = false;
			}
			if (sizeChanged) {
				mRenderer.sizeChanged(w, h);
			}
			// Nothing is drawn until a positive size is reported, and a null canvas from
			// lockCanvas skips the frame.
			if ((w > 0) && (h > 0)) {
				Canvas canvas = mSurfaceHolder.lockCanvas();
				if (canvas != null) {
					mRenderer.drawFrame(canvas);
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	private boolean needToWait() {
		return (mPaused || (! mHasFocus) || (! mHasSurface) || mContextLost)
				&& (! mDone);
	}

	public void surfaceCreated() {
		synchronized (this) {
			mHasSurface = true;
			mContextLost = false;
			notify();
		}
	}

	public void surfaceDestroyed() {
		synchronized (this) {
			mHasSurface = false;
			notify();
		}
	}

	/**
	 * No notify here: the loop only has to see the flag at its next check.
	 */
	public void onPause() {
		synchronized (this) {
			mPaused = true;

		}
	}

	public void onResume() {
		synchronized (this) {
			mPaused = false;
			notify();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		synchronized (this) {
			mHasFocus = hasFocus;
			if (mHasFocus) {
				notify();
			}
		}
	}

	public void onWindowResize(int w, int h) {
		synchronized (this) {
			mWidth = w;
			mHeight = h;
			mSizeChanged = true;
		}
	}

	/**
	 * Setting mDone makes needToWait false, so the notify wakes a waiting loop, which then
	 * returns; join waits for that.
	 */
	public void requestExitAndWait() {
		// don't call this from InvadersThread thread or it is a guaranteed
		// deadlock!
		synchronized (this) {
			mDone = true;
			notify();
		}
		try {
			join();
		}
		catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	public void setEvent(Runnable r) {
		synchronized (this) {
			mEvent = r;
		}
	}

	public void clearEvent() {
		synchronized (this) {
			mEvent = null;
		}
	}

	boolean doKeyDown(int keyCode, KeyEvent msg) {
		synchronized (mSurfaceHolder) {
			return ((GameThread)mEvent).doKeyDown(keyCode, msg);
		}
	}

	boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_UP) {
			doKeyUp(lastKey, null);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press above y 370 sends DPAD_CENTER; below it, x up to 160 sends LEFT, else RIGHT,
			// so a press at (200, 400) goes right. lastKey lets the release send the same key up.
			if (y < 370) {
				lastKey = KeyEvent.KEYCODE_DPAD_CENTER;
				return doKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
			} else {
				if (x <= 160) {
					lastKey = KeyEvent.KEYCODE_DPAD_LEFT;
					doKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				} else {
					lastKey = KeyEvent.KEYCODE_DPAD_RIGHT;
					doKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
			}

		}
		return true;
	}

	boolean doKeyUp(int keyCode, KeyEvent msg) {
		synchronized (mSurfaceHolder) {
			return ((GameThread)mEvent).doKeyUp(keyCode, msg);
		}
	}

}
