/*
 * A tappable bird that enters past the right edge of the canvas at the shared fly_top and moves
 * left by speed on each draw, cycling through five frames of its colour's row in Global.bird. A
 * tap inside it asks BirdBoard to drop an egg of the same colour. H, W and fly_top are static, so
 * they are shared by every bird.
 */
package com.alpha.hatchme;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public class Bird {
	public Rect mArea = new Rect();
	public static int H, W, fly_top;
	BirdBoard bb;
	int index;
	Paint p = new Paint();
	int cur_frame = 0;
	int speed = 1;
	int rate;
	int rate_curr;
	public static Random rand = new Random();

	public Bird(BirdBoard bb) {
		this.bb = bb;
		setBird();
	}

	public void setBird() {
		// Speed rises with the level, and rate (the number of draws per animation frame) falls as
		// speed rises: level 12 gives speed 4 + 2 = 6 and rate 3, and the speed is then scaled by
		// screen density.
		speed = 4 + bb.getLevel() / 5;
		rate = 9 - speed;
		speed = (int) (speed * Global.density);
		// The colour is picked from 0 to maxColor inclusive, so birds only carry colours that
		// appear in the current level.
		index = rand.nextInt(BirdBoard.maxColor + 1);
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(Global.birds, getNextFlyRect(), mArea, null);
		setNextLoc();
	}

	Rect getNextFlyRect() {
		rate_curr++;
		if (rate == rate_curr) {
			cur_frame++;
			rate_curr = 0;
		}
		cur_frame = cur_frame < 5 ? cur_frame : 0;
		return Global.bird[index][cur_frame];
	}

	void newClick(int x, int y) {
		if (mArea.contains(x, y)) {
			Rect r = new Rect(0, 0, Egg.W, Egg.H);
			// The egg is centred horizontally under the bird, with its top at the bird's vertical
			// centre.
			r.offsetTo(mArea.centerX() - Egg.W / 2, mArea.centerY());
			bb.newEgg(r, index);
		}
	}

	public void setNextLoc() {
		mArea.offset(-speed, 0);
	}

	public boolean isOut() {
			return !GameView.canvas.intersects(mArea.left,
					mArea.top, mArea.right, mArea.bottom);
	}

	public void startFly() {
			// Starts just beyond the right edge of the canvas and is then moved one step in.
			mArea.set(GameView.canvas.width(), fly_top, GameView.canvas.width()
					+ W, fly_top + H);
		setNextLoc();
	}

	boolean isIn() {
			// True once the bird's right edge has moved onto the canvas; BirdBoard uses this to
			// keep birds from entering at the same time.
			return mArea.right < GameView.canvas.right;
	}

}
