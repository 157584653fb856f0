package com.galdetix.android.funmancalaoware;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

// View for the game
class GameView extends SurfaceView implements SurfaceHolder.Callback {

	// Number of players
	public int mHumanPlayers;

	// Information about sprites and their value and position
	class Sprite {
		/**
		 * Index of the image to draw (a clamped grain count, a digit, a frame or a winner), with
		 * its position.
		 */
		public int value;
		public int x;
		public int y;
	}

	// Information about images and their sizes
	class Image {
		/**
		 * Sizes scaled to the screen by setSizes, not the drawable's intrinsic size.
		 */
		public int width;
		public int height;
		public Drawable drawable;
	}

	// Background image of the canvas
	private Bitmap mBackgroundImage;

	// Constants about the number of sprites
	private static final int NB_HOLES = 12;
	private static final int NB_PLAYERS = 2;
	private static final int NB_SCORE_DIGITS = 2;
	private static final int NB_NUMBER_DIGITS = 2;
	private static final int NB_HOLES_PER_LINE = 6;
	private static final int NB_LINES = 2;

	// Constants about the speed of the game
	private static final int FRAMES_PER_SECOND = 30;
	private static final int GAME_SPEED = 300; // in ms
	private static final int SPEED_ANIM_AI = 90; // in ms
	private static final int SPEED_ANIM_STARS = 60; // in ms
	private static final int SPEED_ANIM_COIN = 60; // in ms
	private static final int DELAY_AI = 5 * GAME_SPEED / 3;

	// Constants about sound use
	private static final int SOUND_ON = 1;

	// Constants about the positions of sprites
	private int FIRST_HOLE_X = 140;
	private int FIRST_HOLE_Y = 300;
	private int HOLE_X_OFFSET = 200;
	private int HOLE_Y_OFFSET = 200;
	private static final int DEFAULT_BACKGROUND_WIDTH = 1280;
	private static final int DEFAULT_BACKGROUND_HEIGHT = 800;
	private static final int DEFAULT_FIRST_HOLE_X = 140;
	private static final int DEFAULT_FIRST_HOLE_Y = 300;
	private static final int DEFAULT_HOLE_X_OFFSET = 200;
	private static final int DEFAULT_HOLE_Y_OFFSET = 200;

	// Constants about the number of pictures depending on the value
	private static final int NB_GRAIN_IMAGES = 14;
	private static final int NB_NUMBER_IMAGES = 10;
	private static final int NB_IMAGE_STATES = 2;
	private static final int NB_FRAMES_AI = 3;
	private static final int NB_FRAMES_STARS = 5;
	private static final int NB_FRAMES_COIN = 8;

	// Constants defining the states
	private static final int STATE_WAIT = 1; // Waiting for an action
	private static final int STATE_DISTRIBUTE = 2; // During distribution of
													// grains
	private static final int STATE_COLLECT = 3; // During grains collection
	private static final int STATE_WIN = 4; // When after a move, no grains can
											// be played and somebody scores 25
											// points or more
	private static final int STATE_CLEAN_HOLES = 5; // When after a move, no
													// grains can be played and
													// both players score less
													// than 25 points
	private static final int STATE_WAIT_AI = 6; // Moment before the AI plays
	private static final int STATE_COIN_WAIT = 7; // Moment when choosing who
													// starts
	private static final int STATE_COIN_FLIPPING = 8; // Animation of coin
	private static final int STATE_COIN_FLIPPED = 9; // Moment when it is
														// explained who starts

	// Number of bytes necessary for parameter for sound
	private byte[] soundParameters;

	// Constants for images and sprites arrays
	private static final int IMAGE_NORMAL = 0;
	private static final int IMAGE_ROTATED = 1;
	/**
	 * These are row indices into the board and mScores: row 1 is the bottom row, row 0 the top.
	 */
	private static final int PLAYER_1 = 1;
	private static final int PLAYER_2 = 0;
	private static final int COIN_PLAYER1 = 8; // in mCoinImage array
	private static final int COIN_PLAYER2 = 9; // in mCoinImage array
	private static final int DRAW = 2;
	private static final int FIRST_DIGIT = 0;
	private static final int SECOND_DIGIT = 1;

	// Ratios between the size of the picture material and size of the screen
	private double mResizeFactorX;
	private double mResizeFactorY;

	// State of the game
	public int mState;

	// Turn of the game
	private int mTurn;

	// Number of grains within each hole
	private int[] mGrains = new int[NB_HOLES];

	// Scores of each player
	private int[] mScores = new int[NB_PLAYERS];

	// Score of a simulated move in the AI
	private int mScoreTemp;

	// Sprites of grains within each hole
	private Sprite[] mGrainSprites = new Sprite[NB_HOLES];

	// Sprites of numbers within each hole (for non-unique digits and for unique
	// digits not between 1 and 6
	private Sprite[][] mNumberSprites;

	// Sprites of scores
	private Sprite[][] mScoreSprites;

	// Sprites for player images
	private Sprite[] mPlayerSprites;

	// Sprite for end game messages
	private Sprite mWinnerSprite;

	// Sprites for "Player selector" images
	private Sprite[] mPlayerSelectorSprites;

	// Sprite for AI animation
	private Sprite mAISprite;

	// Sprite for stars animation
	private Sprite mStarsSprite;

	// Sprite for coin flipping animation
	private Sprite mCoinSprite;

	// Sprite for coin flipping message
	private Sprite mFlipMessageSprite;

	// Images for grains non-rotated and rotated
	private Image[][] mGrainImages;

	// Images for number non-unique digits and unique not between 1 and 6,
	// non-rotated and rotated
	private Image[][] mNumberImages;

	// Images for player images, rotated or not
	private Image[] mPlayerImages;

	// Images for end of game
	private Image[] mWinnerImages;

	// Images for player selector, rotated or not
	private Image[] mPlayerSelectorImage;

	// Images for AI animation
	private Image[] mAIImage;

	// Images for star animation
	private Image[] mStarsImage;

	// Images for coin animation, including two final frames
	private Image[] mCoinImage;

	// Images for flip message
	private Image mFlipMessageImage;

	// Direction of the coin animation (zoom in or out)
	private int mCoinAnimationDirection;

	// Condition telling whether to show stars animation
	private boolean mShowStarsAnimation;

	// Volume for sounds
	private float mSoundVolume;

	// Condition telling whether Sound pool is loaded and sounds are ready to be
	// played
	private boolean mSoundLoaded;

	// Constants defining sound ID
	private int SOUND_ID_DISTRIBUTE;
	private int SOUND_ID_COLLECT;
	private int SOUND_ID_COIN_FLIP;

	// Sound pool for music
	private SoundPool mSounds;

	// Thread for the game
	private GameThread mThread;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributing sprites classes and creating required instances
		mNumberSprites = new Sprite[NB_HOLES][NB_NUMBER_DIGITS];
		mScoreSprites = new Sprite[NB_PLAYERS][NB_SCORE_DIGITS];
		mPlayerSprites = new Sprite[NB_PLAYERS];
		mWinnerSprite = new Sprite();
		mPlayerSelectorSprites = new Sprite[NB_PLAYERS];
		mAISprite = new Sprite();
		mStarsSprite = new Sprite();
		mCoinSprite = new Sprite();
		mFlipMessageSprite = new Sprite();

