/*
 * Drives GameView through whole moves as a player would. A game is started from the menu's intent,
 * the test hands the view a 1280x800 surface, and then touches arrive while the view's own thread
 * sows, captures and switches turns. The board, scores and turn are read and overwritten by
 * reflection on GameView's private fields under the holder's lock, so a test can force a position
 * and then wait on the real clock for the state the thread should reach. Results are checked on
 * the board, the scores, the centre pixel of the drawn screen, the sound pool's play log and the
 * stats file.
 */
package com.galdetix.android.funmancalaoware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/** Games started from the menu, played by touches on GameView and run by its own thread. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {ShadowCanvasSurfaceView.class, GameTest.ShadowDeviceSoundPool.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    // Rows (PLAYER_2 on top, PLAYER_1 at the bottom) and states of GameView.
    static final int TOP = 0, BOTTOM = 1, EITHER = -2;
    // These must equal the numbers GameView keeps in mState, because the tests both compare mState
    // against them and assign it directly.
    static final int WAIT = 1, DISTRIBUTE = 2, WIN = 4, WAIT_AI = 6, COIN_WAIT = 7, COIN_FLIPPING = 8, COIN_FLIPPED = 9;
    // These are the expected colours of the screen's centre pixel: BLUE after the bottom player
    // wins or is picked by the coin, RED for the top player, GREY for a draw.
    static final int BLUE = Color.rgb(60, 120, 230), RED = Color.rgb(220, 60, 60), GREY = Color.rgb(150, 150, 150);

    /** A SoundPool as on a device, where nothing plays once it is released. */
    @Implements(SoundPool.class)
    public static class ShadowDeviceSoundPool extends ShadowSoundPool {
        /**
         * Set by release(); from then on every _play call is refused.
         */
        boolean released;

        @Implementation
        protected void release() {
            released = true;
        }

        /**
         * Returning 0 skips ShadowSoundPool's own _play, so no playback is recorded and
         * wasResourcePlayed and getResourcePlaybacks count only plays made before release().
         */
        @Override
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
            return released ? 0 : super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
        }
    }

    // Stays null until start(), and a test that pauses the game itself sets it back to null so
    // that leave() skips it.
    ActivityController<FunMancalaGame> game;
    GameView view;
    // Used both to fire the surface callbacks and as the lock that the board accessors below take.
    FakeSurfaceHolder holder;

    /** From the launcher: the sound left on or tapped off, then a game button; the host then gives the surface. */
    void start(int button, boolean sound) {
        Activity menu = MenuTest.launch().get();
        // Tapping the menu's sound button saves the off setting before the game activity is built,
        // so the game starts with sound off.
        if (!sound) {
            menu.findViewById(R.id.sound).performClick();
        }
        // setup() brings the game activity through to resumed before any surface exists.
        game = Robolectric.buildActivity(FunMancalaGame.class, MenuTest.tap(menu, button)).setup();
        view = game.get().findViewById(R.id.gameview);
        holder = shadowOf(view).getFakeSurfaceHolder();
        surface();
    }

    // Plays the host's part by reporting the surface as created to every registered callback and
    // then giving its 1280x800 size; it also brings the surface back after surfaceDestroyed.
    void surface() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 800);
    }

    // Pausing the game stops its thread, as the one-player test checks, so no game keeps running
    // into the next test.
    @After
    public void leave() {
        if (game != null) {
            game.pause();
        }
    }

    // Opens a private GameView field by name; a misspelt name throws NoSuchFieldException and
    // fails the test.
    static Field declared(String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    Object field(String name) throws Exception {
        return declared(name).get(view);
    }

    // Copies mGrains while holding the holder's lock, so the test keeps a snapshot that later
    // sowing can't change. Indices 0-5 are the top row and 6-11 the bottom row, each read left to
    // right.
    int[] grains() throws Exception {
        synchronized (holder) {
            return ((int[]) field("mGrains")).clone();
        }
    }

    int[] scores() throws Exception {
        synchronized (holder) {
            return ((int[]) field("mScores")).clone();
        }
    }

    int turn() throws Exception {
        synchronized (holder) {
            return (int) field("mTurn");
        }
    }

    /** Sets the board (top row, then bottom row, left to right), scores, the player to move and the state. */
    void position(int turn, int state, int topScore, int bottomScore, int... board) throws Exception {
        synchronized (holder) {
            // Exactly 12 values are copied into the view's own array; fewer than 12 throws an
            // IndexOutOfBoundsException.
            System.arraycopy(board, 0, field("mGrains"), 0, 12);
            int[] scores = (int[]) field("mScores");
            scores[TOP] = topScore;
            scores[BOTTOM] = bottomScore;
            declared("mTurn").setInt(view, turn);
            // mState is written directly, so the thread carries on from the forced state; WAIT_AI,
            // for example, makes the computer move from the given board.
            view.mState = state;
        }
    }

    void touch(int column, int row) {
        // Sends a down event at the centre of a hole, where column c is x = 140 + 200c and rows 0
        // and 1 are y = 300 and 500. So touch(2, BOTTOM) lands at (540, 500), and touch(3, 0) at
        // (740, 300) also taps the coin or leaves a finished game.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 140 + 200 * column, 300 + 200 * row, 0));
    }

    /** Waits on the real clock until the game thread reaches the state with the player to move. */
    void await(int state, int turn) throws Exception {
        // Polls every 20 ms for up to 15 seconds of wall time, and a failure message shows the
        // state reached; EITHER skips the turn check.
        long end = System.currentTimeMillis() + 15000;
        while (view.mState != state || (turn != EITHER && turn() != turn)) {
            assertTrue("state " + view.mState, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    int centre() {
        synchronized (holder) {
            // Reads pixel (640, 400), the middle of the 1280x800 bitmap the shadow draws into.
            return ((ShadowCanvasSurfaceView) Shadow.extract(view)).screen.getPixel(640, 400);
        }
    }

    // Eight bytes are held here; byte 1 counts one-player wins, byte 3 one-player losses, byte 5
    // player 1 wins and byte 7 player 2 wins.
    byte[] stats() throws Exception {
        return Files.readAllBytes(MenuTest.file(R.string.filename_stats).toPath());
    }

    @Test
    public void coinPicksWhoStartsAndTheComputerPlaysWhenItWins() throws Exception {
        start(R.id.oneplayer_game, true);
        // A new one-player game waits on the coin, with 4 grains in each of the 12 holes.
        assertEquals(COIN_WAIT, view.mState);
        assertArrayEquals(new int[] {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, grains());
        touch(3, 0);
        assertEquals(COIN_FLIPPING, view.mState);
        await(COIN_FLIPPED, EITHER);
        // The colour is checked against whichever player the coin gave the turn to.
        assertEquals(turn() == BOTTOM ? BLUE : RED, centre());

        // Forces the coin's choice onto the top player, the computer, so the next tap hands the
        // move to it.
        position(TOP, COIN_FLIPPED, 0, 0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4);
        touch(3, 0);
        assertEquals(WAIT_AI, view.mState);
        await(WAIT, BOTTOM);
        assertComputerPlayedOneTopHole();
    }

    /** The computer has emptied one hole of its own row, and all 48 grains are still on the board. */
    void assertComputerPlayedOneTopHole() throws Exception {
        int[] board = grains();
        int emptied = 0;
        int total = 0;
        for (int hole = 0; hole < 12; hole++) {
            emptied += hole < 6 && board[hole] == 0 ? 1 : 0;
            total += board[hole];
        }
        assertEquals(1, emptied);
        assertEquals(48, total);
    }

    @Test
    public void onePlayerMoveIsSownAnticlockwiseThenTheComputerAnswers() throws Exception {
        start(R.id.oneplayer_game, true);
        position(BOTTOM, WAIT, 0, 0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4);
        touch(2, BOTTOM);
        // Touching bottom column 2 empties hole 8 at once, and the thread then sows its 4 grains.
        assertEquals(DISTRIBUTE, view.mState);
        assertArrayEquals(new int[] {4, 4, 4, 4, 4, 4, 4, 4, 0, 4, 4, 4}, grains());
        await(WAIT_AI, TOP);
        // Sowing runs anticlockwise, rightward along the bottom row into holes 9, 10 and 11 and
        // then onto the top row at its right end, hole 5.
        assertArrayEquals(new int[] {4, 4, 4, 4, 4, 5, 4, 4, 0, 5, 5, 5}, grains());

        await(WAIT, BOTTOM);
        assertComputerPlayedOneTopHole();

        // Taken before pausing, so the test can check afterwards that pause stopped the thread and
        // finished the activity.
        Thread thread = (Thread) field("mThread");
        game.pause();
        game = null;
        assertFalse(thread.isAlive());
        assertTrue(view.getContext() instanceof Activity && ((Activity) view.getContext()).isFinishing());
    }

    @Test
    public void twoPlayerRowsTakeTouchesInTurnAndPlayer2sWinIsCounted() throws Exception {
        start(R.id.twoplayers_game, true);
        // Top's single grain in its leftmost hole is sown leftward into bottom hole 6, which
        // leaves the top row empty.
        position(TOP, WAIT, 20, 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        touch(0, TOP);
        await(WAIT, BOTTOM);
        // The top row is empty and no bottom hole can reach it, so any hole may be played; the
        // player to move then has an empty row and the other takes what is left.
        touch(0, BOTTOM);
        await(WIN, TOP);
        // The one grain left goes to the bottom player, giving 5 + 1 = 6 against 20, so player 2
        // wins and byte 7 counts it.
        assertArrayEquals(new int[] {20, 6}, scores());
        assertArrayEquals(new int[12], grains());
        assertEquals(RED, centre());
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 1}, stats());

        // A touch after a win ends the game and finishes the activity.
        touch(3, 0);
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void touchesOnTheOtherRowAnEmptyHoleOrAMoveThatLeavesTheOpponentStarvedChangeNothing() throws Exception {
        start(R.id.twoplayers_game, true);
        position(BOTTOM, WAIT, 0, 0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4);
        // A top-row touch while bottom is to move is ignored.
        touch(2, TOP);
        assertEquals(WAIT, view.mState);

        int[] board = {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        position(BOTTOM, WAIT, 0, 0, board);
        // Hole 9 is empty, and hole 6's single grain would only reach hole 7 and leave the empty
        // top row with nothing, so both touches are refused.
        touch(3, BOTTOM);
        touch(0, BOTTOM);
        assertEquals(WAIT, view.mState);
        assertArrayEquals(board, grains());
        // Hole 11's grain reaches top hole 5, so this move is accepted.
        touch(5, BOTTOM);
        assertEquals(DISTRIBUTE, view.mState);
    }

    /** Player 2 captures 3 and 2 on the bottom row, and the walk back stops on leaving that row. */
    ShadowSoundPool topCapturesFive(boolean sound) throws Exception {
        start(R.id.twoplayers_game, sound);
        // Fires the pool's load-complete callback for each of the three sounds before any of them
        // is needed.
        ShadowSoundPool sounds = shadowOf((SoundPool) field("mSounds"));
        for (int id : new int[] {R.raw.coin_flip, R.raw.distribute, R.raw.collect}) {
            sounds.notifyResourceLoaded(id, true);
        }
        // Taps the coin so that its sound plays before the position is forced.
        touch(3, 0);
        // Top hole 2 holds 4 grains, which are sown leftward into holes 1 and 0 and then into
        // bottom holes 6 and 7, making 2 and 3 there.
        position(TOP, WAIT, 0, 0, 1, 0, 4, 2, 3, 1, 1, 2, 0, 0, 0, 3);
        touch(2, TOP);
        await(WAIT, BOTTOM);
        // Hole 7 makes 3 and hole 6 before it makes 2, so both are captured, 3 + 2 = 5, and the
        // walk ends at the bottom row's edge.
        assertArrayEquals(new int[] {5, 0}, scores());
        assertArrayEquals(new int[] {2, 1, 0, 2, 3, 1, 0, 0, 0, 0, 0, 3}, grains());
        return sounds;
    }

    @Test
    public void capturesTakeTwosAndThreesBackToTheFirstOtherCountAndPlaySounds() throws Exception {
        ShadowSoundPool sounds = topCapturesFive(true);
        assertTrue(sounds.wasResourcePlayed(R.raw.coin_flip));
        // One distribute sound plays per grain sown (4), and one collect sound per captured hole
        // (2).
        assertEquals(4, sounds.getResourcePlaybacks(R.raw.distribute).size());
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.collect).size());

        // The bottom player's last grain makes 3; the hole before it makes 4, so the walk stops
        // there and leaves the 2 behind it.
        touch(5, BOTTOM);
        await(WAIT, TOP);
        assertArrayEquals(new int[] {5, 3}, scores());
        assertArrayEquals(new int[] {2, 1, 0, 0, 4, 2, 0, 0, 0, 0, 0, 0}, grains());

        // The surface goes and comes back: the new board's coin still sounds.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        surface();
        // Clearing the log first makes the check below concern only the coin on the new surface.
        sounds.clearPlayed();
        touch(3, 0);
        assertTrue(sounds.wasResourcePlayed(R.raw.coin_flip));
    }

    @Test
    public void aLapSkipsTheStartingHoleAndMakingTwoInAHoleEmptyBeforeTheMoveCapturesNothing() throws Exception {
        start(R.id.twoplayers_game, true);
        // Bottom hole 11 holds 12 grains: 11 go once round the other holes, and the 12th passes
        // over hole 11 itself into top hole 5.
        position(BOTTOM, WAIT, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12);
        touch(5, BOTTOM);
        await(WAIT, TOP);
        // Hole 5 makes 2, but it was empty before the move, so nothing is captured.
        assertArrayEquals(new int[] {0, 0}, scores());
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 0}, grains());
    }

    @Test
    public void noSoundIsPlayedWithSoundOff() throws Exception {
        // These are the same moves as above but with sound off, so the pool must record no play at
        // all.
        ShadowSoundPool sounds = topCapturesFive(false);
        assertFalse(sounds.wasResourcePlayed(R.raw.coin_flip));
        assertFalse(sounds.wasResourcePlayed(R.raw.distribute));
        assertFalse(sounds.wasResourcePlayed(R.raw.collect));
    }

    @Test
    public void onePlayerGameEndsAt25AndCountsWonThenLost() throws Exception {
        start(R.id.oneplayer_game, true);
        // Bottom hole 11's grain lands in top hole 5 and makes 2, which is captured: 24 + 2 = 26,
        // past 25, so bottom wins.
        position(BOTTOM, WAIT, 10, 24, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1);
        touch(5, BOTTOM);
        await(WIN, TOP);
        assertArrayEquals(new int[] {10, 26}, scores());
        assertEquals(BLUE, centre());
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 0, 0, 0}, stats());

        // The computer's only move captures 2 and reaches 26.
        position(TOP, WAIT_AI, 24, 10, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0);
        await(WIN, BOTTOM);
        assertEquals(RED, centre());
        // The loss adds to byte 3, while the earlier win stays in byte 1.
        assertArrayEquals(new byte[] {0, 1, 0, 1, 0, 0, 0, 0}, stats());
    }

    @Test
    public void twoPlayerGameCountsPlayer1sWinAndNothingForADraw() throws Exception {
        start(R.id.twoplayers_game, true);
        position(BOTTOM, WAIT, 10, 24, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1);
        touch(5, BOTTOM);
        await(WIN, TOP);
        // In two-player mode the same capture counts in byte 5 as a player 1 win.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1, 0, 0}, stats());

        // Hole 6's grain only reaches hole 7, and the top row stays empty and out of reach. Top
        // then can't move and bottom collects the 2 left, giving 10 + 2 = 12 against 12, a draw.
        position(BOTTOM, WAIT, 12, 10, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0);
        touch(0, BOTTOM);
        await(WIN, TOP);
        assertArrayEquals(new int[] {12, 12}, scores());
        assertEquals(GREY, centre());
        // The draw changes no byte.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1, 0, 0}, stats());
    }

    @Test
    public void computerTakesTheMoveWithTheBestWorstCase() throws Exception {
        start(R.id.oneplayer_game, true);
        // Column 2 captures 2 but lets the reply capture 3; column 5 captures nothing and gives
        // nothing away.
        position(TOP, WAIT_AI, 0, 0, 0, 0, 3, 0, 0, 2, 1, 1, 3, 0, 2, 0);
        await(WAIT, BOTTOM);
        assertArrayEquals(new int[] {0, 0}, scores());
        // Only the top row is checked here: column 5's 2 grains went to holes 4 and 3, and column
        // 2 still holds 3.
        assertArrayEquals(new int[] {0, 0, 3, 1, 1, 0}, Arrays.copyOf(grains(), 6));
    }
}
