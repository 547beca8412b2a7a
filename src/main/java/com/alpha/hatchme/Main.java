/*
 * Shows the game's start menu: a full-screen custom view draws a sky, clouds and five stacked
 * buttons, and a banner ad sits over it. A press stores the touched button in CURR, which the
 * continuously redrawn view shows as highlighted. The release then starts the game, opens
 * settings, shows the high score or help, or closes the activity. Settings and game screens are
 * started for a result. onActivityResult then reloads preferences into App's static flags, or
 * marks a finished game's score for submission. Button rectangles are recomputed from the canvas
 * size on every draw.
 */
package com.alpha.hatchme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Main extends Activity implements View.OnTouchListener {

    /**
     * Request codes let onActivityResult tell which child activity returned, so they must stay
     * distinct.
     */
    private static final int RESULT_GAME = 2;
    private static final int RESULT_SETTINGS = 1;
    AdView adView;

    // App view
    MainView mv;
    App application;

    // Menu
    int MENU_W = 200, MENU_H = 45, MENU_PADDING = 5;
    Rect menu_play = new Rect(), menu_options = new Rect(),
            menu_hs = new Rect(), menu_help = new Rect(), menu_exit = new Rect();
    /**
     * Button indices stored in CURR, which both onTouch and the drawing code read; NONE means no
     * button is held.
     */
    final int PLAY = 0, OPTIONS = 1, HS = 2, HELP = 3, EXIT = 4, NONE = 5;
    int CURR = NONE;

    public static final String TAG = "Main";

    /**
     * Both flags are cleared in onPause; submitScore is set when the game screen returns
     * RESULT_OK.
     */
    boolean showLeaderBoard = false;
    boolean submitScore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android accepts window feature requests only
        // before content is set.
        setUpWindow(this);

        // keep a reference to the application
        application = (App) getApplication();

        Global.density = getResources().getDisplayMetrics().density;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A static rectangle the size of the whole display in pixels, set here before the game
        // screen can be opened.
        GameView.canvas.set(0, 0, metrics.widthPixels, metrics.heightPixels);

        mv = new MainView(this);
        mv.setOnTouchListener(this);

        // The ads SDK is initialized before the AdView is created and asked to load.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Create an ad.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create an ad request, registering the test devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .addTestDevice(getString(R.string.test_device1))
                .build();

        // Start loading the ad.
        adView.loadAd(adRequest);
        //Add the AdView to the view hierarchy.
        RelativeLayout r = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The ad is added after the menu view, so it is drawn on top of it, centred horizontally.
        r.addView(mv);
        r.addView(adView, params);

        setContentView(r);

        loadSettings();
    }

    /**
     * Window setup shared by the menu and the game screen.
     */
    static void setUpWindow(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Read before the menu's loadSettings runs at the end of its onCreate, so a changed
        // fullscreen setting applies from the next onCreate.
        if (App.isFullScreen) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The hardware volume keys then adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The ad view is paused, resumed and destroyed along with the activity's lifecycle.
        if (adView != null) {
            adView.pause();
        }

        showLeaderBoard = false;
        submitScore = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
    }


    void startGame() {
        Intent i = new Intent(this, GameActivity.class);
        startActivityForResult(i, RESULT_GAME);
    }

    public void showHelp() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background and a match-parent size let the help layout fill the
        // screen with its own styling.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.help);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        Button buRate = dialog.findViewById(R.id.buRate);
        buRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before the store page is opened through a view intent.
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.alpha.hatchme"));
                startActivity(intent);
            }
        });

        dialog.show();
    }

    public void showHighScore() {
        SharedPreferences prefs = getSharedPreferences("data",
                Context.MODE_PRIVATE);
        // The high score is stored as a string in the private "data" preferences; if none has been
        // saved, "0" is shown.
        String highScore = prefs.getString("highScore", "0");

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("High Score " + highScore);
        alert.setPositiveButton("OK", null);
        AlertDialog ad = alert.create();
        ad.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from settings always reloads preferences, whatever the result code; a game
        // return counts only with RESULT_OK.
        if (requestCode == RESULT_SETTINGS) {
            loadSettings();
        } else if (requestCode == RESULT_GAME) {
            if (resultCode == Activity.RESULT_OK) {
                submitScore = true;
            }
        }
    }

    public void loadSettings() {
        // Each setting defaults to true when its key has never been written.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        App.soundOn = sharedPref.getBoolean("sound", true);
        App.vibrateOn = sharedPref.getBoolean("vibration", true);
        App.isFullScreen = sharedPref.getBoolean("fullscreen", true);
    }

    public void showOptions() {
        Intent i = new Intent(this, Settings.class);
        startActivityForResult(i, RESULT_SETTINGS);
    }

    class MainView extends View {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        Rect r = new Rect();
        CloudBoard cb = new CloudBoard();
        Context context;

        public MainView(Context context) {
            super(context);
            this.context = context;
            // The text is black, in the bundled font, 13 dp in size, and horizontally centred on
            // the x passed to drawText.
            paint.setTextSize(Global.pxFromDp(context, 13));
            paint.setTextAlign(Paint.Align.CENTER);
            Typeface font = Typeface.createFromAsset(context.getAssets(), "joystix.otf");
            paint.setTypeface(font);
            paint.setColor(Color.BLACK);
            cb.init();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Button positions follow the current clip bounds, so a size change moves them on the
            // next frame.
            canvas.getClipBounds(bounds);

            setMenuRects(bounds);

            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.sky));

            cb.drawClouds(canvas);

            // The held button is drawn with the active bitmap, and each bitmap is scaled to fill
            // its rectangle.
            canvas.drawBitmap(CURR == PLAY ? Global.menu_act : Global.menu, null, menu_play, null);
            canvas.drawBitmap(CURR == OPTIONS ? Global.menu_act : Global.menu, null, menu_options, null);
            canvas.drawBitmap(CURR == HS ? Global.menu_act : Global.menu, null, menu_hs, null);
            canvas.drawBitmap(CURR == HELP ? Global.menu_act : Global.menu, null, menu_help, null);
            canvas.drawBitmap(CURR == EXIT ? Global.menu_act : Global.menu, null, menu_exit, null);

            // Leading spaces push each centred label to the right of its button's middle.
            String text = "       PLAY";
            // The height is measured once, from the PLAY label, and reused for every label.
            // drawText's y is the baseline, so adding half the height to centerY centres the text
            // roughly.
            paint.getTextBounds(text, 0, text.length(), r);
            canvas.drawText(text, menu_play.centerX(),
                    menu_play.centerY() + r.height() / 2, paint);
            canvas.drawText("       OPTIONS", menu_options.centerX(),
                    menu_options.centerY() + r.height() / 2, paint);
            canvas.drawText("      HIGHSCORE", menu_hs.centerX(),
                    menu_hs.centerY() + r.height() / 2, paint);
            canvas.drawText("       HELP", menu_help.centerX(),
                    menu_help.centerY() + r.height() / 2, paint);
            canvas.drawText("       EXIT", menu_exit.centerX(),
                    menu_exit.centerY() + r.height() / 2, paint);


            // Asks for another frame at once, so the view redraws continuously and the highlight
            // follows CURR.
            invalidate();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A release acts only if the press landed on a button. The action follows the button under
        // the release point, and CURR is reset so the highlight clears.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (CURR == NONE) {
                return true;
            }
            CURR = NONE;
            if (menu_play.contains(x, y)) {
                startGame();
            } else if (menu_options.contains(x, y)) {
                showOptions();
            } else if (menu_hs.contains(x, y)) {
                showHighScore();
            } else if (menu_help.contains(x, y)) {
                showHelp();
            } else if (menu_exit.contains(x, y)) {
                finish();
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press highlights the button under it and plays a click; outside every button, CURR
            // stays NONE.
            CURR = NONE;
            if (menu_play.contains(x, y)) {
                CURR = PLAY;
                App.playSound(App.CLICK);
            } else if (menu_options.contains(x, y)) {
                CURR = OPTIONS;
                App.playSound(App.CLICK);
            } else if (menu_hs.contains(x, y)) {
                CURR = HS;
                App.playSound(App.CLICK);
            } else if (menu_help.contains(x, y)) {
                CURR = HELP;
                App.playSound(App.CLICK);
            } else if (menu_exit.contains(x, y)) {
                CURR = EXIT;
                App.playSound(App.CLICK);
            }
        }
        // Every event is consumed, so the following up event still reaches this listener.
        return true;
    }

    void setMenuRects(Rect bounds) {
        MENU_W = Global.pxFromDp(this, 200);
        MENU_H = Global.pxFromDp(this, 45);
        // Example: with MENU_H at 90 px, H_REQUIRED is 90*5+5*5 = 475. On a 1920 px tall canvas
        // the stack starts at 1445; on a 400 px canvas, 400-475 = -75, which is raised to the 50
        // dp minimum.
        int H_REQUIRED = MENU_H * 5 + MENU_PADDING * 5;

        int MENU_Y_START = bounds.height() - H_REQUIRED;
        int minTop = Global.pxFromDp(this, 50);
        if (MENU_Y_START < minTop) {
            MENU_Y_START = minTop;
        }

        // Buttons are centred horizontally, each MENU_H + MENU_PADDING below the previous one.
        // With only four gaps, the exit button ends MENU_PADDING above the bottom edge when the
        // start is not clamped.
        int x0 = bounds.centerX() - MENU_W / 2;
        menu_play.set(x0, MENU_Y_START, x0 + MENU_W, MENU_Y_START + MENU_H);

        menu_options.set(x0, MENU_Y_START + (MENU_H + MENU_PADDING),
                x0 + MENU_W, MENU_Y_START + MENU_H * 2 + MENU_PADDING);
        int yHs = MENU_Y_START + MENU_H * 2 + MENU_PADDING * 2;
        menu_hs.set(x0, yHs, x0 + MENU_W, yHs + MENU_H);
        int yHelp = yHs + MENU_H + MENU_PADDING;
        menu_help.set(x0, yHelp, x0 + MENU_W, yHelp + MENU_H);
        int yExit = yHelp + MENU_H + MENU_PADDING;
        menu_exit.set(x0, yExit, x0 + MENU_W, yExit + MENU_H);
    }
}