		// Attributing images classes and creating required instances
		mGrainImages = new Image[NB_GRAIN_IMAGES][NB_IMAGE_STATES];
		mNumberImages = new Image[NB_NUMBER_IMAGES][NB_IMAGE_STATES];
		mPlayerImages = new Image[NB_PLAYERS];
		// One extra slot for DRAW.
		mWinnerImages = new Image[NB_PLAYERS + 1];
		mPlayerSelectorImage = new Image[NB_PLAYERS];
		mAIImage = new Image[NB_FRAMES_AI];
		mStarsImage = new Image[NB_FRAMES_STARS];
		// 8 animation frames plus one result frame per player, at COIN_PLAYER1 (8) and
		// COIN_PLAYER2 (9).
		mCoinImage = new Image[NB_FRAMES_COIN + NB_PLAYERS];
		mFlipMessageImage = new Image();

		// Initialization the condition for sound
		mSoundLoaded = false;

		// Initialization the number of bytes necessary for sound
		soundParameters = new byte[1];

		// Loading surface holder
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mThread = new GameThread(holder);

		// Attributing sprites and images from their classes
		for (int i = 0; i < NB_HOLES; i++) {
			mGrainSprites[i] = new Sprite();
			for (int j = 0; j < NB_NUMBER_DIGITS; j++) {
				mNumberSprites[i][j] = new Sprite();
			}
		}
		for (int i = 0; i < NB_PLAYERS; i++) {
			for (int j = 0; j < NB_SCORE_DIGITS; j++) {
				mScoreSprites[i][j] = new Sprite();
			}
			mPlayerSprites[i] = new Sprite();
			mPlayerSelectorSprites[i] = new Sprite();
		}
		for (int i = 0; i < NB_GRAIN_IMAGES; i++) {
			for (int j = 0; j < NB_IMAGE_STATES; j++) {
				mGrainImages[i][j] = new Image();
			}
		}
		for (int i = 0; i < NB_NUMBER_IMAGES; i++) {
			for (int j = 0; j < NB_IMAGE_STATES; j++) {
				mNumberImages[i][j] = new Image();
			}
		}
		for (int i = 0; i < NB_PLAYERS; i++) {
			mPlayerImages[i] = new Image();
		}
		for (int i = 0; i < NB_PLAYERS + 1; i++) {
			mWinnerImages[i] = new Image();
		}
		for (int i = 0; i < NB_PLAYERS; i++) {
			mPlayerSelectorImage[i] = new Image();
		}
		for (int i = 0; i < NB_FRAMES_AI; i++) {
			mAIImage[i] = new Image();
		}
		for (int i = 0; i < NB_FRAMES_STARS; i++) {
			mStarsImage[i] = new Image();
		}
		for (int i = 0; i < NB_FRAMES_COIN + NB_PLAYERS; i++) {
			mCoinImage[i] = new Image();
		}

