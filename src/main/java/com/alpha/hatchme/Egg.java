/*
 * Models one egg on the board: while in the move state it slides down SPEED pixels per frame, then
 * snaps into its target rectangle and reports to the board. Once marked matched, it plays a crack
 * animation until matchEnd, then asks the board to remove it and spawn a small bird in its place.
 * Each draw call first advances the position, so movement and drawing happen in the same per-frame
 * step. The static sizes are shared by every egg and are read at construction.
 */
package com.alpha.hatchme;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Egg {



    /**
     * move means falling toward a target, stop means resting in place, and matched means the crack
     * animation is running until matchEnd.
     */
    public enum State {move, stop, matched};

    State state;

    Rect mArea = new Rect();
    public static int W;
    public static int H;
    public static int BW;
    public static int BH;
    public  static int SPEED = 1;

    int color;
    int i;
    int j;
    Rect bird ;

    Paint paint = new Paint();
    BirdBoard board;
    long matchEnd;
    Rect target;


    public Egg(Rect target , int color, BirdBoard board) {
        state = State.move;
        matchEnd = System.currentTimeMillis();

        mArea.set(target);
        this.color = color;

        this.board = board;

        // The bird rectangle is BW by BH and is re-centred vertically inside the egg on every
        // draw.
        bird = new Rect(0,0, BW,BH);
        paint.setColor(Color.rgb(150, 0, 0));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
    }

    void setDummyTarget(int i, int j) {
        this.i = i;
        this.j = j;
        state = State.stop;
    }

    /**
     * The egg jumps straight to the target's column at its current height and then falls; the
     * rectangle is copied, so later changes to the caller's rectangle do not move the egg.
     */
    public void setTarget(Rect target , int i, int j) {
        this.target = new Rect(target);
        this.i = i;
        this.j = j;

        mArea.offsetTo(target.left, mArea.top);
        state = State.move;
    }

    public void draw(Canvas canvas) {
        setNextLoc();

        if(isMatched()) {
            canvas.drawBitmap(Global.eggs, getNextSrcFrame(), mArea, null);
            if(System.currentTimeMillis() > matchEnd) {
                // At this point bird still holds the position from the previous frame, which is
                // where the small bird is spawned.
                board.removeEgg(this);
                board.newSmallBird(color, bird);
            }
        }
        else canvas.drawBitmap(Global.eggs, Global.egg[6], mArea, null);



        bird.offsetTo(mArea.left, mArea.top+(mArea.height() - BH)/2);
        canvas.drawBitmap(Global.birds, Global.bird[color][3], bird, null);
    }



    Rect getNextSrcFrame() {
        // With 500 ms left, 7*500/1000 gives frame 3, so frames count down toward 0. With a full
        // 1000 ms left the result is 7, and once matchEnd has passed it is negative; both are
        // clamped to 6, the same frame used for an unmatched egg.
        int frameNo = (int) (7*(matchEnd - System.currentTimeMillis())/1000);
        if(frameNo<0 || frameNo>=7)frameNo = 6;
        return Global.egg[frameNo];
    }




    public void setNextLoc() {
        if(isMoving()) {
            mArea.offset(0, SPEED);
            // Snapping to target undoes any overshoot of up to SPEED-1 pixels. If no target is
            // set, a moving egg keeps falling.
            if(target!=null && mArea.top >= target.top) {
                state = State.stop;
                mArea.set(target);
                board.eggMoved(this);
                target = null;
            }
        }
    }

    public boolean isMatched() {
        return state==State.matched;
    }

    public boolean isMoving() {
        return state==State.move;
    }

    public void setMatched(boolean isPlaySound) {
        // The guard means repeated calls neither restart the timer nor replay the sound.
        if(!isMatched()) {
            // Later eggs in a match finish sooner, so an egg in row 0 lasts 1000 ms and one in row 2
            // lasts 800 ms.
            matchEnd = System.currentTimeMillis() + 1000 - 100*j;
            state = State.matched;
            if(isPlaySound) App.playSound(App.MATCH);

        }
    }

    boolean isSame(Egg other) {
        return color == other.color;
    }

    boolean isStopped() {
        return state == State.stop ;
    }


    public boolean isOut() {
        return !GameView.canvas.intersects(mArea.left, mArea.top, mArea.right, mArea.bottom);
    }

}
