/*
 * Declares the public position, velocity, size, radius and alive fields that drawable objects
 * share.
 */
package com.solvemex.theinvaders;

public abstract class Renderable {
    public float x, y, z;
    public float velocityX, velocityY, velocityZ;
    public int width, height;
    public float radiusX, radiusY;
    public boolean isAlive;
    
}
