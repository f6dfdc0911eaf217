/*
 * Builds and runs one game screen. onCreate reads the player count, background, invader set, sound
 * choice and high score from the launching intent, then decodes every image as RGB_565 through
 * loadBitmap, registers eight sounds and wraps the images in sprites. The same sprite objects go
 * both into the 77-slot array handed to the SpriteRenderer and into the GameThread, so whatever
 * the thread changes on them is what the renderer holds. The view forwards input to the thread,
 * gameOver returns the high score to the caller, and onDestroy stops the view and sounds and
 * recycles bitmaps.
 */
package com.solvemex.theinvaders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class GameActivity extends Activity {
  private InvadersView mCanvasSurfaceView;
  private GameThread mGameThread; //The game thread

  /**
   * Static, so every instance and every loadBitmap call shares one options object; onCreate sets
   * its RGB_565 config before the first decode.
   */
  private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

  /**
   * Five rows of ten invaders give the 50 invader sprites that are copied into spriteArray.
   */
  private InvaderRow[] invaderRow = new InvaderRow[5];
  private Bitmap shipImage;
  private Bitmap[] shipExpImage;
  private Bitmap baseImage;
  private Bitmap bulletImage;
  private Bitmap bulletExpImage;
  private Bitmap bulletExp2Image;
  private Bitmap saucerImage;
  private Bitmap saucerExpImage;
  private Bitmap[] inv1;
  private Bitmap[] inv2;
  private Bitmap[] inv3;
  private Bitmap[] bomb1Image;
  private Bitmap[] bomb2Image;
  private Bitmap[] bomb3Image;
  private Bitmap invExpImage;
  private Bitmap[] bombExpImage;
  private Bitmap rightImage;
  private Bitmap leftImage;
  private Bitmap fireButton;
  private Bitmap backgroundImage;
  private Bitmap scoreBannerImage;
  private Bitmap scoreImage;
  private Bitmap[] numbersImage;
  private Bitmap[] messageImages;
  private Bitmap[] saucerScoreImage;
  private int invRes1a;
  private int invRes1b;
  private int invRes2a;
  private int invRes2b;
  private int invRes3a;
  private int invRes3b;
  private SoundManager mSoundManager;
  private int numPlayers;
  private int bgChoice;
  private int invChoice;
  private int sndChoice;
  private int high;
  private Bundle extras;
  private Bundle gameInfo = new Bundle();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getExtras returns null when the intent carries none; every choice below then stays at its
    // default of 0.
    extras = getIntent().getExtras();

    if (extras != null) {
      numPlayers = extras.getInt("players");
      bgChoice = extras.getInt("background");
      invChoice = extras.getInt("invaders");
      sndChoice = extras.getInt("sound");
      high = extras.getInt("highscore");
    }
    setTitle("The Invaders");
    mCanvasSurfaceView = new InvadersView(this);
    SpriteRenderer spriteRenderer = new SpriteRenderer(); // Get a spriterendered so we can use it to render the sprites.    
    // Must run before the first loadBitmap call, because each decode reads these options; a bitmap
    // decoded earlier would get the default config.
    sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565; // Setup the options to make Bitmaps of type RGB_565. 
    
    //Load the bitmap files
    final Sprite[] spriteArray = new Sprite[77];
    
    // bgChoice is expected to be 1, 2 or 3: backgroundImage is read unconditionally further down,
    // and any other value, including 0 from missing extras, leaves it null when its width is
    // taken.
    if(bgChoice==1)backgroundImage=loadBitmap(this,R.drawable.background);
    else if(bgChoice==2)backgroundImage=loadBitmap(this,R.drawable.background1);
    else if(bgChoice==3)backgroundImage=loadBitmap(this,R.drawable.background3);
    
    // Any invChoice other than 1, including 0 from missing extras, selects the second resource
    // set; each a/b pair becomes the two frames of one invader type.
    if(invChoice==1){
    	invRes1a = R.drawable.inv1;
    	invRes1b = R.drawable.inv1b;
    	invRes2a = R.drawable.inv2;
    	invRes2b = R.drawable.inv2b;
    	invRes3a = R.drawable.inv3;
    	invRes3b = R.drawable.inv3b;
    }
    else{
    	invRes1a = R.drawable.invc1;
    	invRes1b = R.drawable.invc1b;
    	invRes2a = R.drawable.invc2;
    	invRes2b = R.drawable.invc2b;
    	invRes3a = R.drawable.invc3;
    	invRes3b = R.drawable.invc3b;
    }
    inv1 = new Bitmap[2];
    inv1[0]=loadBitmap(this,invRes1a);
    inv1[1]=loadBitmap(this,invRes1b);
    inv2 = new Bitmap[2];
    inv2[0]=loadBitmap(this,invRes2a);
    inv2[1]=loadBitmap(this,invRes2b);
    inv3 = new Bitmap[2];
    inv3[0]=loadBitmap(this,invRes3a);
    inv3[1]=loadBitmap(this,invRes3b);
    
    rightImage=loadBitmap(this,R.drawable.arrow_right);
    leftImage=loadBitmap(this,R.drawable.arrow_left);
    fireButton=loadBitmap(this,R.drawable.fire_button_trans);
    shipImage=loadBitmap(this,R.drawable.ship);
    saucerImage=loadBitmap(this,R.drawable.saucer);
    baseImage=loadBitmap(this,R.drawable.base);
    bulletImage=loadBitmap(this,R.drawable.bullet1);
    bomb1Image = new Bitmap[2];
    bomb1Image[0]=loadBitmap(this,R.drawable.bomb1a);
    bomb1Image[1]=loadBitmap(this,R.drawable.bomb1b);
    bomb2Image = new Bitmap[2];
    bomb2Image[0]=loadBitmap(this,R.drawable.bomb1a);
    bomb2Image[1]=loadBitmap(this,R.drawable.bomb1b);
    bomb3Image = new Bitmap[2];
    bomb3Image[0]=loadBitmap(this,R.drawable.bomb1a);
    bomb3Image[1]=loadBitmap(this,R.drawable.bomb1b);
    shipExpImage= new Bitmap[2];
    shipExpImage[0]=loadBitmap(this,R.drawable.shipexp1);
    shipExpImage[1]=loadBitmap(this,R.drawable.shipexp2);
    invExpImage=loadBitmap(this,R.drawable.invexp);
    bulletExpImage=loadBitmap(this,R.drawable.bulletexp);
    bulletExp2Image=loadBitmap(this,R.drawable.bulletexp3);
    saucerExpImage=loadBitmap(this,R.drawable.saucerexp);
    bombExpImage=new Bitmap[3];
    bombExpImage[0]=loadBitmap(this,R.drawable.expl1a);
    bombExpImage[1]=loadBitmap(this,R.drawable.expl1b);
    bombExpImage[2]=loadBitmap(this,R.drawable.bulletexp2);
    scoreBannerImage=loadBitmap(this,R.drawable.scorebanner);
    numbersImage = new Bitmap[10];
    numbersImage[0] = loadBitmap(this,R.drawable.zero);
    numbersImage[1] = loadBitmap(this,R.drawable.one);
    numbersImage[2] = loadBitmap(this,R.drawable.two);
    numbersImage[3] = loadBitmap(this,R.drawable.three);
    numbersImage[4] = loadBitmap(this,R.drawable.four);
    numbersImage[5] = loadBitmap(this,R.drawable.five);
    numbersImage[6] = loadBitmap(this,R.drawable.six);
    numbersImage[7] = loadBitmap(this,R.drawable.seven);
    numbersImage[8] = loadBitmap(this,R.drawable.eight);
    numbersImage[9] = loadBitmap(this,R.drawable.nine);
    saucerScoreImage = new Bitmap[6];
    saucerScoreImage[0] = loadBitmap(this,R.drawable.fifty);
    saucerScoreImage[1] = loadBitmap(this,R.drawable.hundred);
    saucerScoreImage[2] = loadBitmap(this,R.drawable.onefifty);
    saucerScoreImage[3] = loadBitmap(this,R.drawable.twohundred);
    saucerScoreImage[4] = loadBitmap(this,R.drawable.twofifty);
    saucerScoreImage[5] = loadBitmap(this,R.drawable.threehundred);
    
    scoreImage=loadBitmap(this,R.drawable.score);    
    messageImages = new Bitmap[5];
    messageImages[0] = loadBitmap(this,R.drawable.p1ready);
    messageImages[1] = loadBitmap(this,R.drawable.p2ready);
    messageImages[2] = loadBitmap(this,R.drawable.p1gameover);
    messageImages[3] = loadBitmap(this,R.drawable.p2gameover);
    messageImages[4] = loadBitmap(this,R.drawable.gameover);
    
    DisplayMetrics dm = new DisplayMetrics();
    // The pixel size read here is passed to the game thread through setViewSize.
    getWindowManager().getDefaultDisplay().getMetrics(dm);  //get the screen size
 
    // Init and load sounds.    
    mSoundManager = new SoundManager();
    mSoundManager.initSounds(this);
    // Ids 1 to 8 are also the ids onDestroy stops in a loop, so a new sound id must be covered by
    // that loop as well.
    mSoundManager.addSound(1, R.raw.bullit);   //ship shoot sound
    mSoundManager.addSound(2, R.raw.invexp);   //invader explosion sound
    mSoundManager.addSound(3, R.raw.died);     //ship explosion sound
    mSoundManager.addSound(4, R.raw.saucer2);  //flying saucer sound
    mSoundManager.addSound(5, R.raw.invmove1); //invader movement sound 1
    mSoundManager.addSound(6, R.raw.invmove2); //invader movement sound 2
    mSoundManager.addSound(7, R.raw.invmove3); //invader movement sound 3
    mSoundManager.addSound(8, R.raw.invmove4); //invader movement sound 4

    // Add the sprites that we want to draw.
    int i = 0;
    // Create the background sprite and add it to the sprite array while also initializing its variable.
    Sprite sprite = new Sprite(backgroundImage, true);
    // Size is taken from the bitmap itself, so a different background resource needs no change
    // here.
    sprite.width = backgroundImage.getWidth();
    sprite.height = backgroundImage.getHeight();
    spriteArray[i++] = sprite;  
    
    int scoreBannerWidth=scoreBannerImage.getWidth();
    int scoreBannerHeight=scoreBannerImage.getHeight();
    // Placed at x 5, y 5 with its own bitmap size.
    Sprite scoreBanner = new Sprite(scoreBannerImage,scoreBannerWidth,scoreBannerHeight,5,5,0,0);
    
    // All three scores share the digit bitmaps and sit at y 30, at x 0, 215 and 106 respectively.
    Score scoreP1 = new Score(scoreImage,numbersImage,0,30,false);
    Score scoreP2 = new Score(scoreImage,numbersImage,215,30,false);
    Score highScore = new Score(scoreImage,numbersImage,106,30,false);
    
    Message message = new Message(messageImages,false);
    Message saucerScore = new Message(saucerScoreImage,false);
    
    int leftArrowWidth = leftImage.getWidth();
    int leftArrowHeight = leftImage.getHeight();
    Sprite left = new Sprite(leftImage,leftArrowWidth,leftArrowHeight,70,385,0,0);
    
    int rightArrowWidth = rightImage.getWidth();
    int rightArrowHeight = rightImage.getHeight();
    Sprite right = new Sprite(rightImage,rightArrowWidth,rightArrowHeight,210,385,0,0);
    
    int sprWidth=shipImage.getWidth();
    int sprHeight=shipImage.getHeight();
    LivesSprite lives = new LivesSprite(shipImage,numbersImage,sprWidth,sprHeight,20,418,0,0,3,sprWidth+5);
    
    Base[] base = new Base[4]; //create the bases
    sprWidth=baseImage.getWidth();
    sprHeight=baseImage.getHeight();
    // Bases start at x 28 and step 78, giving x 28, 106, 184 and 262, all at y 330, and each gets
    // the bomb explosion frames.
    for(int j=0;j<base.length;j++)
    	base[j]=new Base(baseImage,sprWidth,sprHeight,28+j*78,330,0,0, bombExpImage);    

    sprWidth=shipImage.getWidth();
    sprHeight=shipImage.getHeight();
    Ship ship = new Ship(shipImage,sprWidth,sprHeight,0,370,0,0);
    
    Sprite saucer = new Sprite(saucerImage,false);
    
    Sprite bullet = new Sprite(bulletImage, false);

    Sprite bulletExp = new Sprite(bulletExpImage, false);
    Sprite bulletExp2 = new Sprite(bulletExp2Image, false);
    
    Sprite bombExp = new Sprite(bombExpImage[0], false);
    
    Sprite invExp = new Sprite(invExpImage, false);
    
    Sprite saucerExp = new Sprite(saucerExpImage, false);
    
    int playerExpWidth=shipExpImage[0].getWidth();
    int playerExpHeight=shipExpImage[0].getHeight();
    Sprite shipExp = new Sprite(shipExpImage, playerExpWidth, playerExpHeight, false);

    int bomb1Width=bomb1Image[0].getWidth();
    int bomb1Height=bomb1Image[0].getHeight();
    Sprite bomb1 = new Sprite(bomb1Image, bomb1Width, bomb1Height, false);

    int bomb2Width=bomb2Image[0].getWidth();
    int bomb2Height=bomb2Image[0].getHeight();
    Sprite bomb2 = new Sprite(bomb2Image, bomb2Width, bomb2Height, false);

    int bomb3Width=bomb3Image[0].getWidth();
    int bomb3Height=bomb3Image[0].getHeight();
    Sprite bomb3 = new Sprite(bomb3Image, bomb3Width, bomb3Height, false);
   
    // Rows start at y 110 and step 28, so the five rows sit at 110, 138, 166, 194 and 222.
    int y=110;
    sprWidth=inv1[0].getWidth();
    sprHeight=inv1[0].getHeight();
    invaderRow[0]=new InvaderRow(10); //create invaders
    invaderRow[0].createRow(inv1,sprWidth,sprHeight,12,y,11);
    y+=28;  //add spacing between rows
    sprWidth=inv2[0].getWidth();
    sprHeight=inv2[0].getHeight();
    invaderRow[1]=new InvaderRow(10);
    invaderRow[1].createRow(inv2,sprWidth,sprHeight,10,y,6);
    y+=28;  //add spacing between rows
    //create a manager. Contains an array of 10 invaders
    invaderRow[2]=new InvaderRow(10);
    // sprWidth and sprHeight still hold the inv2 size set for row 1, which is why they are not
    // read again here.
    invaderRow[2].createRow(inv2,sprWidth,sprHeight,10,y,6);
    y+=28;  //add spacing between rows
    sprWidth=inv3[0].getWidth();
    sprHeight=inv3[0].getHeight();
    invaderRow[3]=new InvaderRow(10);
    invaderRow[3].createRow(inv3,sprWidth,sprHeight,10,y,6);
    y+=28;  //add spacing between rows
    invaderRow[4]=new InvaderRow(10);
    invaderRow[4].createRow(inv3,sprWidth,sprHeight,10,y,6);

    for(int k=0;k<invaderRow.length;k++){
      for(int j=0;j<10;j++){
        // Row k, invader j lands at index 1 + k*10 + j, after the background at 0; for example row
        // 2, invader 3 goes to index 24.
        spriteArray[i++] = invaderRow[k].getInvader(j);
      }
    }
    for(int k=0;k<base.length;k++){
      spriteArray[i++] = base[k];
    }
    
    spriteArray[i++] = invExp;
    
    
    spriteArray[i++] = bomb1; 
    spriteArray[i++] = bomb2;
    spriteArray[i++] = bomb3;
    spriteArray[i++] = saucerExp;
    spriteArray[i++] = ship;
    spriteArray[i++] = bullet;
    spriteArray[i++] = shipExp;
    spriteArray[i++] = bulletExp;
    spriteArray[i++] = bulletExp2;
    spriteArray[i++] = saucer;
    spriteArray[i++] = bombExp;

    // Create the second background sprite and add it to the sprite array.
    Sprite background2 = new Sprite(backgroundImage, false);
    sprite.width = backgroundImage.getWidth();
    sprite.height = backgroundImage.getHeight();
    // This hidden second background sprite is also handed to the game thread through addMessages,
    // so the thread can work with it separately from the one at index 0.
    spriteArray[i++] = background2;
    spriteArray[i++] = scoreBanner;
    spriteArray[i++] = scoreP1;
    spriteArray[i++] = scoreP2;
    spriteArray[i++] = highScore;
    spriteArray[i++] = message;
    spriteArray[i++] = saucerScore;
    spriteArray[i++] = lives;
    spriteArray[i++] = right;
    // This is the 77th store: 1 background, 50 invaders, 4 bases, 12 player and effect sprites and
    // 10 overlay sprites fill spriteArray exactly, so adding a sprite means enlarging the array or
    // an ArrayIndexOutOfBoundsException is thrown.
    spriteArray[i++] = left;

    // Only a request to the VM, which may run a collection or not.
    Runtime.getRuntime().gc();

    // Supply the spriteRenderer with an array of sprites.
    spriteRenderer.setSprites(spriteArray);

    // Setup the canvas view with the spriteRenderer.
    mCanvasSurfaceView.setRenderer(spriteRenderer);    
      
    // The thread receives this activity, which gives it a route to gameOver.
    mGameThread = new GameThread(this,numPlayers,high);
    mGameThread.addInvaders(invaderRow,bomb1,bomb2,bomb3,invExp);
    mGameThread.addShip(ship,bullet,shipExp,bulletExp,bulletExp2);
    mGameThread.addSaucer(saucer, saucerExp, saucerScore);

    mGameThread.addBases(base, bombExp);
    
    mGameThread.addScore(scoreP1,scoreP2,highScore,numbersImage);
    mGameThread.addMessages(background2,message,lives);
    // Sounds reach the thread only here, together with the sound choice read from the intent.
    mGameThread.init(mSoundManager,sndChoice);
    mGameThread.setViewSize(dm.widthPixels,dm.heightPixels);
    
    // The view hands input events to the thread; onDestroy clears this link again.
    mCanvasSurfaceView.setEvent(mGameThread); //for user keypad events
    
    // The view is shown only after the renderer and thread are fully wired.
    setContentView(mCanvasSurfaceView);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // The view is paused and resumed together with the activity lifecycle.
    mCanvasSurfaceView.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mCanvasSurfaceView.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();    
    // The view is stopped before any bitmap is recycled, since Canvas throws when asked to draw a
    // recycled bitmap.
    mCanvasSurfaceView.clearEvent();
    mCanvasSurfaceView.stopDrawing();
    backgroundImage.recycle();
    backgroundImage = null;
    shipImage.recycle();
    shipImage = null;
    bulletImage.recycle();
    bulletImage = null;
    baseImage.recycle();
    baseImage = null;
    invExpImage.recycle();
    invExpImage = null;
    saucerExpImage.recycle();
    saucerExpImage = null;
    bulletExpImage.recycle();
    bulletExpImage = null;
    bulletExp2Image.recycle();
    bulletExp2Image = null;   
    // Bounds of 2 match the length of each array indexed in this loop; a longer array would need
    // its own bound.
    for(int i=0;i<2;i++){
    	inv1[i].recycle();
    	inv1[i] = null;
        inv2[i].recycle();
        inv2[i] = null;
        inv3[i].recycle();
        inv3[i] = null;
        shipExpImage[i].recycle();
        shipExpImage[i] = null;
      }   
    for(int i=0;i<2;i++){
    	bomb1Image[i].recycle();
    	bomb1Image[i] = null;
    	bomb2Image[i].recycle();
    	bomb2Image[i] = null;
    	bomb3Image[i].recycle();
    	bomb3Image[i] = null;
    }  
    // bombExpImage holds three frames, hence its separate loop.
    for(int i=0;i<3;i++){
      bombExpImage[i].recycle();
      bombExpImage[i] = null;
    }
    // Stops each id registered in onCreate before the manager is released.
    for(int i=1;i<=8;i++)mSoundManager.stopSound(i);
    mSoundManager.cleanUp();
  }
  
  /**
   * Load a new bitmap from a resource and return it.
   *
   * @param context Used to access a resource.
   * @param resourceId Identifier for the resource to load.
   * @return Returns the new bitmap or null if the function failed.
   */
  protected Bitmap loadBitmap(Context context, int resourceId) {
      // Stays null when no context is given, so callers receive null instead of an exception.
      Bitmap bitmap = null;

      if (context != null) {
          final InputStream is = context.getResources().openRawResource(resourceId);

          try {
              // decodeStream returns null when the data cannot be decoded; a thrown exception
              // still propagates, but only after the finally block closes the stream.
              bitmap = BitmapFactory.decodeStream(is, null, sBitmapOptions);
          }
          finally { 
              try {
                  // Closing in finally releases the resource stream on every path; a failed close
                  // is ignored because the decode result is already held.
                  is.close();
              }
              catch(IOException e) {
                  // Ignore.
              }
          }
      }
      return bitmap;
  }
  /*
   * Called when the game is complete
   */
  public void gameOver(int high){
	  // Uses the same "highscore" key that onCreate reads, and gameInfo is reused, so a later call
	  // overwrites the value.
	  gameInfo.putInt("highscore",high);
	  Intent i = new Intent();
	  i.putExtras(gameInfo);
	  // Only sets the result; the caller receives it once the activity finishes.
	  setResult(Activity.RESULT_OK,i);
  }
  
}
