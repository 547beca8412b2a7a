/*
 * Handles a gold or silver bonus egg that flies left along the birds' flight line until it is
 * tapped. The first tap inside it asks the board for a matching rectangle, moves the egg to that
 * column and then drops it straight down at a much higher speed. Position advances inside draw,
 * and about half the frames set a random alpha, so the egg flickers.
 */
package com.alpha.hatchme;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public class EggSpecial {

    Rect mArea = new Rect();
    int SPEED;
    Paint paint;
    boolean isUsed;
    BirdBoard board;
    final Random rnd = new Random();
    boolean isGold;

    public EggSpecial(boolean isGold , BirdBoard board) {
        isUsed = false;
        paint = new Paint();
        this.board = board;
        this.isGold = isGold;

        // The product is truncated, so a density of 1.5 gives 3.
        SPEED  = (int) (Global.density * 2) ;

        // starts just beyond the right edge and flies left
        mArea.set(GameView.canvas.width(), Bird.fly_top,  GameView.canvas.width() + Egg.W, Bird.fly_top+Egg.H);
        // The egg already takes one step left before it is first drawn.
        setNextLoc();
    }


    void setTarget(Rect target) {
        // With no matching rectangle the egg falls from the column where it was tapped.
        if(target != null) {
            mArea.offsetTo(target.left, mArea.top);
        }
    }

    public void draw(Canvas canvas) {
        setNextLoc();
        if(rnd.nextBoolean()) {
            paint.setAlpha(rnd.nextInt(255));
        }
        canvas.drawBitmap(isGold ? Global.egg_gold : Global.egg_silver , null, mArea, paint);

    }

    public void setNextLoc() {
        if(isUsed) mArea.offset(0, SPEED);
        else mArea.offset(-SPEED, 0);
    }


    void newClick(int x, int y) {
        // The isUsed check lets only the first tap count; later taps neither retarget the egg nor
        // change its speed.
        if(mArea.contains(x, y) && !isUsed) {
            setTarget(board.getMatchRect(mArea));
            isUsed = true;
            SPEED = (int) (Global.density * 15);
        }
    }

    boolean isIntersect(Rect r) {
        return r.intersects(mArea.left, mArea.top, mArea.right, mArea.bottom);
    }

    public boolean isOut() {
        return !GameView.canvas.intersects(mArea.left, mArea.top, mArea.right, mArea.bottom);
    }

}
