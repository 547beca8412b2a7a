/*
 * Hosts the game on a SurfaceView. surfaceCreated builds and starts a GameThread, and
 * surfaceChanged sizes the shared canvas rectangle and the boards before marking the surface
 * usable. The thread then draws one frame about every 40 ms: sky, clouds, nest, eggs and birds,
 * then HUD text, followed by the match check and the level-end check. Touch handling, pause and
 * resume, sizing and drawing all lock the SurfaceHolder, so a touch is never applied in the middle
 * of a frame. When a level ends, the thread pauses and posts a dialog to the UI thread. The
 * dialog's buttons move on or replay, or finish the game, and the high score and reached level are
 * saved under the "data" preferences.
 */
package com.alpha.hatchme;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback {


    BirdBoard birdBoard;
    CloudBoard cloudBoard;
    Handler handler;



    /**
     * Holds the surface bounds. Egg and EggSpecial use it to decide when they have left the
     * screen.
     */
    public static Rect canvas = new Rect();
    /**
     * Sets the vertical offset, 50 dp, below which the HUD text is drawn.
     */
    public static int top = 0;
    private Context mContext;
    private GameThread thread;
    private Paint paint;
    /**
     * This is true when the level ended by emptying the board and false when it failed. Both the
     * dialog and the saved level read it.
     */
    boolean isLevelComplete;
    Random random;
    App application;



    class GameThread extends Thread {
        private long mLastTime;
        private SurfaceHolder mSurfaceHolder;
        /**
         * mRun keeps the loop alive, while mSurfaceOK decides whether a canvas may be locked this
         * pass.
         */
        private boolean mRun = false;
        private boolean mSurfaceOK = false;

        public static final int STATE_RUNNING = 1;
        public static final int STATE_PAUSE = 2;

        private int mMode;

        /**
         * The constructor uses paint and mContext, which are set by GameView's constructor, and it
         * sets the static sprite sizes before newGame builds the BirdBoard. At density 2, eggs
         * become 80 by 104 px and birds 300 by 270 px.
         */
        public GameThread(SurfaceHolder surfaceHolder) {
            mSurfaceHolder = surfaceHolder;
            // Starts paused; newGame switches to running once the board exists.
            setState(STATE_PAUSE);

            paint.setColor(Color.YELLOW);
            paint.setTextSize(20 * Global.density);

            paint.setTextAlign(Paint.Align.LEFT);
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"neuropolxrg.ttf");
            typeface = Typeface.create(typeface, Typeface.BOLD);
            paint.setTypeface(typeface);




            paint.setShadowLayer(5, 10, 10, Color.GRAY);
            // All sizes are in dp scaled by density.
            Egg.W = (int) (Global.density * 40);
            Egg.H = (int) (Global.density * 52);

            Bird.W = (int) (Global.density * 150);
            Bird.H = (int) (Global.density * 135);

            Egg.BW = Egg.W;
            Egg.BH = (int) (Global.density * 36);

            // At 15 dp per frame and 40 ms frames, an egg falls about 375 dp per second.
            Egg.SPEED = (int) (Global.density * 15);


            newGame();

        }

        /**
         * Each call builds a fresh board and zeroes the score; the constructor calls it, so every
         * new thread starts a new game.
         */
        void newGame() {
            reset();
            birdBoard = new BirdBoard(mContext);
            mMode = STATE_RUNNING;
        }

        public void reset() {
            BirdBoard.score = 0;
        }

        public void pause() {
            synchronized (mSurfaceHolder) {
                if (mMode == STATE_RUNNING)
                    setState(STATE_PAUSE);
            }
        }

        public void resumeGame() {
            synchronized (mSurfaceHolder) {
                if (mMode == STATE_PAUSE) {
                    setState(STATE_RUNNING);
                }
            }
        }

        /**
         * Only the score is reset; the existing board is kept.
         */
        public void replay() {
            synchronized (mSurfaceHolder) {
                reset();
                mMode = STATE_RUNNING;
            }
        }

        @Override
        public void run() {
            // The loop sleeps until 40 ms after the previous frame started. With the last frame at
            // 1000 and now at 1025 it sleeps 15 ms; if a frame ran long it does not sleep at all.
            // Interrupts are ignored, and the loop simply re-checks mRun.
            while (mRun) {
                long now = System.currentTimeMillis();
                long sleepTime = mLastTime + FRAME_DELAY - now;
                if (sleepTime > 0) {
                    try {
                        sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                }
                mLastTime = System.currentTimeMillis();

                Canvas c = null;
                try {
                    if (surfaceOK()) {
                        c = mSurfaceHolder.lockCanvas(null);
                        if (c != null) {
                            synchronized (mSurfaceHolder) {
                                // mRun is checked again once the lock is held, so no frame is
                                // drawn after running was switched off while this thread waited.
                                if (mRun) doDraw(c);
                            }
                        }
                    }
                } finally {
                    // Posting in finally releases the canvas even if drawing throws.
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        private static final int FRAME_DELAY = 40;

        public void setRunning(boolean running) {
            mRun = running;
        }

        public void setState(int mode) {
            synchronized (mSurfaceHolder) {
                mMode = mode;
            }
        }

        public void setSurfaceOK(boolean b) {
            synchronized (mSurfaceHolder) {
                mSurfaceOK = b;
            }
        }

        public boolean surfaceOK() {
            synchronized (mSurfaceHolder) {
                return mSurfaceOK;
            }
        }

        /**
         * This relies on birdBoard from the constructor and cloudBoard from GameView. Every
         * surface change re-initialises both boards and restarts the flight.
         */
        public void setSurfaceSize(int width, int height) {
            synchronized (mSurfaceHolder) {
                canvas.set(0, 0, width, height);
                top = (int) (Global.density * 50);
                birdBoard.init();
                birdBoard.startFly();
                cloudBoard.init();
            }
        }


        boolean doTouchEvent(MotionEvent e) {
            synchronized (mSurfaceHolder) {
                int x = (int) e.getX();
                int y = (int) e.getY();

                // Only the initial press is forwarded to the board. Returning true still consumes
                // the rest of the gesture.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    birdBoard.newClick(x, y);
                }
                return true;
            }
        }

        private void drawBackground(Canvas c) {
            c.drawColor(ContextCompat.getColor(getContext(), R.color.sky));
        }

        private void drawBirds(Canvas c){

            birdBoard.drawNest(c);
            birdBoard.drawEggs(c);
            birdBoard.drawBirds(c);
            birdBoard.drawEggGrid(c);
            birdBoard.drawSmallBirds(c);

        }

        void drawScoreAndLife(Canvas c) {
            // Alpha is restored first because the egg-counter flicker may have lowered it on the
            // previous frame.
            paint.setAlpha(255);
            // The level index is zero-based, so it is shown plus one.
            String message = "Level - " + (birdBoard.getLevel() + 1);
            Rect bounds = new Rect();
            paint.getTextBounds(message, 0, message.length(), bounds);
            c.drawText(message, 5f, top + bounds.height() + 5, paint);
            message = "Score - " + BirdBoard.score;
            // The score line sits one text height below the level line.
            int y = top + bounds.height() + 5;
            paint.getTextBounds(message, 0, message.length(), bounds);
            c.drawText(message, 5f, y + bounds.height() + 5, paint);

            // flicker the egg counter when few eggs are left
            if(BirdBoard.eggsCount<=5) {
                // Both coin flips must succeed, so the counter flickers on about a quarter of the
                // frames.
                if(random.nextBoolean() && random.nextBoolean())
                    paint.setAlpha(random.nextInt(255));
            }

            message = "Eggs - " + BirdBoard.eggsCount;
            paint.getTextBounds(message, 0, message.length(), bounds);
            // The egg count is right-aligned with a 5 px margin.
            c.drawText(message, c.getWidth() - bounds.width() - 5, top + bounds.height() + 5, paint);
        }


        /**
         * Drawing the background first covers the previous frame. The match and level-end checks
         * run after drawing, and when paused nothing is drawn into the locked canvas.
         */
        private void doDraw(Canvas c) {
            if(mMode == STATE_RUNNING) {
                drawBackground(c);
                cloudBoard.drawClouds(c);
                drawBirds(c);
                drawScoreAndLife(c);

                birdBoard.checkEggs();

                checkLevelComplete();
            }

        }

        public void checkLevelComplete() {
            if(mMode != STATE_RUNNING) return;
            // If the board is empty, the level counts as complete even when isLevelFailed is also
            // true.
            if(birdBoard.isEmpty() || birdBoard.isLevelFailed()) {
                // Switching to pause before posting stops later frames from reaching this check,
                // so the dialog is posted once per level end.
                mMode = STATE_PAUSE;
                isLevelComplete =  birdBoard.isEmpty();

                // The dialog is built on the UI thread through the handler, because views cannot
                // be created from this game thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLevelDialog();
                    }
                });

                Log.i("checkLevelComplete","checkLevelComplete()");
            }
        }


        private void showLevelDialog() {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.level_complete);
            // Because the dialog is not cancelable, the player must pick one of its two buttons.
            dialog.setCancelable(false);

            Button btnReplay = dialog.findViewById(R.id.butReplay);
            btnReplay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The board is told whether the level was completed and decides whether to
                    // advance or repeat it.
                    birdBoard.nextLevel(isLevelComplete);
                    dialog.dismiss();
                }
            });


            TextView  tvLevel = dialog.findViewById(R.id.tvLevelComplete);
            // After a failure, or on the last level, the button reads Replay; otherwise it keeps
            // the layout's label.
            if(birdBoard.isLastLevel() || !isLevelComplete) {
                btnReplay.setText("Replay");
            }

            if(!isLevelComplete) {
                tvLevel.setText("Level Failed");
            }

            Button butCancel = dialog.findViewById(R.id.butCancel);

            butCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishGame();
                    dialog.dismiss();
                }
            });

            // The old score is read before saving, so the dialog compares against the stored
            // value. With 120 stored, a score of 150 shows 150 and saves it, while a score of 90
            // shows 120.
            String oldScore = getOldScore();
            updateHighScore(oldScore);

            TextView  tvScore = dialog.findViewById(R.id.tvHScore);
            if(Integer.parseInt(oldScore) >= BirdBoard.score){
                tvScore.setText("High Score  "+ oldScore);
            } else {
                tvScore.setText("High Score  "+ BirdBoard.score);
            }

            tvScore = dialog.findViewById(R.id.tvScore);
            tvScore.setText("Current Score  "+ BirdBoard.score);

            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
            tvLevel.startAnimation(anim);

            dialog.show();
            // Only a failed level also vibrates.
            if(isLevelComplete) {
                App.playSound(App.LEVEL_COMPLETE);
            } else {
                App.playSound(App.LEVEL_FAIL);
                application.vibrate();
            }
        }


        public void finishGame() {
           ((GameActivity)mContext).gameOver();
        }

        public String getOldScore() {
            SharedPreferences preferences = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
            return preferences.getString("highScore", "0");
        }

        /**
         * Scores are stored as strings, hence the parsing. The level is saved as index plus one
         * only after a completed level, and commit writes synchronously.
         */
        public void updateHighScore(String oldScore) {
            SharedPreferences preferences = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if(BirdBoard.score > Integer.parseInt(oldScore)) {
                editor.putString("highScore", BirdBoard.score+"");
            }
            if(isLevelComplete) {
                editor.putInt("level", birdBoard.getLevel() + 1);
            }
            editor.commit();
        }

    }

    public GameThread getThread(){
        return thread;
    }





    /**
     * paint and mContext must exist before surfaceCreated builds the GameThread, whose constructor
     * uses both.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("GameView",  "GameView constructor");

        paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
        cloudBoard = new CloudBoard();
        random = new Random();
        application = (App) getContext().getApplicationContext();
        mContext = context;
        getHolder().addCallback(this);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // thread is null until the surface is created; that case, and any other exception, returns
        // false.
        try{
            return thread.doTouchEvent(event);
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Losing focus, for example when the level dialog opens, pauses the game, and regaining focus
     * resumes it if it was paused.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.i("GameView",  "GameView.onWindowFocusChanged()");
        if (hasWindowFocus) {
            if(thread != null) thread.resumeGame();
        }
        else {
            if(thread != null) thread.pause();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i("GameView",  "GameView.surfaceChanged");
        // Sizing the boards comes before the OK flag, so the loop never draws boards that have not
        // been initialised.
        thread.setSurfaceSize(width, height);
        // Drawing begins only once this flag is set, after the boards are sized.
        thread.setSurfaceOK(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("GameView",  "GameView.surfaceCreated()");

        // Each new surface gets a new thread, and with it a new board and a reset score.
        thread = new GameThread(holder);
        setFocusable(true); // make sure we get key events
        setFocusableInTouchMode(true);
        thread.setRunning(true);
        thread.start();
        // The Handler is bound to the UI thread running this callback, which is where level
        // dialogs are posted.
        handler = new Handler();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both flags are cleared first, and then the join is retried until it succeeds, so this
        // method returns only after the loop has exited.
        thread.setSurfaceOK(false);
        thread.setRunning(false);

        boolean retry = true;
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }


    }

    public void pause(){
        try{
            // Exceptions are swallowed here, for example when no surface exists yet; resume does
            // not do the same.
            thread.pause();
        }catch(Exception e) {

        }
    }


    public void resume(){
        thread.resumeGame();
    }
}
