/*
 * Keeps the sky's clouds: loadClouds cuts Global.clouds into five equal horizontal strips, and
 * newClouds fills the sky with MAX_CLOUDS fully grown clouds. On each draw every cloud is painted
 * and moved, clouds that are off the sky are removed, and on about one draw in 80 a new cloud
 * starts growing from the left edge. init needs GameView.canvas and the cloud bitmap to be set.
 */
package com.alpha.hatchme;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CloudBoard {
	public final static int MAX_CLOUDS = 15;
	private final List<Cloud> clouds = new ArrayList<Cloud>();
	public Rect sky = new Rect();
	private Random random = new Random();
	public Rect shapes[] = new Rect[5];

	public void init() {
		sky.set(0, 0, GameView.canvas.width(), GameView.canvas.height());
		loadClouds();
		newClouds();
	}

	private void loadClouds() {
		int w = Global.clouds.getWidth();
		// Each shape is a fifth of the bitmap's height: for example, a 500 px bitmap gives strips
		// 100 px tall.
		int h = Global.clouds.getHeight() / shapes.length;
		for (int i = 0; i < shapes.length; i++) {
			shapes[i] = new Rect(0, h * i, w, h * i + h);
		}
	}

	public void resetClouds() {
		for (int i = 0; i < clouds.size(); i++) {
			Cloud c = clouds.get(i);
			if (c.isOut()) {
				// Stepping i back keeps the element that shifts into the removed slot from being
				// skipped.
				clouds.remove(i--);
			}
		}
		initNextClouds();
	}

	public void drawClouds(Canvas canvas) {
		if (clouds == null)
			return;
		for (int i = 0; i < clouds.size(); i++) {
			clouds.get(i).draw(canvas);
		}
		resetClouds();
	}

	public void newClouds() {
		clouds.clear();
		while (clouds.size() < MAX_CLOUDS) {
			Cloud c = new Cloud(shapes[random.nextInt(shapes.length)], sky);
			c.initNew();
			clouds.add(c);
		}
	}

	public void initNextClouds() {
		// Because the check is <=, a board with 15 clouds can still add one, for 16 in all.
		if (clouds.size() <= MAX_CLOUDS && random.nextInt(80) == 40) {
			Cloud c = new Cloud(shapes[random.nextInt(shapes.length)], sky);
			c.startFirst();
			clouds.add(c);
		}
	}

}
