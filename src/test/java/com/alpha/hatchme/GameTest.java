/*
 * Drives a real game under Robolectric, starting from the menu's PLAY button. A proxy
 * SurfaceHolder gives the game a bitmap-backed canvas and counts each lockCanvas call as a frame.
 * The tests touch the view, pause and resume it through window focus, and poll until the game
 * reaches the state they expect. The first test follows one egg from a tapped bird to a hatched,
 * scored line. The second test forces both level endings and follows the dialog's buttons back to
 * the menu. Changes to the board are made while holding the holder's lock.
 */
package com.alpha.hatchme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /** The host's surface, which Robolectric lacks: a canvas on a bitmap, counting its frames. */
    private volatile Canvas surface;
    /**
     * Incremented on the game's drawing thread inside lockCanvas and read on the test thread,
     * hence volatile; tests compare it against a snapshot, never against a fixed count.
     */
    private volatile int frames;
    /**
     * Only lockCanvas is answered; every other call, unlockCanvasAndPost included, gets null back
     * and does nothing.
     */
    private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
            SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
            (proxy, method, args) -> {
                if (!method.getName().equals("lockCanvas")) return null;
                frames++;
                return surface;
            });
    private Main main;
    private Intent play;
    private GameActivity game;
    private GameView view;

    /** PLAY on the menu, then the game screen with its surface. */
    private void startGame() throws InterruptedException {
        main = MainTest.startMenu();
        MainTest.press(main, main.menu_play);
        // The intent is kept so the second test can hand the game's result back to the menu as the
        // answer to this very request.
        play = shadowOf(main).getNextStartedActivityForResult().intent;
        game = Robolectric.buildActivity(GameActivity.class, play).setup().get();
        // The view is taken as the first child of the activity's content frame.
        view = (GameView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // Sized from the laid-out view so each frame covers the whole view.
        surface = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.surfaceCreated(holder);
        // The host sizes the surface a moment after creating it; no frame may be drawn before.
        Thread.sleep(100);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
    }

    @After
    public void stopGame() {
        // view is still null when startGame failed before finding it; otherwise the surface is
        // destroyed as the host does when a screen goes away.
        if (view != null) view.surfaceDestroyed(holder);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 20 ms sleep, about ten seconds, idling the main looper
        // each round so posted work such as dialogs runs; the last assert fails the test on
        // time-out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** On a low-density screen (0.75) every speed is below its value in dp. */
    @Test
    @Config(qualifiers = "ldpi")
    public void tappedBirdDropsEggThatCompletesALineWhichHatchesAndScores() throws Exception {
        startGame();
        BirdBoard board = view.birdBoard;
        // The tap meets a bird flying in when its centre is over column 2; the first level holds
        // colour 0 alone, and an egg in column 2 closes its bottom row, a run of five.
        int x = board.eggRect[2][0].centerX() - Bird.W / 2 + 2;
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, Bird.fly_top + Bird.H / 2, 0);
        // The frame lock holds the game still between the tap that drops the egg and the pause.
        waitFor(() -> {
            synchronized (holder) {
                view.dispatchTouchEvent(tap);
                if (BirdBoard.eggsCount < 10) view.onWindowFocusChanged(false);
                return BirdBoard.eggsCount < 10;
            }
        });
        assertEquals(9, BirdBoard.eggsCount);
        assertTrue(shadowOf(App.soundPool).wasResourcePlayed(R.raw.pop));
        int frame = frames;
        long start = System.currentTimeMillis();
        Thread.sleep(1000);
        assertFalse(board.isMatching());
        // One frame each 40 ms, paused or not.
        assertTrue(frames - frame <= (System.currentTimeMillis() - start) / 40 + 1);

        // Regaining focus resumes play, so the dropped egg lands and its row of five starts
        // matching.
        view.onWindowFocusChanged(true);
        waitFor(board::isMatching);
        assertTrue(shadowOf(App.soundPool).wasResourcePlayed(R.raw.match));
        // Five hatched eggs score 5, and a run of five brings a gold special egg.
        waitFor(() -> BirdBoard.score == 5);
        assertTrue(board.special_egg.isGold);
        // The game goes on while the hatched birds fly off.
        int hatched = frames;
        waitFor(() -> frames > hatched + 5);
    }

    private Dialog levelEnd() throws InterruptedException {
        // The dialog is posted to the main looper, which waitFor idles.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyBoardCompletesLevelAndEmptyHandFailsIt() throws Exception {
        startGame();
        BirdBoard board = view.birdBoard;
        // Score and board change under the frame lock, so no frame sees one without the other; an
        // empty 6 by 6 board then ends the level as complete.
        synchronized (holder) {
            BirdBoard.score = 7;
            board.egg = new Egg[6][6];
        }
        Dialog dialog = levelEnd();
        assertEquals("Level Complete", text(dialog, R.id.tvLevelComplete));
        assertEquals("Next", text(dialog, R.id.butReplay));
        assertEquals("High Score  7", text(dialog, R.id.tvHScore));
        assertTrue(shadowOf(App.soundPool).wasResourcePlayed(R.raw.level_complete));
        // The high score is saved as a string and the level reached as an int, both in the "data"
        // preferences.
        assertEquals("7", game.getSharedPreferences("data", 0).getString("highScore", null));
        assertEquals(1, game.getSharedPreferences("data", 0).getInt("level", 0));

        dialog.findViewById(R.id.butReplay).performClick();
        // Next starts level 1; the focus event resumes play after the dialog.
        view.onWindowFocusChanged(true);
        assertEquals(1, board.getLevel());
        // Cleared so levelEnd waits for the new dialog instead of finding the old one.
        ShadowDialog.reset();
        synchronized (holder) {
            // No eggs left to drop while eggs still stand on the board fails the level.
            BirdBoard.eggsCount = 0;
        }
        dialog = levelEnd();
        assertEquals("Level Failed", text(dialog, R.id.tvLevelComplete));
        assertEquals("Replay", text(dialog, R.id.butReplay));
        // Failing keeps the high score of 7 reached earlier.
        assertEquals("High Score  7", text(dialog, R.id.tvHScore));
        assertEquals("7", game.getSharedPreferences("data", 0).getString("highScore", null));
        assertTrue(shadowOf(App.soundPool).wasResourcePlayed(R.raw.level_fail));
        assertEquals(100, shadowOf(view.application.getSystemService(Vibrator.class)).getMilliseconds());

        // Cancel finishes the game with RESULT_OK; handing that back to the menu sets submitScore.
        dialog.findViewById(R.id.butCancel).performClick();
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        shadowOf(main).receiveResult(play, shadowOf(game).getResultCode(), null);
        assertTrue(main.submitScore);
    }
}
