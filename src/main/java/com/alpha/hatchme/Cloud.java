/*
 * A background cloud that drifts right across the sky, drawn from one slice of Global.clouds.
 * initNew places it fully grown at a random spot, while startFirst starts it 1 pixel wide at the
 * left edge; setLoc then widens it until it reaches full width, and setStart shows only the
 * matching right part of the slice while it grows. Once grown, it slides right by speed on each
 * draw until isOut.
 */
package com.alpha.hatchme;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

public class Cloud {

	private RectF mArea = new RectF();
	private Rect cloud = new Rect();
	private Rect sky = new Rect();
	public Rect start = new Rect();
	boolean isInFully = false;

	private Random rand = new Random();

	float speed = 0.5f;
	int height = 1, width = 1;
	public Cloud(Rect cloud, Rect sky) {
		this.cloud.set(cloud);
		this.sky.set(sky);
		speed = 0.5f * Global.density;
		// Height ranges from 20*d to 40*d-1, truncated, with width always twice the height.
		height = (int) (20 * Global.density) + rand.nextInt((int) (20 * Global.density));
		width =  height * 2;
	}

	public void initNew() {
		// The left position ranges from 0 to the sky width minus the cloud height, minus one.
		int l = rand.nextInt(sky.width() - height);
		int t = rand.nextInt(sky.height() - height);
		mArea.set(l, t, l + width, t + height);
		isInFully = true;
	}

	public void startFirst() {
		mArea.right = 1;
		mArea.left = 0;
		// The bottom is anywhere from sky.top to sky.bottom inclusive.
		mArea.bottom = rand.nextInt(sky.bottom - sky.top + 1) + sky.top;
		mArea.top = mArea.bottom - height;
	}

	public void draw(Canvas canvas) {
		setStart();
		canvas.drawBitmap(Global.clouds, start, mArea, null);
		setLoc();
	}

	void setStart() {
		start.set(cloud);
		if (!isInFully)
			start.left = cloud.right - (int) (cloud.width() * mArea.width() / width);
	}

	public boolean isOut() {
		// The cloud only counts as out once both bottom corners are outside the sky.
		return !sky.contains((int) mArea.left, (int) mArea.bottom)
				&& !sky.contains((int) mArea.right, (int) mArea.bottom);
	}

	public void setLoc() {
		if (!isInFully) {
			mArea.right += speed;
			if (mArea.width() >= width) {
				isInFully = true;
				// Caps the width, since the left edge of a growing cloud is still at 0.
				mArea.right = width;
			}
		} else {
			mArea.offsetTo(mArea.left + speed, mArea.top);
		}
	}

}
