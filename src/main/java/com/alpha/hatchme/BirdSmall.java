/*
 * A decorative bird that flies off the board, created by BirdBoard.newSmallBird with a colour and
 * a starting rectangle. Each draw advances its animation frame on a coin flip and moves it left,
 * and also up half the time, by a random step, until it leaves the canvas.
 */
package com.alpha.hatchme;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;

public class BirdSmall {
	public Rect mArea = new Rect();
	int cur_frame = 0;
	int speed = 1;
	int color;
	public static Random rand = new Random();

	public BirdSmall(int color, Rect mArea) {
		// The product is truncated, so a density of 1.5 gives speed 4 and 0.75 gives 2.
		speed = (int) (3 * Global.density);
		this.color = color;
		this.mArea.set(mArea);
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(Global.birds, getNextFlyRect(), mArea, null);
		setNextLoc();
	}

	Rect getNextFlyRect() {
		if (rand.nextBoolean()) {
			cur_frame++;
		}
		cur_frame = cur_frame >= 5 ? 0 : cur_frame;
		return Global.bird[color][cur_frame];
	}

	public void setNextLoc() {
		// The step is drawn from speed to 2*speed-1, for example 4 to 7 when speed is 4; nextInt
		// needs speed to be at least 1.
		int s = speed + rand.nextInt(speed);
		mArea.offset(-s, rand.nextBoolean() ? -s : 0);
	}

	public boolean isOut() {
		return !GameView.canvas.intersects(mArea.left,
					mArea.top, mArea.right, mArea.bottom);
	}
}
