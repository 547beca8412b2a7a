/*
 * Game board state and logic: a ROW_SIZE grid of settled eggs indexed as egg[column][row], a list
 * of falling eggs, flying birds, small birds leaving the board, and at most one special egg.
 * Layouts come from levels.txt through LevelManager, starting at the level saved under "level" in
 * the "data" preferences. Taps go to the birds, which call newEgg; setMatch gives the new egg a
 * target cell, and eggMoved settles it into the grid. checkEggs marks runs of three or more;
 * removeEgg clears a matched egg, scores it and sends the unmatched eggs above it falling. init
 * needs Egg.W, Egg.H and GameView.canvas to be set, because it builds the cell rectangles from
 * them.
 */
package com.alpha.hatchme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BirdBoard {
	Context context;
	App application;
	private final List<Bird> birds = new ArrayList<Bird>();
	private final List<BirdSmall> birdSmall = new ArrayList<BirdSmall>();
	private final List<Egg> eggs = new ArrayList<Egg>();
	EggSpecial special_egg;
	Rect nest;

	private Random r = new Random();
	public static int score, eggsCount;
	Egg[][] egg = new Egg[Global.ROW_SIZE][Global.ROW_SIZE];
	Rect[][] eggRect = new Rect[Global.ROW_SIZE][Global.ROW_SIZE];
	public static byte maxColor;
	LevelManager lm;
	long nestShakeEnd = System.currentTimeMillis();
	boolean canFly = false;

	public BirdBoard(Context context) {
		this.context = context;
		application = (App) context.getApplicationContext();
		score = 0;
		initLevels(context.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("level", 0));
	}

	void init() {
		nest = new Rect(0, 0, Global.pxFromDp(context, 40), Global.pxFromDp(
				context, 20));
		initEggs();
		// Birds fly halfway between the top of the view and the top row of cells, lifted by a
		// third of a bird's height once that height is known.
		Bird.fly_top = GameView.top + (eggRect[0][0].top - GameView.top) / 2;
		if (Bird.H > 0) {
			Bird.fly_top -= Bird.H / 3;
		}

		loadLevel();
	}

	void initLevels(int level) {
		try {
			// Reads the whole asset into one buffer, using available() as its size.
			InputStream is = context.getAssets().open("levels.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			lm = new LevelManager(buffer, level);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void checkEggs() {
		// The first pass compares neighbours along the second index, and the second pass along the
		// first index.
		int len = egg[0].length - 1;
		for (int i = 0; i < egg.length; i++) {
			boolean match = false;
			for (int j = 0; j < len; j++) {
				if (isMatch(egg[i][j], egg[i][j + 1])) {
					// third egg in a row: the run starts one cell back
					if (match) {
						newMatch(i, j - 1, true);
					}
					match = true;
				} else {
					match = false;
				}
			}
		}

		len = egg.length - 1;
		for (int i = 0; i < egg.length; i++) {
			boolean match = false;
			for (int j = 0; j < len; j++) {
				if (isMatch(egg[j][i], egg[j + 1][i])) {
					if (match) {
						newMatch(i, j - 1, false);
					}
					match = true;
				} else {
					match = false;
				}
			}
		}
	}

	/**
	 * Walks from the start of the run while neighbours still match, marking each egg with false
	 * and the last one with true, and counts the eggs in c. For example, a run of four starting at
	 * j=1 marks j=1 to 3, ends on j=4 with c=4, and creates a plain special egg; a run of five
	 * makes it gold.
	 */
	void newMatch(int i, int j, boolean horizontal) {
		int c = 1;
		if (horizontal) {
			while (j < 5 && isMatch(egg[i][j], egg[i][j + 1])) {
				newMatch(egg[i][j], false);
				j++;
				c++;
			}
			newMatch(egg[i][j], true);
		} else {
			while (j < 5 && isMatch(egg[j][i], egg[j + 1][i])) {
				newMatch(egg[j][i], false);
				j++;
				c++;
			}
			newMatch(egg[j][i], true);
		}
		if (c > 3)
			newSpecialEgg(c > 4);
	}

	void newMatch(Egg e, boolean b) {
		e.setMatched(b);
	}

	boolean isMatch(Egg e1, Egg e2) {
		return e1 != null && e2 != null ? e1.isSame(e2) : false;
	}

	void newSpecialEgg(boolean isGold) {
		// Only one special egg exists at a time, so a later four-run is ignored while one is
		// active.
		if (special_egg == null) {
			special_egg = new EggSpecial(isGold, this);
			Log.i("SpecialEgg", "is gold " + isGold);
		}
	}

	void initEggs() {
		// The grid starts three egg widths left of the canvas centre, and its bottom sits half a
		// nest height above the canvas bottom.
		int left = GameView.canvas.centerX() - Egg.W * 3, top = GameView.canvas.bottom
				- Egg.H * Global.ROW_SIZE - nest.height() / 2;
		for (int i = 0; i < egg.length; i++) {
			for (int j = 0; j < egg[i].length; j++) {
				eggRect[i][j] = new Rect(left + Egg.W * i, top + Egg.H * j,
						left + Egg.W * i + Egg.W, top + Egg.H * j + Egg.H);
			}
		}
	}

	public void drawEggGrid(Canvas canvas) {
		for (int i = 0; i < egg.length; i++) {
			for (int j = 0; j < egg[i].length; j++) {
				if (egg[i][j] != null)
					egg[i][j].draw(canvas);
			}
		}

	}

	void nextLevel(boolean next) {
		if (next) {
			// With false, the current level is reloaded instead.
			lm.goToNextLevel();
		}
		eggs.clear();
		birds.clear();
		loadLevel();
		special_egg = null;
		score = 0;
	}

	public boolean isLastLevel() {
		return lm.isLastLevel();
	}

	int getLevel() {
		return lm.getLevelIndex();
	}

	void loadLevel() {
		maxColor = 0;
		// A -1 in the level map leaves the cell empty, and maxColor ends as the highest colour
		// used.
		egg = new Egg[Global.ROW_SIZE][Global.ROW_SIZE];
		byte[][] levelMap = lm.getCurrentLevel();
		for (int i = 0; i < Global.ROW_SIZE; i++) {
			for (int j = 0; j < Global.ROW_SIZE; j++) {
				if (levelMap[i][j] != -1) {
					egg[i][j] = new Egg(eggRect[i][j], levelMap[i][j], this);
					egg[i][j].setDummyTarget(i, j);
					if (maxColor < levelMap[i][j])
						maxColor = levelMap[i][j];
				}
			}
		}
		// The egg allowance grows with the level: index 0 gives 10 eggs, and index 4 gives 50.
		eggsCount = (lm.getLevelIndex() + 1) * 10;
	}

	public void drawNest(Canvas canvas) {
		// The nests wobble for 500 ms after an egg lands (see eggMoved).
		boolean rotate = System.currentTimeMillis() < nestShakeEnd;
		for (int i = 0; i < eggRect.length; i++) {
			for (int j = 0; j < eggRect[i].length; j++) {
				nest.offsetTo(eggRect[i][j].left, eggRect[i][j].bottom
						- (nest.height() / 2));
				// Each nest's rotation is saved and restored so it does not carry over to the next
				// nest.
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				if (rotate) {
					canvas.rotate(r.nextBoolean() ? 5 : -5, nest.centerX(),
							nest.centerY());
				}
				canvas.drawBitmap(Global.nest, null, nest, null);
				canvas.restore();
			}
		}
	}

	public void initNextBirds() {
			// A spawn is tried on about one draw in four, and only when flying is enabled, fewer
			// than MAX_BIRDS are out, no special egg is active and every bird is already fully on
			// screen.
			if (r.nextBoolean() && r.nextBoolean()) {
				if (canFly && birds.size() < Global.MAX_BIRDS && special_egg == null && isAllBirdsIn()) {
					Bird b = new Bird(this);
					b.startFly();
					birds.add(b);
				}
			}
	}

	boolean isAllBirdsIn() {
		for (Bird b : birds)
			if (!b.isIn())
				return false;
		return true;
	}

	public void drawBirds(Canvas canvas) {
		resetBirds();
		for (Bird b : birds) {
			b.draw(canvas);
		}
		initNextBirds();
	}

	public void drawSmallBirds(Canvas canvas) {
		resetSmallBirds();
		for (BirdSmall b : birdSmall) {
			b.draw(canvas);
		}
	}

	public void resetSmallBirds() {
		for (int i = 0; i < birdSmall.size(); i++) {
			BirdSmall b = birdSmall.get(i);
			if (b.isOut()) {
				birdSmall.remove(b);
			}
		}
	}

	public void drawEggs(Canvas canvas) {
		resetEggs();
		for (int i = 0; i < eggs.size(); i++) {
			eggs.get(i).draw(canvas);
		}
		// An off-screen special egg is dropped; otherwise it is tested against the grid on each
		// frame.
		if (special_egg != null) {
			special_egg.draw(canvas);
			if (special_egg.isOut())
				special_egg = null;
			else
				checkSpecialEgg();
		}
	}

	public void resetBirds() {
		for (int i = 0; i < birds.size(); i++) {
			Bird b = birds.get(i);
			if (b.isOut()) {
				birds.remove(b);
			}
		}
	}

	public void resetEggs() {
		for (int i = 0; i < eggs.size(); i++) {
			Egg e = eggs.get(i);
			if (e.isOut()) {
				eggs.remove(e);
			}
		}
	}

	void newClick(int x, int y) {
		for (Bird b : birds)
			b.newClick(x, y);
		if (special_egg != null)
			special_egg.newClick(x, y);
	}

	void newEgg(Rect r, int type) {
		// No egg is dropped while any grid egg is matched, when the allowance is spent, or when it
		// would overlap an egg that is already falling.
		if (!canAddEgg())
			return;
		for (int i = 0; i < eggs.size(); i++) {
			if (Global.isMatch(r, eggs.get(i).mArea))
				return;
		}
		Egg e = new Egg(r, type, this);
		eggs.add(e);
		setMatch(e);
		App.playSound(App.EGG_DROP);
		eggsCount--;
	}

	boolean canAddEgg() {
		return !isMatching() && eggsCount > 0;
	}

	boolean isLevelFailed() {
		// Failure means no eggs left in hand or falling, nothing matching, a grid that is not yet
		// empty, and no small birds still flying.
		return eggsCount <= 0 && eggs.isEmpty() && !isMatching() && !isEmpty()
				&& birdSmall.isEmpty();
	}

	boolean isEmpty() {
		// Small birds still in flight keep the board counted as non-empty.
		if (!birdSmall.isEmpty())
			return false;
		for (int i = 0; i < egg.length; i++) {
			for (int j = 0; j < egg[i].length; j++) {
				if (egg[i][j] != null)
					return false;
			}
		}
		return true;
	}

	boolean isMatching() {
		for (int i = 0; i < egg.length; i++) {
			for (int j = 0; j < egg[i].length; j++) {
				if (egg[i][j] != null && egg[i][j].isMatched()) {
					return true;
				}
			}
		}
		return false;
	}

	void setMatch(Egg e) {
		// Scans from the highest indices down, so the egg targets the free cell with the highest
		// row index that Global.isMatch accepts, which is the lowest free cell on screen.
		for (int i = eggRect.length - 1; i >= 0; i--) {
			for (int j = eggRect[i].length - 1; j >= 0; j--) {
				if (egg[i][j] == null && Global.isMatch(e.mArea, eggRect[i][j])) {
					e.setTarget(eggRect[i][j], i, j);
					return;
				}
			}
		}
	}

	/**
	 * Finds the column by testing against each column's row-0 rectangle, and returns -1 when none
	 * matches.
	 */
	int getMatchIndex(Rect r) {
		for (int i = 0; i < eggRect.length; i++) {
			if (Global.isMatch(r, eggRect[i][0])) {
				return i;
			}
		}
		return -1;
	}

	public Rect getMatchRect(Rect r) {
		for (int i = 0; i < eggRect.length; i++) {
			if (Global.isMatch(r, eggRect[i][0])) {
				return eggRect[i][0];
			}
		}
		return null;
	}

	public void checkSpecialEgg() {
		if (special_egg == null || !special_egg.isUsed)
			return;
		int i = getMatchIndex(special_egg.mArea);
		if (i >= 0)
			matchForSpecial(i, special_egg.isGold);
	}

	/**
	 * Marks the unmatched eggs in the column that the special egg overlaps. A plain special egg is
	 * used up on its first hit, while a gold one goes on down the whole column.
	 */
	void matchForSpecial(int i, boolean gold) {
		for (int j = 0; j < eggRect[i].length; j++) {
			if (egg[i][j] != null && !egg[i][j].isMatched()) {
				if (special_egg.isIntersect(egg[i][j].mArea)) {
					egg[i][j].setMatched(true);
					if (!gold) {
						special_egg = null;
						return;
					}
				}
			}
		}
	}

	public void eggMoved(Egg e) {
		// The egg only takes the cell if it is still empty; either way it leaves the falling list
		// and the nests start shaking.
		if (egg[e.i][e.j] == null)
			egg[e.i][e.j] = e;
		eggs.remove(e);
		nestShakeEnd = System.currentTimeMillis() + 500;
	}

	public void newSmallBird(int i, Rect r) {
		birdSmall.add(new BirdSmall(i, r));

	}

	public void removeEgg(Egg e) {
		int j = e.j;
		egg[e.i][e.j] = null;
		// Walks up from the removed cell, and each unmatched egg above it becomes a falling egg
		// aimed at the next free cell: for example, with j=4 removed and eggs at 3 and 1, egg 3
		// targets 4 and egg 1 targets 3.
		for (int k = e.j - 1; k >= 0; k--) {
			if (egg[e.i][k] != null && !egg[e.i][k].isMatched()) {
				egg[e.i][k].setTarget(eggRect[e.i][j], e.i, j--);
				eggs.add(egg[e.i][k]);
				egg[e.i][k] = null;
			}
		}
		// Each removed egg scores the level index plus one.
		score += lm.getLevelIndex() + 1;
	}

	public void startFly() {
		// Birds only start spawning after this has been called.
		canFly = true;
	}
}
