/*
 * Runs a rock-shooting game on a SurfaceView. Rocks fly in from the screen edges, and the player
 * taps them to destroy and split them, while a row of laser charges limits shots until the reload
 * button is tapped. onDraw builds every scaled bitmap on its first call and starts a game, then
 * paints the scene on each later call. UpdatePhysics moves rocks and floating score labels and
 * counts misses, CheckForWinners turns a lost game into a dialog, and onTouchEvent handles shots
 * and the button bar. These share the rock, laser, explosion and score lists and the message,
 * pausePhysics and gameOver flags, and they do nothing until setUpImages has created background.
 * Dialogs, ads and activity calls are posted to the UI thread through runOnUiThread.
 */
package com.cyvirix.rockblaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself as its own SurfaceHolder callback, so surface creation starts the GameThread
 * and surface destruction stops it. Only the three-argument constructor performs that
 * registration.
 */
public class GamePanel extends SurfaceView implements SurfaceHolder.Callback  {
    /**
     * Advances one step of motion per call. A rock that drifts past an edge by more than its own
     * size plus the off-screen padding is relaunched by SetTargetStartLocationAndSpeed and counts
     * as one miss. Reaching MAX_MISSED_TARGETS (7) ends the game.
     */
    public void UpdatePhysics() {
        // Only when no message is displayed and the canvas has already been created, can we update the sprites on the panel
        if (background == null || message != null || pausePhysics)
        {
            // With a message up, with the game paused, or before setUpImages has run, nothing
            // moves, so misses cannot pile up behind a dialog.
            return;
        }

        // This check runs before any movement, so a seventh miss from the previous call ends the
        // game at once. ResetForNextLevel zeroes missed_targets and empties every list, so this
        // branch does not repeat on the next call, and CheckForWinners then finds the explosion
        // list already empty.
        if (missed_targets >= MAX_MISSED_TARGETS)
        {
            gameOver = true;
            ResetForNextLevel();
            return;
        }

        //Start Ad Display Toggle Code
        ToggleAd();
        //End Ad Display Toggle Code

        //----------------------
        //Start Rocks code
        //----------------------
        for (int i = 0; i < rocks.size(); i++) {
            // A rock that leaves by the left edge is relaunched with RIGHT_LEFT and enters again
            // from the right. Example at 960 pixels wide, where offScreenXPadding is 220: a rock
            // of width 140 is relaunched once locationX drops below -360.
            if (rocks.get(i).locationX < -rocks.get(i).width - offScreenXPadding) {
                SetTargetStartLocationAndSpeed(rocks.get(i), RockDirection.RIGHT_LEFT);
                missed_targets++;
            } else if (rocks.get(i).locationX > screenWidth + rocks.get(i).width + offScreenXPadding) {
                SetTargetStartLocationAndSpeed(rocks.get(i), RockDirection.LEFT_RIGHT);
                missed_targets++;
            } else if (rocks.get(i).locationY < -rocks.get(i).height - offScreenYPadding) {
                SetTargetStartLocationAndSpeed(rocks.get(i), RockDirection.TOP_BOTTOM);
                missed_targets++;
            } else if (rocks.get(i).locationY > screenHeight + rocks.get(i).height + offScreenYPadding) {
                SetTargetStartLocationAndSpeed(rocks.get(i), RockDirection.BOTTOM_TOP);
                missed_targets++;
            } else {
                // Only rocks still inside the bounds move. A relaunched rock takes its first step
                // on the next call.
                rocks.get(i).locationX += rocks.get(i).speedX;
                rocks.get(i).locationY += rocks.get(i).speedY;
            }
        }
        //------------------
        //End Rock code
        //------------------

        //------------------
        //Start Score code
        //------------------
        for (int i = 0; i < scores.size(); i++) {
            // Score labels rise until they reach the top edge. speedY starts at initialYScoreSpeed
            // (-0.05) and loses 0.3 per call, so the steps are -0.35, -0.65 and -0.95 pixels and
            // the label speeds up as it climbs.
            if (scores.get(i).locationY > 0) {
                //The friction value will speed up the animation so it it doesn't go so slow.
                float friction = 0.3f;
                scores.get(i).speedY = scores.get(i).speedY - friction;
                scores.get(i).locationY += scores.get(i).speedY;
            } else {
                // Once a label is at or above y = 0 it leaves the list, and onDraw stops painting
                // it.
                scores.remove(i);
            }
        }
        //----------------
        //End Score Code
        //---------------
    }