		// Creating sound pool and loading sounds
		mSounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// Set on the first completed load, without checking sampleId or status.
		mSounds.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				mSoundLoaded = true;
			}
		});

		SOUND_ID_DISTRIBUTE = mSounds.load(context, R.raw.distribute, 1);
		SOUND_ID_COLLECT = mSounds.load(context, R.raw.collect, 1);
		SOUND_ID_COIN_FLIP = mSounds.load(context, R.raw.coin_flip, 1);

		// Setting sound volume
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is a fraction of the stream's maximum, for example 10 of 15 gives 0.67. It is
		// fixed at construction.
		mSoundVolume = actualVolume / maxVolume;
	}

	/*************************************************************
	 * Surface Management : creating, destroying, etc, surface for game view
	 **************************************************************/

	// Recreates the game thread if the previous one has terminated
	public void surfaceCreated(SurfaceHolder holder) {
		// A Java thread cannot be started twice, so a terminated one is replaced.
		if (mThread.getState() == Thread.State.TERMINATED) {
			mThread = new GameThread(holder);
		}
	}

	// Terminate the game loop
	public void surfaceDestroyed(SurfaceHolder holder) {

		gameShutDown();
	}

	// Evaluate and changes the sizes of the screen, then starts the game loop
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// setSizes must come before doStart, which positions digits from the hole positions and
		// digit widths set here. Every surface change restarts the board with a new coin toss.
		// Under the holder's lock, so a running game thread never sees a board half reset.
		synchronized (holder) {
			setSizes(width, height);
			doStart();
		}
		try {
			// Running is set before start, so the new thread cannot read it as false and end before
			// its first frame. start throws IllegalThreadStateException when this thread was
			// already started.
			mThread.setRunning(true);
			mThread.start();
		} catch (IllegalThreadStateException e) {
			// Probably already started
		}
	}

	// To end game
	public void gameShutDown() {
		boolean retry = true;
		mThread.setRunning(false);
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	// Release sounds when the view leaves its window, so a recreated surface keeps them
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// gameShutDown has joined the game thread by now, so it can no longer be playing sounds.
		mSounds.release();
	}

	// To handle user inputs
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Actions during gameplay
			if (mState == STATE_WAIT) {
				// To find the location of the touch
				int x = (int) event.getX();
				int y = (int) event.getY();
				int touched_hole_i = -1;
				int touched_hole_j = -1;
				for (int j = 0; j < NB_LINES; j++) {
					for (int i = 0; i < NB_HOLES_PER_LINE; i++) {
						// The touch box is HOLE_X_OFFSET by HOLE_Y_OFFSET, centred on the hole.
						// Empty holes are ignored.
						int hole = i + j * NB_HOLES_PER_LINE;
						// If the user touches a hole with grains
						if (x > mGrainSprites[hole].x - HOLE_X_OFFSET / 2
								&& x < mGrainSprites[hole].x + HOLE_X_OFFSET
										/ 2
								&& y > mGrainSprites[hole].y - HOLE_Y_OFFSET
										/ 2
								&& y < mGrainSprites[hole].y + HOLE_Y_OFFSET
										/ 2 && mGrains[hole] != 0) {
							touched_hole_i = i;
							touched_hole_j = j;
						}
					}
				}

				// If the hole chosen is on the player's side and if the rules
				// are respected,
				// the hole is played
				if (touched_hole_j == mTurn) {
					// mTurn is a row index and is -1 before the coin toss, so no hole matches
					// then. In one-player games only PLAYER_1's row takes touches.
					if (mHumanPlayers == 2 || mTurn == PLAYER_1) {
						if (isValid(touched_hole_i, touched_hole_j, mGrains)) {
							mThread.playHole(touched_hole_i, touched_hole_j);
						}
					}
				}
			}
			// If the user hit during end screen, assumes that they want to
			// finish
			if (mState == STATE_WIN) {
				Activity gameActivity = (Activity) getContext();
				gameActivity.finish();
			}

			// If the user hit during TURN message, assumes he wants to flip a
			// coin
			if (mState == STATE_COIN_WAIT) {
				// Plays the flipping sound
				if (soundParameters[0] == SOUND_ON && mSoundLoaded) {
					mSounds.play(SOUND_ID_COIN_FLIP, mSoundVolume,
							mSoundVolume, 1, 0, 1f);
				}
				mState = STATE_COIN_FLIPPING;
			}

			// If the user hit during the first player message, player is ready
			// (or AI is started
			if (mState == STATE_COIN_FLIPPED) {
				// The blocks run in sequence on one event. STATE_WAIT is tested before this one,
				// so the tap that dismisses the starting-player screen cannot also play a hole.
				if (mHumanPlayers == 1 && mTurn == PLAYER_2) {
					mThread.playAI();
				} else {
					mState = STATE_WAIT;
				}
			}
		}
		return true;
	}

	/*************************************************************
	 * Intelligence : functions managing the decision and move of the AI
	 **************************************************************/

	// Find the hole the AI should play
	// General strategy : first look at current move and pick the best move,
	// then play this move and evaluate the minimum number of points the
	// opponent can have. Return the best option of.
	private int doAI() {
		// Returns a column on row mTurn. A move's score is what it captures minus the most the
		// opponent can capture in reply. The move with the best worst case wins, and ties are
		// broken at random.
		int play;
		int[] score = new int[NB_HOLES_PER_LINE]; // Each move is associated to
													// at least one possible
													// score
		int[] valid1 = new int[NB_HOLES_PER_LINE]; // All the valid moves
		int[] valid2 = new int[NB_HOLES_PER_LINE]; // Valid moves after first
													// move
		int[] finals = new int[NB_HOLES_PER_LINE]; // Valid moves with the
													// maximum score
		int nb_valid1 = 0;
		// Below any reachable score: the board holds 48 grains, so no score is under -48.
		int scoremax = -100;
		int nb_final = 0;

		// Find all the valid moves for the current player (AI) and count them
		for (int i = 0; i < NB_HOLES_PER_LINE; i++) {
			if (isValid(i, mTurn, mGrains)) {
				valid1[nb_valid1] = i;
				nb_valid1++;
			}
		}
		for (int i = 0; i < nb_valid1; i++) {
			// Do the valid move
			int[] grains_1 = playHoleAI(valid1[i], mTurn, mGrains);
			// playHoleAI overwrites mScoreTemp on every call, so this move's capture must be saved
			// before the reply simulations run.
			int scoretemp = mScoreTemp;
			// Starting from the move's own capture keeps that value when the opponent has no valid
			// reply. Any reply can only lower it, since captures are never negative.
			int best_score_1 = mScoreTemp;
			int nb_valid2 = 0;

			// Find all moves for the opponent after the first move and count them
			for (int i2 = 0; i2 < NB_HOLES_PER_LINE; i2++) {
				if (isValid(i2, 1 - mTurn, grains_1)) {
					valid2[nb_valid2] = i2;
					nb_valid2++;
				}
			}
			if (nb_valid2 != 0) {
				// For each move of the opponent, find the score and count this
				for (int i2 = 0; i2 < nb_valid2; i2++) {
					playHoleAI(valid2[i2], 1 - mTurn, grains_1);
					// Example: a move capturing 3 with replies capturing 0, 2 and 5 scores 3 - 5 =
					// -2.
					if (scoretemp - mScoreTemp < best_score_1) {
						best_score_1 = scoretemp - mScoreTemp;
					}
				}
			}
			// Save the minimum score associated to each move
			score[i] = best_score_1;
		}

		// Find the maximum of the minimum score associated to each move
		for (int i = 0; i < nb_valid1; i++) {
			if (score[i] > scoremax) {
				scoremax = score[i];
			}
		}
		// Find moves corresponding to that maximum
		for (int i = 0; i < nb_valid1; i++) {
			if (score[i] == scoremax) {
				finals[nb_final] = valid1[i];
				nb_final++;
			}
		}
		// Choose among moves corresponding to maximum a play randomly
		play = finals[(int) Math.floor(Math.random() * nb_final)];
		return play;
	}

	// Find if a given hole can be played
	private boolean isValid(int i, int j, int[] grains) {
		// Decides whether column i of row j may be played on the given board, which is only read.
		// An empty hole is never valid. If the opponent's row is empty, only moves that sow into
		// it are valid, unless no move can.
		boolean valid_hole = false;
		boolean valid_exist = false;

		// Is invalid if no grain in the hole
		if (grains[i + j * NB_HOLES_PER_LINE] == 0) {
			return false;
		} else {
			int nb_grains_opponent = 0;

			// Sum all grains of opponent on their side
			for (int i_ind = 0; i_ind < NB_HOLES_PER_LINE; i_ind++) {
				nb_grains_opponent += grains[i_ind
						+ (1 - j) * NB_HOLES_PER_LINE];
			}

			// If opponent has no grains, only holes reaching their side are
			// valid; otherwise all holes are valid
			if (nb_grains_opponent == 0) {
				// Grains needed for hole i_ind to reach the other row: i_ind + 1 on row 0, which
				// sows leftwards, and 6 - i_ind on row 1, which sows rightwards. For example,
				// column 3 needs 4 grains on row 0 and 3 grains on row 1.
				for (int i_ind = 0; i_ind < NB_HOLES_PER_LINE; i_ind++) {
					// Check if the given hole can reach the other player's
					// side and if such hole exists
					if (grains[i_ind + j * NB_HOLES_PER_LINE] >= 1 + j
							* (NB_HOLES_PER_LINE - 1) + (1 - j * 2) * i_ind) {
						valid_exist = true;
						// If such moves exist and if the given hole can
						// reach the other side, hole is valid
						if (i == i_ind) {
							valid_hole = true;
						}
					}
				}
			} else {
				valid_hole = true;
			}

			// The hole is not valid only if another hole could reach the
			// other side
			if (!valid_hole && valid_exist) {
				return false;
			} else {
				return true;
			}
		}

	}

	// Play the hole associated to i,j starting from grains grainsIn
	// Similar to playHole, except mScoreTemp is reinitialized at beginning and
	// output is grain array
	private int[] playHoleAI(int i_start, int j_start, int[] grainsIn) {
		// Simulates a move on a copy of grainsIn and leaves mScoreTemp holding the grains it
		// captures, or 0. It must keep the same sowing and capture rules as
		// GameThread.distributeGrains and collectGrains, or the AI will judge moves by a different
		// game.
		int i = i_start;
		int j = j_start;
		int[] grains = new int[NB_HOLES];
		int[] grains_start = new int[NB_HOLES];
		int nb_grains_start;
		mScoreTemp = 0;
		for (int k = 0; k < NB_HOLES; k++) {
			grains[k] = grainsIn[k];
			grains_start[k] = grains[k];
		}
		nb_grains_start = grains[i_start + j_start * NB_HOLES_PER_LINE];
		grains[i_start + j_start * NB_HOLES_PER_LINE] = 0;
		int nb_grains = nb_grains_start;
		while (nb_grains != 0) {
			// Sowing order: row 0 runs from column 5 down to 0, then row 1 from column 0 up to 5,
			// then back to row 0 at column 5. For example, 4 grains from column 2 of row 0 land in
			// (1,0), (0,0), (0,1) and (1,1).
			if (j == 0) {
				if (i == 0) {
					j = 1 - j;
				} else {
					i--;
				}
			} else {
				if (i == NB_HOLES_PER_LINE - 1) {
					j = 1 - j;
				} else {
					i++;
				}
			}
			// The starting hole is skipped on laps. A move of 12 or more grains passes over it
			// without dropping or counting a grain.
			if (i != i_start || j != j_start) {
				grains[i + j * NB_HOLES_PER_LINE]++;
				nb_grains--;
			}
		}
		// A capture needs three things: the last grain lands on the other row, it leaves 2 or 3
		// there, and that hole was not empty before the move.
		if (j != j_start
				&& (grains[i + j * NB_HOLES_PER_LINE] == 2 || grains[i + j
						* NB_HOLES_PER_LINE] == 3)
				&& grains_start[i + j * NB_HOLES_PER_LINE] != 0) {
			int i_ind = i;
			int j_ind = j;
			// Walks against the sowing direction, taking each hole that holds 2 or 3. It stops at
			// the first other count or on leaving the landing row. For example, if the landing
			// hole makes 3 and the one before it holds 2, 5 grains are captured.
			while (j_ind == j
					&& (grains[i_ind + j_ind * NB_HOLES_PER_LINE] == 2 || grains[i_ind
							+ j_ind * NB_HOLES_PER_LINE] == 3)) {
				mScoreTemp += grains[i_ind + j_ind * NB_HOLES_PER_LINE];
				grains[i_ind + j_ind * NB_HOLES_PER_LINE] = 0;
				if (j_ind == 0) {
					if (i_ind == NB_HOLES_PER_LINE - 1) {
						j_ind = 1 - j_ind;
					} else {
						i_ind++;
					}
				} else {
					if (i_ind == 0) {
						j_ind = 1 - j_ind;
					} else {
						i_ind--;
					}
				}
			}
		}
		return grains;
	}

	/*************************************************************
	 * Images management : loading and resizing all images. For drawables,
	 * only getting them from their respective folders.
	 **************************************************************/

	// Load all drawables and set them into their respective images
	public void loadDrawables() {
		// Must run before setSizes, which reads every drawable's intrinsic size. setSizes decodes
		// the background itself. Which player image is rotated depends on mHumanPlayers, so it
		// must be set first.
		Context context = getContext();
		Resources res = context.getResources();
		String packageName = context.getPackageName();

		// Loading images for grains, both states
		for (int i = 0; i < NB_GRAIN_IMAGES; i++) {
			int id = res.getIdentifier("grain" + i, "drawable", packageName);
			mGrainImages[i][IMAGE_NORMAL].drawable = res.getDrawable(id);
			mGrainImages[i][IMAGE_ROTATED].drawable = rotateDrawable(id);
		}

		// Loading images for numbers, both states
		for (int i = 0; i < NB_NUMBER_IMAGES; i++) {
			int id = res.getIdentifier("number" + i, "drawable", packageName);
			mNumberImages[i][IMAGE_NORMAL].drawable = res.getDrawable(id);
			mNumberImages[i][IMAGE_ROTATED].drawable = rotateDrawable(id);
		}

		// Loading images for players name
		for (int i = 0; i < NB_PLAYERS; i++) {
			// Index 0 (PLAYER_2) loads player2 and index 1 loads player1, so array indices match
			// the player constants. The winner images below follow the same pattern.
			mPlayerImages[i].drawable = res.getDrawable(res.getIdentifier(
					"player" + (NB_PLAYERS - i), "drawable", packageName));
		}
		// In two-player mode PLAYER_2's images are turned 180 degrees so they face the player
		// across the device.
		if (mHumanPlayers == 2) {
			mPlayerImages[PLAYER_2].drawable = rotateDrawable(R.drawable.player2);
		}

		// Loading images for end of game
		for (int i = 0; i < NB_PLAYERS; i++) {
			mWinnerImages[i].drawable = res.getDrawable(res.getIdentifier(
					"winner" + (NB_PLAYERS - i), "drawable", packageName));
		}

		// Loading images for AI animation
		for (int i = 0; i < NB_FRAMES_AI; i++) {
			mAIImage[i].drawable = res.getDrawable(res.getIdentifier("ai" + i,
					"drawable", packageName));
		}

		// Loading images for stars animation
		for (int i = 0; i < NB_FRAMES_STARS; i++) {
			mStarsImage[i].drawable = res.getDrawable(res.getIdentifier(
					"stars_anim" + i, "drawable", packageName));
		}

		// Loading images for coin flipping animation
		for (int i = 0; i < NB_FRAMES_COIN / 2; i++) {
			int id = res
					.getIdentifier("coin" + i, "drawable", context.getPackageName());
			mCoinImage[i].drawable = res.getDrawable(id);
			// The second half of the coin frames is the first half rotated, in reverse order:
			// frame 7 is coin0 rotated, frame 4 is coin3 rotated.
			mCoinImage[NB_FRAMES_COIN - 1 - i].drawable = rotateDrawable(id);
		}

		mCoinImage[COIN_PLAYER1].drawable = res
				.getDrawable(R.drawable.coin_player1);
		mCoinImage[COIN_PLAYER2].drawable = res
				.getDrawable(R.drawable.coin_player2);

		// Loading 3rd image for winner
		mWinnerImages[NB_PLAYERS].drawable = res.getDrawable(res
				.getIdentifier("winner3", "drawable", packageName));

		// Loading and rotating images for player selector
		mPlayerSelectorImage[IMAGE_NORMAL].drawable = res
				.getDrawable(R.drawable.player_selector);
		mPlayerSelectorImage[IMAGE_ROTATED].drawable = rotateDrawable(R.drawable.player_selector);

		// Loading flip message image
		mFlipMessageImage.drawable = res
				.getDrawable(R.drawable.flip_message);
	}


	// Rotates the image associated to drawableId of 180 deg
	private Drawable rotateDrawable(int drawableId) {
		Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(),
				drawableId);
		Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(),
				bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bmResult);
		tempCanvas.rotate(180f, bmpOriginal.getWidth() / 2,
				bmpOriginal.getHeight() / 2);
		tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
		return new BitmapDrawable(getResources(), bmResult);
	}

	/*************************************************************
	 * Data Management : stats
	 **************************************************************/

	// Loading the parameters of sounds from file
	public void loadSoundParameters() {
		String filename = getResources().getString(
				R.string.filename_sound_parameters);
		try {
			// Reads a single byte into soundParameters[0]. If the file is absent it stays 0, and
			// sounds play only when it equals SOUND_ON (1).
			FileInputStream file = getContext().openFileInput(filename);
			file.read(soundParameters);
			file.close();
		} catch (Exception ex) {
			// Nothing specified here
		}
	}

	// Saving stats from game to file after end of game
	// 0 : 1p wins
	// 1 : 1p loses
	// 2 : 2p wins
	// 3 : 2p loses
	private void saveStats(int humanplayers, int winner) {
		int[] stats = new int[4];
		String filename = getResources().getString(R.string.filename_stats);
		byte[] buffer = new byte[8];
		for (int i = 0; i < 8; i++) {
			buffer[i] = new Integer(0).byteValue();
		}
		// Retrieve the stats from file
		try {
			// A missing or short file leaves the remaining bytes at 0, so those counters start
			// from 0.
			FileInputStream fileInput = getContext().openFileInput(filename);
			fileInput.read(buffer);
			fileInput.close();
		} catch (Exception ex) {
			// Nothing specified here
		}
		for (int i = 0; i < 4; i++) {
			// Each counter takes two bytes in base 128: high byte n / 128, low byte n % 128. Both
			// stay in 0..127, so the signed bytes read back non-negative. For example, 300 is
			// stored as 2 and 44. Counts up to 127 * 128 + 127 = 16383 round-trip.
			stats[i] = buffer[i * 2] * 128 + buffer[i * 2 + 1];
		}
		// Add results from current game
		if (humanplayers == 1 && winner == 1) {
			stats[0]++;
		}
		if (humanplayers == 1 && winner == 0) {
			stats[1]++;
		}
		if (humanplayers == 2 && winner == 1) {
			stats[2]++;
		}
		if (humanplayers == 2 && winner == 0) {
			stats[3]++;
		}

		for (int i = 0; i < 4; i++) {
			buffer[i * 2] = new Integer(stats[i] / 128).byteValue();
			buffer[i * 2 + 1] = new Integer(stats[i] % 128).byteValue();
		}
		// Save the new stats into the file
		try {
			FileOutputStream fileOutput = getContext().openFileOutput(filename,
					Context.MODE_PRIVATE);
			fileOutput.write(buffer);
			fileOutput.close();
		} catch (Exception ex) {
			// Nothing specified here
		}
	}

	/*************************************************************
	 * Display : functions managing the position and the change of sprites.
	 * doDraw also found here.
	 **************************************************************/

	// Initialization of the game
	private void doStart() {
		// Setting all grains to 4 and making sure grains and numbers are
		// updated
		for (int i = 0; i < NB_HOLES; i++) {
			// 12 holes of 4 grains gives 48 grains in play, which is why 25 points wins.
			mGrains[i] = 4;
			setHoleSprites(i);
		}
		// Setting all scores to zero and making sure score sprites are updated
		mScores[PLAYER_2] = 0;
		mScores[PLAYER_1] = 0;
		setScoreSprites();

		// Initialization of all other variables
		mAISprite.value = 0;
		mStarsSprite.value = 0;
		mCoinSprite.value = 0;
		// Reset so each new game's coin counts upwards from frame 0.
		mCoinAnimationDirection = 1;
		mShowStarsAnimation = false;
		// Stays -1 until the coin lands, so code that indexes by mTurn must not run in the coin
		// states.
		mTurn = -1;
		mState = STATE_COIN_WAIT;
	}

	// Check if all the grains are at zero in one side of the board, or if any
	// player scores 25 points or more
	private boolean checkWinner() {
		// Called after mTurn has flipped. Returns true when either score reaches 25, a majority of
		// the 48 grains, or when the player to move has an empty row.
		int nb_grains = 0;
		if (mScores[PLAYER_1] >= 25 || mScores[PLAYER_2] >= 25) {
			return true;
		}

		for (int i = 0; i < NB_HOLES_PER_LINE; i++) {
			nb_grains += mGrains[mTurn * NB_HOLES_PER_LINE + i];
		}
		if (nb_grains == 0) {
			return true;
		} else {
			return false;
		}
	}

	// At end of game, set image of end of game
	private void doWin() {
		// The value (PLAYER_1, PLAYER_2 or DRAW) indexes mWinnerImages and is passed to saveStats.
		if (mScores[PLAYER_1] > mScores[PLAYER_2]) {
			mWinnerSprite.value = PLAYER_1;
		}
		if (mScores[PLAYER_2] > mScores[PLAYER_1]) {
			mWinnerSprite.value = PLAYER_2;
		}
		if (mScores[PLAYER_1] == mScores[PLAYER_2]) {
			mWinnerSprite.value = DRAW;
		}
		saveStats(mHumanPlayers, mWinnerSprite.value);
	}

	// Change the value of the number chosen
	private void setHoleSprites(int i) {
		// For the grain sprite, the value will be transformed to an image via
		// rotation
		mGrainSprites[i].value = Math.min(mGrains[i], NB_GRAIN_IMAGES - 1);

		// Separate value into tens and unit digits
		mNumberSprites[i][FIRST_DIGIT].value = mGrains[i] / 10;
		mNumberSprites[i][SECOND_DIGIT].value = mGrains[i] % 10;

		// If the number should be printed horizontally (i.e. player 1 or two
		// players)
		if (mNumberSprites[i][FIRST_DIGIT].value == 0) {
			mNumberSprites[i][SECOND_DIGIT].x = mGrainSprites[i].x
					- mNumberImages[0][0].width / 2;
		} else if (mHumanPlayers == 1 || i / NB_HOLES_PER_LINE == 1) {
			mNumberSprites[i][SECOND_DIGIT].x = mGrainSprites[i].x;
		} else {
			mNumberSprites[i][SECOND_DIGIT].x = mGrainSprites[i].x
					- mNumberImages[0][1].width;
		}
	}

	// Setting all scores to their values
	private void setScoreSprites() {
		for (int i = 0; i < NB_PLAYERS; i++) {
			mScoreSprites[i][FIRST_DIGIT].value = mScores[i] / 10;
			mScoreSprites[i][SECOND_DIGIT].value = mScores[i] % 10;
		}
	}

	// Set the position correctly to do star animation and start it
	private void setStarsSprite(int i) {
		mStarsSprite.x = mGrainSprites[i].x;
		mStarsSprite.y = mGrainSprites[i].y;
		mStarsSprite.value = 0;
		mShowStarsAnimation = true;
	}

	// Show next picture of AI animation
	private void doAIAnim() {
		mAISprite.value++;
		if (mAISprite.value == NB_FRAMES_AI) {
			mAISprite.value = 0;
		}
	}

	// Show next picture of star animation
	private void doStarsAnim() {
		mStarsSprite.value++;
		if (mStarsSprite.value == NB_FRAMES_STARS) {
			mShowStarsAnimation = false;
			mStarsSprite.value = 0;
		}
	}

	// Show next picture of coin flipping animation
	private void doCoinAnim() {
		// The frame index runs from 0 up to 7 and back down to 0, 14 steps of at least
		// SPEED_ANIM_COIN each. Frames 4..7 are rotated copies of frames 3..0.
		mCoinSprite.value += mCoinAnimationDirection;
		if (mCoinSprite.value == NB_FRAMES_COIN - 1) {
			mCoinAnimationDirection = -1;
		}
		if (mCoinSprite.value == 0) {
			// Each player starts with even odds. The result frame (8 or 9) then replaces the
			// animation frame.
			mTurn = (int) Math.floor(Math.random() * NB_PLAYERS);
			if (mTurn == 1) {
				mCoinSprite.value = COIN_PLAYER1;
			} else {
				mCoinSprite.value = COIN_PLAYER2;
			}
			mState = STATE_COIN_FLIPPED;
		}
	}

	// Setting correctly positions and sizes of sprites
	private void setSizes(int width, int height) {

		// Find the ratios between original (used for drawables) sizes and
		// current screen size
		mResizeFactorX = (double) width / (double) DEFAULT_BACKGROUND_WIDTH;
		mResizeFactorY = (double) height / (double) DEFAULT_BACKGROUND_HEIGHT;

		// Resizing accordingly background image, decoded again each time so a later size is not
		// scaled from an already scaled copy
		mBackgroundImage = Bitmap
				.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.background_game), width, height, true);

		// Resizing all elements accordingly to ratios
		for (int i = 0; i < NB_GRAIN_IMAGES; i++) {
			for (int j = 0; j < NB_IMAGE_STATES; j++) {
				mGrainImages[i][j].height = (int) (mGrainImages[i][j].drawable
						.getIntrinsicHeight() * mResizeFactorY);
				mGrainImages[i][j].width = (int) (mGrainImages[i][j].drawable
						.getIntrinsicWidth() * mResizeFactorX);
			}
		}
		for (int i = 0; i < NB_NUMBER_IMAGES; i++) {
			for (int j = 0; j < NB_IMAGE_STATES; j++) {
				mNumberImages[i][j].height = (int) (mNumberImages[i][j].drawable
						.getIntrinsicHeight() * mResizeFactorY);
				mNumberImages[i][j].width = (int) (mNumberImages[i][j].drawable
						.getIntrinsicWidth() * mResizeFactorX);
			}
		}
		for (int i = 0; i < NB_PLAYERS; i++) {
			mPlayerImages[i].height = (int) (mPlayerImages[i].drawable
					.getIntrinsicHeight() * mResizeFactorY);
			mPlayerImages[i].width = (int) (mPlayerImages[i].drawable
					.getIntrinsicWidth() * mResizeFactorX);
		}
		for (int i = 0; i < NB_PLAYERS + 1; i++) {
			mWinnerImages[i].height = (int) (mWinnerImages[i].drawable
					.getIntrinsicHeight() * mResizeFactorY);
			mWinnerImages[i].width = (int) (mWinnerImages[i].drawable
					.getIntrinsicWidth() * mResizeFactorX);
		}
		for (int i = 0; i < NB_PLAYERS; i++) {
			mPlayerSelectorImage[i].height = (int) (mPlayerSelectorImage[i].drawable
					.getIntrinsicHeight() * mResizeFactorY);
			mPlayerSelectorImage[i].width = (int) (mPlayerSelectorImage[i].drawable
					.getIntrinsicWidth() * mResizeFactorX);
		}
		for (int i = 0; i < NB_FRAMES_AI; i++) {
			mAIImage[i].height = (int) (mAIImage[i].drawable
					.getIntrinsicHeight() * mResizeFactorY);
			mAIImage[i].width = (int) (mAIImage[i].drawable.getIntrinsicWidth() * mResizeFactorX);
		}
		for (int i = 0; i < NB_FRAMES_STARS; i++) {
			mStarsImage[i].height = (int) (mStarsImage[i].drawable
					.getIntrinsicHeight() * mResizeFactorY);
			mStarsImage[i].width = (int) (mStarsImage[i].drawable
					.getIntrinsicWidth() * mResizeFactorX);
		}
		for (int i = 0; i < NB_FRAMES_COIN + NB_PLAYERS; i++) {
			mCoinImage[i].height = (int) (mCoinImage[i].drawable
					.getIntrinsicHeight() * mResizeFactorY);
			mCoinImage[i].width = (int) (mCoinImage[i].drawable
					.getIntrinsicWidth() * mResizeFactorX);
		}
		mFlipMessageImage.height = (int) (mFlipMessageImage.drawable
				.getIntrinsicHeight() * mResizeFactorY);
		mFlipMessageImage.width = (int) (mFlipMessageImage.drawable
				.getIntrinsicWidth() * mResizeFactorX);

		// Resizing accordingly positions of first and second hole
		FIRST_HOLE_X = (int) (DEFAULT_FIRST_HOLE_X * mResizeFactorX);
		FIRST_HOLE_Y = (int) (DEFAULT_FIRST_HOLE_Y * mResizeFactorY);
		HOLE_X_OFFSET = (int) (DEFAULT_HOLE_X_OFFSET * mResizeFactorX);
		HOLE_Y_OFFSET = (int) (DEFAULT_HOLE_Y_OFFSET * mResizeFactorY);

		// Applying ratios to all sprites
		for (int j = 0; j < NB_LINES; j++) {
			for (int i = 0; i < NB_HOLES_PER_LINE; i++) {
				int hole = i + j * NB_HOLES_PER_LINE;
				// Hole centres. At design size the columns run from x 140 to 1140, row 0 sits at y
				// 300 and row 1 at y 500.
				mGrainSprites[hole].x = FIRST_HOLE_X + HOLE_X_OFFSET * i;
				mGrainSprites[hole].y = FIRST_HOLE_Y + HOLE_Y_OFFSET * j;
				// In normal orientation the tens digit sits left of the centre and the units at
				// it. The rotated row in two-player mode swaps them so the number reads correctly
				// upside down.
				if (mHumanPlayers == 1 || j == 1) {
					mNumberSprites[hole][FIRST_DIGIT].x = mGrainSprites[hole].x
							- mNumberImages[0][0].width;
					mNumberSprites[hole][SECOND_DIGIT].x = mGrainSprites[hole].x;
				} else {
					mNumberSprites[hole][FIRST_DIGIT].x = mGrainSprites[hole].x;
					mNumberSprites[hole][SECOND_DIGIT].x = mGrainSprites[hole].x
							- mNumberImages[0][1].width;
				}
				// Row 0's digits sit above the hole's touch box and row 1's below it. At design
				// size row 0's digits start at y 200 minus the digit height and row 1's at y 600.
				mNumberSprites[hole][FIRST_DIGIT].y = mGrainSprites[hole].y + (j - 1)
						* mNumberImages[0][0].height + (j * 2 - 1)
						* HOLE_Y_OFFSET / 2;
				mNumberSprites[hole][SECOND_DIGIT].y = mNumberSprites[hole][FIRST_DIGIT].y;
			}
		}
		for (int i = 0; i < NB_PLAYERS; i++) {
			mPlayerSelectorSprites[i].x = 0;
			// Index 0 (PLAYER_2) is placed at the top edge and index 1 (PLAYER_1) at the bottom.
			mPlayerSelectorSprites[i].y = (height - mPlayerSelectorImage[0].height)
					* i;
			mPlayerSprites[i].x = mPlayerSelectorSprites[i].x
					+ mPlayerSelectorImage[0].width;
			mPlayerSprites[i].y = mPlayerSelectorSprites[i].y;
			for (int j = 0; j < NB_SCORE_DIGITS; j++) {
				mScoreSprites[i][j].x = mPlayerSprites[i].x
						+ mPlayerImages[i].width + mNumberImages[0][0].width
						* j;
				mScoreSprites[i][j].y = mPlayerSelectorSprites[i].y;
			}
		}
		// In two-player mode PLAYER_2's selector moves to the right edge, and its name and score
		// are laid out leftwards to mirror its rotated images.
		if (mHumanPlayers == 2) {
			mPlayerSelectorSprites[PLAYER_2].x = width
					- mPlayerSelectorImage[IMAGE_ROTATED].width;
			mPlayerSprites[PLAYER_2].x = mPlayerSelectorSprites[PLAYER_2].x
					- mPlayerImages[PLAYER_2].width;
			for (int j = 0; j < NB_SCORE_DIGITS; j++) {
				mScoreSprites[PLAYER_2][j].x = mPlayerSprites[PLAYER_2].x
						- (j + 1) * mNumberImages[0][1].width;
			}
		}
		mWinnerSprite.x = (width - mWinnerImages[0].width) / 2;
		mWinnerSprite.y = (height - mWinnerImages[0].height) / 2;
		mAISprite.x = (width - mAIImage[0].width) / 2;
		// Centred within the top quarter of the screen.
		mAISprite.y = (height / 4 - mAIImage[0].height) / 2;
		mStarsSprite.x = mGrainSprites[0].x;
		mStarsSprite.y = mGrainSprites[0].y;
		mCoinSprite.x = (width - mCoinImage[0].width) / 2;
		mCoinSprite.y = (height - mCoinImage[0].height) / 2;
		mFlipMessageSprite.x = (width - mFlipMessageImage.width) / 2;
		mFlipMessageSprite.y = (height - mFlipMessageImage.height) / 2;
	}

	// Drawing all required sprites
	private void doDraw(Canvas canvas) {
		canvas.drawBitmap(mBackgroundImage, 0, 0, null);
		canvas.save();
		int nb_grains;
		int number;
		int score;
		int state;
		// Draw the grain and its number if it has more than 6
		for (int j = 0; j < NB_LINES; j++) {
			for (int i = 0; i < NB_HOLES_PER_LINE; i++) {
				int hole = i + j * NB_HOLES_PER_LINE;
				if (mHumanPlayers == 2 && j == PLAYER_2) {
					state = IMAGE_ROTATED;
				} else {
					state = IMAGE_NORMAL;
				}
				nb_grains = mGrainSprites[hole].value;
				mGrainImages[nb_grains][state].drawable.setBounds(
						mGrainSprites[hole].x - mGrainImages[nb_grains][state].width
								/ 2, mGrainSprites[hole].y
								- mGrainImages[nb_grains][state].height / 2,
						mGrainSprites[hole].x + mGrainImages[nb_grains][state].width
								/ 2, mGrainSprites[hole].y
								+ mGrainImages[nb_grains][state].height / 2);
				mGrainImages[nb_grains][state].drawable.draw(canvas);
				for (int k = 0; k < NB_NUMBER_DIGITS; k++) {
					number = mNumberSprites[hole][k].value;
					// The tens digit is drawn only when non-zero, and the units only when the
					// count is above NB_HOLES_PER_LINE (6) or the tens digit is shown. So 0..6
					// show the grain image alone, 7..9 one digit, and 10 or more two digits.
					if ((k == FIRST_DIGIT && number != 0)
							|| (k == SECOND_DIGIT && (number > NB_HOLES_PER_LINE || mNumberSprites[hole][FIRST_DIGIT].value != 0))) {
						mNumberImages[number][state].drawable.setBounds(
								mNumberSprites[hole][k].x, mNumberSprites[hole][k].y,
								mNumberSprites[hole][k].x + mNumberImages[number][state].width,
								mNumberSprites[hole][k].y
										+ mNumberImages[number][state].height);
						mNumberImages[number][state].drawable.draw(canvas);
					}
				}
			}
		}
		// Draw players name with their score (0-99)
		for (int i = 0; i < NB_PLAYERS; i++) {
			mPlayerImages[i].drawable.setBounds(mPlayerSprites[i].x, mPlayerSprites[i].y,
					mPlayerSprites[i].x + mPlayerImages[i].width, mPlayerSprites[i].y
							+ mPlayerImages[i].height);
			mPlayerImages[i].drawable.draw(canvas);
			if (mHumanPlayers == 2 && i == PLAYER_2) {
				state = IMAGE_ROTATED;
			} else {
				state = IMAGE_NORMAL;
			}
			for (int j = 0; j < NB_SCORE_DIGITS; j++) {
				score = mScoreSprites[i][j].value;
				// The units digit of a score is always drawn. Scores never exceed 48, so two
				// digits suffice.
				if ((j == FIRST_DIGIT && score != 0) || j == SECOND_DIGIT) {
					mNumberImages[score][state].drawable.setBounds(mScoreSprites[i][j].x,
							mScoreSprites[i][j].y, mScoreSprites[i][j].x
									+ mNumberImages[score][state].width,
							mScoreSprites[i][j].y + mNumberImages[score][state].height);
					mNumberImages[score][state].drawable.draw(canvas);
				}
			}
		}
		// Draw the player selector
		if (mHumanPlayers == 2 && mTurn == PLAYER_2) {
			state = IMAGE_ROTATED;
		} else {
			state = IMAGE_NORMAL;
		}
		// mTurn is -1 during exactly these two states, and indexing the selector sprites with it
		// would fail.
		if (mState != STATE_COIN_WAIT && mState != STATE_COIN_FLIPPING) {
			mPlayerSelectorImage[state].drawable.setBounds(mPlayerSelectorSprites[mTurn].x,
					mPlayerSelectorSprites[mTurn].y, mPlayerSelectorSprites[mTurn].x
							+ mPlayerSelectorImage[state].width,
					mPlayerSelectorSprites[mTurn].y + mPlayerSelectorImage[state].height);
			mPlayerSelectorImage[state].drawable.draw(canvas);
		}
		// Draw eventual winner message
		if (mState == STATE_WIN) {
			mWinnerImages[mWinnerSprite.value].drawable.setBounds(
					mWinnerSprite.x, mWinnerSprite.y, mWinnerSprite.x
							+ mWinnerImages[mWinnerSprite.value].width, mWinnerSprite.y
							+ mWinnerImages[mWinnerSprite.value].height);
			mWinnerImages[mWinnerSprite.value].drawable.draw(canvas);
		}
		// Draw eventual AI thinking animation
		if (mHumanPlayers == 1 && mTurn == PLAYER_2
				&& mState != STATE_CLEAN_HOLES && mState != STATE_WIN && mState != STATE_COIN_FLIPPED) {
			mAIImage[mAISprite.value].drawable.setBounds(mAISprite.x, mAISprite.y,
					mAISprite.x + mAIImage[mAISprite.value].width, mAISprite.y
							+ mAIImage[mAISprite.value].height);
			mAIImage[mAISprite.value].drawable.draw(canvas);
		}
		// Draw eventual stars animation (when a score happens)
		if (mShowStarsAnimation) {
			mStarsImage[mStarsSprite.value].drawable.setBounds(mStarsSprite.x
					- mStarsImage[mStarsSprite.value].width / 2, mStarsSprite.y
					- mStarsImage[mStarsSprite.value].height / 2, mStarsSprite.x
					+ mStarsImage[mStarsSprite.value].width / 2, mStarsSprite.y
					+ mStarsImage[mStarsSprite.value].height / 2);
			mStarsImage[mStarsSprite.value].drawable.draw(canvas);
		}
		// Draw eventual coin flip animation or first player message
		if (mState == STATE_COIN_WAIT || mState == STATE_COIN_FLIPPING || mState == STATE_COIN_FLIPPED) {
			mCoinImage[mCoinSprite.value].drawable.setBounds(mCoinSprite.x, mCoinSprite.y,
					mCoinSprite.x + mCoinImage[mCoinSprite.value].width, mCoinSprite.y
							+ mCoinImage[mCoinSprite.value].height);
			mCoinImage[mCoinSprite.value].drawable.draw(canvas);
		}

		// Draw eventual flip message
		if (mState == STATE_COIN_WAIT) {
			mFlipMessageImage.drawable.setBounds(mFlipMessageSprite.x, mFlipMessageSprite.y,
					mFlipMessageSprite.x + mFlipMessageImage.width, mFlipMessageSprite.y
							+ mFlipMessageImage.height);
			mFlipMessageImage.drawable.draw(canvas);
		}

		canvas.restore();
	}

	/*************************************************************
	 * Game Loop : loop of the game
	 **************************************************************/
	// Thread running the game
	class GameThread extends Thread {

		// Condition telling whether the game still runs
		private boolean mRun = false;

		// Surface holder
		private SurfaceHolder mSurfaceHolder;

		// Time since last frame
		private long mFrameTimer;

		// Variables related to gameplay
		private int i;
		private int i_start;
		private int j;
		private int j_start;

		// Number of grains on a specific hole
		private int nb_grains;

		// Grains in the beginning of a turn (when user hits corresponding hole)
		private int[] grains_start = new int[NB_HOLES];

		// Time since last dynamic change in game
		private long mGameTimer;

		// Time since last AI animation
		private long mAIAnimTimer;

		// Time since last AI move (when the move is decided, to add some delay
		// before playing)
		private long mAITimer;

		// Time since stars animation
		private long mStarsAnimTimer;

		// Time since coin animation
		private long mCoinAnimTimer;

		public GameThread(SurfaceHolder surfaceHolder) {
			mSurfaceHolder = surfaceHolder;
			mFrameTimer = System.currentTimeMillis();
		}

		public void setRunning(boolean run) {
			mRun = run;
		}

		@Override
		public void run() {
			Canvas canvas;
			while (mRun) {
				long currenttime = System.currentTimeMillis();
				// Next frame starts every 1000/FRAMES_PER_SECOND
				if (currenttime - mFrameTimer > (double) 1000 / FRAMES_PER_SECOND) {
					canvas = null;
					try {
						canvas = mSurfaceHolder.lockCanvas(null);
						synchronized (mSurfaceHolder) {

							// Every GAME_SPEED
							if (currenttime - mGameTimer > GAME_SPEED) {
								if (mState == STATE_DISTRIBUTE) {
									distributeGrains();
								}
								if (mState == STATE_COLLECT) {
									collectGrains();
								}
								if (mState == STATE_CLEAN_HOLES) {
									cleanGrains();
								}
								mGameTimer = currenttime;
							}
							// Every DELAY_AI, delay to make AI actually play
							if (currenttime - mAITimer > DELAY_AI
									&& mState == STATE_WAIT_AI) {
								playHole(doAI(), mTurn);

							}
							// Every SPEED_ANIM_AI, show next AI animation image
							if (currenttime - mAIAnimTimer > SPEED_ANIM_AI) {
								doAIAnim();
								mAIAnimTimer = currenttime;
							}
							// Every SPEED_ANIM_STAR, show next stars animation image
							if (currenttime - mStarsAnimTimer > SPEED_ANIM_STARS) {
								doStarsAnim();
								mStarsAnimTimer = currenttime;
							}
							// Every SPEED_ANIM_COIN, show next coin animation image
							if (currenttime - mCoinAnimTimer > SPEED_ANIM_COIN
									&& mState == STATE_COIN_FLIPPING) {
								doCoinAnim();
								mCoinAnimTimer = currenttime;
							}
							doDraw(canvas);
						}
					} finally {
						// do this in a finally so that if an exception is
						// thrown
						// during the above, we don't leave the Surface in an
						// inconsistent state
						if (canvas != null) {
							mSurfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
					mFrameTimer = currenttime;
				}
			}
		}

		// Function when user play a valid hole
		public void playHole(int col, int line) {
			i_start = col;
			j_start = line;
			i = i_start;
			j = j_start;
			nb_grains = mGrains[col + line * NB_HOLES_PER_LINE];
			// Save grains in hole before
			for (int k = 0; k < NB_HOLES; k++) {
				// Snapshot taken before the hole is emptied. The capture test reads it to require
				// that the landing hole held grains before the move.
				grains_start[k] = mGrains[k];
			}
			// Set number of grains in hole to zero
			mGrains[col + line * NB_HOLES_PER_LINE] = 0;
			setHoleSprites(col + line * NB_HOLES_PER_LINE);
			// Restarting the timer makes the first grain drop a full GAME_SPEED after the move.
			mGameTimer = System.currentTimeMillis();
			// First state : distribution of grains
			mState = STATE_DISTRIBUTE;
		}

		// Function when AI is playing
		private void playAI() {
			mAITimer = System.currentTimeMillis();
			mState = STATE_WAIT_AI;
		}

		// Function during winning collection
		public void winHole(int col, int line) {
			// From here on j_start is the row being captured, not the row played. collectGrains
			// stops when the walk leaves that row and credits the points to 1 - j_start.
			i_start = col;
			j_start = line;
			i = i_start;
			j = j_start;
			mGameTimer = System.currentTimeMillis();
			mState = STATE_COLLECT;
		}

		// State where all remaining holes are cleaned and remainder added to
		// player score (called repeatedly with gameTimer)
		private void cleanGrains() {
			boolean found = false;
			int k = 0;
			// For each grain found, clean hole and add to corresponding score
			while (k < NB_HOLES && !found) {
				if (mGrains[k] != 0) {
					found = true;
				} else {
					k++;
				}
			}
			if (found) {
				// mTurn is the player whose row is empty, so every remaining grain is on the other
				// row and goes to that player, one hole per tick.
				mScores[1 - mTurn] = mScores[1 - mTurn] + mGrains[k];
				mGrains[k] = 0;
				setHoleSprites(k);
				setStarsSprite(k);
				setScoreSprites();
				if (soundParameters[0] == SOUND_ON && mSoundLoaded) {
					mSounds.play(SOUND_ID_COLLECT, mSoundVolume,
							mSoundVolume, 1, 0, 1f);
				}
			} else {
				// If last grain found is cleaned, then go to STATE_WIN (end of
				// game)
				mState = STATE_WIN;
				doWin();
			}
		}

		// State when grains are distributed (called repeatedly with gameTimer)
		private void distributeGrains() {
			// Drops one grain per call. A lap over the starting hole uses up a tick without
			// dropping anything.
			if (nb_grains != 0) {
				// 	Move to next hole
				if (j == 0) {
					if (i == 0) {
						j = 1 - j;
					} else {
						i--;
					}
				} else {
					if (i == NB_HOLES_PER_LINE - 1) {
						j = 1 - j;
					} else {
						i++;
					}
				}

				// If hole is the starting position, do not distribute
				if (!(i == i_start && j == j_start)) {
					mGrains[i + j * NB_HOLES_PER_LINE]++;
					setHoleSprites(i + j * NB_HOLES_PER_LINE);
					// Sound of distribution
					if (soundParameters[0] == SOUND_ON && mSoundLoaded) {
						mSounds.play(SOUND_ID_DISTRIBUTE, mSoundVolume,
								mSoundVolume, 1, 0, 1f);
					}
					// Decrement number of grains to distribute
					nb_grains--;
				}
			} else {
				// Go to STATE_COLLECT if grains can be collected
				if (j != j_start
						&& (mGrains[i + j * NB_HOLES_PER_LINE] == 2 || mGrains[i
								+ j * NB_HOLES_PER_LINE] == 3)
						&& grains_start[i + j * NB_HOLES_PER_LINE] != 0) {
					winHole(i, j);
				} else {
					// The turn is flipped before checkWinner so that it tests the row of the
					// player about to move.
					mTurn = 1 - mTurn;
					if (checkWinner()) {
						// If current scores of players are 25 or more, player
						// wins (or draw), go to STATE_WIN
						if (mScores[PLAYER_1] >= 25 || mScores[PLAYER_2] >= 25) {
							mState = STATE_WIN;
							doWin();
						} else {
							// Else clean the board and go to STATE_CLEAN_HOLES
							mState = STATE_CLEAN_HOLES;
						}
					} else {
						// Back to STATE_WAIT
						mState = STATE_WAIT;
						// If game is 1 player and AI should play, go to STATE_WAIT_AI
						if (mHumanPlayers == 1 && mTurn == PLAYER_2) {
							playAI();
						}
					}
				}
			}
		}

		// State during collect
		private void collectGrains() {
			// The first call always passes, because this state is entered only when the landing
			// hole holds 2 or 3.
			if (j == j_start
					&& (mGrains[i + j * NB_HOLES_PER_LINE] == 2 || mGrains[i + j
							* NB_HOLES_PER_LINE] == 3)) {
				mScores[1 - j_start] = mScores[1 - j_start]
						+ mGrains[i + j * NB_HOLES_PER_LINE];
				mGrains[i + j * NB_HOLES_PER_LINE] = 0;
				setHoleSprites(i + j * NB_HOLES_PER_LINE);
				setStarsSprite(i + j * NB_HOLES_PER_LINE);
				setScoreSprites();
				// Sound of score
				if (soundParameters[0] == SOUND_ON && mSoundLoaded) {
					mSounds.play(SOUND_ID_COLLECT, mSoundVolume,
							mSoundVolume, 1, 0, 1f);
				}
				// Move to next hole for possible winning collection
				if (j == 0) {
					if (i == NB_HOLES_PER_LINE - 1) {
						j = 1 - j;
					} else {
						i++;
					}
				} else {
					if (i == 0) {
						j = 1 - j;
					} else {
						i--;
					}
				}
			} else {
				// When can not play anymore, change turn
				mTurn = 1 - mTurn;
				if (checkWinner()) {
					// 	If current scores of players are 25 or more, player wins 
					//	(or draw), go to STATE_WIN
					if (mScores[PLAYER_1] >= 25 || mScores[PLAYER_2] >= 25) {
						mState = STATE_WIN;
						doWin();
					} else {
						// Else clean the board and go to STATE_CLEAN_HOLES
						mState = STATE_CLEAN_HOLES;
					}
				} else {
					// Back to STATE_WAIT
					mState = STATE_WAIT;
					// If game is 1 player and AI should play, go to 
					// STATE_WAIT_AI
					if (mHumanPlayers == 1 && mTurn == PLAYER_2) {
						playAI();
					}
				}
			}
		}

	}
}
