package com.alpha.hatchme;

import android.app.Activity;
import android.os.Bundle;

/**
 * Game screen: holds the GameView and hands the result back to the menu when the game ends.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Main.setUpWindow(this);

        setContentView(R.layout.game);
    }

    public void gameOver() {
        setResult(RESULT_OK);
        finish();
    }
}
