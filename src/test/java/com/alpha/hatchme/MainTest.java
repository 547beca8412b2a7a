/*
 * Tests the menu screen through real touch events sent to its window, aimed at the centres of the
 * button rectangles that the first drawn frame lays out. Each button is followed to its effect:
 * the activity it starts, the dialog it shows, or the menu finishing. Settings rows are tapped,
 * and their switches are read back once the menu gets the cancelled result. The policy page is
 * checked for its WebView's settings and its error toast. startMenu, press and options are package
 * helpers that GameTest also uses.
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
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Starts the launcher as Android does and draws one frame, which lays out the buttons. */
    static Main startMenu() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.mv.draw(new Canvas(Bitmap.createBitmap(main.mv.getWidth(), main.mv.getHeight(),
                Bitmap.Config.ARGB_8888)));
        return main;
    }

    static void touch(Main main, int action, Rect button) {
        // Times and meta state are 0; the event goes through the decor view so it takes the same
        // route as a real touch.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, button.centerX(), button.centerY(), 0));
    }

    static void press(Main main, Rect button) {
        touch(main, MotionEvent.ACTION_DOWN, button);
        touch(main, MotionEvent.ACTION_UP, button);
    }

    @Test
    public void pressHighlightsWithClickAndReleaseOnPlayStartsGame() {
        Main main = startMenu();
        ShadowActivity shadow = shadowOf(main);

        // The top-left corner lies outside every button, so the press leaves CURR at NONE, plays
        // no click and starts nothing on release.
        touch(main, MotionEvent.ACTION_DOWN, new Rect(0, 0, 4, 4));
        assertEquals(main.NONE, main.CURR);
        assertFalse(shadowOf(App.soundPool).wasResourcePlayed(R.raw.click));
        touch(main, MotionEvent.ACTION_UP, new Rect(0, 0, 4, 4));
        assertEquals(null, shadow.getNextStartedActivity());

        // Down highlights the button and clicks; the game starts only on up, when CURR is back to
        // NONE.
        touch(main, MotionEvent.ACTION_DOWN, main.menu_play);
        assertEquals(main.PLAY, main.CURR);
        assertTrue(shadowOf(App.soundPool).wasResourcePlayed(R.raw.click));
        touch(main, MotionEvent.ACTION_UP, main.menu_play);
        assertEquals(main.NONE, main.CURR);
        assertEquals(GameActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** OPTIONS on the menu, then a tap on each of the Settings entries given. */
    static Settings options(Main main, int... positions) {
        press(main, main.menu_options);
        Intent options = shadowOf(main).getNextStartedActivityForResult().intent;
        Settings settings = Robolectric.buildActivity(Settings.class, options).setup().get();
        // Positions count the list rows from 0 in the order of R.xml.settings; each item click
        // acts as a tap on that preference.
        for (int position : positions) settings.getListView().performItemClick(null, position, 0);
        settings.onBackPressed();
        // Back closes Settings, and the menu then gets RESULT_CANCELED for its request, the return
        // after which the test expects the switches in force.
        shadowOf(main).receiveResult(options, Activity.RESULT_CANCELED, null);
        return settings;
    }

    @Test
    public void optionsSwitchesApplyOnReturnToMenu() {
        Main main = startMenu();
        // Rows 0, 1 and 2 are sound, vibration and full screen, each on to begin with, so one tap
        // turns each off.
        options(main, 0, 1, 2);

        shadowOf(App.soundPool).clearPlayed();
        App.playSound(App.CLICK);
        assertFalse(shadowOf(App.soundPool).wasResourcePlayed(R.raw.click));
        main.application.vibrate();
        assertEquals(0, shadowOf(main.application.getSystemService(Vibrator.class)).getMilliseconds());
        // A new menu built after the change reads full screen as off, so its window lacks
        // FLAG_FULLSCREEN.
        Main next = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Statics outlive a test in Robolectric's sandbox, unlike an app's process.
        App.soundOn = App.vibrateOn = App.isFullScreen = true;
    }

    static WebView page(Policy policy) {
        return (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void privacyEntryOpensPolicyPageWithoutJavaScript() {
        Main main = startMenu();
        // The policy page is opened from Settings with a plain start, not for a result.
        Intent policy = shadowOf(options(main, 3)).getNextStartedActivity();
        WebView web = page(Robolectric.buildActivity(Policy.class, policy).setup().get());
        assertFalse(web.getSettings().getJavaScriptEnabled());
        // The page is a fixed address loaded with JavaScript left off.
        assertEquals("http://privacy.example/privacy/privacy_hm.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void policyLoadErrorShowsShortToast() {
        WebView web = page(Robolectric.buildActivity(Policy.class).setup().get());
        // The client's error callback shows the error's description as a short toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host not found", "http://privacy.example/");
        assertEquals("host not found", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void highScoreShowsSavedScoreOrZero() {
        Main main = startMenu();
        press(main, main.menu_hs);
        // With no "highScore" saved the message shows 0; a saved string is shown as stored.
        assertEquals("High Score 0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        main.getSharedPreferences("data", 0).edit().putString("highScore", "42").commit();
        press(main, main.menu_hs);
        assertEquals("High Score 42", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void helpRateClosesAndOpensStorePage() {
        Main main = startMenu();
        press(main, main.menu_help);
        Dialog help = ShadowDialog.getLatestDialog();
        // Rate dismisses the help dialog and starts a view intent whose data carries the app's
        // package name as its id parameter.
        help.findViewById(R.id.buRate).performClick();
        assertFalse(help.isShowing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(main.getPackageName(), store.getData().getQueryParameter("id"));
    }

    @Test
    public void exitClosesMenu() {
        Main main = startMenu();
        press(main, main.menu_exit);
        assertTrue(main.isFinishing());
    }
}
