/*
 * Finds the launcher from the package manager's launch intent, so it follows whatever activity the
 * manifest marks as the launcher. It draws the launcher's decor view onto a bitmap canvas.
 * Robolectric's canvas shadow records each text draw, and the loop lists every recorded text with
 * its position.
 */
package com.alpha.hatchme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Starts the app under Robolectric as Android does: the manifest's App, then its launcher
 * activity, whose first frame is drawn and the text on it printed. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class named in the launch intent is loaded by reflection and must be an Activity
        // subclass.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        View screen = launcher.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        screen.draw(canvas);
        System.out.println(app.getClass().getName() + " started " + launch.getComponent().getClassName()
                + " (" + screen.getWidth() + "x" + screen.getHeight() + " px); text on its screen:");
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = shadowOf(canvas).getDrawnTextEvent(i);
            // Text is trimmed and its position cut to whole pixels for printing.
            System.out.println("  \"" + text.text.trim() + "\" at " + (int) text.x + "," + (int) text.y);
        }
    }
}
