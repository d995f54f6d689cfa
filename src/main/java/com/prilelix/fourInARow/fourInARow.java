/*
 * Runs a four-in-a-row game on a 7-column board, with the whole view tree built in code. Touches,
 * digit keys and the column buttons become moves on realPlayfield; the CPU's reply is computed on
 * calcPlayfield, a copy, through calcCPUMove and placed with executeMove. Game flow is held in
 * static GameConstants fields (gameStatus, activePlayer, desiredGameStatus), and toIntro, toGame
 * and toAfterGame switch buttons, banner visibility and repaint to match. Ads appear between games
 * only once age verification and consent allow them, with an in-app WebView dialog used when no
 * interstitial is loaded. Settings and counters are read from private preferences in onCreate and
 * written in onPause, while a running game is kept across recreation in the instance-state bundle.
 */
package com.prilelix.fourInARow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilelix.framework.AboutDialog;
import com.prilelix.framework.AgeVerification;
import com.prilelix.framework.LevelListDialog;
import com.prilelix.framework.SettingsDialog;
import com.prilelix.framework.Storage;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Date;
import java.util.Random;

public class fourInARow extends Activity implements View.OnClickListener, View.OnTouchListener, View.OnKeyListener, DialogInterface.OnClickListener {

    /**
     * Root vertical layout used as the content view; it holds the inflated menu bar and
     * innerLayout, and switchToDesiredGameStatus puts it back after an interstitial has replaced
     * it.
     */
    public LinearLayout screenLayout;

    /**
     * False when the device runs in TV UI mode. It decides whether the EULA dialog is shown, which
     * texts are used and, through okToShowAds, whether any ad may appear.
     */
    public boolean browserAvailable;
    public graphicsConstants gc;
    public constants cn;
    /**
     * realPlayfield is the board that is shown and played on. calcPlayfield receives a copy for
     * the CPU search, and setting its breakMove flag is how every stop path here asks a running
     * search to end.
     */
    public playfield realPlayfield, calcPlayfield;
    public GameView gameView;
    public ChangeStatus changeStatus;
    public Storage storage;
    public AgeVerification ageVerification;

    private boolean toastShown = false;

    /**
     * onClick(DialogInterface) tells these dialogs apart by identity, so each field must hold the
     * instance that is currently showing.
     */
    private Dialog rate, instructions, about;

    private AboutDialog aboutDialog;
    private SettingsDialog settingsDialog;
    private LevelListDialog levelDialog;

    /**
     * One button per column, where the index equals the column number (0 to 6) passed to
     * buttonPush. doLayout creates them labelled 1 to 7, with ids 200 to 206.
     */
    public Button button[];  // buttons to press
    /**
     * The buttons change role by state. In a game goPlayerButton is Undo, goCPUButton is disabled
     * and quitButton shows X to abort. Outside a game they start newGame(1) or newGame(2) and open
     * the level dialog.
     */
    public Button goPlayerButton, goCPUButton, quitButton;  // buttons
    public LinearLayout buttonLayout1;
    private LinearLayout buttonLayout2; // layout for game buttons
    private LinearLayout textLayout, gameLayout, innerLayout; // layout for text output
    public TextView infoTextView, levelTextView; // output of information during the game
    private Paint cPaint;  // paint is used for calculating the text width
    private AdjustMenuText adjustMenuText;
    private RelativeLayout relativeLayout;
    private LinearLayout interstitialLayout;
    private Dialog eula;
    private Dialog internalAd;
    private Dialog update;
    private UpdateText updateText;
    private Dialog goPaid;
    private Dialog goMandatoryPaid;
    /**
     * Persisted under the key eula5Accepted. A negative answer on the EULA dialog finishes the
     * activity.
     */
    private boolean eulaAccepted;
    /**
     * When false, createAdRequest adds the npa extra so that requests are non-personalized. Only
     * actionAdConsentStatus changes it.
     */
    private boolean personalizedAdsAccepted;
    /**
     * Passed to calcPlayfield.autoMove so that the search knows which side opened the game.
     * newGame sets it from its starter argument.
     */
    private boolean playerOneStarted;  // stores if player one started this game or player two

    public AdView adView;  // AdMob Ad view

    /**
     * Target of the internal ad dialog's positive button. It is set when the ad WebView finishes
     * or fails loading; while still null, the default target URL is used.
     */
    private String currentTargetUrl;

    /**
     * Non-null only between a successful load and the moment the ad is shown, dismissed or fails
     * to show. interstitialReady uses exactly this test.
     */
    private InterstitialAd interstitial;
    /**
     * The counters survive both preferences and the instance bundle. toAfterGame increments
     * rateCounter and paidCounter to decide when to show the rate and full-version prompts.
     */
    private int interstitialCounter;
    private int rateCounter;
    private int paidCounter;

    private move mv;  // move to execute

    /**
     * Reseeded with the current time in doLayout. calcCPUMove uses it to choose when the low
     * levels play a random move.
     */
    private Random random = new Random();

    /**
     * True only on a fresh start without saved state, so a check for updates runs once per launch
     * and not after a rotation.
     */
    public boolean checkUpdate;
    public boolean updateDialogShown = false;

    // Update Text Sizes for Intro Menu
    Button mB;
    TextPaint textPaint = null;
    int newTextSize;
    /**
     * Last measured size of the first menu-bar button. adjustIntroMenuTextSize recomputes the text
     * size only when this size changes, which keeps repeated layout passes cheap.
     */
    int oldWidth = 0;
    int oldHeight = 0;
    /**
     * Share of the button width that the measure string may fill when text is sized. yFactor
     * appears only in the log output.
     */
    private final float xFactor = 0.7f;
    private final float yFactor = 0.25f;
    /**
     * Ratio of available width to text width, computed in setText and mapped there to a text
     * scale.
     */
    private float factor;

    // select Level params
    private  Paint tPaint;

    // Update Text Sizes for Game Screen Buttons
    private boolean adsAccepted;
    Button mBGame;
    TextPaint textPaintGame = null;
    int newTextSizeGame;
    int oldWidthGame = 0;
    int oldHeightGame = 0;
    private final float xFactorGame = 0.7f;
    private final float yFactorGame = 0.25f;

    /**
     * Shared request used for both the banner and interstitial loads. createAdRequest rebuilds it
     * whenever consent or age status changes.
     */
    public AdRequest ar;

    /**
     * Set true at start and each time the internal ad dialog is answered.
     */
    public boolean reloadAdUrls;

    /**
     * These runnables are created once and posted again and again to the UI thread.
     */
    private LoadInternalAd li;
    private DisplayInterstitial di;
    private View menuBar;


    private HardVisibilityChange hardVisibilityChange;

    /**
     * Runs on the UI thread after displayInterstitial posts it. It shows the loaded AdMob
     * interstitial, or otherwise the internal WebView ad dialog. Either route ends in
     * switchToDesiredGameStatus, which restores the state that the caller stored in
     * GameConstants.desiredGameStatus.
     */
    private class DisplayInterstitial implements Runnable {
        fourInARow app;
        Activity activity;

        DisplayInterstitial(fourInARow w, Activity act) {
            app = w;
            activity = act;
        }