    /**
     * Acts only after gameOver has been set. It waits for the explosion list to empty, pauses the
     * game thread, and then opens either the high-score entry dialog or the game-over prompt on
     * the UI thread.
     */
    public void CheckForWinners()
    {
        //Only check for winners when the background is set (i.e. when the canvas is created) && pausePhysics is false.
        if (background == null || pausePhysics)
        {
            return;
        }

        // A lowestHighScore of 0 counts as unknown, so only a known positive threshold can lead to
        // the high-score dialog. For example, score 40 against lowestHighScore 35 opens
        // EnterHighScore, while score 30 falls to the last branch.
        if (gameOver)
        {
            //Wait for the explosions to complete before ending the game
            if (explosions.size() > 0)
            {
                return;
            }

            //Pause the game while the prompt it displayed
            PauseGame(true);

            //If the player's score is higher than the lowestHighScore --and-- lowestHighScore is not 0
            if (score > lowestHighScore && lowestHighScore != 0)
            {
                //Show the EnterScore Activity
                final Context context = getContext();
                // The panel is captured in a final local because, inside the anonymous Runnable,
                // this would refer to the Runnable and not to the panel.
                final GamePanel gamePanel = this;
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new EnterHighScore(context, gamePanel).show();
                    }
                });
            } else if (lowestHighScore == 0) {
                //No lowest high score is known. Prompt user to start a new game.
                PromptForNewGame(true);
            }
            else   //Score was not a high score. Prompt user for new game.
            {
                // Both remaining branches show the same prompt, and passing true selects the
                // game-over text.
                PromptForNewGame(true);
            }
        }
    }

    /**
     * Launch directions for a rock. The first edge named is the edge the rock starts from, and the
     * diagonal directions move at equal x and y speed.
     */
    private enum RockDirection {
        TOP_BOTTOM,
        LEFT_RIGHT,
        BOTTOM_TOP,
        RIGHT_LEFT,
        DIAGONAL_TOP_BOTTOM_LEFT_RIGHT,
        DIAGONAL_TOP_BOTTOM_RIGHT_LEFT,
        DIAGONAL_BOTTOM_TOP_LEFT_RIGHT,
        DIAGONAL_BOTTOM_TOP_RIGHT_LEFT
    }

    /**
     * Set true at the end of setUpImages and false in EndGame. PromptToResumeGame ignores calls
     * while it is false, because imgPause does not exist before setup.
     */
    private boolean gameInitialized = false;

    /**
     * Queues a muzzle flash at the touch point. onDraw paints laserfire entries and removes them
     * in the same pass.
     */
    private void FireLaser(float x, float y) {
        Graphic flaser = new Graphic(bmLaserFire);
        flaser.locationX = x;
        flaser.locationY = y;

        laserfire.add(flaser);
    }

    /**
     * Scores a hit by rock size, matching the bitmap by identity against bmRocks: the largest rock
     * (index 3) gives 1 point, then 2 and 3, and the smallest (index 0) gives 4. It launches a
     * rising label at the rock and rewrites scoreMessage in place in its single StringBuilder.
     */
    private void CreateScoreHit(Graphic _target, Bitmap bitmap) {
        if (bitmap == bmRocks[3]) {
            grphScoreHit = new Graphic(bmOneText);
            score = score + 1;
        } else if (bitmap == bmRocks[2]) {
            grphScoreHit = new Graphic(bmTwoText);
            score = score + 2;
        } else if (bitmap == bmRocks[1]) {
            grphScoreHit = new Graphic(bmThreeText);
            score = score + 3;
        } else if (bitmap == bmRocks[0]) {
            grphScoreHit = new Graphic(bmFourText);
            score = score + 4;
        }

        // The label starts where the rock is now, which is why this call comes before
        // CreateTargetHit moves the rock off screen.
        grphScoreHit.locationX = _target.locationX;
        grphScoreHit.locationY = _target.locationY;
        // The small negative start speed makes the label rise at once, and UpdatePhysics then adds
        // 0.3 of upward speed on each call.
        grphScoreHit.speedY = initialYScoreSpeed;

        scores.add(grphScoreHit);

        scoreMessage.delete(0, scoreMessage.length());
        scoreMessage.append(scoreText);
        scoreMessage.append(score);

    }

    /**
     * Builds four explosion frames of growing size, all centred on the rock's centre, each with
     * its own expiry time. onDraw paints and expires only the last entry in the list. With
     * explosionDisplayTime at 35, the largest frame therefore shows until now+35, then the others
     * until +105, +140 and +175, the smallest last.
     */
    private void CreateTargetHit(Graphic _target, Bitmap bitmap) {
        int targetWidthHalf = _target.width / 2;
        int targetHeightHalf = _target.height / 2;

        Graphic explosion = new Graphic(bmExp[0]);
        // Centring example: a rock at x 100 with width 60 has its centre at 130, so a frame 48
        // pixels wide is placed at x 106.
        explosion.locationX = _target.locationX + targetWidthHalf - explosion.width / 2;
        explosion.locationY = _target.locationY + targetHeightHalf - explosion.height / 2;
        explosion.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 5);

        Graphic explosion2 = new Graphic(bmExp[1]);
        explosion2.locationX = _target.locationX + targetWidthHalf - explosion2.width / 2;
        explosion2.locationY = _target.locationY + targetHeightHalf - explosion2.height / 2;
        explosion2.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 4);

        Graphic explosion3 = new Graphic(bmExp[2]);
        explosion3.locationX = _target.locationX + targetWidthHalf - explosion3.width / 2;
        explosion3.locationY = _target.locationY + targetHeightHalf - explosion3.height / 2;
        explosion3.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 3);

        Graphic explosion4 = new Graphic(bmExp[3]);
        explosion4.locationX = _target.locationX + targetWidthHalf - explosion4.width / 2;
        explosion4.locationY = _target.locationY + targetHeightHalf - explosion4.height / 2;
        explosion4.displayTime = System.currentTimeMillis() + (explosionDisplayTime * 1);

        // This runs after the split-off and score code have read the rock's position. onTouchEvent
        // removes the rock right after this call.
        _target.locationX = -500;   //Move the rock off screen so an explosion and new rocks are not created again.

        // Frames are added from smallest to largest, so the largest sits at the end of the list
        // and onDraw shows it first.
        explosions.add(explosion);
        explosions.add(explosion2);
        explosions.add(explosion3);
        explosions.add(explosion4);
    }

    // Draw the app on the given canvas
    @Override
    public void onDraw(Canvas canvas)
    {
        // Set up the images on the first draw
        if (background == null)
        {
            //Sets up bitmaps for all of the various images we will use when the GamePanel class is first created
            setUpImages();

            // Applies the current sound and music flags now that imgMute and imgMusic exist.
            // ToggleMusic also starts or stops playback.
            ToggleSound(playSound);
            ToggleMusic(playMusic);

            //Load a new game
            // false keeps the level given to the constructor instead of restarting at level 1.
            NewGame(false);

            // The first call only builds the images and starts the game. Nothing is painted on
            // this canvas, and drawing begins with the next call.
            return;
        }

        // Draw the background
        canvas.drawBitmap(bgImage, 0, 0, null);

        // While a message is showing, only the background is painted each frame.
        if (message != null)
        {
            // Leave the game screen alone until `message` is changed to null again
            return;
        }

        // An empty rock list during play means the last rock was destroyed or the board was just
        // reset, so a fresh wave of totTargets rocks is added. gameOver blocks this, so no wave is
        // added after a lost game.
        if (rocks.size() == 0 && !gameOver)
        {
            //Determine the number of targets to add based on the current level
            AddTargets();
        }

        // reloadBtn is drawn at its own location, which onTouchEvent moves while the small yellow
        // version shows. The other four buttons use the fixed x values from setUpImages and share
        // buttonsY.
        bmOnDraw = reloadBtn.bitmap;
        canvas.drawBitmap(bmOnDraw, reloadBtn.locationX, reloadBtn.locationY, null);

        bmOnDraw = imgExit.bitmap;
        canvas.drawBitmap(bmOnDraw, exitX, buttonsY, null);

        bmOnDraw = imgMute.bitmap;
        canvas.drawBitmap(bmOnDraw, muteX, buttonsY, null);

        bmOnDraw = imgPause.bitmap;
        canvas.drawBitmap(bmOnDraw, pauseX, buttonsY, null);

        bmOnDraw = imgMusic.bitmap;
        canvas.drawBitmap(bmOnDraw, muteMusicX, buttonsY, null);

        // Draws the remaining laser charges at the positions laid out by Reload.
        for (int i = 0; i < lasers.size(); i++) {
            bmOnDraw = lasers.get(i).bitmap;
            canvas.drawBitmap(bmOnDraw, lasers.get(i).locationX, lasers.get(i).locationY, null);
        }

        // Each muzzle flash is painted and removed in this same loop.
        for (int i = 0; i < laserfire.size(); i++) {
            bmOnDraw = laserfire.get(i).bitmap;
            canvas.drawBitmap(bmOnDraw, laserfire.get(i).locationX, laserfire.get(i).locationY, null);
            laserfire.remove(i);
        }


        // Draw the most recent explosion

        if (explosions.size() > 0){
            // Paints only the newest explosion entry; CreateTargetHit orders the frames so that
            // the largest comes first.
            expSize = explosions.size() - 1;

            bmOnDraw = explosions.get(expSize).bitmap;
            explosions.get(expSize).Spin(50);
            canvas.drawBitmap(bmOnDraw, explosions.get(expSize).matrix, null);

            //Remove explosion once display time expires
            if (System.currentTimeMillis() > explosions.get(expSize).displayTime) {
                // An expired frame leaves the list and uncovers the next smaller one.
                // CheckForWinners waits until this list is empty before ending a game.
                explosions.remove(expSize);
            }
        }

        // Rocks are drawn with the Matrix form of drawBitmap, so each rock's screen position comes
        // from its matrix after Spin(10), not from locationX and locationY passed directly.
        for (int i = 0; i < rocks.size(); i++) {
            //Set the bitmap
            bmOnDraw = rocks.get(i).bitmap;

            //Spin the rock and set its location
            rocks.get(i).Spin(10);
            canvas.drawBitmap(bmOnDraw, rocks.get(i).matrix, null);
        }

        for (int i = 0; i < scores.size(); i++) {
            bmOnDraw = scores.get(i).bitmap;
            canvas.drawBitmap(bmOnDraw, scores.get(i).locationX, scores.get(i).locationY, null);
        }

        // scoreMessage is kept current by NewGame and CreateScoreHit.
        canvas.drawText(scoreMessage.toString(), scoreX, scoreY, scorePaint);

        // The high score is raised during drawing, so highscore follows the live score as soon as
        // the score passes the stored value.
        if (score > highscore)
        {
            highscore = score;

            highScoreMessage.delete(0, highScoreMessage.length());
            highScoreMessage.append(highScoreText);
            highScoreMessage.append(highscore);
        }

        canvas.drawText(highScoreMessage.toString(), scoreX, highScoreY, scorePaint);
    }

    //----------------------
    // Fields
    //----------------------

    private static float SCALE_WIDTH = 480;
    /**
     * Design resolution of 480 by 320 units. getScaleWidth and getScaleHeight map design units to
     * pixels, so 40 units become 80 pixels on a 960 by 640 surface.
     */
    private static float SCALE_HEIGHT = 320;

    /**
     * Number of laser charges that Reload lays out; each shot uses one.
     */
    private static int MAX_LASERS = 12;
    /**
     * A game ends once this many rocks have left the screen unhit since the last
     * ResetForNextLevel.
     */
    private static int MAX_MISSED_TARGETS = 7;

    /**
     * Bounds for random start positions, set in setUpImages to one largest-rock size in from each
     * edge. At 960 wide the x bounds are 140 and 820.
     */
    private int maxTargetY;
    private int minTargetY;
    private int minTargetX;
    private int maxTargetX;

    /**
     * Set when too many rocks are missed. It blocks new waves in onDraw and makes CheckForWinners
     * open the end-of-game dialog; NewGame clears it.
     */
    private boolean gameOver = false;

    /**
     * Highest level reached, raised in ChangeLevel; level holds the current one.
     */
    public int gameLevel;

    /**
     * 0 means no lowest high score is known, and CheckForWinners then never treats a score as a
     * new high score.
     */
    public int lowestHighScore = 0;

    private SoundPool _soundPool;

    /**
     * Sound-effect flag read by PlaySound; playMusic below is the separate flag for music.
     */
    public boolean playSound = true;
    public boolean playMusic = true;

    /**
     * Surface size in pixels, read from getWidth and getHeight in setUpImages and 0 until then.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Extra pixels around a rock that still count as a hit, so a tap just outside the rock's box
     * registers.
     */
    private final int targetPadding = 5;
    /**
     * Wider touch margin used only for the reload button.
     */
    private final int reloadXPadding = 50;
    private final int reloadYPadding = 30;

    // Bitmaps
    private Bitmap[] bmBackground = new Bitmap[6];
    /**
     * Background currently painted. Every level uses bmBackground[0], which is the only slot
     * filled.
     */
    private Bitmap bgImage;
    /**
     * Rock bitmap from the latest AddTargets pick. SetTargetStartLocationAndSpeed assigns it to
     * every rock it launches or relaunches.
     */
    private Bitmap bmRock;

    /**
     * Rock sizes from smallest (index 0, 30 units) to largest (index 3, 70 by 55 units). Identity
     * with these entries decides both the score and the split size.
     */
    private Bitmap[] bmRocks = new Bitmap[4];
    /**
     * Explosion frames from smallest to largest, made by scaling the same source image four ways.
     */
    private Bitmap[] bmExp = new Bitmap[4];
    private Bitmap bmLaserLeft;
    private Bitmap bmLaser;
    private Bitmap bmLaserRight;
    private Bitmap bmLaserSingle;
    private Bitmap bmLaserFire;
    Bitmap bmTargetHit;

    private Bitmap bmOneText;
    private Bitmap bmTwoText;
    private Bitmap bmThreeText;
    private Bitmap bmFourText;

    /**
     * Size of the largest rock, used for the start bounds and for the off-screen start offsets.
     */
    private int bmTarget1Width;
    private int bmTarget1Height;

    private Bitmap bmExit;
    private Bitmap bmReload;
    private Bitmap bmReloadYellow;

    private Bitmap bmUnMute;
    private Bitmap bmUnMuteMusic;

    private Bitmap bmPause;
    private Bitmap bmResume;

    private Bitmap bmMute;
    private Bitmap bmMuteMusic;

    private Graphic imgExit;
    private Graphic imgPause;
    private Graphic imgMute;
    private Graphic imgMusic;
    /**
     * Scratch reference reused by onDraw for each bitmap it paints.
     */
    Bitmap bmOnDraw;
    Bitmap bmUpdatePhysics;

    /**
     * Top edge of the button bar. Taps above it fire lasers, and taps at or below it reach the
     * buttons.
     */
    private float buttonsY;

    Graphic grphScoreHit;

    private Graphic reloadBtn;
    private Graphic background;
    Graphic shellEject;
    /**
     * Launch speed range in pixels per update. A rock gets min plus a random fraction of max, so
     * its speed falls in [min, min+max), and every hit adds 0.05 to both limits.
     */
    private float maxRockSpeed;
    private float minRockSpeed;

    /**
     * Non-null while a level message is showing. onDraw, UpdatePhysics, onTouchEvent and
     * CheckLevel all stand still until it is null again.
     */
    public String message;

    /**
     * How far past an edge a rock may travel before it counts as missed; both values are 110
     * design units.
     */
    float offScreenXPadding;
    float offScreenYPadding;

    // Container objects for the game
    private ArrayList<Graphic> rocks = new ArrayList<Graphic>();
    /**
     * Remaining laser charges, kept in left-to-right order by Reload and shortened one per shot in
     * onTouchEvent. The neighbouring lists hold rocks, muzzle flashes, explosion frames and rising
     * score labels.
     */
    private ArrayList<Graphic> lasers = new ArrayList<Graphic>();
    private ArrayList<Graphic> laserfire = new ArrayList<Graphic>();
    private ArrayList<Graphic> explosions = new ArrayList<Graphic>();
    private ArrayList<Graphic> scores = new ArrayList<Graphic>();

    //Array to cache bitmaps for reuse
    SparseArray<Bitmap> _bitmapCache = new SparseArray<Bitmap>();

    // Main thread encapsulation
    private GameThread _thread;

    /**
     * Second pause flag, set by PromptToResumeGame and cleared by resumeGame. Unlike pausePhysics,
     * it decides whether the next PromptToResumeGame call pauses or offers to resume.
     */
    private boolean pauseGameThread = false;

    // Level state
    private int level;
    /**
     * Added to both rock speed limits after every hit.
     */
    final float targetIncrementSpeed = 0.05f;
    final float initialYScoreSpeed = -0.05f;
    /**
     * Hits still needed to finish the level, counted down in onTouchEvent and checked by
     * CheckLevel.
     */
    private int targetsRemainingInRound;
    /**
     * Number of rocks AddTargets adds per wave.
     */
    private int totTargets;

    /**
     * Odds denominators for AddTargets. A rock is medium with chance 1/mediumChances, otherwise
     * smaller with 1/smallerChances, otherwise smallest with 1/smallestChances, and otherwise the
     * largest.
     */
    private int mediumChances;
    private int smallerChances;
    private int smallestChances;

    /**
     * Static fields are initialised before any instance field, so adHideInterval already holds
     * 10000 here and the first ad toggle comes about 10 s after construction.
     */
    private long nextAdTime = System.currentTimeMillis() + adHideInterval;
    /**
     * Milliseconds until the next ad toggle: adHideInterval after a toggle that found the ad
     * visible, and adShowInterval after one that found it hidden.
     */
    static int adHideInterval = 10000;
    static int adShowInterval = 30000;
    /**
     * Tracks whether the banner is shown; it is changed only inside runnables posted to the UI
     * thread.
     */
    private boolean adVisible = true;

    /**
     * Stops movement and shooting. The pause button and PromptToResumeGame set it; the pause
     * button and resumeGame clear it.
     */
    private boolean pausePhysics = false;

    /**
     * Milliseconds per explosion step; CreateTargetHit multiplies it by 5, 4, 3 and 1.
     */
    private int explosionDisplayTime = 35;

    /**
     * Static, so one count is shared by every GamePanel instance. ResetForNextLevel sets it back
     * to 0.
     */
    private static int missed_targets;

    // Sounds
    private int gunSnd = 0;
    /**
     * Like gunSnd, these hold ids returned by SoundPool.load and are 0 until loadSounds runs.
     */
    private int explodeSnd = 0;
    private int reloadSnd = 0;
    /**
     * Scratch counts used by onTouchEvent and onDraw.
     */
    private int laserSize;
    private int expSize;

    public int score = 0;
    /**
     * Best score shown on screen, raised in onDraw whenever score passes it.
     */
    public int highscore;

    /**
     * Replaced in setUpImages by a white anti-aliased Paint sized to the screen.
     */
    private Paint scorePaint = new Paint();
    private StringBuilder scoreMessage = new StringBuilder();
    private StringBuilder highScoreMessage = new StringBuilder();

    /**
     * Shared random generator for rock positions, directions and types.
     */
    Random random = new Random();

    /**
     * Text position: 100 units in from the right, with the score at 25 units and the high score at
     * 40 units from the top.
     */
    private float scoreX;
    private float scoreY;
    private float highScoreY;

    private float scoreTextHeight;
    private float muteX;
    private float muteMusicX;
    private float pauseX;
    private float exitX;
    private float reloadX;
    private float reloadY;
    private float smallReloadX;
    private float smallReloadY;

    private String scoreText;
    private String highScoreText;

    /**
     * Hosting Game object, used for ad calls and for its interAdIsVisible flag.
     */
    private Game gameView;

    // Constructor
    public GamePanel(Context context)
    {
        // This form only loads the label strings. It creates no thread, sounds or bitmap cache,
        // and it does not register for surface events, so PauseGame and the surface callbacks need
        // the three-argument constructor.
        super(context);
        scoreText = getContext().getString(R.string.game_score);
        highScoreText = getContext().getString(R.string.game_high_score);
    }

    public GamePanel(Context context, int level, Game game)
    {
        // Full setup: decodes every source image, loads the sounds, registers this view for
        // surface events and creates the game thread, which surfaceCreated starts.
        super(context);
        scoreText = getContext().getString(R.string.game_score);
        highScoreText = getContext().getString(R.string.game_high_score);
        // Images are decoded here but scaled only in setUpImages, once the view knows its size.
        fillBitmapCache(false);

        // Make Game focusable so it can handle events
        requestFocus();
        setFocusableInTouchMode(true);

        // Initialize sounds
        loadSounds();

        // Register our interest in hearing about changes to our surface
        getHolder().addCallback(this);

        // Create the main game loop thread
        _thread = new GameThread(this);

        setFocusable(true);

        // The first NewGame(false) in onDraw starts at this level; game is kept for the ad calls.
        this.level = level;
        this.gameView = game;
    }

    /**
     * Builds a fresh SoundPool and releases any previous one first so its resources are freed.
     * PlaySound calls this again after a failed play.
     */
    private void loadSounds()
    {
        if (_soundPool != null)
        {
            _soundPool.release();
            _soundPool = null;
        }

        // Allows up to 16 sounds to play at once on the music stream.
        _soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 10);

        // Load our sounds
        gunSnd = _soundPool.load(getContext(), R.raw.gun, 0);
        explodeSnd = _soundPool.load(getContext(), R.raw.explode, 0);
        reloadSnd = _soundPool.load(getContext(), R.raw.reload, 0);
    }

    /**
     * Decodes each drawable into _bitmapCache. On any exception it clears the partly filled cache,
     * waits 100 ms and tries the whole load once more; a second failure only prints the stack
     * trace and keeps whatever was cached.
     */
    private void fillBitmapCache(boolean recursing)
    {
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 but has no alpha
            // channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = false;
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            opts.mCancel = false;

            _bitmapCache.put(R.drawable.bg, BitmapFactory.decodeResource(getResources(),R.drawable.bg, opts));
            _bitmapCache.put(R.drawable.laserleft ,BitmapFactory.decodeResource(getResources(),R.drawable.laserleft, opts));
            _bitmapCache.put(R.drawable.laser, BitmapFactory.decodeResource(getResources(),R.drawable.laser, opts));
            _bitmapCache.put(R.drawable.laserright, BitmapFactory.decodeResource(getResources(),R.drawable.laserright, opts));
            _bitmapCache.put(R.drawable.lasersingle, BitmapFactory.decodeResource(getResources(), R.drawable.lasersingle, opts));
            _bitmapCache.put(R.drawable.laserfire, BitmapFactory.decodeResource(getResources(), R.drawable.laserfire, opts));
            _bitmapCache.put(R.drawable.rock1, BitmapFactory.decodeResource(getResources(), R.drawable.rock1, opts));
            _bitmapCache.put(R.drawable.rock2, BitmapFactory.decodeResource(getResources(), R.drawable.rock2, opts));
            _bitmapCache.put(R.drawable.rock3, BitmapFactory.decodeResource(getResources(), R.drawable.rock3, opts));
            _bitmapCache.put(R.drawable.rock4, BitmapFactory.decodeResource(getResources(), R.drawable.rock4, opts));
            _bitmapCache.put(R.drawable.reload, BitmapFactory.decodeResource(getResources(), R.drawable.reload, opts));
            _bitmapCache.put(R.drawable.exp, BitmapFactory.decodeResource(getResources(), R.drawable.exp, opts));
            _bitmapCache.put(R.drawable.redtext, BitmapFactory.decodeResource(getResources(), R.drawable.redtext, opts));
            _bitmapCache.put(R.drawable.greentext, BitmapFactory.decodeResource(getResources(), R.drawable.greentext, opts));
            _bitmapCache.put(R.drawable.purpletext, BitmapFactory.decodeResource(getResources(), R.drawable.purpletext, opts));
            _bitmapCache.put(R.drawable.yellowtext, BitmapFactory.decodeResource(getResources(), R.drawable.yellowtext, opts));
            _bitmapCache.put(R.drawable.exit, BitmapFactory.decodeResource(getResources(), R.drawable.exit, opts));
            _bitmapCache.put(R.drawable.mute, BitmapFactory.decodeResource(getResources(), R.drawable.mute, opts));
            _bitmapCache.put(R.drawable.unmute, BitmapFactory.decodeResource(getResources(), R.drawable.unmute, opts));
            _bitmapCache.put(R.drawable.pause, BitmapFactory.decodeResource(getResources(), R.drawable.pause, opts));
            _bitmapCache.put(R.drawable.resume, BitmapFactory.decodeResource(getResources(), R.drawable.resume, opts));
            _bitmapCache.put(R.drawable.mutemusic, BitmapFactory.decodeResource(getResources(), R.drawable.mutemusic, opts));
            _bitmapCache.put(R.drawable.unmutemusic, BitmapFactory.decodeResource(getResources(), R.drawable.unmutemusic, opts));
        }
        catch (Exception ex)
        {
            // recursing limits the retry to a single attempt.
            if (!recursing)
            {
                _bitmapCache.clear();
                sleep(100);
                fillBitmapCache(true);
            }
            else
            {
                ex.printStackTrace();
            }
        }
    }

    // Detects touch events.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling runs under the SurfaceHolder's monitor, so it cannot interleave with code
        // that synchronises on the same holder. Any exception is swallowed, and the event is still
        // reported as handled.
        synchronized (getHolder()) {
            //Wrap the entire method in a try/catch clause
            try {
                // Before setUpImages has run, or while a message shows, touches are consumed and
                // ignored.
                if (message != null || background == null)
                {
                    // Leave the game screen alone until `message` is changed to null again
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While paused, this whole block is skipped and only the button-bar block
                        // below responds.
                        if (!pausePhysics) {
                            float x = event.getX();
                            float y = event.getY();

                            if (y < buttonsY) {
                                // With no charges left, the tap only plays the reload sound and
                                // shows the small yellow reload button. break then skips the rock
                                // check, so no rock can be hit until Reload runs.
                                if (lasers.size() <= 0) {
                                    PlaySound(reloadSnd);
                                    reloadBtn.bitmap = bmReloadYellow;
                                    reloadBtn.locationX = smallReloadX;
                                    reloadBtn.locationY = smallReloadY;
                                    break;
                                } else {
                                    FireLaser(x, y);
                                    PlaySound(gunSnd);

                                    // The charge row shrinks from the left. With three or more
                                    // left, the left-cap graphic moves to the second slot's x and
                                    // that slot is removed; with two left, the survivor becomes
                                    // the single-charge image; with one left, it is removed.
                                    // Example: 12 charges at offsets 0, 24, … 264 become 11, with
                                    // the left cap now at 24.
                                    laserSize = lasers.size();

                                    if (laserSize > 2) {
                                        lasers.get(0).locationX = lasers.get(1).locationX;
                                        lasers.remove(1);
                                    } else if (laserSize == 2) {
                                        lasers.get(0).locationX = lasers.get(1).locationX;
                                        lasers.get(0).bitmap = bmLaserSingle;
                                        lasers.remove(1);
                                    } else {
                                        lasers.remove(0);
                                    }
                                }
                            }

                            //First check if a rock was hit
                            for (int i = 0; i < rocks.size(); i++) {
                                // Only the first rock under the tap is hit, and the method returns
                                // after it. Split-offs are added before the hit rock is moved and
                                // removed, so they start from its position.
                                if (PlayerTouchedGraphic(rocks.get(i), x, y, targetPadding, targetPadding)) {
                                    // The bitmap is read before the rock is changed and removed,
                                    // because CreateScoreHit uses it to choose the points.
                                    Bitmap bitmap = rocks.get(i).bitmap;
                                    AddTargetSplitOff(rocks.get(i));
                                    CreateScoreHit(rocks.get(i), bitmap);
                                    CreateTargetHit(rocks.get(i), bitmap);

                                    //Remove the rock they touched
                                    rocks.remove(i);

                                    //Increase the speed of the rocks so that they keep getting faster
                                    minRockSpeed = minRockSpeed + targetIncrementSpeed;
                                    maxRockSpeed = maxRockSpeed + targetIncrementSpeed;

                                    //Increase the number of targets hit
                                    targetsRemainingInRound--;

                                    //Check to see if the player should go to the next level
                                    CheckLevel();

                                    PlaySound(explodeSnd);
                                    return true;
                                }
                            }

                            //Next check if the reload button was touched
                            if (y >= buttonsY && PlayerTouchedGraphic(reloadBtn, x, y, reloadXPadding, reloadYPadding)) {
                                // Reload works only from the bar area and uses the wider reload
                                // padding. The button stays yellow until ACTION_UP.
                                reloadBtn.bitmap = bmReloadYellow;
                                Reload();
                                return true;
                            }
                        }
                        {   //we didn't touch a rock or the load image

                            // Reached while paused, or when a tap hit neither a rock nor the
                            // reload button. The bar buttons use their exact bounds with no
                            // padding.
                            float x2 = event.getX();
                            float y2 = event.getY();

                            if (y2 >= buttonsY) {
                                //First check if the Exit button was touched
                                if (PlayerTouchedGraphic(imgExit, x2, y2, 0, 0)) {
                                    promptToExitGame();
                                    return true;
                                }

                                //Next check if the Mute button was touched
                                if (PlayerTouchedGraphic(imgMute, x2, y2, 0, 0)) {
                                    ToggleSound(!playSound);
                                    return true;
                                }

                                //Next check if the Mute music button was touched
                                if (PlayerTouchedGraphic(imgMusic, x2, y2, 0, 0)) {
                                    ToggleMusic(!playMusic);
                                    return true;
                                }

                                //Next check if the Pause button was touched
                                if (PlayerTouchedGraphic(imgPause, x2, y2, 0, 0)) {
                                    // The pause button's bitmap doubles as its state. bmPause
                                    // means the game is running, so a tap pauses it; any other
                                    // bitmap means paused, so the tap clears pausePhysics and then
                                    // returns true below.
                                    if (imgPause.bitmap == bmPause) {
                                        imgPause.bitmap = bmResume;
                                        pausePhysics = true;
                                        return true;

                                    } else {
                                        imgPause.bitmap = bmPause;
                                        pausePhysics = false;
                                    }
                                }
                            }
                            return true;
                        }
                    // Lifting the finger restores the full-size reload button at its normal place,
                    // undoing the yellow shrink, unless the game is paused.
                    case MotionEvent.ACTION_UP:
                        if (!pausePhysics) {
                            reloadBtn.bitmap = bmReload;
                            reloadBtn.locationX = reloadX;
                            reloadBtn.locationY = reloadY;
                        }
                        break;
                }
            } catch (Exception ex) {
                return true;
            }

            return true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    // Start the game thread now that the surface exists
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // A Thread can be started only once, so a thread that is not alive is replaced by a new
        // one. Starting a thread that is still alive throws IllegalThreadStateException, which is
        // logged and ignored.
        if (!_thread.isAlive()) {
            _thread = new GameThread(this);
        }

        _thread.setRunning(true);

        try {
            _thread.start();
        }
        catch (IllegalThreadStateException e) {
            Log.d("Panel", e.getMessage(), e);
        }
    }

    // Stop the thread since the surface is gone
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Stops the loop and blocks until the game thread has ended, retrying the join if
        // interrupted. It then stops the music and shows an interstitial ad about half the time.
        boolean retry = true;
        _thread.setRunning(false);
        while (retry)
        {
            try
            {
                _thread.join();
                if (playMusic)
                {
                    KillMusic();
                }

            } catch (InterruptedException e) {
                continue;
            }
            //Create a random number between 1 and 2
            Random r = new Random();
            int Low = 1;
            int High = 2;
            // r.nextInt(2) gives 0 or 1, so RandomNumber is 1 or 2 with equal odds.
            int RandomNumber = r.nextInt(High - Low + 1) + Low;

            //If the random number is 2, display an interstitial ad
            if (RandomNumber == 2) {
                ShowInterstitialAd();
            }
            retry = false;
        }
    }

    // Pause or resume the game loop thread
    public void PauseGame(boolean pause)
    {
        // Delegates to the game thread, which exists only after the three-argument constructor.
        _thread.Pause(pause);
    }

    // Check for a touch on a given graphic
    private boolean PlayerTouchedGraphic(Graphic g, float x, float y, int xpadding, int ypadding)
    {
        // Hit test with strict edges widened by padding. Example: a rock at (100, 100) of width 60
        // with padding 5 accepts x strictly between 95 and 165. A null graphic never counts as
        // touched.
        if (g != null &&
                x > g.locationX - xpadding &&
                x < g.locationX + g.width + xpadding &&
                y > g.locationY - ypadding &&
                y < g.locationY + g.height + ypadding)
        {
            return true;
        }

        return false;
    }

    /**
     * Dialogs must be created on the UI thread, so the prompt is posted there. The flag picks
     * between the game-over text and the score-submitted text.
     */
    public void PromptForNewGame(final boolean displayGameOverMessage) {
        final Context context = getContext();
        final GamePanel gamePanel = this;
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String textForDisplay = displayGameOverMessage ? context.getString(R.string.game_over_text) : context.getString(R.string.game_over_score_submitted);

                //If displayGameOverMessage is true, indicate to the player that the game is over. Otherwise, inform them their score was sucessfully submitted to the online leaderboard
                new CustomPrompt(context, gamePanel, textForDisplay).show();
            }
        });
    }

    /**
     * Opens the given address with an ACTION_VIEW intent from the UI thread. startActivity throws
     * ActivityNotFoundException if no activity can handle it.
     */
    public void redirectToPlayStore(final String URL) {
        final Context context = getContext();
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(URL);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(goToMarket);
            }
        });
    }

    /**
     * Pauses the game thread, then shows the upsell prompt on the UI thread.
     */
    private void upSell() {
        //Pause the game while the prompt it displayed
        PauseGame(true);
        final Context context = getContext();
        final GamePanel panel = this;
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CustomPrompt(context, panel, context.getString(R.string.upsell_text)).show();
            }
        });
    }

    /**
     * Same pattern as upSell, but with the EndOfGameUpSell dialog.
     */
    public void EndOfGameUpSell() {
        //Pause the game while the prompt it displayed
        PauseGame(true);
        final Context context = getContext();
        final GamePanel panel = this;
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new EndOfGameUpSell(context, panel, context.getString(R.string.end_of_game_upsell_text)).show();
            }
        });
    }

    /**
     * Marks the game over, frees the sound pool, drops the bitmap cache, clears gameInitialized
     * and finishes the hosting activity.
     */
    public void EndGame()
    {
        gameOver = true;

        if (_soundPool != null) {
            _soundPool.release();
            _soundPool = null;
        }

        if (_bitmapCache != null){
            _bitmapCache = null;
        }

        gameInitialized = false;
        ((Activity)getContext()).finish();

    }

    /**
     * Starts a game at the current level, or at level 1 when resettingLevel is true. It clears
     * score and gameOver, rebuilds both text lines, runs ChangeLevel, which shows the level
     * message and clears the board, and unpauses the thread.
     */
    public void NewGame(boolean resettingLevel)
    {
        if (resettingLevel) {
            //Reset progress
            level = 1;
        }

        bgImage = bmBackground[0];

        gameOver = false;
        score = 0;
        scoreMessage.delete(0, scoreMessage.length());
        scoreMessage.append(scoreText);
        scoreMessage.append(score);

        highScoreMessage.delete(0, highScoreMessage.length());
        highScoreMessage.append(highScoreText);
        highScoreMessage.append(highscore);

        ChangeLevel(level);

        PauseGame(false);
    }

    /**
     * Blocks the calling thread; an interrupt ends the wait early and is only printed.
     */
    public void sleep(final int num)
    {
        try
        {
            Thread.sleep(num);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * message is set before the dialog is posted, so the game freezes from this point even if the
     * UI thread has not yet shown ShowMessage.
     */
    private void DisplayMessage(String msg)
    {
        message = msg;

        final Context context = getContext();
        final GamePanel gamePanel = this;
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                (new ShowMessage(context, gamePanel)).display();
            }
        });
    }

    /**
     * Empties the board and refills the laser row. It runs both between levels and when a game is
     * lost.
     */
    private void ResetForNextLevel()
    {
        missed_targets = 0;

        // Make sure there are no targets on the screen
        scores.clear();
        rocks.clear();
        explosions.clear();

        // Reset the lasers
        Reload();
    }

    /**
     * Adds totTargets rocks, choosing each size by a cascade of odds. At level 10, where all odds
     * are 5, the medium rock gets 1/5 = 20%, the smaller 4/5 × 1/5 = 16%, the smallest 4/5 × 4/5 ×
     * 1/5 = 12.8%, and the largest the remaining 51.2%.
     */
    private void AddTargets()
    {
        // Add targets of random types, randomizing their location and speed

        for (int i = 0; i < totTargets; i++)
        {
            Graphic target;

            // nextInt(n) already lies in 0..n-1, so % n leaves the value unchanged. The bound must
            // be positive.
            int targetNumber = random.nextInt(mediumChances) % mediumChances;

            if (targetNumber == 0) {
                // bmRocks[1] is the 40-unit rock, [2] the 50-unit rock, [0] the 30-unit rock and
                // [3] the largest. The choice goes into bmRock, which
                // SetTargetStartLocationAndSpeed reads.
                bmRock = bmRocks[1];
            } else {
                targetNumber = random.nextInt(smallerChances) % smallerChances;
                if (targetNumber == 0) {
                    bmRock = bmRocks[2];
                } else {
                    targetNumber = random.nextInt(smallestChances) % smallestChances;
                    if (targetNumber == 0) {
                        bmRock = bmRocks[0];
                    } else {
                        bmRock = bmRocks[3];
                    }
                }
            }

            target = new Graphic(bmRock);

            // Odd levels draw 0 or 1 and so use only straight paths; even levels draw 0 to 3 and
            // add the diagonals.
            int maxTargetNumber = level % 2 == 0 ? 4 : 2;
            //Generate a random number from 0 up to maxTargetNumber - 1
            int randomNumber = random.nextInt(maxTargetNumber);

            //Every other time a target is added, have its direction be the opposite of the previous one
            if (i % 2 == 0) {
                // Even i starts a rock from the top or left, and odd i from the bottom or right,
                // so each wave comes from opposite sides.
                switch (randomNumber)
                {
                    case 0:
                        SetTargetStartLocationAndSpeed(target, RockDirection.TOP_BOTTOM);
                        break;
                    case 1:
                        SetTargetStartLocationAndSpeed(target, RockDirection.LEFT_RIGHT);
                        break;
                    case 2:
                        SetTargetStartLocationAndSpeed(target, RockDirection.DIAGONAL_TOP_BOTTOM_LEFT_RIGHT);
                        break;
                    case 3:
                        SetTargetStartLocationAndSpeed(target, RockDirection.DIAGONAL_TOP_BOTTOM_RIGHT_LEFT);
                        break;
                    default:
                        break;
                }
            } else {
                switch (randomNumber)
                {
                    case 0:
                        SetTargetStartLocationAndSpeed(target, RockDirection.BOTTOM_TOP);
                        break;
                    case 1:
                        SetTargetStartLocationAndSpeed(target, RockDirection.RIGHT_LEFT);
                        break;
                    case 2:
                        SetTargetStartLocationAndSpeed(target, RockDirection.DIAGONAL_BOTTOM_TOP_LEFT_RIGHT);
                        break;
                    case 3:
                        SetTargetStartLocationAndSpeed(target, RockDirection.DIAGONAL_BOTTOM_TOP_RIGHT_LEFT);
                        break;
                    default:
                        break;
                }
            }

            rocks.add(target);
        }
    }

    /**
     * Loads the tuning for levels 1 to 18, with speeds scaled by screen width over 480. At 960
     * wide, level 1 gives minRockSpeed 1.0 and maxRockSpeed 1.5, so launch speeds fall in [1.0,
     * 2.5). Each case shows a level message, and levels 3, 6, 9, 12, 15 and 18 first request an
     * interstitial ad. A number outside 1 to 18 keeps the previous tuning but still resets the
     * board and records the level.
     */
    private void ChangeLevel(int newLevel)
    {
        // Uses screenWidth, so this must run after setUpImages; before that the width is 0 and
        // every speed would be 0.
        float myScaleWidth = screenWidth / SCALE_WIDTH;
        switch (newLevel)
        {
            case 1:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 25; //Require player hit 25 targets on level 1
                totTargets = 2;
                minRockSpeed = 0.5f * myScaleWidth;
                maxRockSpeed = 0.75f * myScaleWidth;
                mediumChances = 10;
                smallerChances = 2000;
                smallestChances = 5000;

                //Display a message, 'Level 1'
                DisplayMessage("Level 1");
                break;
            case 2:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 30; //Require player hit 30 targets on level 2
                totTargets = 2;
                minRockSpeed = 0.5f * myScaleWidth;
                maxRockSpeed = 1f * myScaleWidth;
                mediumChances = 6;
                smallerChances = 2000;
                smallestChances = 4000;

                //Display a message, 'Level 2'
                DisplayMessage("Level 2");
                break;
            case 3:
                ShowInterstitialAd();
                bgImage = bmBackground[0];
                targetsRemainingInRound = 30; //Require player hit 30 targets on level 3
                totTargets = 3;
                minRockSpeed = 0.7f * myScaleWidth;
                maxRockSpeed = 1.1f * myScaleWidth;
                mediumChances = 6;
                smallerChances = 100;
                smallestChances = 200;

                //Display a message, 'Level 3'
                DisplayMessage("Level 3");
                break;
            case 4:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 40; //Require player hit 40 targets on level 4
                totTargets = 3;
                minRockSpeed = 0.8f * myScaleWidth;
                maxRockSpeed = 1.2f * myScaleWidth;
                mediumChances = 6;
                smallerChances = 10;
                smallestChances = 100;

                //Display a message, 'Level 4'
                DisplayMessage("Level 4");
                break;
            case 5:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 40; //Require player hit 40 targets on level 5
                totTargets = 4;
                minRockSpeed = 1f * myScaleWidth;
                maxRockSpeed = 1.2f * myScaleWidth;
                mediumChances = 6;
                smallerChances = 5;
                smallestChances = 100;

                //Display a message, 'Level 5'
                DisplayMessage("Level 5");
                break;
            case 6:
                ShowInterstitialAd();
                bgImage = bmBackground[0];
                targetsRemainingInRound = 45; //Require player hit 45 targets on level 6
                totTargets = 5;
                minRockSpeed = 1.2f * myScaleWidth;
                maxRockSpeed = 1.5f * myScaleWidth;
                mediumChances = 6;
                smallerChances = 6;
                smallestChances = 100;

                //Display a message, 'Level 6'
                DisplayMessage("Level 6");
                break;
            case 7:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 45; //Require player hit 45 targets on level 7
                totTargets = 6;
                minRockSpeed = 1.5f * myScaleWidth;
                maxRockSpeed = 1.7f * myScaleWidth;
                mediumChances = 6;
                smallerChances = 6;
                smallestChances = 10;

                //Display a message, 'Level 7'
                DisplayMessage("Level 7");
                break;
            case 8:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 50; //Require player hit 50 targets on level 8
                totTargets = 7;
                minRockSpeed = 2.2f * myScaleWidth;
                maxRockSpeed = 2.5f * myScaleWidth;
                mediumChances = 6;
                smallerChances = 6;
                smallestChances = 10;

                //Display a message, 'Level 8'
                DisplayMessage("Level 8");
                break;
            case 9:
                ShowInterstitialAd();
                bgImage = bmBackground[0];
                targetsRemainingInRound = 50; //Require player hit 50 targets on level 9
                totTargets = 7;
                minRockSpeed = 2.5f * myScaleWidth;
                maxRockSpeed = 2.7f * myScaleWidth;
                mediumChances = 6;
                smallerChances = 6;
                smallestChances = 6;

                //Display a message, 'Level 9'
                DisplayMessage("Level 9");
                break;
            case 10:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 52; //Require player hit 52 targets on level 10
                totTargets = 8;
                minRockSpeed = 2.7f * myScaleWidth;
                maxRockSpeed = 3f * myScaleWidth;
                mediumChances = 5;
                smallerChances = 5;
                smallestChances = 5;

                //Display a message, 'Level 10'
                DisplayMessage("Level 10");
                break;
            case 11:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 52; //Require player hit 52 targets on level 11
                totTargets = 8;
                minRockSpeed = 2.7f * myScaleWidth;
                maxRockSpeed = 3f * myScaleWidth;
                mediumChances = 5;
                smallerChances = 5;
                smallestChances = 5;

                //Display a message, 'Level 11'
                DisplayMessage("Level 11");
                break;
            case 12:
                ShowInterstitialAd();
                bgImage = bmBackground[0];
                targetsRemainingInRound = 52; //Require player hit 52 targets on level 12
                totTargets = 9;
                minRockSpeed = 2.7f * myScaleWidth;
                maxRockSpeed = 3f * myScaleWidth;
                mediumChances = 5;
                smallerChances = 5;
                smallestChances = 5;

                //Display a message, 'Level 12'
                DisplayMessage("Level 12");
                break;
            case 13:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 53; //Require player hit 53 targets on level 13
                totTargets = 9;
                minRockSpeed = 2.7f * myScaleWidth;
                maxRockSpeed = 3f * myScaleWidth;
                mediumChances = 5;
                smallerChances = 5;
                smallestChances = 5;

                //Display a message, 'Level 13'
                DisplayMessage("Level 13");
                break;
            case 14:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 55; //Require player hit 55 targets on level 14
                totTargets = 10;
                minRockSpeed = 3f * myScaleWidth;
                maxRockSpeed = 3.2f * myScaleWidth;
                mediumChances = 5;
                smallerChances = 5;
                smallestChances = 5;

                //Display a message, 'Level 14'
                DisplayMessage("Level 14");
                break;
            case 15:
                ShowInterstitialAd();
                bgImage = bmBackground[0];
                targetsRemainingInRound = 55; //Require player hit 55 targets on level 15
                totTargets = 10;
                minRockSpeed = 3f * myScaleWidth;
                maxRockSpeed = 3.2f * myScaleWidth;
                mediumChances = 5;
                smallerChances = 5;
                smallestChances = 5;

                //Display a message, 'Level 15'
                DisplayMessage("Level 15");
                break;
            case 16:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 55; //Require player hit 55 targets on level 16
                totTargets = 11;
                minRockSpeed = 3f * myScaleWidth;
                maxRockSpeed = 3.2f * myScaleWidth;
                mediumChances = 5;
                smallerChances = 5;
                smallestChances = 5;

                //Display a message, 'Level 16'
                DisplayMessage("Level 16");
                break;
            case 17:
                bgImage = bmBackground[0];
                targetsRemainingInRound = 55; //Require player hit 55 targets on level 17
                totTargets = 11;
                minRockSpeed = 3f * myScaleWidth;
                maxRockSpeed = 3.2f * myScaleWidth;
                mediumChances = 5;
                smallerChances = 5;
                smallestChances = 5;

                //Display a message, 'Level 17'
                DisplayMessage("Level 17");
                break;
            case 18:
                ShowInterstitialAd();
                bgImage = bmBackground[0];
                targetsRemainingInRound = 60; //Require player hit 60 targets on level 18
                totTargets = 15;
                minRockSpeed = 3f * myScaleWidth;
                maxRockSpeed = 3.2f * myScaleWidth;
                mediumChances = 5;
                smallerChances = 5;
                smallestChances = 5;

                //Display a message, 'Level 18'
                DisplayMessage("Level 18");
                break;
            default:
                break;
        }

        // Runs after the switch so the board is cleared for the new tuning. The level is stored
        // only at this point, and gameLevel keeps the highest level reached.
        ResetForNextLevel();
        level = newLevel;

        if (level > gameLevel) gameLevel = level;
    }

    /**
     * Advances when the hit counter reaches exactly 0, and does nothing while a message is
     * showing. The pre-increment passes the new level number to ChangeLevel.
     */
    public void CheckLevel()
    {
        if (message != null)
        {
            return;
        }

        if (targetsRemainingInRound == 0)
        {
            ChangeLevel(++level);
        }

    }

    /**
     * Maps design units to pixels with float division, since SCALE_HEIGHT is a float. Example:
     * getScaleHeight(45) on a surface 640 high gives 45/320 × 640 = 90.
     */
    private float getScaleHeight(int designUnits){return (designUnits / SCALE_HEIGHT) * screenHeight;}
    private float getScaleWidth(int designUnits){return (designUnits / SCALE_WIDTH) * screenWidth;}


    /**
     * Refills the row to MAX_LASERS charges beside the reload button, and does nothing if the row
     * is already full.
     */
    private void Reload()
    {
        // See if the laser(s) needs reloading if the max was reached. If so...
        if (lasers.size() == MAX_LASERS)
        {
           return;
        }

        // Re-add the laser(s)

        // Half way down the reload image is where the lasers should be set
        float laserY = reloadBtn.locationY + getScaleHeight(10);

        // Clear the current lasers
        lasers.clear();

        // Adjust the x axis for where the next laser should be added
        float locationX = getScaleWidth(158);

        //Add the max number of lasers
        for (int i = 0; i < MAX_LASERS; i++)
        {
            Graphic lasr;
            // Index 0 gets the left cap and the last index the right cap. Offsets start 158 units
            // left of the reload button and shrink by one laser width each time, so the row runs
            // left to right. At 960 wide with 24-pixel lasers, charge 0 sits 316 pixels left of
            // the button and charge 11 sits 52 pixels left of it.
            if (i == 0)
            {
                lasr = new Graphic(bmLaserLeft);
            }
            else if (i == MAX_LASERS -1)
            {
                lasr = new Graphic(bmLaserRight);
            }
            else
            {
                lasr = new Graphic(bmLaser);
            }

            lasr.locationX = reloadBtn.locationX - locationX;
            lasr.locationY = laserY;

            // So far we use the same laser image for all the lasers, but this may change (width may not match height in the future)
            locationX = locationX - bmLaser.getWidth();

            lasers.add(lasr);
        }
    }

    /**
     * Plays at full volume on both channels, with priority 0, no loop and normal rate. If the pool
     * throws, it is rebuilt and that one sound is skipped.
     */
    private void PlaySound(int SoundNo)
    {
        if (playSound) {
            try {
                _soundPool.play(SoundNo, 1, 1, 0, 0, 1);
            } catch (Exception ex) {
                loadSounds();
            }
        }
    }

    /**
     * Runs once, from the first onDraw, when the view has its size. Every bitmap is scaled from
     * _bitmapCache in design units, and the button bar, reload button, laser row and score text
     * are placed on the same scale. Other methods test background, set early in this method, to
     * learn that setup has happened.
     */
    private void setUpImages() {

        // Get the canvas dimensions
        screenWidth = getWidth();
        screenHeight = getHeight();

        //Padding Values set here to correspond to corresponding screen width and height
        offScreenXPadding = getScaleWidth(110);
        // 110 design units come to 220 by 220 pixels on a 960 by 640 surface.
        offScreenYPadding = getScaleHeight(110);

        //Set the background to correspond to the dimensions of the Canvas
        bmBackground[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.bg), screenWidth, screenHeight, true);
        bgImage = bmBackground[0];

        background = new Graphic(bmBackground[0]);

        //Initialize the rock bitmaps
        bmRocks[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.rock4), (int)getScaleWidth(30), (int)getScaleHeight(30), true);
        bmRocks[1] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.rock1), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        bmRocks[2] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.rock3), (int)getScaleWidth(50), (int)getScaleHeight(50), true);
        bmRocks[3] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.rock2), (int)getScaleWidth(70), (int)getScaleHeight(55), true);

        //Initialize the explosion bitmaps
        bmExp[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp), (int)getScaleWidth(30), (int)getScaleHeight(28), true);
        bmExp[1] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        bmExp[2] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp), (int)getScaleWidth(50), (int)getScaleHeight(54), true);
        bmExp[3] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exp), (int)getScaleWidth(80), (int)getScaleHeight(78), true);

        bmLaserLeft = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.laserleft), (int)getScaleWidth(12), (int)getScaleHeight(18), true);
        bmLaser = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.laser), (int)getScaleWidth(12), (int)getScaleHeight(18), true);
        bmLaserRight = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.laserright), (int)getScaleWidth(12), (int)getScaleHeight(18), true);
        bmLaserSingle = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.lasersingle), (int)getScaleWidth(12), (int)getScaleHeight(18), true);
        bmLaserFire = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.laserfire), (int)getScaleWidth(30), (int)getScaleHeight(28), true);

        // Initialize main resources
        bmOneText = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.redtext), (int)getScaleWidth(34), (int)getScaleHeight(19), true);
        bmTwoText = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.greentext), (int)getScaleWidth(34), (int)getScaleHeight(19), true);
        bmThreeText = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.purpletext), (int)getScaleWidth(34), (int)getScaleHeight(19), true);
        bmFourText = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.yellowtext), (int)getScaleWidth(34), (int)getScaleHeight(19), true);

        // The largest rock's size sets the start bounds below.
        bmTarget1Width = bmRocks[3].getWidth();
        bmTarget1Height = bmRocks[3].getHeight();

        //Target&&Button settings
        bmExit = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exit), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        imgExit = new Graphic(bmExit);

        exitX = getScaleWidth(10);
        // The bar sits 45 units above the bottom. The four left-hand buttons are 40 units wide and
        // placed every 50 units from x = 10 units.
        buttonsY = screenHeight - getScaleHeight(45);
        imgExit.locationX = exitX;
        imgExit.locationY = buttonsY;

        bmPause = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.pause), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        bmResume = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.resume), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        imgPause = new Graphic(bmPause);

        pauseX = exitX + getScaleWidth(50);
        imgPause.locationX = pauseX;
        imgPause.locationY = buttonsY;

        bmMute = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.mute), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        bmUnMute = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.unmute), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        imgMute = new Graphic(bmMute);

        muteX = pauseX + getScaleWidth(50);
        imgMute.locationX = muteX;
        imgMute.locationY = buttonsY;

        bmMuteMusic = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.mutemusic), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        bmUnMuteMusic = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.unmutemusic), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        imgMusic = new Graphic(bmMuteMusic);

        muteMusicX = muteX + getScaleWidth(50);
        imgMusic.locationX = muteMusicX;
        imgMusic.locationY = buttonsY;

        //Reset max/min values for the targets
        maxTargetY = screenHeight - bmTarget1Height;
        // Start positions stay one largest-rock size away from each edge.
        // SetTargetStartLocationAndSpeed needs each maximum to be above its minimum, because
        // nextInt requires a positive bound.
        minTargetY = 0 + bmTarget1Height;

        maxTargetX = screenWidth - bmTarget1Width;
        minTargetX = 0 + bmTarget1Width;
        //..................................

        //Load Reload
        bmReload = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.reload), (int)getScaleWidth(40), (int)getScaleHeight(40), true);
        // The pressed state reuses the reload image at 30 units and is shifted 5 units right and
        // down (smallReloadX and smallReloadY), so it stays centred on the 40-unit button.
        bmReloadYellow = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.reload), (int)getScaleWidth(30), (int)getScaleHeight(30), true);

        reloadBtn = new Graphic(bmReload);
        // The reload button is right-aligned 10 units from the edge, on the button bar.
        reloadX = screenWidth - getScaleWidth(10) - bmReload.getWidth();
        reloadY = buttonsY;
        reloadBtn.locationX = reloadX;
        reloadBtn.locationY = reloadY;
        smallReloadX = reloadBtn.locationX + getScaleWidth(5);
        smallReloadY = reloadBtn.locationY + getScaleHeight(5);
        //..................................

        // Set the high score text position
        scoreX = screenWidth - getScaleWidth(100);
        scoreY = getScaleHeight(25);
        highScoreY = getScaleHeight(40);

        scoreTextHeight = getScaleHeight(15);

        // Text is 15 units high, which is 30 pixels on a surface 640 high.
        scorePaint = new Paint();
        scorePaint.setTextSize(scoreTextHeight);
        scorePaint.setColor(Color.WHITE);
        scorePaint.setAntiAlias(true);

        gameInitialized = true;
    }

    /**
     * Places a rock at or just outside the chosen edge with a speed of minRockSpeed plus a random
     * fraction of maxRockSpeed. Straight paths start at a random point along the edge within the
     * bounds from setUpImages, and diagonal paths move equally in x and y.
     */
    private void SetTargetStartLocationAndSpeed(Graphic target, RockDirection _targetDirection)
    {
        // Every launch, including relaunches from UpdatePhysics, takes its bitmap from bmRock.
        target.bitmap = bmRock; //For Diagonals ==> fill in speedx and speedy
        float _speed;
        switch (_targetDirection)
        {
            case TOP_BOTTOM:
                // x is drawn from [minTargetX, maxTargetX), which is 140 to 819 at 960 wide.
                target.locationX = (random.nextInt(maxTargetX - minTargetX) + minTargetX);
                target.speedX = 0;
                target.locationY = -bmTarget1Height;
                target.speedY = minRockSpeed + ((float)Math.random()) * maxRockSpeed;
                break;
            case LEFT_RIGHT:
                // Starts at the left edge itself rather than outside it.
                target.locationX = 0;
                target.speedX = minRockSpeed + ((float)Math.random()) * maxRockSpeed;
                target.locationY = (random.nextInt(maxTargetY - minTargetY) + minTargetY);
                target.speedY = 0;
                break;
            case BOTTOM_TOP:
                target.locationX = (random.nextInt(maxTargetX - minTargetX) + minTargetX);
                target.speedX = 0;
                target.locationY = screenHeight + bmTarget1Height;
                target.speedY = -(minRockSpeed + ((float)Math.random()) * maxRockSpeed);
                break;
            case RIGHT_LEFT:
                target.locationX = screenWidth;
                target.speedX = -(minRockSpeed + ((float)Math.random()) * maxRockSpeed);
                target.locationY = (random.nextInt(maxTargetY - minTargetY) + minTargetY);
                target.speedY = 0;
                break;
            case DIAGONAL_TOP_BOTTOM_LEFT_RIGHT:
                _speed = minRockSpeed + ((float)Math.random()) * maxRockSpeed;
                //Generate X location between minTargetX and maxTargetX / 4
                target.locationX = (random.nextInt((maxTargetX / 4 - minTargetX) + 1) + minTargetX);
                target.speedX = _speed;
                target.locationY = -bmTarget1Height;
                target.speedY = _speed;
                break;
            case DIAGONAL_TOP_BOTTOM_RIGHT_LEFT:
                _speed = minRockSpeed + ((float)Math.random()) * maxRockSpeed;
                //Generate X location between screenWidth / 2 and maxTargetX
                target.locationX = (random.nextInt((maxTargetX - screenWidth / 2) + 1) + screenWidth / 2);
                target.speedX = -_speed;
                target.locationY = -bmTarget1Height;
                target.speedY = _speed;
                break;
            case DIAGONAL_BOTTOM_TOP_LEFT_RIGHT:
                _speed = minRockSpeed + ((float)Math.random()) * maxRockSpeed;
                //Generate X location between minTargetX and maxTargetX/4
                target.locationX = (random.nextInt((maxTargetX / 4 - minTargetX) + 1) + minTargetX);
                target.speedX = _speed;
                target.locationY = screenHeight + bmTarget1Height;
                target.speedY = -_speed;
                break;
            case DIAGONAL_BOTTOM_TOP_RIGHT_LEFT:
                _speed = minRockSpeed + ((float)Math.random()) * maxRockSpeed;
                //Generate X location between screenWidth / 2 and maxTargetX
                target.locationX = (random.nextInt((maxTargetX - screenWidth / 2) + 1) + screenWidth / 2);
                target.speedX = -_speed;
                target.locationY = screenHeight + bmTarget1Height;
                target.speedY = -_speed;
                break;
            default:
                break;
        }
    }

    /**
     * Pauses the thread, then asks on the UI thread whether to exit.
     */
    private void promptToExitGame()
    {
        //Pause the game while the prompt is displayed
        PauseGame(true);
        final Context context = getContext();
        final GamePanel gamePanel = this;
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CustomPrompt(context, gamePanel, context.getString(R.string.exit_game_text)).show();
            }
        });
    }

    /**
     * imgMute shows the mute image while sound is on and the unmute image while it is off, so the
     * icon shows what a tap would do. imgMute must already exist from setUpImages.
     */
    public void ToggleSound(boolean soundOn)
    {
        //Set the global variable playSound to the soundOn parameter
        playSound = soundOn;

        if (playSound)
        {
            imgMute.bitmap = bmMute;
        }
        else
        {
            imgMute.bitmap = bmUnMute;
        }
    }

    /**
     * Splits a hit rock into two rocks one size smaller that move in opposite directions across
     * its path. Nothing splits if the rock is the smallest size or the hit lies outside the middle
     * half of the screen on either axis; at 960 by 640, only hits with x from 240 to 720 and y
     * from 160 to 480 split.
     */
    private void AddTargetSplitOff(Graphic _myTarget)
    {
        //If the smallest rock is hit, do not split anything off
        if (_myTarget.bitmap == bmRocks[0])
        {
            return;
        }

        //If the hit is too close to the left or right side, do not split anything off
        if (_myTarget.locationX < (screenWidth / 4) || _myTarget.locationX > (screenWidth - (screenWidth / 4)))
        {
            return;
        }

        //If the hit is too close to the top or bottom do not split anything off
        if (_myTarget.locationY < (screenHeight / 4) || _myTarget.locationY > (screenHeight - (screenHeight / 4)))
        {
            return;
        }

        //Create two new targets and set them in the middle of the target hit
        Graphic newTarget1 = new Graphic(bmRocks[1]);
        // Both children start with the 40-unit bitmap. newTarget1's bitmap is replaced below, and
        // newTarget2 copies it later.
        Graphic newTarget2 = new Graphic(bmRocks[1]);

        //If the target hit was the largest rock...
        if (_myTarget.bitmap == bmRocks[3])
        {
            //New targets will each be of next sized rock
            newTarget1.bitmap = bmRocks[2];
        }
        else if (_myTarget.bitmap == bmRocks[2])
        {
            newTarget1.bitmap = bmRocks[1];
        }
        else
        {
            // bmRocks[1] is the only rock size that reaches this branch, so its children get the
            // smallest bitmap.
            newTarget1.bitmap = bmRocks[0];
        }
        //Keep X and Y locations of newTargets the same as the target hit
        newTarget1.locationX = _myTarget.locationX;
        // Both children start at the hit rock's position.
        newTarget1.locationY = _myTarget.locationY;
        newTarget2.locationX = _myTarget.locationX;
        newTarget2.locationY = _myTarget.locationY;

        //Define the speeds of the new rocks that will split off from the original rock
        //The new rocks move across the direction of the original rock
        if ((_myTarget.speedX != 0) && (_myTarget.speedY == 0))
        {
            //Move the new targets to the topdown direction
            newTarget1.speedY = _myTarget.speedX;
            // A horizontal parent with speedX 2 gives this child speedY 2, and its twin gets -2. A
            // vertical parent with speedY -3 gives speedX -3 and 3 in the next branch.
            newTarget1.speedX = 0;
        }
        else if ((_myTarget.speedY != 0) && (_myTarget.speedX == 0))
        {
            //Move the new targets to the leftright direction
            newTarget1.speedX = _myTarget.speedY;
            newTarget1.speedY = 0;
        }
        else
        {
            //Set diagonal
            newTarget1.speedY = _myTarget.speedX;
            // For a diagonal parent the components swap. (-2, 2) gives children (2, -2) and (-2,
            // 2), while (2, 2) gives (2, 2) and (-2, -2), one forward and one back along the
            // parent's line.
            newTarget1.speedX = _myTarget.speedY;
        }

        //Add new targets to rocks list
        rocks.add(newTarget1);

        //..................
        //Now create the smaller rock that splits off heading in the opposite direction
        //..................
        newTarget2.bitmap = newTarget1.bitmap;
        // The twin gets the negated speed, so the two children separate from the same spot.
        newTarget2.speedX = -newTarget1.speedX;
        newTarget2.speedY = -newTarget1.speedY;
        rocks.add(newTarget2);
    }

    /**
     * Pauses in two steps. The first call freezes physics, shows the resume icon and stops the
     * music. A later call while pauseGameThread is set resumes straight away if the Game reports
     * an interstitial ad visible, and otherwise asks with a resume prompt. Before setUpImages has
     * finished, nothing happens.
     */
    public void PromptToResumeGame() {

        if (!gameInitialized){return;}

        if (pauseGameThread) {
            if (gameView.interAdIsVisible) {
                //Resume directly while the interstitial ad is visible
                resumeGame();
            } else {
                final Context context = getContext();
                final GamePanel gamePanel = this;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CustomPrompt(context, gamePanel, context.getString(R.string.resume_game_text)).show();
                    }
                });
            }
        } else {
            imgPause.bitmap = bmResume;
            pausePhysics = true;
            pauseGameThread = true;
            if (playMusic) {
                KillMusic();
            }
        }
    }

    /**
     * Like ToggleSound, but for the music icon, and it also starts or stops playback through
     * Utils. Failures there are swallowed, so the flag and icon change regardless.
     */
    public void ToggleMusic(boolean musicOn)
    {
        //Set the global variable playMusic to the musicOn parameter
        playMusic = musicOn;

        if (playMusic)
        {
            imgMusic.bitmap = bmMuteMusic;
        }
        else
        {
            imgMusic.bitmap = bmUnMuteMusic;
        }

        //Start or stop the music; any exception is ignored.
        try
        {
            if (playMusic)
            {
                Utils.startMusic(getContext());
            }
            else
            {
                KillMusic();
            }
        }
        catch (Exception ex)
        {
            //do nothing.
        }
    }

    //Stop the music
    private void KillMusic()
    {
        Utils.stopMusic();
    }

    /**
     * Clears both pause flags and restores the pause icon. Music restarts only if its flag is on.
     */
    public void resumeGame()
    {
        pausePhysics = false;
        pauseGameThread = false;
        imgPause.bitmap = bmPause;
        if (playMusic) {
            ToggleMusic(true);
        }
    }

    /**
     * The background task only posts a runnable to the UI thread, which hides the banner if it is
     * shown and requests the interstitial. adVisible is false afterwards, so the next ToggleAd
     * shows the banner again.
     */
    public void ShowInterstitialAd() {
        final Context c = getContext();
        AsyncTask<Void, Void, Void> main = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ((Activity) c).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adVisible) {
                                gameView.hideAd();
                                adVisible = false;
                            }
                            gameView.ShowGoogleInterstitialAd();
                        }
                    });

                } catch (Exception ex) {
                    Log.e(Constants.LOG_TAG, "Error! The following error occurred in the GamePanel.ShowInterstitialAd() method: " + ex.toString());
                }

                return null;
            }
        };
        main.execute();
    }

    /**
     * Runs from UpdatePhysics, so it acts only while the game is moving. Once nextAdTime has
     * passed, a banner toggle is posted to the UI thread, and nextAdTime moves forward at once so
     * later calls do not post again before the toggle runs.
     */
    private void ToggleAd() {
        //Check to see if we should toggle the ad display

        if (System.currentTimeMillis() > nextAdTime) {
            //Get the context
            final Context c = getContext();
            AsyncTask<Void, Void, Void> main = new AsyncTask<Void, Void, Void>(){
                @Override protected Void doInBackground(Void... params) {
                    try {
                        ((Activity) c).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adVisible) {
                                    gameView.hideAd();
                                    adVisible = false;
                                } else {
                                    gameView.showAd();
                                    adVisible = true;
                                }
                            }
                        });

                    } catch (Exception ex) {
                        Log.e(Constants.LOG_TAG, "Error! The following error occurred in the GamePanel.ToggleAd() method: " + ex.toString());
                    }

                    return null;
                }
            };
            main.execute();

            // The next interval follows adVisible as read here: true gives 10000 ms and false
            // gives 30000 ms.
            if (adVisible) {
                nextAdTime = System.currentTimeMillis() + adHideInterval;
            } else {
                nextAdTime = System.currentTimeMillis() + adShowInterval;
            }
        }
    }
}
