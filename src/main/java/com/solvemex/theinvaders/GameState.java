/*
 * Snapshots and restores the playfield: save copies each invader's position and alive flag plus
 * each base's damaged bitmap and damage table, and getState writes them back. Storage is fixed at
 * 50 invaders, read as rows of ten, and four bases with 4-by-6 damage tables, so more rows or
 * bases overrun the arrays. getState needs an earlier save, because the bitmaps, canvases and
 * damage boxes it reads are filled only there.
 */
package com.solvemex.theinvaders;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class GameState {
	private static final int DAMAGE_WIDTH = 6;
	private static final int DAMAGE_HEIGHT = 4;	
	private boolean[] invaders; //which invaders are alive
	private float[] xPos;
	private float[] yPos;
	private BaseState[] bases;
	private class BaseState{
		public BaseState(int i,int j){
			damageTable = new Base.DamageBox[i][j];
		}
		Base.DamageBox[][] damageTable;
		Bitmap mutableBase;
		Canvas baseCanvas;
		public void saveMutable(Bitmap bt){
			// The copy is a separate, mutable bitmap, so later damage drawn on the live base does
			// not alter the snapshot.
			mutableBase = bt.copy(bt.getConfig(),true);
			baseCanvas = new Canvas(mutableBase);
		}
		public Canvas getCanvas(){
			return baseCanvas;
		}
		public Bitmap getMutable(){
			return mutableBase;
		}
}
	public GameState(){
		invaders = new boolean[50];
		bases = new BaseState[4];
		xPos = new float[50];
		yPos = new float[50];
		for(int i=0;i<4;i++){
			bases[i]=new BaseState(DAMAGE_HEIGHT,DAMAGE_WIDTH);
		}
	}
	public void save(InvaderRow[] invaderRow,Base[] base){	
		int k=0;
		for (int i=0; i < invaderRow.length; i++){                         //save invaders
			for (int j=0; j<10; j++){
				// k walks row by row, so row i, invader j is stored at index i*10 + j.
				xPos[k] = invaderRow[i].getInvader(j).x;
				yPos[k] = invaderRow[i].getInvader(j).y;
				invaders[k++] = invaderRow[i].getInvader(j).isAlive;
			}
		}
		for(int i=0;i<base.length;i++){                                    //save bases
			bases[i].saveMutable(base[i].mutableBase);
			for(int y=0;y<DAMAGE_HEIGHT;y++){
				for(int x=0;x<DAMAGE_WIDTH;x++){				
					// Each box is copied, so later damage to the live base does not change the
					// stored table.
					bases[i].damageTable[y][x] = base[i].damageTable[y][x].copy();
				}
			}
		}
	}	
	public void getState(InvaderRow[] invaderRow,Base[] base){
		int k=0;
		for (int i=0; i < invaderRow.length; i++){                         //restore invaders
			for (int j=0; j<10; j++){
				invaderRow[i].getInvader(j).x = xPos[k];
				invaderRow[i].getInvader(j).y = yPos[k];
				invaderRow[i].getInvader(j).isAlive = invaders[k++];
			}
		}
		for(int i=0;i<base.length;i++){                                    //restore bases
			// The stored bitmap and canvas are handed over themselves, so damage drawn after a
			// restore also changes the snapshot until the next save.
			base[i].baseCanvas = bases[i].getCanvas();
			base[i].mutableBase = bases[i].getMutable();
			for(int y=0;y<DAMAGE_HEIGHT;y++){ 
				for(int x=0;x<DAMAGE_WIDTH;x++){			        
					// A fresh copy on every restore keeps the stored table unchanged across
					// repeated restores.
					base[i].damageTable[y][x] = bases[i].damageTable[y][x].copy();
				}
			}
		}
	}
}
