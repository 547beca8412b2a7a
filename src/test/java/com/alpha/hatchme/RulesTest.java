/*
 * Tests the board's rules with no drawing loop running. Each test starts from a 320 by 470 canvas,
 * 40 by 52 eggs and an empty 6 by 6 grid, places eggs by column and row, and calls the board's
 * checks directly. The tests cover level parsing, bird–egg overlap, line matches and the special
 * eggs they bring, the silver and gold drops, eggs sliding down, and the fail condition.
 */
package com.alpha.hatchme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private BirdBoard board;

    @Before
    public void emptyBoard() {
        GameView.canvas.set(0, 0, 320, 470);
        Egg.W = 40;
        Egg.H = 52;
        board = new BirdBoard(RuntimeEnvironment.getApplication());
        board.init();
        board.egg = new Egg[6][6];
    }

    /**
     * i is the column and j the row, with row 5 at the bottom.
     */
    private Egg put(int i, int j, int color) {
        board.egg[i][j] = new Egg(board.eggRect[i][j], color, board);
        board.egg[i][j].setDummyTarget(i, j);
        return board.egg[i][j];
    }

    @Test
    public void levelsParseFromBlankLineSeparatedMaps() {
        // Each character is one cell: '0' gives 0, '-' gives −1 and '2' gives 2; runs of blank
        // lines separate maps without adding empty ones, so three maps make a maximum of 3.
        LevelManager lm = new LevelManager("0-1\n\n\n2\n\n3".getBytes(), 3);
        assertEquals(3, lm.getMaxLevel());
        assertEquals(0, lm.getLevelIndex());
        assertEquals(0, lm.getCurrentLevel()[0][0]);
        assertEquals(-1, lm.getCurrentLevel()[1][0]);
        assertEquals(1, lm.getCurrentLevel()[2][0]);
        lm.goToNextLevel();
        lm.goToNextLevel();
        lm.goToNextLevel();
        // Past the last map the index stays at 2.
        assertEquals(2, lm.getLevelIndex());
        assertTrue(lm.isLastLevel());
    }

    @Test
    public void eggMatchesBirdWhenOverlappingHalfItsWidth() {
        Rect bird = new Rect(0, 0, 100, 50);
        // The bird spans 0 to 100; an egg from 50 overlaps 50 px, half the bird's width, and
        // matches, while one pixel further right overlaps 49 and does not.
        assertTrue(Global.isMatch(new Rect(50, 300, 150, 352), bird));
        assertFalse(Global.isMatch(new Rect(51, 300, 151, 352), bird));
    }

    @Test
    public void linesOfThreeHatchAndLongerRunsBringSpecialEggs() {
        // Three of colour 1 down column 2 match; the colour-0 egg beside them stays, and a run of
        // three brings no special egg.
        put(2, 3, 1);
        put(2, 4, 1);
        put(2, 5, 1);
        put(3, 5, 0);
        board.checkEggs();
        assertTrue(board.egg[2][3].isMatched() && board.egg[2][5].isMatched());
        assertFalse(board.egg[3][5].isMatched());
        assertNull(board.special_egg);

        // Four of colour 0 along row 5 bring a silver egg; five bring a gold one.
        for (int i = 0; i < 4; i++) put(i, 5, 0);
        board.checkEggs();
        assertFalse(board.special_egg.isGold);

        board.special_egg = null;
        board.egg = new Egg[6][6];
        for (int i = 0; i < 5; i++) put(i, 5, 0);
        board.checkEggs();
        assertTrue(board.egg[4][5].isMatched());
        assertTrue(board.special_egg.isGold);
    }

    private void dropSpecialEgg(boolean gold) {
        board.special_egg = new EggSpecial(gold, board);
        // Set at column 2's left edge at flight height, then tapped, as a player taps it.
        board.special_egg.mArea.offsetTo(board.eggRect[2][0].left, Bird.fly_top);
        board.newClick(board.special_egg.mArea.centerX(), board.special_egg.mArea.centerY());
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Frames are drawn until the board clears special_egg, at most 100.
        for (int frame = 0; frame < 100 && board.special_egg != null; frame++) board.drawEggs(canvas);
    }

    @Test
    public void silverEggClearsOneEggOfItsColumnAndGoldEveryOne() {
        // Silver clears only the upper egg of column 2; gold clears every egg in it.
        put(2, 4, 0);
        put(2, 5, 1);
        dropSpecialEgg(false);
        assertTrue(board.egg[2][4].isMatched());
        assertFalse(board.egg[2][5].isMatched());

        put(2, 4, 0);
        dropSpecialEgg(true);
        assertTrue(board.egg[2][4].isMatched() && board.egg[2][5].isMatched());
    }

    @Test
    public void removedEggLetsUnmatchedEggsAboveSlideDownAndScores() {
        Egg top = put(0, 1, 0);
        Egg matched = put(0, 2, 1);
        matched.setMatched(false);
        Egg above = put(0, 3, 2);
        Egg removed = put(0, 4, 3);
        BirdBoard.score = 0;
        // Removing row 4 moves row 3 to 4 and row 1 to 3, both still moving; the egg in row 2
        // keeps its cell, rows 1 and 4 read null, and the score grows by level + 1.
        board.removeEgg(removed);
        assertEquals(4, above.j);
        assertEquals(3, top.j);
        assertTrue(above.isMoving() && top.isMoving());
        assertEquals(matched, board.egg[0][2]);
        assertNull(board.egg[0][1]);
        assertNull(board.egg[0][4]);
        assertEquals(board.getLevel() + 1, BirdBoard.score);
    }

    @Test
    public void levelFailsOnlyWithNoEggsLeftAndEggsStanding() {
        // Failing needs both no eggs in hand and at least one egg standing.
        assertTrue(board.isEmpty());
        put(1, 5, 0);
        BirdBoard.eggsCount = 1;
        assertFalse(board.isLevelFailed());
        BirdBoard.eggsCount = 0;
        assertTrue(board.isLevelFailed());
        assertFalse(board.isEmpty());
        board.egg[1][5] = null;
        assertFalse(board.isLevelFailed());
    }
}
