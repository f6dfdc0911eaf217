package com.solvemex.theinvaders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class Base extends Sprite {
    public Bitmap mutableBase;
    public Canvas baseCanvas;
    public DamageBox[][] damageTable;
    private int damageBoxWidth;
    private int damageBoxHeight;
    
    private static final byte DAMAGED = 0;
    private static final byte INTACT = 1;
    private static final int DAMAGE_HEIGHT = 4;
    private static final int DAMAGE_WIDTH = 6;
    
    private Bitmap[] bombExp;
    private Paint paint;
    private Sprite bombSprite;
    float hitY;
    private boolean modifyBase;
    
    private static final int INVADER_BOMB = 2;
    private static final int SHIP_BULLET = 1;
    
    private int bombType;
    
	public Base(Bitmap frame, int ww, int hh, int initPosX, int initPosY, int vx, int vy, Bitmap[] bombExp) {
		super(frame, ww, hh, initPosX, initPosY, vx, vy);
		
		damageTable = new DamageBox[DAMAGE_HEIGHT][DAMAGE_WIDTH];
		
		// create a mutable bitmap that we can use to modify the base image as it gets damaged
        mutableBase = currFrame.copy(currFrame.getConfig(), true);
        
        // create a canvas and have it draw the base image on our newly created mutable bitmap
        baseCanvas = new Canvas(mutableBase);
        baseCanvas.drawBitmap(currFrame, 0, 0, null);
        
        // Integer division drops the remainder, so a base whose width is not a multiple of 6
        // leaves a strip on the right covered by no box; e.g. width 44 gives boxes 7 wide covering
        // only 42.
        damageBoxWidth = width / DAMAGE_WIDTH;
        damageBoxHeight = height / DAMAGE_HEIGHT;
        
        int loopx = (int)x;
        int loopy = (int)y;
        
        for (int i = 0; i < DAMAGE_HEIGHT; i++) {
        	for (int j = 0; j < DAMAGE_WIDTH; j++) {
        		Rect r = new Rect(loopx, loopy, loopx+damageBoxWidth, loopy+damageBoxHeight);
        		// Bottom row, middle two columns start damaged so the base has an opening
        		// underneath; resetBase repeats this and both must stay in step.
        		if (i == (DAMAGE_HEIGHT - 1) && (j == 2 || j == 3)) { // initial opening
        			damageTable[i][j] = new DamageBox(r, DAMAGED);
        		} else {
        			damageTable[i][j] = new DamageBox(r, INTACT);
        		}
        		loopx += damageBoxWidth;
        	}
        	loopx = (int)x;
        	loopy += damageBoxHeight;
        }
        
        this.bombExp = bombExp;
        
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the base pixels only where the drawn explosion bitmap is opaque, so drawing
        // it punches a hole in the base shaped by the explosion's transparent areas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        
	}
	
	public boolean addDamage(Sprite bomb) {
		modifyBase = false;
		if (bomb.velocityY < 0) {
			// base takes on the damage caused by the ship bullet coming from below
			bombType = SHIP_BULLET;
			// A ship bullet travels upward, so rows are scanned bottom to top to find the first
			// box it reaches.
			for (int i = DAMAGE_HEIGHT - 1; i >= 0 ; i--) {
				for (int j = 0; j < DAMAGE_WIDTH; j++) {
					if (bomb.hasCollided(damageTable[i][j].damageRect)) {
						if (damageTable[i][j].damageStatus == INTACT) {
							modifyBase = true;
							damageTable[i][j].damageStatus = DAMAGED;
							bombSprite = bomb;
							hitY = damageTable[i][j].damageRect.top;
						} else {
							return false;
						}
						// Only the first colliding box is examined; if it is already damaged the
						// hit reports false even when a neighbouring box is still intact.
						return modifyBase;   // bullet can only take out one damagebox at a time
					}
				}
			}
		} else {
			// base takes on damage from invader bombs coming from above
			bombType = INVADER_BOMB;
			// Invader bombs fall, so rows are scanned top to bottom.
			for (int i = 0; i < DAMAGE_HEIGHT ; i++) {
				for (int j = 0; j < DAMAGE_WIDTH; j++) {
					if (bomb.hasCollided(damageTable[i][j].damageRect)) {
						if (damageTable[i][j].damageStatus == INTACT) {
							modifyBase = true;
							damageTable[i][j].damageStatus = DAMAGED;
							bombSprite = bomb;
							hitY = damageTable[i][j].damageRect.top;
						} else {
							return false;
						}
						return modifyBase; // bullet can only take out one damagebox at a time
					}
				}
			}			
		}
		return modifyBase;
	}
	
	@Override
	public void draw(Canvas canvas) {
		float tx;
		float ty;
		// Damage is painted lazily here, once per successful addDamage, using the bomb position
		// saved at hit time; a second hit before the next draw replaces the first.
		if (modifyBase) {
			if (bombType == INVADER_BOMB) {
				tx = bombSprite.x - x;        // explosion x offset w.r.t base
				ty = hitY - y - 6;            // explosion y offset w.r.t base
				baseCanvas.drawBitmap(bombExp[1], tx, ty, paint);       // put explosion on canvas
			} else if (bombType == SHIP_BULLET) {                                        
				// The ship bullet explosion is shifted 8 pixels left and both are raised 6 pixels
				// relative to the hit box top.
				tx = bombSprite.x - x - 8;                // explosion x offset w.r.t base
				ty = hitY - y - 6;                           // explosion y offset w.r.t base
				baseCanvas.drawBitmap(bombExp[2], tx, ty, paint);     // put explosion on canvas				
			}
			modifyBase = false;
		}
		// Always draws the modified copy, never the original frame.
		canvas.drawBitmap(mutableBase, x, y, null);
		
	}

	public void resetBase() {
		// create a mutable bitmap that we can use to modify the base image as it gets damaged
        mutableBase = currFrame.copy(currFrame.getConfig(), true);
        
        // create a canvas and have it draw the base image on our newly created mutable bitmap
        baseCanvas = new Canvas(mutableBase);
        baseCanvas.drawBitmap(currFrame, 0, 0, null);
        
        // Boxes are rebuilt from the current position, so a base moved since construction gets
        // boxes at its new place; box sizes are kept from the constructor.
        int loopx = (int)x;
        int loopy = (int)y;
        
        for (int i = 0; i < DAMAGE_HEIGHT; i++) {
        	for (int j = 0; j < DAMAGE_WIDTH; j++) {
        		Rect r = new Rect(loopx, loopy, loopx+damageBoxWidth, loopy+damageBoxHeight);
        		if (i == (DAMAGE_HEIGHT - 1) && (j == 2 || j == 3)) { // initial opening
        			damageTable[i][j] = new DamageBox(r, DAMAGED);
        		} else {
        			damageTable[i][j] = new DamageBox(r, INTACT);
        		}
        		loopx += damageBoxWidth;
        	}
        	loopx = (int)x;
        	loopy += damageBoxHeight;
        }		
	}
	
	public class DamageBox {
		Rect damageRect;
		public byte damageStatus;
		
		public DamageBox() {
			
		}
		
		public DamageBox(Rect r, byte status) {
			damageRect = r;
			damageStatus = status;
		}
		
		public DamageBox copy() {
			return new DamageBox(damageRect, damageStatus);
		}
	}
}
