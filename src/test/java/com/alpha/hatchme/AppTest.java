/*
 * Checks the setup the app does at start: each of the five sound indices plays its own raw
 * resource, and the sprite sheets are cut into rectangles, birds on a 4 by 5 grid and eggs as
 * seven full-width strips.
 */
package com.alpha.hatchme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startLoadsSoundsAndCutsSpriteSheets() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The array order follows the index given to App.playSound, so index 0 must play match and
        // index 4 click.
        int[] sounds = {R.raw.match, R.raw.level_fail, R.raw.level_complete, R.raw.pop, R.raw.click};
        for (int i = 0; i < sounds.length; i++) {
            App.playSound(i);
            assertTrue(shadowOf(App.soundPool).wasResourcePlayed(sounds[i]));
        }
        assertEquals(Global.menu.getWidth(), Global.menu_act.getWidth());
        // For a 400 by 500 sheet w and h are 100, so bird[3][4] is Rect(300, 400, 400, 500): first
        // index column, second row.
        int w = Global.birds.getWidth() / 4, h = Global.birds.getHeight() / 5;
        assertEquals(new Rect(3 * w, 4 * h, 4 * w, 5 * h), Global.bird[3][4]);
        int egg = Global.eggs.getHeight() / 7;
        // Egg strips run bottom-up: egg[6] is the top strip and egg[0] the one from 6 × egg to 7 ×
        // egg.
        assertEquals(new Rect(0, 0, Global.eggs.getWidth(), egg), Global.egg[6]);
        assertEquals(new Rect(0, 6 * egg, Global.eggs.getWidth(), 7 * egg), Global.egg[0]);
    }
}