        public void run() {
            // The status changes before any check, so onTouchEvent and the column buttons, which
            // act only in IN_GAME, ignore input while an ad is up.
            GameConstants.gameStatus = GameConstants.IN_INTERSTITIAL;
            if (okToShowAds()) {
                if (interstitialReady()) {
                    Log.i("4inaRow", "displayInterstitial: displayInterstitial() executed");
                    // The gradient layout replaces screenLayout behind the full-screen ad. The
                    // dismiss and fail callbacks in createInterstitial call
                    // switchToDesiredGameStatus(true) to restore it.
                    activity.setContentView(interstitialLayout, new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));
                    interstitial.show(app);  // will show Full-Screen Ad
                } else {
                    showInternalAd();
                }
            } else {
                Log.i("4inaRow", "displayInterstitial: not ok to show Ads");
                showInternalAd();
            }
        }
    }

    /**
     * Chooses a horizontal text scale so that the text fits its share of textLayout: two thirds
     * for infoTextView and one third for levelTextView. Example: a 600 px layout and info text
     * measuring 500 px give factor 400/500 = 0.8, so the scale is 0.5. Text measuring 900 px gives
     * factor about 0.44, so the scale is 0.25. Before layout, when the width is 0, the factor is 0
     * and the scale stays 1.
     */
    public void                             // show update TextViews
    setText(TextView v, String t) {
        // A single UpdateText is reused and read only when it runs. If two setText calls come
        // before the posted run, both runs show the later text.
        if (updateText == null) updateText = new UpdateText();
        updateText.textView = v;
        updateText.content = t;

        if (cPaint == null) cPaint = new Paint(); // calculate Width needed for requested Text
        // The measuring paint copies the target view's typeface and size, with scale 1, so
        // measureText returns the unscaled width that the factor compares against.
        cPaint.setTypeface(v.getTypeface());
        cPaint.setTextSize(v.getTextSize());
        cPaint.setTextScaleX(1.0f);
        updateText.scale = 1.0f;
        if (v.equals(infoTextView))
            factor = (Math.round(textLayout.getWidth() * 2f / 3f)) / cPaint.measureText(t);
        else if (v.equals(levelTextView))
            factor = (Math.round(textLayout.getWidth() * 1f / 3f)) / cPaint.measureText(t);
        else factor = 1f;
        if (factor >= 1f || factor <= 0f) updateText.scale = 1.0f;           // don't change text size
        else if (factor < 1f && factor >= 0.5f) updateText.scale = 0.5f;     // compress
        else updateText.scale = 0.25f;     // compress
        // Posting lets callers off the UI thread, such as calcCPUMove, change views safely.
        gameLayout.post(updateText); //	execute Text Update from UI thread
    }

    /**
     * Built once and reused. The chosen level comes back through actionLevelSelectResult.
     */
    public void showLevelDialog() {
        if (levelDialog == null) levelDialog = new LevelListDialog(this, this);
        levelDialog.show();
    }

    /**
     * Uses the stored publisher link, or the default one when none is stored. Any failure to start
     * the view intent shows the code-1 toast and is otherwise ignored.
     */
    public void showMoreGames() {
        try {
            Intent ve = new Intent(Intent.ACTION_VIEW);
            if (storage.publisher == null)
                ve.setData(Uri.parse(storage.getDefaultPublisher()));
            else ve.setData(Uri.parse(storage.publisher));
            startActivity(ve);
        } catch (Exception e) { showOperationFailedToast(01); }
    }


    public void actionLevelSelectResult(int result) {
        doLevelSwitch(result);
    }

    /**
     * Only flips the shared flag. buttonPush and executeMove read it before each sound, and
     * onPause persists it.
     */
    public void toggleSound() {
        GameConstants.playSounds = !GameConstants.playSounds;
        if (GameConstants.playSounds) {
            showToast(getRString(R.string.soundOnOff) + " " + getRString(R.string.on));
        } else showToast(getRString(R.string.soundOnOff) + " " + getRString(R.string.off));
    }

    public void toggleButtons() {
        GameConstants.showButtons = !GameConstants.showButtons;
        setButtons();
    }

    /**
     * Adds buttonLayout1 at index 0 of gameLayout, above the game view, or removes it. An
     * exception, for example from adding a view that already has a parent, is only printed.
     * onCreate calls this only when the buttons are hidden, because doLayout has already added
     * them.
     */
    public void setButtons() {
        try {
            if (GameConstants.showButtons)
                gameLayout.addView(buttonLayout1, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            else
                gameLayout.removeView(buttonLayout1);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The game thread picks up changeColors to redraw with the other palette. Nothing here
     * repaints directly.
     */
    public void toggleGfx() {
        GameConstants.colorblind = !GameConstants.colorblind;
        gameView.gameThread.changeColors = true;
    }

    public void toggleAnimation() {
        GameConstants.animationOn = !GameConstants.animationOn;
        if (GameConstants.animationOn) {
            showToast(getRString(R.string.menuAnimation) + " " + getRString(R.string.on));
        } else showToast(getRString(R.string.menuAnimation) + " " + getRString(R.string.off));
    }

    /**
     * Turning confirmation off clears a pending half-confirmed selection. A currentColumn of -1
     * means no column is highlighted, and the old column is repainted to remove its highlight.
     */
    public void toggleConfirmation() {
        GameConstants.confirmMove = !GameConstants.confirmMove;
        if (!GameConstants.confirmMove) {
            realPlayfield.repaintColumn(realPlayfield.currentColumn);
            realPlayfield.currentColumn = -1;
            repaint();
        }
        if (GameConstants.confirmMove) {
            showToast(getRString(R.string.menuConfirm) + " " + getRString(R.string.on));
        } else showToast(getRString(R.string.menuConfirm) + " " + getRString(R.string.off));
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. Storage and ageVerification must exist before preferences
        // fill them. The ad decision comes before doLayout, because doLayout calls createAd, which
        // checks okToShowAds. gc.init must precede doLayout, which sizes every view from gc.
        // doLayout creates realPlayfield, which every later step uses.
        super.onCreate(savedInstanceState);
        Log.i("4inaRow", "*********************");
        Log.i("4inaRow", "* Application start *");
        Log.i("4inaRow", "*********************");

        browserAvailable = browserAvailable();
        storage = new Storage(this, checkPlayServices(), browserAvailable);
        ageVerification = new AgeVerification(this);
        reloadAdUrls = true;

        Log.i("4inaRow", "Browser available = " + String.valueOf(browserAvailable));
        gc = new graphicsConstants();

        // Only a fresh launch has no saved bundle; a recreation after rotation carries one.
        if (savedInstanceState == null) checkUpdate = true;  // remember to check for updates
        else checkUpdate = false;

        gc.surfaceExists = false;
        cn = new constants();
        cn.initSounds(this);  // this initializes sounds

        //load saved preferences
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // When preferences are present, every setting and counter is loaded, with the defaults
        // shown used for keys that were never stored.
        if (settings != null) {
            eulaAccepted = settings.getBoolean("eula5Accepted", false); // End User License Agreement
            GameConstants.confirmMove = settings.getBoolean("confirmMove", true); // ask to confirm moves
            GameConstants.animationOn = settings.getBoolean("animationOn", true);
            GameConstants.colorblind = settings.getBoolean("colorblind", false);
            GameConstants.showMenu = settings.getBoolean("showMenu", true);
            GameConstants.showButtons = settings.getBoolean("showButtons", true);
            GameConstants.playSounds = settings.getBoolean("playSounds", true);
            storage.retrievePreferences(settings);
            interstitialCounter = settings.getInt("interstitialCounter", 0);
            rateCounter = settings.getInt("rateCounter", 0);
            paidCounter = settings.getInt("paidCounter", 0);
            ageVerification.getFromPreferences(settings);
        } else {
            interstitialCounter = 0;
            rateCounter = 0;
            paidCounter = 0;
        }

        // There are three outcomes. An invalid stored confirmation starts checkAge, which reports
        // back through actionAgeVerificationStatus. A valid adult confirmation starts the consent
        // flow. A valid non-adult confirmation enables ads at once. Without a browser, adsAccepted
        // stays false and no ad is ever shown.
        if (browserAvailable) {
            if(!ageVerification.confirmationIsValid()){ // stored Age confirmation is not valid anymore
                ageVerification.checkAge();  // determine if user is adult or not
            } else if(ageVerification.userIsAdult()){ // is relevant if user is adult or not
                determineAdConsentStatus();
            } else adsAccepted = true;
        }

        gc.init(this, getResources().getConfiguration().orientation, getResources().getDisplayMetrics().heightPixels);  // initialize dpi-dependent GUI-Components

        screenLayout = new LinearLayout(this);
        screenLayout.setOrientation(LinearLayout.VERTICAL);
        screenLayout.setBackgroundResource(R.drawable.paper);
        screenLayout.setSoundEffectsEnabled(true);  // enable sound feedback
        doLayout();  // organize the layout

        if (!GameConstants.showButtons) setButtons(); // show or hide buttons depending on settings

        // Difficulty 1 is only a starting value. On a fresh start the stored level (default 5)
        // replaces it, and after recreation restoreState replaces it.
        realPlayfield.setDifficulty(1); // default setting when game started
        GameConstants.inCPUMove = false;

        setContentView(screenLayout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // The EULA is asked for only on devices without a browser, and only until it has been
        // accepted once.
        if (!browserAvailable) showEula();  // confirm eula only if there is no browser

        // The saved game lives under the key 4inARow, written by onSaveInstanceState. A bundle
        // without that entry falls back to the intro screen.
        if (savedInstanceState == null) {
            if (settings != null) doLevelSwitch(settings.getInt("difficulty", 5));  // restore level
            toIntro();
        } else {
            Bundle savedGameState = savedInstanceState.getBundle("4inARow");
            if (savedGameState != null) restoreState(savedGameState);
            else toIntro();
        }
        Log.i("4inaRow", "onCreate completed");
    }

    public String getRString(int i) {
        return super.getString(i);
    }

    /**
     * Dispatch compares the dialog with each stored field, checking positive and negative buttons
     * separately. The failure codes 06 and 07 are octal literals equal to 6 and 7. The codes show
     * which intent could not be started.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (dialog == eula) {
                eulaAccepted = true;
                showAd();
            } else if (dialog == rate) {
                try {
                    Intent ve = new Intent(Intent.ACTION_VIEW);
                    ve.setData(Uri.parse(getRString(R.string.packageName)));
                    startActivity(ve);
                } catch (Exception e) { showOperationFailedToast(06); }
            } else if ((dialog == update)) {
                try {
                    Intent ve = new Intent(Intent.ACTION_VIEW);
                    // With Play services the store package link is used; without them the plain
                    // update URL is used.
                    if (storage.playServicesAvailable)
                        ve.setData(Uri.parse(getRString(R.string.packageName)));
                    else ve.setData(Uri.parse(getRString(R.string.updateURL)));
                    startActivity(ve);
                } catch (Exception e) { showOperationFailedToast(07); }

            } else if (dialog == goPaid) {
                try{
                    Intent ve = new Intent(Intent.ACTION_VIEW);
                    ve.setData(Uri.parse(getRString(R.string.packageNameFull)));
                    startActivity(ve);
                } catch (Exception e) { showOperationFailedToast(9); }
                }
             else if (dialog == goMandatoryPaid) {
                try{
                    Intent ve = new Intent(Intent.ACTION_VIEW);
                    ve.setData(Uri.parse(getRString(R.string.packageNameFull)));
                    startActivity(ve);
                    // The activity finishes only after the full-version link has opened. If that
                    // fails, the consent form is forced back up so the user can still choose ads.
                    finish();
                } catch (Exception e) {
                    showOperationFailedToast(10);
                    loadConsentForm(true); // try to load Form again
                }
            } else if (dialog == internalAd) { // user wants product advertised
                try {
                    Intent ve = new Intent(Intent.ACTION_VIEW);
                    if (currentTargetUrl != null) ve.setData(Uri.parse(currentTargetUrl));
                    else ve.setData(Uri.parse(storage.getDefaultTargetURL()));
                    startActivity(ve);
                    webviewUsed = true;
                    reloadAdUrls = true;
                    switchToDesiredGameStatus(true);  // continue with the game
                } catch (Exception e) {
                    showToast(getRString(R.string.operationFailed));
                    webviewUsed = true;
                    reloadAdUrls = true;
                    switchToDesiredGameStatus(false);  // continue with the game
                }
            }
        } else {  // NEGATIVE Button has been clicked !!
            if (dialog == eula) {
                finish();
            } else if (dialog == goMandatoryPaid) {
                determineAdConsentStatus(); // show Ads personalized or not
            } else if (dialog == internalAd) {
                webviewUsed = true;
                reloadAdUrls = true;
                switchToDesiredGameStatus(false);
            }
        }
    }

    /**
     * Shows a dialog asking the user to rate the product.
     * If user rates he will be sent to the store.
     */
    public void showRateDialog() {
        // A new dialog is built on each call. The isFinishing check keeps it from being shown on a
        // closing activity, which would fail for lack of a window.
        rate =
            new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                .setTitle(getRString(R.string.rateTheGame))
                .setPositiveButton(getRString(R.string.rateNow), this)
                .setNegativeButton(getRString(R.string.noRate), this)
                .setCancelable(false)
                .setMessage(getRString(R.string.whyRate)).create();
        if (!isFinishing()) {
            rate.show();
        }
    }

    /**
     * Its OK button reaches onClick(DialogInterface), where no branch matches, so it only
     * dismisses.
     */
    public void showInstructions() {
        instructions =
            new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                .setTitle(getRString(R.string.instructions))
                .setPositiveButton(getRString(R.string.ok), this)
                .setCancelable(false)
                .setMessage(getRString(R.string.instructions_text)).create();
        if (!isFinishing()) {
            instructions.show();
        }
    }

    /**
     * Shows a dialog asking whether the user accepts the eula or not.
     */
    public void showEula() {
        Log.i("4inaRow", "ShowEula()");
        if (!eulaAccepted) {
            if (eula == null) {
                TextView aboutText = new TextView(this);
                if (browserAvailable) aboutText.setText(R.string.eula_text);
                else aboutText.setText(R.string.eula_text_noBrowser);
                aboutText.setMovementMethod(LinkMovementMethod.getInstance());
                aboutText.setBackgroundColor(Color.LTGRAY);
                aboutText.setTextColor(Color.BLACK);
                eula =
                    new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                        .setTitle(getRString(R.string.eula))
                        .setPositiveButton(getRString(R.string.accept), this)
                        .setNegativeButton(getRString(R.string.no_accept), this)
                        .setCancelable(false).setView(aboutText).create();
            }
            if (!isFinishing()) {
                eula.show();
            }
        }
    }

    /**
     * Shown at most once per activity instance, because updateDialogShown is never reset here.
     */
    public void showUpdateDialog() {
        if (!updateDialogShown) {
            updateDialogShown = true;
            update =
                new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                    .setTitle(getRString(R.string.update))
                    .setPositiveButton(getRString(R.string.updateNow), this)
                    .setNegativeButton(getRString(R.string.noUpdate), this)
                    .setCancelable(false)
                    .setMessage(getRString(R.string.updateText)).create();
            if (!isFinishing()) update.show();
        }
    }


    /**
     * Only during a game do keys 1 to 7 play columns 0 to 6, X abort and U undo. Digit keys play
     * at once, without the two-tap confirmation used for touch. Every other key, and every key
     * outside a game, goes to the superclass so that Back and similar keys keep their default
     * behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // undo button moves back!
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (GameConstants.gameStatus == GameConstants.IN_GAME) {
                if (keyCode == KeyEvent.KEYCODE_1) {
                    buttonPush(0);
                } else if (keyCode == KeyEvent.KEYCODE_2) {
                    buttonPush(1);
                } else if (keyCode == KeyEvent.KEYCODE_3) {
                    buttonPush(2);
                } else if (keyCode == KeyEvent.KEYCODE_4) {
                    buttonPush(3);
                } else if (keyCode == KeyEvent.KEYCODE_5) {
                    buttonPush(4);
                } else if (keyCode == KeyEvent.KEYCODE_6) {
                    buttonPush(5);
                } else if (keyCode == KeyEvent.KEYCODE_7) {
                    buttonPush(6);
                } else if (keyCode == KeyEvent.KEYCODE_X) {
                    setText(infoTextView, getRString(R.string.gameAborted));
                    toAfterGame();
                    repaint();
                } else if (keyCode == KeyEvent.KEYCODE_U) {
                    undo();
                    repaint();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards an event only when the touched view equals realPlayfield. Anything else is reported
     * as not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.equals(realPlayfield)) return onTouchEvent(event);
        else return false;
    }

    /**
     * The column is derived from the touch x. Example: gameView width 740, left padding 10 and
     * fieldXOffset 20 give playfieldWidth 740 - 20 - 40 = 680 and columnX 680 / 7 = 97 (integer
     * division). A touch at x = 300 gives (300 - 10 - 20) / 97 = 2.78, which floors to column 2.
     * Results are clamped to 0 to 6, so touches in the margins hit the edge columns.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX;
        int columnX, playfieldWidth, playfieldXOffset, column;
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {  // Choose a button when touched and if it is possible
            touchX = event.getX();  // get the touch on the field
            // get playfield's width and playfieldXOffset from GameView
            playfieldWidth = gameView.getWidth() - (2 * gameView.getPaddingLeft()) - (2 * gameView.fieldXOffset);
            // calculate clicked column
            columnX = playfieldWidth / 7;
            column = (int) Math
                .floor((touchX - gameView.getPaddingLeft() - gameView.fieldXOffset) / columnX);
            if (column < 0) column = 0;
            else if (column > 6) column = 6;
            // Only finger-down counts, and only while a human is to move: the PLAYER's turn, or
            // either turn in two-player mode.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) &&
                    ((GameConstants.gameStatus == GameConstants.IN_GAME
                        && GameConstants.activePlayer == GameConstants.PLAYER) ||
                    (GameConstants.gameStatus == GameConstants.IN_GAME
                        && GameConstants.activePlayer == GameConstants.CPU
                        && realPlayfield.getNumberOfPlayers() == 2))) {
                // With confirmation on, the first tap highlights a column and a second tap on the
                // same column plays it. A tap on another column only moves the highlight there.
                if (column == realPlayfield.currentColumn || !GameConstants.confirmMove) {  // already selected column has been chosen again OR moves don't need to be confirmed
                    realPlayfield.repaintColumn(realPlayfield.currentColumn);  // remove highlight artifacts
                    realPlayfield.currentColumn = -1;
                    repaint();
                    buttonPush(column);  // make that move
                } else  {  // user needs to confirm move on another button
                    realPlayfield.repaintColumn(realPlayfield.currentColumn);  // remove highlight artifacts
                    setText(infoTextView, getRString(R.string.tabAgain));
                    realPlayfield.currentColumn = column;  // select column
                    repaint();
                }
            }
        }
        // Always returns true, so touches count as handled even when no game is running.
        return true;
    }

    /**
     * The active player is swapped only when the playfield really took a move back. An undo on an
     * empty board leaves the turn unchanged.
     */
    public synchronized boolean doUndo() {
        boolean result = realPlayfield.undo();
        if (result) {
            if (GameConstants.activePlayer == GameConstants.PLAYER) GameConstants.activePlayer = GameConstants.CPU;
            else GameConstants.activePlayer = GameConstants.PLAYER;
        }
        return result;
    }

    /**
     * Stops a running CPU search first. In one-player mode on the human's turn, two moves are
     * undone, the CPU reply and the human's move, so the human moves again. If only the CPU's
     * opening move existed, the second undo fails, the CPU stays active and is triggered to play
     * again. During the CPU's turn, a single undo removes the human's last move.
     */
    public synchronized void undo() {
        if (GameConstants.inCPUMove) {
            calcPlayfield.breakMove = true;
        }
        if (realPlayfield.getNumberOfPlayers() == 1) {
            if (GameConstants.activePlayer == GameConstants.PLAYER) {
                if (doUndo()) doUndo();
            } else { // active player == Player 2
                doUndo();
            }
            if (GameConstants.activePlayer == GameConstants.CPU) gameView.cpuMoveThread.triggerCPUMove = true;
        } else {
            doUndo();
        }
    }


    public synchronized void buttonPush(int buttonNumber) {
        // buttonNumber is the column, 0 to 6. If executeMove rejects the move, nothing follows: no
        // sound, no player change. It is synchronized so that the game thread's two-player text
        // cannot fall between a game's last move and its result.
        if (realPlayfield.executeMove(new move(buttonNumber), GameConstants.activePlayer, true)) {
            // Nothing below runs unless the move was accepted, for example when the column is not
            // full.
            if (GameConstants.playSounds)
                cn.soundPool.play(cn.soundPoolMap.get(GameConstants.CLICK_SOUND), 1f, 1f, 1, 0, 1f);  // play sound: move has been done
            // Win and draw are tested before the turn passes. While the game goes on, the game
            // thread's timer restarts for the next player.
            if (!realPlayfield.Sieg() && realPlayfield.moreMovesPossible()) { // change player if possible
                gameView.gameThread.resetTime();
                if (GameConstants.activePlayer == GameConstants.PLAYER) {
                    GameConstants.activePlayer = GameConstants.CPU;
                } else {
                    GameConstants.activePlayer = GameConstants.PLAYER;
                }
                // In one-player mode the turn is handed to cpuMoveThread by setting its flag, and
                // the search runs there, not on this thread.
                if (realPlayfield.getNumberOfPlayers() == 1) {
                    gameView.cpuMoveThread.triggerCPUMove = true; // trigger CPU Move
                }
            } else { // Move can't be switched or there is a Sieg !!
                // activePlayer has not been switched yet, so it still names the side that just
                // won. In one-player mode only the human can win through this path, because CPU
                // moves go through executeMove.
                if (realPlayfield.Sieg()) {
                    realPlayfield.highlightSieg();  // highlight who won
                    if (GameConstants.playSounds)
                        cn.soundPool.play(cn.soundPoolMap.get(GameConstants.CLING_SOUND), 1f, 1f, 1, 0, 1f);
                    if (realPlayfield.getNumberOfPlayers() == 1) setText(infoTextView, getRString(R.string.youWin));
                    else if (GameConstants.activePlayer == GameConstants.PLAYER ) setText(infoTextView, getRString(R.string.player1Wins));
                    else setText(infoTextView, getRString(R.string.player2Wins));
                } else {
                    setText(infoTextView, getRString(R.string.drawn)); //no more moves possible, but no win
                }
                // The status is left at IN_AFTER_GAME1; toAfterGame, which sets IN_AFTER_GAME2, is
                // not called from here.
                GameConstants.gameStatus = GameConstants.IN_AFTER_GAME1;
            }
        }
    }

    /**
     * Handle button clicks
     *
     * @param v the clicked view
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        if (v.getId() == R.id.button_info) {
            showAboutDialog();
        } else if (v.getId() == R.id.button_settings) {
            showSettingsDialog();
        } else if (v.getId() == R.id.button_more_games) {
            showMoreGames();
        } else if (v.getId() == R.id.button_level) {
            showLevelDialog();
        } else if (v.getId() == R.id.button_about_ok) {
            if (about != null) about.dismiss();
        }
        if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME1 || GameConstants.gameStatus == GameConstants.IN_AFTER_GAME2
                || GameConstants.gameStatus == GameConstants.IN_INTRO) {
            if (v.equals(goCPUButton)) {
                newGame(2);
            } else if (v.equals(goPlayerButton)) {
                newGame(1);
            } else if (v.equals(quitButton)) {
                showLevelDialog();
            }
        }
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            if (v.equals(quitButton)) {
                setText(infoTextView, getRString(R.string.gameAborted));
                toAfterGame();
                repaint();
            }
        }
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            if (v.equals(goPlayerButton) || v.equals(goCPUButton)) {
                undo();
                repaint();
            }
        }

        // Column buttons act only while a human is to move, with the same rule as for touch.
        if (GameConstants.gameStatus == GameConstants.IN_GAME && GameConstants.activePlayer == GameConstants.PLAYER
                || GameConstants.gameStatus == GameConstants.IN_GAME && GameConstants.activePlayer == GameConstants.CPU &&
                realPlayfield.getNumberOfPlayers() == 2) {
            for (int i = 0; i < 7; i++) {
                if (v.equals(button[i])) {
                    buttonPush(i);
                }
            }
        }
    }

    /* (non-Javadoc)
     * Method is called when the activity is minimized or when call comes in.
     * Threads are stopped, prefs stored
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Log.i("4inaRow", "onPause() called");
        gameView.stopThreads();
        Log.i("4inaRow", "onPause() Threads stopped");
        if (adView != null) adView.pause();
        super.onPause();
        Log.i("4inaRow", "super.onPause() completed");
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putBoolean("eula5Accepted", eulaAccepted);
        editor.putBoolean("confirmMove", GameConstants.confirmMove);
        editor.putBoolean("animationOn", GameConstants.animationOn);
        editor.putBoolean("colorblind", GameConstants.colorblind);
        editor.putBoolean("showMenu", GameConstants.showMenu);
        editor.putBoolean("showButtons", GameConstants.showButtons);
        editor.putBoolean("playSounds", GameConstants.playSounds);
        editor.putInt("difficulty", realPlayfield.getDifficulty());
        editor.putInt("interstitialCounter", interstitialCounter);
        editor.putInt("paidCounter", paidCounter);
        editor.putInt("rateCounter", rateCounter);
        storage.storePreferences(editor);
        ageVerification.saveToPreferences(editor);
        editor.apply();  // store prefs
    }

    @Override
    protected void onStop() {
        super.onStop();
        gameView.stopThreads();
    }

    @Override
    public void onResume() {
        Log.i("4inaRow", "onResume started");
        super.onResume();
        gameView.startThreads(this);
        if (realPlayfield.getNumberOfPlayers() == 1 &&
                GameConstants.activePlayer == GameConstants.CPU && GameConstants.gameStatus == GameConstants.IN_GAME) {
            gameView.cpuMoveThread.triggerCPUMove = true; // the CPU has to move
        }
        // Created once per instance here; onDestroy clears it.
        if (changeStatus == null) changeStatus = new ChangeStatus();
        if (adView != null) adView.resume();
        Log.i("4inaRow", "onResume completed");
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        Log.i("4inaRow", "Destroy");
        if (GameConstants.inCPUMove) calcPlayfield.breakMove = true;
        gameView.stopThreads();
        try {
            if (adView != null) {
                relativeLayout.removeView(adView);
                adView.destroy();
            }
        } catch (Exception e) { /*doNothing*/ }
        cn.releaseSounds();
        gc.releaseAll();
        System.gc();
        changeStatus = null;
        Log.i("4inaRow", "Destroy ended");
    }


    @Override
    protected synchronized void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (GameConstants.inCPUMove) calcPlayfield.breakMove = true;
        gameView.stopThreads();
        Log.i("4inaRow", "Save Instance");
        outState.putBundle("4inARow", saveState());
    }

    /**
     * The keys must match saveState. Sub-states are restored before the level, so that
     * doLevelSwitch sees the restored playfield and active player. Difficulty 0 means two-player
     * mode.
     */
    public void restoreState(Bundle savedGameState) {
        int storedLevel;
        Log.i("4inaRow", "Restore State invoked");
        ageVerification.restoreState(savedGameState.getBundle("ageVerification"));
        storage.restoreState(savedGameState.getBundle("storage"));
        realPlayfield.restoreState(savedGameState.getBundle("playfield"));
        GameConstants.gameStatus = savedGameState.getInt("gameStatus");
        GameConstants.activePlayer = savedGameState.getInt("activePlayer");
        storedLevel = savedGameState.getInt("difficulty");
        doLevelSwitch(storedLevel);
        if (storedLevel == 0) {
            levelTextView.setText(getRString(R.string.twoPlayer));
            goCPUButton.setText(getRString(R.string.goPlayer2));
        } else {
            levelTextView.setText(getRString(R.string.level) + " " + String.valueOf(storedLevel));
            goCPUButton.setText(getRString(R.string.goCPU));
        }
        interstitialCounter = savedGameState.getInt("interstitialCounter", 0);
        paidCounter = savedGameState.getInt("paidCounter", 0);
        rateCounter = savedGameState.getInt("rateCounter", 0);
        // Only a running game is resumed. An intro or after-game state, or any other status, goes
        // to the intro screen, where toIntro clears the board.
        if (GameConstants.gameStatus == GameConstants.IN_GAME) { // game in progress
            toGame();
        } else {  // intro page or after game screen
            toIntro();
        }
        Log.i("4inaRow", "Restore State ended");
    }

    /**
     * Stores the same keys that restoreState reads. Each collaborator supplies its own nested
     * bundle.
     */
    public Bundle saveState() {
        Bundle savedGameState = new Bundle();
        savedGameState.putBundle("ageVerification", ageVerification.saveState());
        savedGameState.putBundle("storage", storage.saveState());
        savedGameState.putBundle("playfield", realPlayfield.saveState());
        savedGameState.putInt("gameStatus", GameConstants.gameStatus);
        savedGameState.putInt("activePlayer", GameConstants.activePlayer);
        savedGameState.putInt("difficulty", realPlayfield.getDifficulty());
        savedGameState.putInt("interstitialCounter", interstitialCounter);
        savedGameState.putInt("paidCounter", paidCounter);
        savedGameState.putInt("rateCounter", rateCounter);
        return savedGameState;
    }

    /**
     * show toast
     */
    public void showOperationFailedToast(int code) {
        Toast toast =
            Toast.makeText(this, getRString(R.string.operationFailed) + " - Code " +
                String.valueOf(code), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * The toast is kept in a field, but a new one is made for each message.
     */
    private void showToast(String text) {
        toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    Toast toast;

    /**
     * A starter of 1, from goPlayerButton, or 2, from goCPUButton, becomes activePlayer. For any
     * other value only the search is stopped, the counter reset and setRechentiefe called. The
     * banner is hidden during play.
     */
    private synchronized void newGame(int starter) {
        if (starter == 1) {
            playerOneStarted = true;
        } else {
            playerOneStarted = false;
        }
        if (GameConstants.inCPUMove) calcPlayfield.breakMove = true;
        GameConstants.positionsConsidered = 0;
        realPlayfield.setRechentiefe();  // adjust level to current game state
        if (starter == 2 || starter == 1) {  // if game will really be started
            GameConstants.gameStatus = GameConstants.IN_GAME;
            realPlayfield.clear();
            GameConstants.activePlayer = starter;
            if (adView != null) adView.setVisibility(View.INVISIBLE); // hide Ad
            for (int i = 0; i < 7; i++) {
                button[i].setEnabled(true);
                button[i].setFocusable(true);
            }
            // Focus goes to the middle column button, so key and D-pad users start at column 4.
            button[3].requestFocus();
            goPlayerButton.setEnabled(true);
            goPlayerButton.setText(R.string.undo);
            goCPUButton.setEnabled(false);
            quitButton.setText("X");
            quitButton.setEnabled(true);
            repaint();
            // Set or cleared on every start, so a trigger left over from the previous game cannot
            // fire.
            if (GameConstants.activePlayer == GameConstants.CPU && realPlayfield.getNumberOfPlayers() == 1) {
                gameView.cpuMoveThread.triggerCPUMove = true; // the CPU has to move
            } else {
                gameView.cpuMoveThread.triggerCPUMove = false;
            }
        }
    }

    /**
     * Level 0 means two-player mode. For other levels the player count is read before
     * setDifficulty, so a switch from two players to one can be detected. If that switch happens
     * in a game while player 2 is to move, cpuMoveThread is triggered to take that turn.
     */
    private void doLevelSwitch(int restoredLevel) {
        if (restoredLevel == 0) {
            realPlayfield.setDifficulty(0);
            setText(levelTextView, getRString(R.string.twoPlayer));
            goCPUButton.setText(getRString(R.string.goPlayer2));
        } else {
            int number = realPlayfield.getNumberOfPlayers();
            realPlayfield.setDifficulty(restoredLevel);
            setText(levelTextView, getRString(R.string.level) + " " + String.valueOf(restoredLevel));
            goCPUButton.setText(getRString(R.string.goCPU));
            if (number == 2) {
                if (realPlayfield.getNumberOfPlayers() == 1 &&
                        GameConstants.activePlayer == GameConstants.CPU && GameConstants.gameStatus == GameConstants.IN_GAME)
                    gameView.cpuMoveThread.triggerCPUMove = true;
            }
        }
    }

    /**
     * Restores the in-game button states after recreation or an ad. gameStatus itself is left to
     * the caller. needsFullpaint forces the whole board to be redrawn.
     */
    private synchronized void toGame() {
        try {
            if (adView != null) adView.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {}
        for (int i = 0; i < 7; i++) {
            button[i].setEnabled(true);
            button[i].setFocusable(true);
        }
        button[3].requestFocus();
        goPlayerButton.setEnabled(true);
        goPlayerButton.setText(R.string.undo);
        goCPUButton.setEnabled(false);
        quitButton.setText("X");
        quitButton.setEnabled(true);
        realPlayfield.needsFullpaint = true;
        if (GameConstants.activePlayer == GameConstants.CPU && realPlayfield.getNumberOfPlayers() == 1) {
            GameConstants.triggerCPUMove = true;
        }
        repaint();
    }

    /**
     * The status is set first and the search stopped before any view work. At the end at most one
     * of three things appears: the rate prompt, the full-version prompt or an interstitial.
     * paidCounter is not incremented on the call where rateCounter reaches 10. Since == is used,
     * each prompt shows at most once for the stored counters. Example: the 6th call shows the paid
     * prompt and the 10th shows the rate prompt.
     */
    private synchronized void toAfterGame() {
        GameConstants.gameStatus = GameConstants.IN_AFTER_GAME2;
        calcPlayfield.breakMove = true; // if CPU is currently calculating stop that move
        for (int i = 0; i < 7; i++) {
            button[i].setEnabled(false);
            button[i].setFocusable(false);
        }
        goPlayerButton.setEnabled(true);
        goPlayerButton.setText(R.string.goPlayer);
        goPlayerButton.requestFocus();
        goCPUButton.setEnabled(true);
        quitButton.setText(R.string.gameMode);
        quitButton.setEnabled(true);
        gameView.gameThread.resetTime();
        gameView.cpuMoveThread.triggerCPUMove = false;
        realPlayfield.needsFullpaint = true;
        showAd();
        postRepaint();
        if (++rateCounter == 10) { // ask after the 10th game if user wants to rate game
            showRateDialog();
        } else {
            if (++paidCounter == 6) { // ask after the 6th game if user wants to buy full version
                showAdFreeDialog();
            } else {
                // After the ad, switchToDesiredGameStatus only sets IN_AFTER_GAME2, so toAfterGame
                // does not run again and show another ad.
                GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME2;
                displayInterstitial();
            }
        }
    }

    /**
     * Clears the board and returns every button to intro state. The null checks on the threads
     * allow it to be called from onCreate.
     */
    private synchronized void toIntro() {
        if (GameConstants.inCPUMove) calcPlayfield.breakMove = true; // if CPU is currently calculating stop that move
        realPlayfield.clear();
        realPlayfield.needsFullpaint = true;
        GameConstants.gameStatus = GameConstants.IN_INTRO;
        showAd();
        for (int i = 0; i < 7; i++) {
            button[i].setEnabled(false);
            button[i].setFocusable(false);
        }
        goPlayerButton.setEnabled(true);
        goPlayerButton.setText(R.string.goPlayer);
        goPlayerButton.requestFocus();
        goCPUButton.setEnabled(true);
        quitButton.setText(R.string.gameMode);
        quitButton.setEnabled(true);
        if (gameView.gameThread != null) gameView.gameThread.resetTime();
        calcPlayfield.breakMove = true;
        if (gameView.cpuMoveThread != null) gameView.cpuMoveThread.triggerCPUMove = false;
        postRepaint(); // fullPaint
    }

    /**
     * On level 6 and above, an empty board gets the centre column 3 at once. Levels 1, 2 and 3
     * play a random move with probabilities 1/2, 1/3 and 1/4. Only the random test for the current
     * level runs, because of short-circuit evaluation. All other moves come from autoMove on a
     * fresh copy of the board. inCPUMove stays true until executeMove succeeds.
     */
    public move calcCPUMove() {
        setText(infoTextView, getRString(R.string.thinking2));
        GameConstants.inCPUMove = true;
        gameView.gameThread.resetTime();
        mv = null;
        if (realPlayfield.getDifficulty() >= 6 && realPlayfield.isEmpty())  mv = new move(3);
        else if (((realPlayfield.getDifficulty() == 1) && (random.nextInt(2) == 0))
                || ((realPlayfield.getDifficulty() == 2) && (random.nextInt(3) == 0))
                || ((realPlayfield.getDifficulty() == 3) && (random.nextInt(4) == 0))) {
            calcPlayfield.copyFrom(realPlayfield);
            mv = calcPlayfield.getRandomMove(2);
        } else {
            calcPlayfield.copyFrom(realPlayfield);
            mv = calcPlayfield.autoMove(2, false, playerOneStarted);
        }
        return mv;
    }

    /**
     * A null move is ignored. The move is placed for player 2. At the end of a game the status
     * becomes IN_AFTER_GAME1, but the turn still passes back to PLAYER. postRepaint is used so the
     * method works off the UI thread. If placement fails, only a log line is written and the flags
     * are left as they are.
     */
    public void executeMove(move realMove) {
        if (realMove != null) {
            if (realPlayfield.executeMove(realMove, 2, true)) {
                if (GameConstants.playSounds)
                    cn.soundPool.play(cn.soundPoolMap.get(GameConstants.CLICK_SOUND), 1f, 1f, 1, 0, 1f); // play sound: move has been done
                if (realPlayfield.Sieg() || !realPlayfield.moreMovesPossible()) {
                    if (realPlayfield.Sieg()) {
                        setText(infoTextView, getRString(R.string.cpuWins));
                        realPlayfield.highlightSieg(); // highlight who won
                        if (GameConstants.playSounds)
                            cn.soundPool.play(cn.soundPoolMap.get(GameConstants.CLING_SOUND), 1f, 1f, 1, 0, 1f);
                    } else {
                        setText(infoTextView, getRString(R.string.drawn));
                    }
                    GameConstants.gameStatus = GameConstants.IN_AFTER_GAME1;
                }
                postRepaint();
                GameConstants.activePlayer = GameConstants.PLAYER;
                gameView.cpuMoveThread.triggerCPUMove = false;
                GameConstants.inCPUMove = false;
            } else {
                Log.i("4inaRow", "Move could not be executed");
            }
        }
    }

    /**
     * Adjust the size of the menu text
     */
    public void adjustMenuTextSize() {
        if (adjustMenuText == null) {
            adjustMenuText = new AdjustMenuText();
        }
        screenLayout.post(adjustMenuText);
    }

    /*
     * Invoked from AdjustMenuText
     */
    private void adjustIntroMenuTextSize() {
        // first get a reference to some button and text paint object
        mB = (Button) ((LinearLayout) menuBar).getChildAt(0);
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.set(mB.getPaint());
        if (mB.getWidth() > 0 && mB.getHeight() > 0 &&
                (mB.getWidth() != oldWidth || mB.getHeight() != oldHeight)) {
            oldWidth = mB.getWidth();
            oldHeight = mB.getHeight();
            newTextSize =
                gc.calculateTextSize(xFactor * mB.getWidth(), mB.getPaint().getTextSize(),
                    textPaint, getRString(R.string.introMenuMeasureText));
            Log.i("4inaRow", "Intro MenuTextResize - width=" + String.valueOf(xFactor * mB.getWidth()) + " height=" +
                    String.valueOf(yFactor * mB.getHeight()) + " oldTextSize=" + String.valueOf(mB.getPaint().getTextSize()) +
                    " newTextSize=" + String.valueOf(newTextSize));
            if (newTextSize < 10) newTextSize = 10; // TextView shouldn't become too small
            for (int i = 0; i < ((LinearLayout) menuBar).getChildCount(); i++) {
                ((Button) ((LinearLayout) menuBar).getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            }
            postRepaint();
        }
    }

    /**
     * Same procedure as for the intro menu, using the first button in buttonLayout2 and its own
     * remembered size and measure string.
     */
    private void adjustGameButtonTextSize() {
        mBGame = (Button) (buttonLayout2).getChildAt(0);
        if (textPaintGame == null) {
            textPaintGame = new TextPaint();
        }
        textPaintGame.set(mBGame.getPaint());
        if (mBGame.getWidth() > 0 && mBGame.getHeight() > 0 &&
                (mBGame.getWidth() != oldWidthGame || mBGame.getHeight() != oldHeightGame)) {
            oldWidthGame = mBGame.getWidth();
            oldHeightGame = mBGame.getHeight();
            newTextSizeGame =
                gc.calculateTextSize(xFactorGame * mBGame.getWidth(), mBGame.getPaint().getTextSize(),
                    textPaintGame, getRString(R.string.gameMenuMeasureText));
            Log.i("4inaRow", "Game MenuTextResize - width=" + String.valueOf(xFactorGame * mBGame.getWidth()) + " height=" +
                    String.valueOf(yFactorGame * mBGame.getHeight()) + " oldTextSize=" + String.valueOf(mBGame.getPaint().getTextSize())
                    + " newTextSize=" + String.valueOf(newTextSizeGame));
            if (newTextSizeGame < 10) newTextSizeGame = 10; // TextView shouldn't become too small
            for (int i = 0; i < (buttonLayout2).getChildCount(); i++) {
                ((Button) ((buttonLayout2).getChildAt(i))).setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSizeGame);
            }
            postRepaint();
        }
    }

    /**
     * postInvalidate works from any thread, while repaint below must run on the UI thread. Both
     * set gc.paintRequestValid first so that the game view draws on the next pass.
     */
    public void postRepaint() {
        gc.paintRequestValid = true;
        // intro_menu screen parts
        screenLayout.postInvalidate(); //screen
        innerLayout.postInvalidate();
        gameLayout.postInvalidate();
        textLayout.postInvalidate();
        // after game screen parts
        buttonLayout1.postInvalidate();
        buttonLayout2.postInvalidate();
    }

    public void repaint() {
        gc.paintRequestValid = true;
        screenLayout.invalidate();
        innerLayout.invalidate();
        gameLayout.invalidate();
        textLayout.invalidate();
        buttonLayout1.invalidate();
        buttonLayout2.invalidate();
    }

    ////////////////////////////////////////////
    //       Google Play Services             //
    ////////////////////////////////////////////

    public boolean browserAvailable(){
        // Television UI mode is treated as having no browser, which disables links, ads and the
        // web-based texts.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.i("4inaRow", "App is running on a TV set");
            return false;
        }
        Log.i("4inaRow", "App is not running on a TV set");
        return true;
    }

    private boolean checkPlayServices() {
        // Any result other than SUCCESS counts as unavailable. Storage then uses the non-store
        // URLs.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i("4inaRow", "Google Play Services are NOT available");
            return false;
        }
        Log.i("4inaRow", "Google Play Services are available");
        return true;
    }


    ////////////////////////////
    // Layout
    ////////////////////////////

    public void doLayout() {
        Date dt = new Date();
        random.setSeed(dt.getTime());
        // Cleared so that createAd builds a banner for this new layout.
        adView = null;

        innerLayout = new LinearLayout(this);
        interstitialLayout = new LinearLayout(this);
        interstitialLayout.setBackgroundResource(R.drawable.gradient);
        if (gc.SCREEN_ORIENTATION == LinearLayout.VERTICAL) innerLayout.setOrientation(LinearLayout.VERTICAL);
        else innerLayout.setOrientation(LinearLayout.HORIZONTAL);

        relativeLayout = new RelativeLayout(this);

        gameLayout = new LinearLayout(this);
        gameLayout.setOrientation(LinearLayout.VERTICAL);

        buttonLayout1 = new LinearLayout(this);
        buttonLayout1.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout2 = new LinearLayout(this);
        if (gc.SCREEN_ORIENTATION == LinearLayout.VERTICAL) {
            buttonLayout2.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout2.setBaselineAligned(false);
        } else
            buttonLayout2.setOrientation(LinearLayout.VERTICAL);

        textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.HORIZONTAL);

        // create digit buttons
        button = new Button[7];  // create such an array of buttons
        for (int i = 0; i < 7; i++) {
            this.button[i] = new Button(this);
            button[i].setIncludeFontPadding(false); // fix for centering text in Button Views
            button[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.textSize);
            this.button[i].setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            button[i].setText(String.valueOf(i + 1));
            button[i].setEnabled(false);
            button[i].setFocusable(false);
            button[i].setVisibility(View.VISIBLE);
            button[i].setOnClickListener(this);
            button[i].setOnKeyListener(this);
            button[i].setId(200 + i);  // assign Resource ID
            buttonLayout1.addView(button[i], new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
        }
        this.goPlayerButton = new Button(this);
        goPlayerButton.setIncludeFontPadding(false); // fix for centering text in Button Views
        goPlayerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.buttonTextSize);
        goPlayerButton.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        goPlayerButton.setEnabled(true);
        goPlayerButton.setVisibility(View.VISIBLE);
        // Focus on goPlayerButton matches the intro state, where it is the first action.
        goPlayerButton.requestFocus();
        goPlayerButton.setOnClickListener(this);
        goPlayerButton.setOnKeyListener(this);
        goPlayerButton.setMaxLines(2);
        if (gc.SCREEN_ORIENTATION == LinearLayout.VERTICAL)
            buttonLayout2.addView(goPlayerButton, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        else buttonLayout2.addView(goPlayerButton, new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));

        this.goCPUButton = new Button(this);
        goCPUButton.setIncludeFontPadding(false); // fix for centering text in Button Views
        goCPUButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.buttonTextSize);
        goCPUButton.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        goCPUButton.setText(R.string.goCPU);
        goCPUButton.setEnabled(true);
        goCPUButton.setVisibility(View.VISIBLE);
        goCPUButton.setOnClickListener(this);
        goCPUButton.setOnKeyListener(this);
        goCPUButton.setMaxLines(2);
        if (gc.SCREEN_ORIENTATION == LinearLayout.VERTICAL)
            buttonLayout2.addView(goCPUButton, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        else buttonLayout2.addView(goCPUButton, new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));

        this.quitButton = new Button(this);
        quitButton.setIncludeFontPadding(false); // fix for centering text in Button Views
        quitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.buttonTextSize);
        quitButton.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        quitButton.setText(R.string.gameMode);
        quitButton.setEnabled(true);
        quitButton.setVisibility(View.VISIBLE);
        quitButton.setOnClickListener(this);
        quitButton.setOnKeyListener(this);
        quitButton.setMaxLines(2);
        quitButton.setGravity(Gravity.CENTER);  //horizontal and vertical
        if (gc.SCREEN_ORIENTATION == LinearLayout.VERTICAL)
            buttonLayout2.addView(quitButton, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        else buttonLayout2.addView(quitButton, new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));

        buttonLayout1.setPadding(gc.padding, gc.padding, gc.padding, gc.padding);
        buttonLayout2.setPadding(gc.padding, gc.padding, gc.padding, gc.padding);

        gameLayout.addView(buttonLayout1, new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // create playfields
        realPlayfield = new playfield(gc);
        realPlayfield.clear();
        calcPlayfield = new playfield(gc);
        calcPlayfield.clear();

        // create game view
        gameView = new GameView(this, this);
        gameView.setVisibility(View.VISIBLE);
        this.gameView.setWillNotDraw(true);
        gameView.setPadding(gc.padding, gc.padding, gc.padding, gc.padding);
        gameLayout.addView(gameView, new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 20f));
        gameView.setOnTouchListener(this);
        gameView.setFocusable(false);
        gameView.setFocusableInTouchMode(false);

        // add info view
        infoTextView = new TextView(this);
        infoTextView.setIncludeFontPadding(false); // fix for centering text in Button Views
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.textSize);
        infoTextView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        infoTextView.setText(R.string.welcome2);
        infoTextView.setEnabled(false);
        infoTextView.setVisibility(View.VISIBLE);
        infoTextView.setTextColor(Color.WHITE);
        infoTextView.setMaxLines(1);
        infoTextView.setPadding(gc.padding, gc.padding, gc.padding, gc.padding);
        infoTextView.setGravity(Gravity.START);  //horizontal start and vertical center (standard)
        textLayout.addView(infoTextView, new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));

        // add level view
        levelTextView = new TextView(this);
        levelTextView.setIncludeFontPadding(false); // fix for centering text in Button Views
        levelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, gc.textSize);
        levelTextView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        levelTextView.setText(getRString(R.string.level) + " " + "4");
        levelTextView.setEnabled(false);
        levelTextView.setVisibility(View.VISIBLE);
        levelTextView.setTextColor(Color.WHITE);
        levelTextView.setMaxLines(1);
        levelTextView.setPadding(gc.padding, gc.padding, gc.padding, gc.padding);
        levelTextView.setGravity(Gravity.END);  //horizontal end
        textLayout.addView(levelTextView, new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 3f));

        tPaint = new Paint();  //paint
        tPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        tPaint.setTextSize(gc.textSize);
        tPaint.setTextScaleX(1.0f);

        gameLayout.addView(textLayout, new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        relativeLayout.addView(gameLayout, new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // createAd adds the banner to relativeLayout after gameLayout, so the banner is drawn over
        // the game area's top edge.
        createAd();

        menuBar = LayoutInflater.from(this).inflate(R.layout.intro_menu_bar, null);
        menuBar.setOnKeyListener(this);
        screenLayout.addView(menuBar);
        menuBar.requestFocus();
        // Landscape shares space between the game area (0.5) and the side buttons (1). Portrait
        // gives the game area weight 20 against 1.
        if (gc.SCREEN_ORIENTATION == LinearLayout.HORIZONTAL)
            innerLayout.addView(relativeLayout, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));
        else innerLayout.
            addView(relativeLayout, new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 20f));
        innerLayout.addView(buttonLayout2, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
        screenLayout.addView(innerLayout);
    }

    public void showAboutDialog() {
        // Built once and reused for the activity's lifetime.
        if (aboutDialog == null) aboutDialog = new AboutDialog(this, this);
        aboutDialog.show();
    }

    public void showSettingsDialog(){
        // Rebuilt on every call when a browser is present, otherwise built once and reused.
        if((settingsDialog == null) || (browserAvailable)) settingsDialog = new SettingsDialog(this, this);
        settingsDialog.show();
    }

    public void showAbout() {
        // Built once. Without a browser the text is swapped for the no-browser version. Its OK
        // button routes to onClick(View), which dismisses it.
        if (about == null) {
            about = new Dialog(this, R.style.TitleDialog);
            about.setContentView(R.layout.about_dialog);
            about.setCanceledOnTouchOutside(true);
            about.setCancelable(true);
            about.setTitle(R.string.about);
            TextView aboutText = (TextView) about.findViewById(R.id.aboutDialogContent);
            if (!browserAvailable) aboutText.setText(getRString(R.string.aboutTextNoBrowser));
            aboutText.setMovementMethod(LinkMovementMethod.getInstance());
            View ok = about.findViewById(R.id.button_about_ok);
            ok.setOnClickListener(this);
        }
        if (!isFinishing()) {
            about.show();
        }
    }

    public void showContactSupport () {
        // Opens the web support link. A failure shows the code-1 toast, the same code
        // showMoreGames uses.
        try {
            Intent ve = new Intent(Intent.ACTION_VIEW);
            ve.setData(Uri.parse(getRString(R.string.androidWeb)));
            startActivity(ve);
        } catch (Exception e) {
            showOperationFailedToast(01);
            e.printStackTrace();
        }
    }


    /**
     * Hides the banner on the UI thread; handleHardChange posts it.
     */
    class HardVisibilityChange implements Runnable {
        public void run() {
            if(adView!=null) {
                adView.setVisibility(View.INVISIBLE);
                Log.i("4inaRow", "Ad Hard-Changed to invisible!");
            }
        }
    }

    ////////////////////////////////////////////
    //            Internal Ad                 //
    ////////////////////////////////////////////

    public class LoadInternalAd implements Runnable {
        public void run() {
            loadInternalAd();   // load the internal ad
        }
    }

    /**
     * WebView calls must happen on the UI thread, so loading is posted to relativeLayout and never
     * run directly.
     */
    public void outerLoadInternalAd() {
        if (li == null) li = new LoadInternalAd();
        relativeLayout.post(li); // the WebView is loaded on the UI thread
    }

    /**
     * webviewUsed true means the ad page was never loaded or has already been offered, so
     * loadInternalAd fetches it again. webviewLoaded and webviewError record the last load's
     * outcome, and showInternalAd reads all of these to choose between the loaded page and the
     * default page.
     */
    WebView defaultWebview;
    WebView webview;
    private boolean webviewError;
    private boolean webviewLoaded;
    private boolean webviewLoading;
    private boolean webviewUsed = true;

    /**
     * JavaScript is enabled for the ad page. The client keeps the load flags and currentTargetUrl
     * in step with the page's progress.
     */
    private WebView createWebView(){
        WebView webview =  new WebView(this);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webviewLoading = true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

                Log.i("4inaRow", "Internal ad has loaded: " + url);
                // The target depends on Play services: the store target or the download link. The
                // default target URL is used when storage holds none.
                if (storage.playServicesAvailable){
                    if(storage.targetUrl != null) currentTargetUrl = storage.targetUrl;
                    else currentTargetUrl = storage.getDefaultTargetURL();
                } else {
                    if(storage.targetUrl != null) currentTargetUrl = storage.downloadUrl;
                    else currentTargetUrl = storage.getDefaultTargetURL();
                }
                webviewLoaded = true;
                webviewUsed = false;
                webviewLoading = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // An error makes showInternalAd fall back to the default page and the default
                // target URL. The flag is reset only when the page is loaded again.
                webviewError = true;
                currentTargetUrl = storage.getDefaultTargetURL();
                Log.i("4inaRow", "Internal ad failed to load: " + failingUrl);
            }
        });
        return webview;
    }

    /**
     * The default page comes from a bundled resource and is created once. The ad WebView is also
     * created once and loaded from the stored ad URL, or the default one, only when it is marked
     * used.
     */
    private void loadInternalAd(){
        if(defaultWebview ==null){ // create default Webview
            defaultWebview = new WebView(this);
            defaultWebview.getSettings().setLoadWithOverviewMode(true);
            defaultWebview.getSettings().setUseWideViewPort(true);
            defaultWebview.loadUrl(getRString(R.string.defaultWebviewFile));
            Log.i("4inaRow", "Internal Ad: Default webView loading");
        }
        if(webview==null){  // create Webview
            webview = createWebView();
            webviewUsed = true;
        }
        if(webviewUsed){  // Webview has been used or not loaded yet
            webviewError = false;
            webviewLoading = false;
            webviewLoaded = false;
            if(storage.adUrl !=null) webview.loadUrl(storage.adUrl);
            else webview.loadUrl(storage.getDefaultAdURL());
            Log.i("4inaRow", "Starting to load internal ad");
        }
    }
    /**
     * The dialog is built only on the first call, so the choice made then, between the default
     * page and the loaded page, stays for the activity's lifetime. The positive button's label
     * depends on Play services.
     */
    public void showInternalAd() {
        if (internalAd == null) {
            if ((!webviewLoaded) || (webviewError) || (webview == null) || (webviewUsed)) {  // show default webview
                Log.i("4inaRow", "Internal Ad - Showing default WebView");
                if (storage.playServicesAvailable){
                    internalAd =
                        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round)
                            .setTitle(getRString(R.string.advertisement))
                            .setPositiveButton(getRString(R.string.getIt), this)
                            .setNegativeButton(getRString(R.string.noThanks), this)
                            .setCancelable(false).setView(defaultWebview).create();
                } else {
                    internalAd =
                        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round)
                            .setTitle(getRString(R.string.advertisement))
                            .setPositiveButton(getRString(R.string.getItOnApptebo), this)
                            .setNegativeButton(getRString(R.string.noThanks), this)
                            .setCancelable(false).setView(defaultWebview).create();
                }
            } else {  // show loaded webview
                if (storage.playServicesAvailable){
                    internalAd =
                        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round)
                            .setTitle(getRString(R.string.advertisement))
                            .setPositiveButton(getRString(R.string.getIt), this)
                            .setNegativeButton(getRString(R.string.noThanks), this)
                            .setCancelable(false).setView(webview).create();
                } else {
                    internalAd =
                        new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round)
                            .setTitle(getRString(R.string.advertisement))
                            .setPositiveButton(getRString(R.string.getItOnApptebo), this)
                            .setNegativeButton(getRString(R.string.noThanks), this)
                            .setCancelable(false).setView(webview).create();
                }
            }
        }
        if (!isFinishing()) {
            internalAd.show();
        }
    }

    ////////////////////////////////////////////
    //            Interstitial Ad             //
    ////////////////////////////////////////////

    /* checks whether an interstitial has been loaded */
    private boolean interstitialReady() {
        // Only a loaded interstitial that has not yet been shown is kept in the field.
        if (this.interstitial == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Callers must set GameConstants.desiredGameStatus first; the posted runnable later returns to
     * it.
     */
    public void displayInterstitial() { // handle interstitialLayout
        if (di == null)
            di = new DisplayInterstitial(this, this);
        relativeLayout.post(di);
    }

    /**
     * Convenience method that checks what the desired state should be
     * */
    public void switchToDesiredGameStatus (boolean unsetLayout) {
        if (unsetLayout) setContentView(screenLayout, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT));

        Log.i("4inaRow", "Switch to desired game status: " + String.valueOf(GameConstants.desiredGameStatus));
        if (GameConstants.desiredGameStatus != GameConstants.gameStatus){
            if (GameConstants.desiredGameStatus == GameConstants.IN_INTRO) {
                toIntro();
            } else if (GameConstants.desiredGameStatus == GameConstants.IN_GAME) {
                toGame();
            }else if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME2) {
                GameConstants.gameStatus = GameConstants.IN_AFTER_GAME2; // don't display a new ad
            }
            GameConstants.desiredGameStatus = GameConstants.gameStatus;
        }
    }

    public boolean                            // check whether an Ad can be shown to the user!
    okToShowAds() {
        // All three conditions must hold: a browser, a valid age confirmation and accepted ads.
        if (!browserAvailable || !ageVerification.confirmationIsValid() || !adsAccepted) return false;
        return true;
    }

    /**
     * Holds the text and scale chosen by setText until the posted run applies them on the UI
     * thread.
     */
    class UpdateText implements Runnable {
        String content;
        float scale;
        TextView textView;

        public void run() {
            textView.setTextScaleX(scale);
            textView.setText(content);
        }
    }

    /**
     * Unlike switchToDesiredGameStatus, reaching IN_AFTER_GAME2 here runs the full toAfterGame,
     * with its ad and counter updates, and the layout is not reset.
     */
    public class ChangeStatus implements Runnable {
        public void run() {
            if (GameConstants.desiredGameStatus != GameConstants.gameStatus){  //this method does the same as switchToDesiredGameStatus() but without unsetting the layout

                if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME2) {
                    toAfterGame();
                } else if (GameConstants.desiredGameStatus == GameConstants.IN_INTRO) {
                    toIntro();
                }
                GameConstants.desiredGameStatus = GameConstants.gameStatus;
            }
        }
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) { // key events are not consumed here
        // Returning false leaves every key event unconsumed, so it continues to default handling
        // and onKeyDown.
        return false;
    }


    class AdjustMenuText implements Runnable {

        public void run() {
            // The intro menu bar and the game buttons are resized in one UI-thread pass.
            adjustIntroMenuTextSize();
            adjustGameButtonTextSize();
        }
    }

    ////////////////////////////////////////////
    //       Google AdMob Ads & UMP            //
    ////////////////////////////////////////////

    private void createAdRequest(){
        // Every request is limited to G-rated content. For a user who is not confirmed adult, the
        // global request configuration is tagged child-directed and under age of consent, which
        // affects later requests too. Without personalized consent, npa=1 is added. The result
        // replaces ar.
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        if(!ageVerification.userIsAdult()){  // user could be child
            Log.i("4inaRow", "createAdRequest for child directed treatment");
            //COPPA / child directed ad
            RequestConfiguration configuration =
                    new RequestConfiguration
                        .Builder()
                        .setTagForChildDirectedTreatment(RequestConfiguration
                            .TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setTagForUnderAgeOfConsent(RequestConfiguration
                            .TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE).build();
            MobileAds.setRequestConfiguration(configuration);
        } else {
            Log.i("4inaRow", "createAdRequest for adult treatment");
        }
        if (!personalizedAdsAccepted) extras.putString("npa", "1");

        ar =
            new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    public void createInterstitial() {
        // Create the interstitial.
        InterstitialAd.load(this, getRString(R.string.interstitialAdID), ar,new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitial = interstitialAd;
                Log.i("4inaRow", "Interstitial Ad was loaded");
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i("4inaRow", "Interstitial Ad was dismissed");
                        interstitial = null; // delete
                        createInterstitial(); // create a new interstitial
                        switchToDesiredGameStatus(true);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i("4inaRow", "Interstitial Ad failed to show");
                        interstitial = null; // delete
                        createInterstitial(); // create a new interstitial
                        switchToDesiredGameStatus(true);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitial = null; // delete
                        Log.i("4inaRow", "Interstitial Ad was shown");
                        createInterstitial(); // create a new interstitial
                        Log.i("4inaRow", "New Interstitial Ad created");
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("4inaRow", adError.getMessage());
                interstitial = null;
            }
        });
    }


    public void createAd() {
        // Does nothing unless ads are allowed. The banner is added hidden when a game is running.
        if(okToShowAds()){  // okay to show Ads
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}});
            RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            try {
                float density = getResources().getDisplayMetrics().density;
                float dpWidth = getResources().getDisplayMetrics().widthPixels/density;
                // In landscape two thirds of the width, in dp, picks the fixed size. Example: 1280
                // px at density 2 is 640 dp, giving 426 and so BANNER; 2560 px gives 853 and so
                // LEADERBOARD. Portrait uses an anchored adaptive size.
                int adWidth  = (int)(dpWidth + 0.5f); // get the width of the screen
                adView = new AdView(this);
                adView.setAdUnitId(getRString(R.string.bannerAdID));
                if (gc.SCREEN_ORIENTATION == LinearLayout.HORIZONTAL){
                    int usedWidth = adWidth * 2/3;
                    if(usedWidth>=728){  // LEADERBOARD ad format
                        adView.setAdSize(AdSize.LEADERBOARD);
                    } else if(usedWidth>=468){
                        adView.setAdSize(AdSize.FULL_BANNER);
                    } else {
                        adView.setAdSize(AdSize.BANNER);
                    }
                }else { // Adaptive ad format
                    adView.setAdSize(getAdSize());
                }
                adView.setBackgroundColor(Color.WHITE);
                adView.setLayoutParams(adParams);
                relativeLayout.addView(adView, adParams);
                if (GameConstants.gameStatus == GameConstants.IN_GAME) adView.setVisibility(View.INVISIBLE); //hide Ad
                createAdRequest();
                adView.loadAd(ar);  // start ad request
            } catch (Exception e) {
                Log.e("4Row", "Exception in Ad Creation", e);
                e.printStackTrace();
            }
            // The interstitial is requested even if building the banner threw, as long as a
            // request could be built.
            if(ar==null) createAdRequest();
            if (ar!=null) createInterstitial();
        }
    }

    /**
     * The adaptive size uses the full display width converted to whole dp, for example 1080 px at
     * density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));
    }

    /**
     * Safe to call from any thread, because the hide runs later on the UI thread.
     */
    public void handleHardChange(){
        if(hardVisibilityChange==null) hardVisibilityChange = new HardVisibilityChange();
        relativeLayout.post(hardVisibilityChange); // execute the hard change of the ad
        Log.i("4inaRow", "Ad Hard-Changed to invisible!");
    }

    /**
     * UNKNOWN keeps all ads off and, when useDelay is false, asks the consent service again. Any
     * other status enables ads, personalized only for OBTAINED or NOT_REQUIRED. An existing banner
     * only gets a rebuilt request, which showAd uses the next time.
     */
    private void actionAdConsentStatus(boolean useDelay){
        Log.i("4inaRow", "Consent Status =" + String.valueOf(consentInformation.getConsentStatus()));
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            adsAccepted = false; // don't show ad for now
            personalizedAdsAccepted = false;
            if (!useDelay) determineAdConsentStatus(); // determine, again, if ads can be shown
        } else {
            adsAccepted = true; // now, ads can be shown
            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED ||
                    consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED)
                personalizedAdsAccepted = true;
            else personalizedAdsAccepted = false;
        }
        if (adsAccepted){
            if (adView == null)createAd(); // create and start loading ad
            else createAdRequest(); // update consent
        }
    }

    /**
     * Set by determineAdConsentStatus. The consent callbacks here read it, so that method must run
     * before actionAdConsentStatus or loadConsentForm.
     */
    public ConsentInformation consentInformation;

    /**
     * After an update, an OBTAINED or NOT_REQUIRED status is acted on at once. Otherwise the form
     * is loaded if one is available, or the current status is acted on. A failed update is only
     * logged, so ads stay in their current state.
     */
    private void determineAdConsentStatus(){
        Log.i("4inaRow", "determining Ad Consent Status");
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                Log.i("4inaRow", "Consent Info was updated");
                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED ||
                        consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                    actionAdConsentStatus(true);
                } else if (consentInformation.isConsentFormAvailable()) {
                    Log.i("4inaRow", "Consent Info was updated - loading Form");
                    loadConsentForm(false);
                } else{
                    Log.i("4inaRow", "Consent Info was updated - actioning consent status");
                    actionAdConsentStatus(true); // action Consent status
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                Log.i("4inaRow", "determineAdConsentStatus - Form Error: " + formError.getMessage());
            }
        });
    }

    /**
     * The form is shown when consent is REQUIRED or UNKNOWN, or when forced. Dismissal with an
     * error reloads it without forcing. Dismissal without an error acts on the new status with
     * useDelay false. A load failure shows toast code 1004.
     */
    public void loadConsentForm(boolean forceShowForm){
        Log.i("4inaRow", "loadConsentForm called");
        UserMessagingPlatform.loadConsentForm(
            this,
            new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                    Log.i("4inaRow", "loadConsentForm - Form loaded. Consent Status=" +
                        String.valueOf(consentInformation.getConsentStatus()));
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
                            || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN || forceShowForm == true) {
                        Log.i("4inaRow","loadConsentForm - show the form");
                        consentForm.show(
                            fourInARow.this,
                            new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    // Handle dismissal by reloading form.
                                    if (formError != null) { // show form later
                                        Log.i("4inaRow", "loadConsentForm - Form dismissed. Show the form again. FormError=" + formError.getMessage());
                                        loadConsentForm(false); // try again to load consent form
                                    } else { // consent status has been obtained or not required
                                        Log.i("4inaRow", "loadConsentForm - Form dismissed. Show the form again. FormError is null");
                                        actionAdConsentStatus(false); // action current consent status
                                    }
                                }
                            });
                    }
                }
            },
            new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                @Override
                public void onConsentFormLoadFailure(FormError formError) {
                    // Handle the error.
                    Log.i("4inaRow", "loadConsentForm - Form Error: " + formError.getMessage());
                    showOperationFailedToast(1004);
                }
            });
    }

    /**
     * Can be dismissed with no effect. Its positive button opens the full-version link.
     */
    public void showAdFreeDialog() {
        goPaid =
                new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                        .setTitle(getRString(R.string.getFullVersion))
                        .setPositiveButton(getRString(R.string.getNow), this)
                        .setNegativeButton(getRString(R.string.noRate), this)
                        .setCancelable(false)
                        .setMessage(getRString(R.string.whyGet)).create();
        if (!isFinishing()) {
            goPaid.show();
        }
    }

    /**
     * The positive button opens the full-version link and closes the app. The negative button
     * re-runs consent, so ads continue.
     */
    public void showMandatoryAdFreeDialog() {
        goMandatoryPaid =
                new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher)
                        .setTitle(getRString(R.string.getFullVersion))
                        .setPositiveButton(getRString(R.string.getNow), this)
                        .setNegativeButton(getRString(R.string.stayWithAds), this)
                        .setCancelable(false)
                        .setMessage(getRString(R.string.whyGetMandatory)).create();
        if (!isFinishing()) {
            goMandatoryPaid.show();
        }
    }
    /*
    Method for showing Ads depending on if OUT of game
     */
    private synchronized void showAd() {  // show ads only when not in game
        if (okToShowAds()) {
            if (GameConstants.gameStatus != GameConstants.IN_GAME){
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    adView.loadAd(ar);  // load ad with the consent from the consent screen
                } else {
                    createAd(); // create AdView
                }
            }
        }
    }

    /**
     * When not below age, ads are enabled and created, or their request refreshed. Otherwise the
     * consent flow runs to decide whether ads may be shown.
     */
    public void actionAgeVerificationStatus(boolean belowAge){
        if (!belowAge) { // user is not below age, show Ads
            adsAccepted = true;
            if (adView == null) createAd(); // create and start loading ad
            else createAdRequest(); // update consent
        } else determineAdConsentStatus(); // determine, again, if ads can be shown
    }
}
