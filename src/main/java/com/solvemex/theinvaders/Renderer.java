package com.solvemex.theinvaders;

import android.graphics.Canvas;

/**
 * Callbacks made by the drawing thread, never by the UI thread.
 */
public interface Renderer {
    /**
     * 
     * @param canvas the canvas to draw on.
     */
    void drawFrame(Canvas canvas);
    
    /**
     * 
     * @param w the width of the canvas
     * @param h the height of the canvas
     */
    void sizeChanged(int w, int h);
}
