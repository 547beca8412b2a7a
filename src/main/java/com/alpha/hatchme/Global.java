/*
 * Holds the game's shared bitmaps, the frame rectangles cut from its sprite sheets, the display
 * density and a geometry test. loadBitMaps decodes every image and then slices the bird and egg
 * sheets, so it must run before anything reads bird or egg.
 */
package com.alpha.hatchme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class Global {
    public static Bitmap clouds;
    public static Bitmap nest;
    public static Bitmap birds;
    public static Bitmap egg_gold;
    public static Bitmap egg_silver;

    public static Bitmap eggs;
    public static Bitmap menu;
    public static Bitmap menu_act;


    /**
     * This is the side length of the square level grid.
     */
    public static final int ROW_SIZE = 6;


    /**
     * Indexed as bird[column][row]; the other classes use the first index as the bird colour.
     */
    public static Rect bird[][];
    public static Rect[] egg;

    public static final int MAX_BIRDS = 3;


    public static float density = 1.0f;

    public static void loadBitMaps(Context context) {
        menu = BitmapFactory.decodeResource(context.getResources(), R.drawable.button, null);
        menu_act = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_click, null);
        clouds = BitmapFactory.decodeResource(context.getResources(), R.drawable.clouds, null);
        eggs = BitmapFactory.decodeResource(context.getResources(), R.drawable.egset, null);
        nest = BitmapFactory.decodeResource(context.getResources(), R.drawable.nest, null);
        birds = BitmapFactory.decodeResource(context.getResources(), R.drawable.bird, null);
        egg_gold = BitmapFactory.decodeResource(context.getResources(), R.drawable.egg_golden, null);
        egg_silver = BitmapFactory.decodeResource(context.getResources(), R.drawable.egg_silver, null);

        loadBirds();
        loadEgg();

    }

    /**
     * The sheet is four frames across and five down, and integer division drops leftover pixels. A
     * 400 by 500 sheet gives 100 by 100 frames, so bird[2][3] is (200,300,300,400).
     */
    public static void loadBirds() {
        bird = new Rect[4][5];
        int w = birds.getWidth()/4;
        int h = birds.getHeight()/5;

        for(int i=0; i<bird.length; i++) {
            for(int j=0; j<bird[i].length; j++) {
                bird[i][j] = new Rect(w*i , h*j , w*i + w , h*j + h);
            }
        }
    }

    /**
     * The seven frames are stacked vertically and stored in reverse. On a 700 px tall sheet, the
     * top strip (0 to 100) becomes egg[6] and the bottom strip becomes egg[0].
     */
    public static void loadEgg() {
        egg = new Rect[7];
        int h = eggs.getHeight()/egg.length;
        // frames are stored in reverse order of the sprite sheet
        for(int i=0,j=egg.length-1; i<egg.length; i++,j--) {
            egg[j] = new Rect(0, h*i, eggs.getWidth(), h*i+h);
        }
    }

    public static int pxFromDp(final Context context, final float dp) {
        // The result is truncated, so 10 dp at density 1.5 gives 15 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The egg's width is placed at the bird's top, ignoring the egg's own height position, and the
     * test passes when the horizontal overlap is at least half the bird's width. For a bird
     * spanning 0 to 100, an egg spanning 30 to 90 overlaps by 60 and matches, while one spanning
     * 60 to 100 overlaps by 40 and does not.
     */
    public static boolean isMatch(Rect eggRect, Rect birdRect) {
        if(birdRect.intersects(eggRect.left, birdRect.top, eggRect.left + eggRect.width(), birdRect.top + eggRect.height())) {
            Rect r = new Rect(eggRect.left, birdRect.top, eggRect.left + eggRect.width(), birdRect.top + eggRect.height());
            if(r.setIntersect(birdRect, r)) {
                if(r.width()>=birdRect.width()/2) return true;
            }
        }
        return false;
    }

}
