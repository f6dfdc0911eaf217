/*
 * A SurfaceView that registers as its own holder's callback and forwards surface lifecycle,
 * resize, pause, resume, focus, key and touch input to an InvadersThread. setRenderer creates and
 * starts that thread, so it must be called before any surface callback or input reaches the view;
 * detaching from the window or stopDrawing ends and joins it.
 */
package com.solvemex.theinvaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class InvadersView extends SurfaceView implements
SurfaceHolder.Callback {
	public InvadersView(Context context) {
		super(context);
		init();
	}

	public InvadersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		setFocusable(true);
	}

	public SurfaceHolder getSurfaceHolder() {
		return mHolder;
	}

	public void setRenderer(Renderer renderer) {
		mCanvasThread = new InvadersThread(mHolder, renderer);
		mCanvasThread.start();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mCanvasThread.surfaceCreated();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return
		mCanvasThread.surfaceDestroyed();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mCanvasThread.onWindowResize(w, h);
	}

	public void onPause() {
		mCanvasThread.onPause();
	}

	public void onResume() {
		mCanvasThread.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mCanvasThread.onWindowFocusChanged(hasFocus);
	}

	public void setEvent(Runnable r) {
		mCanvasThread.setEvent(r);
	}

	public void clearEvent() {
		mCanvasThread.clearEvent();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Blocks the UI thread until the drawing thread has left its loop.
		mCanvasThread.requestExitAndWait();
	}

	protected void stopDrawing() {
		mCanvasThread.requestExitAndWait();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return mCanvasThread.doKeyDown(keyCode, msg);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		mCanvasThread.onTouchEvent(event);

		// Input is forwarded before throttling; a MOVE within 32 ms of the previous event then
		// sleeps the UI thread 32 ms, so events at 1000 and 1020 ms give a 20 ms gap and a sleep.
		// The time stored is read before the sleep.
		long time = System.currentTimeMillis();

		// don't allow more than 30 motion events per second
		if (event.getAction() == MotionEvent.ACTION_MOVE && time - mLastTouchTime < 32) {
			try {
				Thread.sleep(32);
			} catch (InterruptedException e) {
				// it's no big deal if the sleep is interrupted.
			}
		}

		mLastTouchTime = time;

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return mCanvasThread.doKeyUp(keyCode, msg);
	}

	private InvadersThread mCanvasThread;
	private SurfaceHolder mHolder;
	private long mLastTouchTime = 0;
}
