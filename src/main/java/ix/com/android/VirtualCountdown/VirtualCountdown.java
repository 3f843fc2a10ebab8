/*
 * Shows the time left until a stored target time, or the time elapsed since it, as rows of digit
 * images, and can speak the last 15 seconds and the current value aloud. A Timer runs VCTimerTask
 * every 1000 ms, and mHandler turns MessageUpdateDisplay messages into calls to
 * updateDisplayFromTimer; updateTimer splits the distance to the target into days, hours, minutes
 * and seconds, updateCountdown picks the matching drawables, and updateDigitSize scales the digits
 * to fit the screen. Settings live in public static fields that are loaded by readConfig and
 * written by saveConfig to one SharedPreferences file. On start, a consent dialog or the ad
 * loading runs first; the set-timer and options screens are opened through the interstitial flow,
 * and their results come back in onActivityResult, which saves them and re-arms the AlarmManager
 * alarms.
 */
package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A countdown timer that displays the time left to a target time in days, hours, minutes and seconds.
 * The selected timer is saved across sessions. This is the main class. 
 */
public class VirtualCountdown extends Activity implements OnInitListener, OnClickListener {
    
    /**
     * Name of the SharedPreferences file used by both saveConfig and readConfig; the ad-consent
     * flag is kept in a separate file, so saving the configuration never touches it.
     */
    public static final String PREFS_NAME = "VirtualCountdownPrefs";

    // Here we store the various paths to the system directories
    final public static String VCALARM_SDCARD_DIRECTORY = android.os.Environment.getExternalStorageDirectory().toString() + "/";
    /**
     * Each path is built once, when the class is loaded, from the external storage root with a
     * trailing slash, so callers can append a file name directly.
     */
    final public static String VCALARM_MEDIA_DIRECTORY  = android.os.Environment.getExternalStorageDirectory().toString() + "/media/";
    final public static String VCALARM_AUDIO_DIRECTORY  = android.os.Environment.getExternalStorageDirectory().toString() + "/media/audio/";
    final public static String VCALARM_RINGTONE_DIRECTORY  = android.os.Environment.getExternalStorageDirectory().toString() + "/media/audio/ringtones/";
    /**
     * Not final, so it can be reassigned at run time; it starts out equal to the ringtone
     * directory.
     */
    public static String VCALARM_DIRECTORY = VCALARM_RINGTONE_DIRECTORY;
    
    // Main menu item ids
    private final static int MENU_EXIT = 1;
    /**
     * Item ids passed to menu.add in onCreateOptionsMenu and matched in onOptionsItemSelected;
     * they must stay distinct, or one switch case would swallow another item.
     */
    private final static int MENU_WAKELOCK = 2;
    private final static int MENU_SETTIMER = 3;
    private final static int MENU_SETSIZE = 4;
    private final static int MENU_OPTIONS = 5;
    private final static int MENU_ABOUT = 6;
    

    // This is the main timer
    private static Timer timer1;
    
    // Wake Lock
    private static WakeLock wl;
    /**
     * Static, so the power manager and wake lock outlive a re-created activity; onCreate builds
     * them only when null, and doExit releases and nulls wl so the next onCreate makes a new one.
     */
    private static PowerManager pm;
    /**
     * User preference read from and saved to the config; setWakeLock acquires the lock only when
     * this is true and the activity is in the foreground.
     */
    public static boolean mWakeLock; //default false

    // Indicate that the activity is in foreground
    public static boolean mAppIsRunning = true;
    
    // Alarm already played
    private static boolean mAlarmWasPlayed = false;
    
    // Time relative to timer start is positive: true. See updateTimer()
    private static boolean mTimeIsPositive = true;
    
    // This is the sharedPreferences object
    private static SharedPreferences mConfig = null;
    
    // Countdown
    private static int mDays = 0;
    /**
     * Parts of the absolute distance between now and the target, recomputed by updateTimer on
     * every tick; onClick and the speech countdown read them.
     */
    private static int mHours = 0;
    private static int mMinutes = 0;
    private static int mSeconds = 0;
    /**
     * Default target time in epoch milliseconds, used only while the preferences hold no saved
     * target.
     */
    public static long mTimerTargetTimeInMillis   = 1442967180000L;
    /**
     * These are returned by the set-timer activity and persisted here; in this class only a choice
     * of 0 has an effect, since only that value makes onActivityResult record the target in
     * mRecentDates.
     */
    public static int mTimerRadioChoice = 0;
    public static int mTimerTimeDays    = 0;
    public static int mTimerTimeHours   = 0;
    public static int mTimerTimeMinutes = 10;
    public static int mTimerTimeSeconds = 0;

    // These figures indicate the position and dimensions of the digits to be displayed
    private static int mDisplayWidth;
    /**
     * Read once in onCreate; updateDigitSize splits the width among the visible digit slots and
     * uses the height as the limit the digits must fit under.
     */
    private static int mDisplayHeight;
    private static int mDisplayOrientation;
    
    /**
     * Cache of the slot count and ratio applied last, so updateDigitSize rewrites layout params
     * only when one of them changes or a forced update is asked for.
     */
    private static int mDigitsOnScreenOld = 0;
    private static float mOldRatio        = 0;
    /**
     * Digit height divided by digit width; the set-size seek bar maps progress p to (p+1)/10, so
     * the default 2.5 corresponds to progress 24.
     */
    private static float mDigitRatio      = 2.5f;
    
    // True if the window has focus / is in foreground
    public static boolean mHasFocus = true;
    /**
     * mHasFocus follows onWindowFocusChanged, while mWindowIsInForeground and mAppIsRunning are
     * set true in onCreate and onResume and false in onPause.
     */
    public static boolean mWindowIsInForeground = true;
    
    // Recent target dates
    public static int mRecentDatesNumber = 20;
    /**
     * Allocated by readConfig with mRecentDatesNumber slots, newest first, with 0 marking an empty
     * slot; saveConfig and onActivityResult index it directly, so readConfig must have run before
     * either.
     */
    public static long[] mRecentDates;

    // Show the app 20 seconds prior reaching zero time
    public static boolean mShowAppT20            = true;  //default true
    
    // Seconds countdown
    public static boolean mSpeechCountdownT15    = true;  //default true

    // Play alarm at zero
    public static boolean mAlarmAtZero           = true;  //default true

    // Vibration
    public static boolean mVibrationEnabled      = true;  //default true

    // Path of the alarm media file
    public static String mAlarmMediaPath = "";
    
    // This variable holds the type of alarm
    public static int mAlarmType = 1;
    
    // This variable holds the volume the alarm should be played
    public static int mAlarmVolume = 75;
    
    // Length of the alarm
    public static int mAlarmLength = 10;
    
    // This is the digit color
    // default = 0
    public static int mDigitColor = 0;

    // This is whether to show tags (i.e. days, hours...) under the digits
    public static boolean mShowTags = true;

    // This is the digit color after zero has passed
    // default = 0
    public static int mDigitColorAfterZero = 0;

    // Interstitial advert state
    private static InterstitialAd interstitial;
    /**
     * Counts interstitial requests in this session: requestNewInterstitial loads only while it is
     * at most 4, displayInterstitial shows only while it is below 5, and doExit resets it to 0
     * together with the time of the last display.
     */
    private static int interstitialsessioncounter = 0;
    private static long interstitiallasttimedisplayed = 0;
    /**
     * Selects what resumeOperationAfterInterstitial does once an ad closes or is skipped: 0 ends
     * the start-up loading screen, 1 opens the set-timer screen, 2 opens the options screen.
     */
    private static int interstitialstartpoint = 0;
    /**
     * Minimum gap in seconds between two interstitial displays; displayInterstitial multiplies it
     * by 1000 to compare with System.currentTimeMillis.
     */
    private final static int interstitialtimeout = 30;
    
    // TextViews to be updated from various routines in the singleton
    private static TextView mDaysTextView;
    /**
     * Views are held in static fields so the static update methods, which the handler calls, can
     * reach them; they are rebound in every onCreate.
     */
    private static TextView mHoursTextView;
    private static TextView mMinutesTextView;
    private static TextView mSecondsTextView;
    /**
     * Judging by updateCountdown: views 14, 10, 01, 02 and 03 are the day digits from most to
     * least significant, 04 and 05 the hours, 06 and 07 the minutes, 08 and 09 the seconds, 11 to
     * 13 the separators, and 15 the plus sign shown once the target has passed.
     */
    private static ImageView mDigitView01;
    private static ImageView mDigitView02;
    private static ImageView mDigitView03;
    private static ImageView mDigitView04;
    private static ImageView mDigitView05;
    private static ImageView mDigitView06;
    private static ImageView mDigitView07;
    private static ImageView mDigitView08;
    private static ImageView mDigitView09;
    private static ImageView mDigitView10;
    private static ImageView mDigitView11;
    private static ImageView mDigitView12;
    private static ImageView mDigitView13;
    private static ImageView mDigitView14;
    private static ImageView mDigitView15;
    private static LinearLayout mLayout11;
    private static LinearLayout mLayoutDays;
    private static LinearLayout mLayoutHours;
    private static LinearLayout mLayoutMinutes;
    private static LinearLayout mLayoutAd;
    public static View mSetSizeView;
    
    /**
     * Created in onCreate on the main thread, so messages sent to it by the timer thread are
     * handled there, where touching views is allowed.
     */
    public static Handler mHandler;
    
    /**
     * The flag records that the loading screen ought to be up; onStop dismisses the dialog without
     * clearing the flag, so onStart can show it again.
     */
    private static Dialog mLoadingScreenDialog;
    private static boolean mSetShowLoadingScreenDialog = false;

    /**
     * Stays true until the user accepts in the consent dialog; onStart checks it to choose between
     * showing that dialog and loading ads straight away.
     */
    private static boolean mSetShowCookiesDialog = true;
    AlertDialog mCookiesAlertDialog;
    
    // speech
    private static TextToSpeech mTts;
    /**
     * Set false when the engine is created in onCreate and true once onInit reports success.
     */
    private static boolean mTtsInitialized;
    
    /**
     * Filled from the launch extras when a home-screen widget host starts this activity for
     * configuration; otherwise it stays invalid and the widget branch in onCreate is skipped.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    /**
     * Used by speak to read the ringer mode before talking.
     */
    static AudioManager mAm;

    /**
     * True when the activity was started by the alarm that setAlarms arms for 20 seconds before
     * the target; in that case the banner is skipped and no interstitial is loaded.
     */
    boolean mNotfromuser = false;
    
    AdView mAdView;
    
    /**
     * This method locks the orientation of the device to its current orientation.
     */
    private void doLockOrientation() {
        final WindowManager windowManager = getWindowManager();
        final Display display = windowManager.getDefaultDisplay();

        // The rotation alone cannot tell portrait from landscape, because a device whose natural
        // orientation is landscape reports ROTATION_0 while wide; so each case also compares width
        // and height, e.g. ROTATION_90 on a wide screen gives LANDSCAPE and on a tall one
        // REVERSE_PORTRAIT.
        int rotation = display.getRotation();

        int height;
        int width;
      
        // Display.getSize exists only from API 13, so older releases fall back to the deprecated
        // getHeight and getWidth.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = display.getHeight();
            width = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
            width = size.x;
        }
        
        // Pins the current orientation while the loading screen is up; dismissLoadingScreen sets
        // it back to UNSPECIFIED.
        switch (rotation) {
          case Surface.ROTATION_90:
              if (width > height) {
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
              } else {
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
              }
              break;
          case Surface.ROTATION_180:
              if (height > width) {
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
              } else {
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
              }
              break;
          case Surface.ROTATION_270:
              if (width > height) {
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
              } else {
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
              }
              break;
          default :
              if (height > width) {
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
              } else {
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
              }
          }
    }
    
    /**
     * Called from onStop; isShowing plus the caught exception cover a dialog whose window has
     * already gone, so stopping the activity cannot throw here.
     */
    private void dismissCookiesDialog() {
        if (mCookiesAlertDialog != null) {
            if (mCookiesAlertDialog.isShowing()) {
                try {
                    mCookiesAlertDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // If this exception is thrown this means that the dialog has been dismissed already, so don't do anything.
                }
            }
        }
    }
    
    /**
     * Asks the user to accept cookies and device ids unless already accepted, then loads the ads.
     */
    private void showCookiesDialog() {
        
        // Consent is stored under its own key in "localPreferences", so it survives independently
        // of the countdown configuration in PREFS_NAME.
        final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        if (!settings.getBoolean("areCookiesAccepted", false)) {
    
            // The loading screen goes up behind the consent dialog, and the flag is set so a stop
            // and restart brings it back.
            mSetShowLoadingScreenDialog = true;
            showLoadingScreen();
            
            /** Exit button clicked */
            DialogInterface.OnClickListener tExitClick = new DialogInterface.OnClickListener() {
                // Exit and cancel both clear the flag before dismissing, so a later onStart does
                // not show the loading screen again, and then leave through doExit.
                public void onClick(DialogInterface dialog, int which) {
                    mSetShowLoadingScreenDialog = false;
                    dismissLoadingScreen();
                    doExit();                   
                }
            };
            
            /** Accept button clicked */
            DialogInterface.OnClickListener tAcceptClick = new DialogInterface.OnClickListener() {
                // Consent is committed first, then the dialog flag is cleared so the next onStart
                // goes straight to doLoadAds; the loading screen stays up until the interstitial
                // flow dismisses it.
                public void onClick(DialogInterface dialog, int which) {
                    settings.edit().putBoolean("areCookiesAccepted", true).commit();
                    mSetShowCookiesDialog = false;
                    doLoadAds();                 
                }
            };
    
            /** Cancel event */
            DialogInterface.OnCancelListener tOnCancel = new DialogInterface.OnCancelListener() {
                // Cancelling the dialog, for instance with the back key, counts as refusing and
                // closes the app.
                public void onCancel(DialogInterface dialog) {
                    mSetShowLoadingScreenDialog = false;
                    dismissLoadingScreen();
                    doExit();       
                }
            };
    
            /** Show the dialog */
            mCookiesAlertDialog = new AlertDialog.Builder(this).create();
            mCookiesAlertDialog.setTitle("Cookies and Device IDs");
            mCookiesAlertDialog.setMessage(Html.fromHtml("This app is using Google Admob as part of the Google Play Services for serving ads. Google Admob may use device IDs and cookies to personalize ads and content and to offer a better user experience. <a href=\"http://www.google.com/policies/privacy/partners/\">Show Details</a>"));
            mCookiesAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Exit", tExitClick);
            mCookiesAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Accept", tAcceptClick);
            mCookiesAlertDialog.setOnCancelListener(tOnCancel);
            mSetShowCookiesDialog = true;
            mCookiesAlertDialog.show();
            ((TextView)mCookiesAlertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());        
            
        } else {
            doLoadAds();
        }
        
    }
    
    /**
     * Loads the banner and, once per session, the interstitial advert.
     */
    private void doLoadAds() {
        
        // Called from every onStart, so the banner is reloaded each time, while the interstitial
        // is set up only while the session counter is 0, that is, once per session.
        doLoadBannerAd();
        if (interstitialsessioncounter == 0) {
            // For an alarm launch the counter jumps to 1 without loading anything, so later
            // onStart calls skip the interstitial too; interstitial stays null, and
            // displayInterstitial then resumes directly.
            if (mNotfromuser) {
                // Do not show interstitial if an alarm goes off
                interstitialsessioncounter++;
            } else {
                interstitialstartpoint = 0;
                loadInterstitial();
            }
        }
        
    }
    
    /**
     * Shows the interstitial if possible, otherwise continues with the operation at the given starting point.
     */
    private void displayInterstitial(int aStartingPoint) {
        // Stored before any check, because both the show path, through onAdClosed, and each direct
        // resume rely on it to know what to do next.
        interstitialstartpoint = aStartingPoint;
        if (interstitial != null) {
            if (interstitialsessioncounter < 5) {
                if (interstitial.isLoaded()) {
                    // Example: with the last display 40 s ago, 40000 > 30000 and the ad is shown;
                    // at 20 s the ad is skipped and the requested screen opens at once.
                    if (System.currentTimeMillis() > (interstitiallasttimedisplayed + interstitialtimeout*1000)) {
                        interstitial.show();
                        interstitiallasttimedisplayed = System.currentTimeMillis();
                    } else {
                        resumeOperationAfterInterstitial();
                    }
                } else {
                    resumeOperationAfterInterstitial();
                }
            } else {
                resumeOperationAfterInterstitial();
            }
        } else {
            resumeOperationAfterInterstitial();
        }
    }
    
    /**
     * This function requests a new interstitial advert.
     */
    private void requestNewInterstitial() {
        
        // The counter goes up before the check, so requests are made for counter values 1 to 4 and
        // at most four loads happen per session.
        interstitialsessioncounter++;
        if (interstitialsessioncounter <= 4) {
            if (interstitial != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The listener is replaced on each request, and it reads the counter when an event
                // fires, not when it was attached.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // After an ad closes, the pending operation runs first; then, while the
                        // counter is below 5, the next ad is preloaded for the next menu action.
                        resumeOperationAfterInterstitial();
                        if (interstitialsessioncounter < 5) requestNewInterstitial();
                    }
                    @Override
                    public void onAdLoaded() {
                        // Only the first load of a session shows itself at once, with start point
                        // 0, which ends the loading screen; later loads wait until a menu action
                        // calls displayInterstitial.
                        if (interstitialsessioncounter == 1) displayInterstitial(0);
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Only the first request owns the loading screen, so only its failure
                        // needs to take the screen down; later failures leave the screen as it is.
                        if (interstitialsessioncounter == 1) {
                            mSetShowLoadingScreenDialog = false;
                            dismissLoadingScreen();
                        }
                    }
                });
                // The first request shows the loading screen with a 10-second timeout, so a slow
                // or missing ad cannot keep the user waiting longer.
                if (interstitialsessioncounter == 1) {
                    mSetShowLoadingScreenDialog = true;
                    showLoadingScreen();
                    startLoadingScreenTimeOut();            
                }
                interstitial.loadAd(adRequest);
            }
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // onStop dismissed the loading screen, so it is shown again here if its flag is still set.
        if (mSetShowLoadingScreenDialog) showLoadingScreen();
        // Until consent has been given in this process, onStart asks for it again; after that it
        // only reloads the ads.
        if (mSetShowCookiesDialog) {
            showCookiesDialog();         
        } else {
            doLoadAds();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Dialog windows must not outlive a stopped activity; the flags are left untouched, so
        // onStart can restore the same state.
        dismissCookiesDialog();
        dismissLoadingScreen();
    }
    
    private void resumeOperationAfterInterstitial() {
        // Start point 0 ends start-up by dropping the loading screen; 1 and 2 start VCSetTimer and
        // VCOptionsDialog with request codes that match the cases in onActivityResult; any other
        // value does nothing.
        if (interstitialstartpoint == 0) {
            mSetShowLoadingScreenDialog = false;
            dismissLoadingScreen();     
        } else if (interstitialstartpoint == 1) {
            Intent intent = new Intent();
            intent.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VCSetTimer");
            startActivityForResult(intent, 1);      
        } else if (interstitialstartpoint == 2) {
            Intent intento = new Intent();
            intento.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VCOptionsDialog");
            startActivityForResult(intento, 2);                     
        }
    }
    
    /**
     * This function creates the interstitial and requests its first advert.
     */
    private void loadInterstitial() {
        // A new ad object is created only when the session counter is 0; requestNewInterstitial
        // then attaches the listener and starts the first load.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
    }
    
    /**
     * This function initialises the banner.
     */  
    private void doLoadBannerAd() {
        
        // Alarm launches skip the banner, so mAdView stays null; onPause, onResume and onDestroy
        // check for null before using it.
        if (! mNotfromuser) {
            mAdView = (AdView) this.findViewById(R.id.ad);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
    
    /**
     * This function dismisses the loading screen.
     */
    private void dismissLoadingScreen() {
        if (mLoadingScreenDialog != null) {
            if (mLoadingScreenDialog.isShowing()) {
                try {
                    mLoadingScreenDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // If this exception is thrown this means that the dialog has been dismissed already, so don't do anything.
                }
            }
        }
        // The orientation lock is released even when no dialog was showing, undoing
        // doLockOrientation in every case.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    
    /**
     * This function displays the loading screen.
     */
    private void showLoadingScreen() {
        // A new dialog is built only when none is showing, so the several callers (onStart,
        // showCookiesDialog, requestNewInterstitial) do not stack loading screens.
        if (mLoadingScreenDialog == null || !mLoadingScreenDialog.isShowing()) {
            
            // The orientation is locked before the full-screen dialog appears, and it stays locked
            // until dismissLoadingScreen.
            doLockOrientation();
            mLoadingScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            
            // We will create an ImageView here instead of getting it from the resources
            ImageView loadingimage = new ImageView(this);
            loadingimage.setImageResource(R.drawable.loadingscreen);

            RelativeLayout ls = new RelativeLayout(this);
            ls.setGravity(Gravity.CENTER);
            ls.addView(loadingimage);
            
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLoadingScreenDialog.setContentView(ls, params);
            
            // Backing out of the loading screen clears its flag and closes the app, the same as
            // refusing consent.
            DialogInterface.OnCancelListener oclistener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    mSetShowLoadingScreenDialog = false;
                    dismissLoadingScreen();
                    doExit();                   
                }
            };
            mLoadingScreenDialog.setOnCancelListener(oclistener);
            mLoadingScreenDialog.show();
        }
    }
    
    /**
     * This function closes the loading screen after a period of time if it is still showing.
     */
    private void startLoadingScreenTimeOut() {
        
        // If the screen is still up after 10000 ms, the counter moves past 1, so onAdLoaded no
        // longer shows a late first ad over the app, and the screen is closed.
        TimerTask timeoutask = new TimerTask() {
            public void run() {
                if (mLoadingScreenDialog != null) {
                    if (mLoadingScreenDialog.isShowing()) {
                        interstitialsessioncounter++;
                        mSetShowLoadingScreenDialog = false;
                        dismissLoadingScreen();
                    }
                }
            }           
        };
        // The last argument is timeout in milliseconds
        new Timer().schedule(timeoutask, 10000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With both flags false, updateDisplayFromTimer stops touching views; the wake lock is
        // always released here, whatever the preference.
        if (mAdView != null) mAdView.pause();
        mWindowIsInForeground = false;
        mAppIsRunning = false;
        setWakeLock(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWindowIsInForeground = true;
        mAppIsRunning = true;
        // setWakeLock(true) acquires the lock only when the preference allows it;
        // updateDisplayFromApp forces a size recalculation, because the views may not have been
        // updated while paused.
        setWakeLock(true);
        updateDisplayFromApp();
        if (mAdView != null) mAdView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTts is nulled so the next onCreate, which tests for null, starts a fresh engine.
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;            
        }
        if (mAdView != null) mAdView.destroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through doExit, so media, speech, the wake lock and the timer are released,
        // not just the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key event is still passed on to the superclass afterwards.
            doExit();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Adjust the theme.
        this.setTheme(android.R.style.Theme_Black_NoTitleBar);
        
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                      WindowManager.LayoutParams.FLAG_FULLSCREEN);         
        
        // Read display properties
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        // Display size is read only here; updateDigitSize relies on these values for all later
        // sizing.
        mDisplayWidth = display.getWidth();
        mDisplayHeight = display.getHeight();
        mDisplayOrientation = display.getOrientation();
        
        if (pm == null) pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // A SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; it is
        // acquired later through setWakeLock.
        if (wl == null) wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VirtualCountdown"); 
        
        // This activity is the init listener, so onInit receives the engine's status once it has
        // started.
        if (mTts == null) { mTtsInitialized = false; mTts = new TextToSpeech(this,this); }
        
        mAm = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // Volume keys then adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Get configuration
        mConfig = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // mConfig must be assigned before readConfig, and readConfig must run before anything
        // calls saveConfig or reads mRecentDates, since it allocates that array.
        readConfig();
        
        // This handler handles all messages and callbacks within this thread
        mHandler = new Handler(new Handler.Callback() {
            // Only MessageUpdateDisplay is handled and returns true; any other code returns false
            // and is left to the handler's default handling.
            public boolean handleMessage(Message msg) {
                boolean resbool = false;
                switch (msg.what) {
                    case R.integer.MessageUpdateDisplay:
                        updateDisplayFromTimer();
                        resbool = true;
                        break;
                }
                return resbool;
            }         
        });

        Intent launchIntent = getIntent();
        Bundle extras = null;
        if (launchIntent != null) {
            extras = launchIntent.getExtras();
        }
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            
            // Set the result to CANCELED. This will cause the widget host to cancel out of the widget
            // placement if they press the back button.
            final Intent cancelResultValue = new Intent();
            // The result defaults to CANCELED, so leaving the activity before the next step
            // abandons widget placement.
            cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_CANCELED, cancelResultValue);
        }
        
        // For a widget launch the result becomes OK, and a repeating ELAPSED_REALTIME alarm
        // broadcasts ACTION_APPWIDGET_UPDATE for this id every 1000 ms; this alarm type does not
        // wake a sleeping device.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);

            int[] appWidgetIds = {appWidgetId};
            Intent widgetUpdate = new Intent();
            widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,appWidgetIds);
            // PendingIntent matching ignores extras, so the widget id is put into the data URI to
            // give each widget its own pending intent instead of overwriting another's.
            widgetUpdate.setData(Uri.withAppendedPath(Uri.parse("androixvirtualcountdown_widget://widget/id/"), String.valueOf(appWidgetId)));
            PendingIntent newPending = PendingIntent.getBroadcast(getApplicationContext(), 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarms = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000, newPending);
        }
        
        // Views only exist after setContentView, so every findViewById below depends on this
        // order.
        setContentView(R.layout.main);

        // Reset on each create, because the activity can be relaunched either by the user or by
        // the T-20 alarm.
        mNotfromuser = false;
        if (extras != null) {
            mNotfromuser = extras.getBoolean("notfromuser", false);
        }
        
        // Initiate the countdown and other component views
        mSecondsTextView = (TextView) findViewById(R.id.TextView04);
        // Tag labels: TextView04 is seconds, 03 minutes, 01 hours and 02 days, in the order the
        // fields are assigned.
        mMinutesTextView = (TextView) findViewById(R.id.TextView03);
        mHoursTextView = (TextView) findViewById(R.id.TextView01);
        mDaysTextView = (TextView) findViewById(R.id.TextView02);
        
        mDigitView15 = (ImageView) findViewById(R.id.ImageView15);
        mDigitView10 = (ImageView) findViewById(R.id.ImageView10);
        
        mDigitView14 = (ImageView) findViewById(R.id.ImageView14);
        mDigitView01 = (ImageView) findViewById(R.id.ImageView01);
        mDigitView02 = (ImageView) findViewById(R.id.ImageView02);
        mDigitView03 = (ImageView) findViewById(R.id.ImageView03);
        
        mDigitView04 = (ImageView) findViewById(R.id.ImageView04);
        mDigitView05 = (ImageView) findViewById(R.id.ImageView05);
        
        mDigitView06 = (ImageView) findViewById(R.id.ImageView06);
        mDigitView07 = (ImageView) findViewById(R.id.ImageView07);
        
        mDigitView08 = (ImageView) findViewById(R.id.ImageView08);
        mDigitView09 = (ImageView) findViewById(R.id.ImageView09);
        
        mDigitView11 = (ImageView) findViewById(R.id.ImageView11);
        mDigitView12 = (ImageView) findViewById(R.id.ImageView12);
        mDigitView13 = (ImageView) findViewById(R.id.ImageView13);
            
        mLayoutDays = (LinearLayout) findViewById(R.id.LinearLayout04);
        mLayoutHours = (LinearLayout) findViewById(R.id.LinearLayout03);
        mLayoutMinutes = (LinearLayout) findViewById(R.id.LinearLayout07);
        mLayoutAd = (LinearLayout) findViewById(R.id.LinearLayoutAd);
                    
        mLayout11 = (LinearLayout) findViewById(R.id.LinearLayout11);
        // Tapping the digit area reaches onClick, which speaks the current value.
        mLayout11.setOnClickListener(this);
        
        mWindowIsInForeground = true;
        mAppIsRunning = true;
        setWakeLock(true);
        
        // Change display as per data read from config
        setTagVisibility(mShowTags);
        updateDisplayFromApp();
        
        // Set alarms for the given target time
        setAlarms();

        // The timer is static and started only if absent, so re-created activities share one 1000
        // ms tick, with the first tick at once; it runs until doExit cancels it.
        if (timer1 == null) {
            timer1 = new Timer();
            timer1.scheduleAtFixedRate(new VCTimerTask(),0,1000);
        }
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The set-size panel is added over the main layout and hidden at once; the Set Size menu
        // item shows it.
        mSetSizeView = inflater.inflate(R.layout.setsize, null);
        addContentView(mSetSizeView, params);
        setSetSizeViewVisibility(false);
    
        addOptionalMenuButton();
    }
    
    private void addOptionalMenuButton() {
        try {
        // Devices without a hardware menu key get an overflow button in the top-right corner that
        // opens the options menu; NoSuchMethodError is caught for platforms where
        // hasPermanentMenuKey does not exist.
        if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
            Button buttonoptions = new Button(this);
            buttonoptions.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        openOptionsMenu();
                    }
                }
            );
            buttonoptions.setBackgroundResource(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
            RelativeLayout overflowmenubutton = new RelativeLayout(this);
            // Adding the constants works because RIGHT and TOP use separate bits, so the sum
            // equals RIGHT | TOP.
            overflowmenubutton.setGravity(Gravity.RIGHT + Gravity.TOP);
            overflowmenubutton.addView(buttonoptions);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().addContentView(overflowmenubutton, params);        
        }
        } catch (NoSuchMethodError e) { }
    }
    
    private void setTagVisibility(boolean aVisible) {
        // GONE rather than INVISIBLE, so hidden tags take up no room in the layout.
        int tVisibility = View.GONE;
        if (aVisible) tVisibility = View.VISIBLE;
        mSecondsTextView.setVisibility(tVisibility);
        mMinutesTextView.setVisibility(tVisibility);
        mHoursTextView.setVisibility(tVisibility);
        mDaysTextView.setVisibility(tVisibility);
    }
    
    /**
     * Save configuration
     */
    public static void saveConfig() {
        // Static, and it depends on mConfig and mRecentDates that onCreate and readConfig set up;
        // the keys equal the field names and must stay in step with readConfig.
        SharedPreferences.Editor configEditor = mConfig.edit();
        configEditor.putBoolean("mWakeLock", mWakeLock);
        configEditor.putFloat("mDigitRatio", mDigitRatio);
        configEditor.putLong("mTimerTargetTimeInMillis", mTimerTargetTimeInMillis);
        configEditor.putInt("mTimerRadioChoice", mTimerRadioChoice);
        configEditor.putInt("mTimerTimeDays", mTimerTimeDays);
        configEditor.putInt("mTimerTimeHours", mTimerTimeHours);
        configEditor.putInt("mTimerTimeMinutes", mTimerTimeMinutes);
        configEditor.putInt("mTimerTimeSeconds", mTimerTimeSeconds);
        configEditor.putBoolean("mAlarmWasPlayed", mAlarmWasPlayed);
        
        // Save recently used dates
        for (int i=0;i<mRecentDatesNumber;i++) {
            // Writes every slot, including the 0 entries that mark empty places.
            configEditor.putLong("mRecentDate"+i, mRecentDates[i]);
        }
        
        configEditor.putBoolean("mShowAppT20", mShowAppT20);
        configEditor.putBoolean("mSpeechCountdownT15", mSpeechCountdownT15);
        configEditor.putBoolean("mAlarmAtZero", mAlarmAtZero);
        configEditor.putBoolean("mVibrationEnabled", mVibrationEnabled);
        configEditor.putString("mAlarmMediaPath", mAlarmMediaPath);
        configEditor.putInt("mAlarmType", mAlarmType);
        configEditor.putInt("mAlarmVolume", mAlarmVolume);
        configEditor.putInt("mAlarmLength", mAlarmLength);
        configEditor.putInt("mDigitColor", mDigitColor);
        configEditor.putInt("mDigitColorAfterZero", mDigitColorAfterZero);
        configEditor.putBoolean("mShowTags", mShowTags);
        
        // commit() writes synchronously, so the values are on disk before this returns.
        configEditor.commit();
    }
    
    /**
     * Read configuration
     */
    public static void readConfig() {
        // Each read falls back to the field's current value, so a key that has never been saved
        // keeps the default from the declaration.
        mWakeLock            = mConfig.getBoolean("mWakeLock", mWakeLock);
        mDigitRatio          = mConfig.getFloat("mDigitRatio", mDigitRatio); 
        mTimerTargetTimeInMillis   = mConfig.getLong("mTimerTargetTimeInMillis", mTimerTargetTimeInMillis);
        mTimerRadioChoice          = mConfig.getInt("mTimerRadioChoice", mTimerRadioChoice);
        mTimerTimeDays             = mConfig.getInt("mTimerTimeDays", mTimerTimeDays);
        mTimerTimeHours            = mConfig.getInt("mTimerTimeHours", mTimerTimeHours);
        mTimerTimeMinutes          = mConfig.getInt("mTimerTimeMinutes", mTimerTimeMinutes);
        mTimerTimeSeconds          = mConfig.getInt("mTimerTimeSeconds", mTimerTimeSeconds);
        mAlarmWasPlayed            = mConfig.getBoolean("mAlarmWasPlayed", mAlarmWasPlayed);
        
        // Read recently used dates
        mRecentDates = new long[mRecentDatesNumber];
        // Empty slots read back as 0; the array is reallocated on each call, dropping any
        // in-memory list.
        for (int i=0;i<mRecentDatesNumber;i++) {
            mRecentDates[i] = mConfig.getLong("mRecentDate"+i, 0);
        }
        
        mShowAppT20 = mConfig.getBoolean("mShowAppT20", mShowAppT20);
        mSpeechCountdownT15 = mConfig.getBoolean("mSpeechCountdownT15", mSpeechCountdownT15);
        mAlarmAtZero = mConfig.getBoolean("mAlarmAtZero", mAlarmAtZero);
        mVibrationEnabled = mConfig.getBoolean("mVibrationEnabled", mVibrationEnabled);
        mAlarmMediaPath = mConfig.getString("mAlarmMediaPath", mAlarmMediaPath);
        mAlarmType = mConfig.getInt("mAlarmType", mAlarmType);
        mAlarmVolume = mConfig.getInt("mAlarmVolume", mAlarmVolume);
        mAlarmLength = mConfig.getInt("mAlarmLength", mAlarmLength);
        mDigitColor = mConfig.getInt("mDigitColor", mDigitColor);
        mDigitColorAfterZero = mConfig.getInt("mDigitColorAfterZero", mDigitColorAfterZero);
        mShowTags = mConfig.getBoolean("mShowTags", mShowTags);

    }
    
    /**
     * Prepare option menu. Rebuilds the menu items each time since the wake lock item changes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
      // The menu is rebuilt on every opening so the wake-lock entry shows the current state.
      menu.clear();
      onCreateOptionsMenu(menu);
      return true;
    }
    
    /**
     * Add options to the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        menu.add(Menu.NONE, MENU_SETTIMER, Menu.NONE, "Set Timer").setIcon(R.drawable.miedit);
        menu.add(Menu.NONE, MENU_SETSIZE, Menu.NONE, "Set Size").setIcon(R.drawable.mizoomplus);
        // The title and icon show the action the item will take, so the label says the opposite of
        // the current mWakeLock.
        if (mWakeLock) {
            menu.add(Menu.NONE, MENU_WAKELOCK, Menu.NONE, "Disable Screen WakeLock").setIcon(R.drawable.miwakelock_on);
        } else {
            menu.add(Menu.NONE, MENU_WAKELOCK, Menu.NONE, "Enable Screen WakeLock").setIcon(R.drawable.miwakelock);
        }
        menu.add(Menu.NONE, MENU_OPTIONS, Menu.NONE, "Options").setIcon(R.drawable.mioptions);       
        menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, "About").setIcon(R.drawable.miabout);
        menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, "Exit").setIcon(R.drawable.miexit);
        
    return true;
    }
    
    /**
     * Handle selected option menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isdown = false;
        switch (item.getItemId()) {
          case MENU_EXIT:
              doExit();   
              isdown = true;
              break;
          case MENU_SETTIMER:
              // Set Timer and Options go through displayInterstitial, which either shows an ad and
              // opens the screen after it closes, or opens the screen at once.
              displayInterstitial(1);
              isdown = true;
              break;
          case MENU_SETSIZE:
              setSetSizeViewVisibility(true);
              isdown = true;
              break;
          case MENU_WAKELOCK:
            // The toggle takes effect at once, releasing or acquiring the lock, and is saved
            // straight away.
            if (mWakeLock) {
                mWakeLock = false;
                if ((wl != null) && (wl.isHeld())) wl.release();
            } else {
                mWakeLock = true;
                if ((wl != null) && (mWakeLock) && (! wl.isHeld())) wl.acquire();
            }
            saveConfig();
            isdown = true;
            break;
          case MENU_OPTIONS:
              displayInterstitial(2);
              isdown = true;
              break;
          case MENU_ABOUT:
              // showDialog(1) reaches onCreateDialog case 1, which builds the About dialog.
              showDialog(1);
              isdown = true;
              break;
          default:
              break;
        }
        return isdown;
    }
    
    private void doExit() {
        // The alarm player is a static held by VCPlayAlarm; it is stopped and released here so no
        // sound survives exit.
        if (VCPlayAlarm.mMp1 != null) {
            if (VCPlayAlarm.mMp1.isPlaying()) {
                VCPlayAlarm.mMp1.stop();
            }
            VCPlayAlarm.mMp1.release();
            VCPlayAlarm.mMp1 = null;
        }
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;            
        }
        // Wake lock, speech engine and timer are all released and nulled, because onCreate
        // recreates each of them only when null.
        if ((wl != null)) {
            if (wl.isHeld()) wl.release();
            wl = null;
        }
        if (timer1 != null) {
            timer1.cancel();
            timer1.purge();
            timer1 = null;
        }
        // Resetting the ad counters makes the next launch a new session with its own interstitial.
        interstitialsessioncounter = 0;
        interstitiallasttimedisplayed = 0;
        finish();       
    }
    
    /**
     * Change the displayed countdown and speak the number of seconds left if necessary.
     */
    static public void updateDisplayFromTimer() {
        
        // The timer values are recomputed on every tick even in the background, so the speech
        // countdown keeps working while views are left alone.
        updateTimer();

        if (mAppIsRunning) {
            updateCountdown();
            updateDigitSize(false);
        }
        
        // Speaks each second from 15 down to 1 before the target; e.g. 0 days, 0 h, 0 min and 7 s
        // left says "7"; once past zero, mTimeIsPositive is false and nothing is spoken.
        if (mSpeechCountdownT15 && (mDays == 0) && (mHours == 0) && (mMinutes == 0) && (mSeconds <= 15) && (mSeconds > 0) && (mTimeIsPositive)) {
            speak(String.valueOf(mSeconds));
        }
    }

    /**
     * Change the displayed countdown
     */
    static public void updateDisplayFromApp() {
        updateTimer();
        updateCountdown();
        // Unlike the timer path, this forces the size update, because the layout or ratio may have
        // changed.
        updateDigitSize(true);
    }
    
    /**
     * Update timer (do calculations)
     */
    static private void updateTimer() {
        long diff;
        
        // Uses the current wall-clock time, so changing the device clock moves the countdown at
        // once.
        Calendar nowTimeDate = new GregorianCalendar();
        long milliseconds1 = nowTimeDate.getTimeInMillis(); 
        long difftest = mTimerTargetTimeInMillis - milliseconds1;
        
        // A difference of exactly 0 still counts as positive, so the plus sign appears only after
        // the target has passed.
        if (difftest >= 0) {
            // Time hasn't passed
            diff = (difftest);
            mDigitView15.setVisibility(View.GONE);
            mTimeIsPositive = true;
        } else {
            // Time remaining is negative
            diff = (Math.abs(difftest));
            mDigitView15.setVisibility(View.VISIBLE);
            mTimeIsPositive = false;
        }
        
        // Assign new values as needed
        mDays = (int)(diff / (24*60*60*1000));
        // Example: 90061000 ms gives 1 day (86400000), leaving 3661000 ms for 1 hour, then 61000
        // ms for 1 minute, then 1000 ms for 1 second.
        diff = diff % (24*60*60*1000);
        mHours = (int)(diff / (60*60*1000));
        diff = diff % (60*60*1000);
        mMinutes = (int)(diff / (60*1000));
        diff = diff % (60*1000);
        mSeconds = (int)(diff / 1000);
        
    }   
    
    /**
     * Change the digit countdown
     */
    static private void updateCountdown () {
        
        int[] oDays;
        int[] oHours;
        int[] oMinutes;
        int[] oSeconds;   
        
        
        // Color and resources
        int resID15; // (+)
        int resID14;
        int resID10;
        int resID01;
        int resID02;
        int resID03;
        int resID04;
        int resID05;
        int resID06;
        int resID07;
        int resID08;
        int resID09;
        // Colour 0 keeps the plain drawable names; e.g. mDigitColor 3 turns digit 7 into
        // "color3_segment_digit_7", and after zero mDigitColorAfterZero is used instead.
        String tColorPrefix = "";
        if (mTimeIsPositive) {
            if (mDigitColor > 0) tColorPrefix = "color"+String.valueOf(mDigitColor)+"_";
        } else {
            if (mDigitColorAfterZero > 0) tColorPrefix = "color"+String.valueOf(mDigitColorAfterZero)+"_";
        }
        
        // Loading the digit images may run out of memory
        try {
            
            // getIdentifier returns 0 when no drawable has that name, so the > 0 guards leave the
            // previous background in place instead of clearing it.
            resID15 = mDigitView15.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_plus", "drawable", "ix.com.android.VirtualCountdown");
            if (resID15>0) mDigitView15.setBackgroundResource(resID15);
            
            resID15 = mDigitView11.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_dd", "drawable", "ix.com.android.VirtualCountdown");
            if (resID15>0) mDigitView11.setBackgroundResource(resID15);

            resID15 = mDigitView12.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_dd", "drawable", "ix.com.android.VirtualCountdown");
            if (resID15>0) mDigitView12.setBackgroundResource(resID15);

            resID15 = mDigitView11.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_dd", "drawable", "ix.com.android.VirtualCountdown");
            if (resID15>0) mDigitView13.setBackgroundResource(resID15);
            
            // Days use five slots, and leading zeros are hidden one by one; e.g. 42 days gives
            // [0,0,0,4,2], hiding views 14, 10 and 01 and showing 4 and 2.
            if (mDays <= 0) {
                mLayoutDays.setVisibility(View.GONE);
            } else {
                mLayoutDays.setVisibility(View.VISIBLE);
                oDays = digitConvert(mDays,5);
                if (oDays[0] == 0) {
                    mDigitView14.setVisibility(View.GONE);
                } else {
                    resID14 = mDigitView14.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oDays[0]), "drawable", "ix.com.android.VirtualCountdown");
                    if (resID14>0) mDigitView14.setBackgroundResource(resID14);
                    mDigitView14.setVisibility(View.VISIBLE);
                }
                if ((oDays[0] == 0) && (oDays[1] == 0)) {
                    mDigitView10.setVisibility(View.GONE);
                } else {
                    resID10 = mDigitView10.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oDays[1]), "drawable", "ix.com.android.VirtualCountdown");
                    if (resID10>0) mDigitView10.setBackgroundResource(resID10);
                    mDigitView10.setVisibility(View.VISIBLE);
                }
                    
                if ((oDays[0] == 0) && (oDays[1] == 0) && (oDays[2] == 0)) {
                    mDigitView01.setVisibility(View.GONE);
                } else {
                    resID01 = mDigitView01.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oDays[2]), "drawable", "ix.com.android.VirtualCountdown");
                    if (resID01>0) mDigitView01.setBackgroundResource(resID01);
                    mDigitView01.setVisibility(View.VISIBLE);
                }
                if ((oDays[0] == 0) && (oDays[1] == 0) && (oDays[2] == 0) && (oDays[3] == 0)) {
                    mDigitView02.setVisibility(View.GONE);
                } else {
                    resID02 = mDigitView02.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oDays[3]), "drawable", "ix.com.android.VirtualCountdown");
                    if (resID02>0) mDigitView02.setBackgroundResource(resID02);
                    mDigitView02.setVisibility(View.VISIBLE);
                }
                    
                resID03 = mDigitView03.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oDays[4]), "drawable", "ix.com.android.VirtualCountdown");
                if (resID03>0) mDigitView03.setBackgroundResource(resID03);
            }

            // Hours show whenever days do, so 1 day and 0 hours shows "00"; hours, minutes and
            // seconds always keep two digits.
            if ((mHours <= 0) && (mDays <= 0)) {
                mLayoutHours.setVisibility(View.GONE);
            } else {
                mLayoutHours.setVisibility(View.VISIBLE);
                oHours = digitConvert(mHours,2);
                resID04 = mDigitView04.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oHours[0]), "drawable", "ix.com.android.VirtualCountdown");
                if (resID04>0) mDigitView04.setBackgroundResource(resID04);
                resID05 = mDigitView05.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oHours[1]), "drawable", "ix.com.android.VirtualCountdown");
                if (resID05>0) mDigitView05.setBackgroundResource(resID05);
            }
            
            // Minutes show while any larger unit is non-zero, and seconds always show, so the last
            // minute appears as two digits only.
            if ((mMinutes <= 0) && (mHours <= 0) && (mDays <= 0)) {
                mLayoutMinutes.setVisibility(View.GONE);
            } else {
                mLayoutMinutes.setVisibility(View.VISIBLE);
                oMinutes = digitConvert(mMinutes,2);
                resID06 = mDigitView06.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oMinutes[0]), "drawable", "ix.com.android.VirtualCountdown");
                if (resID06>0) mDigitView06.setBackgroundResource(resID06);
                resID07 = mDigitView07.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oMinutes[1]), "drawable", "ix.com.android.VirtualCountdown");
                if (resID07>0) mDigitView07.setBackgroundResource(resID07);
            }
            
            // Runs inside the try, so if image loading throws OutOfMemoryError the rest of this
            // update is skipped and the views keep their older images.
            oSeconds = digitConvert(mSeconds,2);
            resID08 = mDigitView08.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oSeconds[0]), "drawable", "ix.com.android.VirtualCountdown");
            if (resID08>0) mDigitView08.setBackgroundResource(resID08);
            resID09 = mDigitView09.getContext().getResources().getIdentifier(tColorPrefix+"segment_digit_"+String.valueOf(oSeconds[1]), "drawable", "ix.com.android.VirtualCountdown");
            if (resID09>0) mDigitView09.setBackgroundResource(resID09);
            
        } catch (OutOfMemoryError e) {
        }
    }
    
    /**
     * Calculate the best digit size amongst all the digits (by recalculating parameters in new LayoutParams).
     */
    static private void updateDigitSize (boolean aForceSizeUpdate) {
        
        int oDisplayWidth         = mDisplayWidth;
        int digitsonscreen        = 1;
        
        // Counts the digit and separator slots on screen: all five day digits give 14
        // (5+1+2+1+2+1+2), hours down to seconds give 8, minutes and seconds 5, seconds alone 2;
        // the plus sign adds one.
        if (mLayoutDays.isShown()) {
            if (mDigitView14.isShown()) {
                digitsonscreen = 14;
            } else if (mDigitView10.isShown()) {
                digitsonscreen = 13;
            } else if (mDigitView01.isShown()) {
                digitsonscreen = 12;
            } else if (mDigitView02.isShown()) {
                digitsonscreen = 11;
            } else {
                digitsonscreen = 10;
            }
        } else if (mLayoutHours.isShown()) {
            digitsonscreen = 8;
        } else if (mLayoutMinutes.isShown()) {
            digitsonscreen = 5;
        } else {
            digitsonscreen = 2;
        }
        
        // isShown also checks the parents, so views inside a hidden layout are not counted.
        if (mDigitView15.isShown())
         digitsonscreen +=1;                
            
        float ratio = mDigitRatio;
        
        // Shrink the ratio until the digits fit on the screen
        for (int i=0;i<20;i++) {
            // The ratio shrinks by 0.8 up to 20 times until digit height plus tag height plus ad
            // height fits the display; e.g. width 480 over 8 slots gives 60 px digits, 150 px tall
            // at 2.5.
            float totalunitsheight = ((oDisplayWidth/digitsonscreen)*ratio);
            float textheights = mSecondsTextView.getHeight();
            if (totalunitsheight+textheights+mLayoutAd.getHeight() > mDisplayHeight) {
                ratio *= 0.8f; 
            } else {
                break;
            }
        }
        
        // Bottom padding centres the digits above the ad; e.g. height 800, digits 150, tags 30, ad
        // 50 gives (800-150-30)/2-50 = 260.
        int padbot = (int)(((mDisplayHeight) - (oDisplayWidth/digitsonscreen)*ratio - mSecondsTextView.getHeight())/2 - mLayoutAd.getHeight());
        mLayout11.setPadding(0,0,0,padbot);
        
        // Layout params are rewritten only on a change or when forced, so the one-second tick does
        // not trigger a new layout pass each time.
        if ((mDigitsOnScreenOld != digitsonscreen) || (mOldRatio != ratio) || (aForceSizeUpdate)) {        
            mDigitsOnScreenOld = digitsonscreen;
            mOldRatio = ratio;
            ViewGroup.LayoutParams params;
        
            params = mDigitView15.getLayoutParams();
            // Every digit view, hidden or not, gets the same width and height, so views that
            // reappear already have the right size.
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView15.setLayoutParams(params);
        
            params = mDigitView10.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView10.setLayoutParams(params);
            
            params = mDigitView14.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView14.setLayoutParams(params);
            
            params = mDigitView01.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView01.setLayoutParams(params);

            params = mDigitView02.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView02.setLayoutParams(params);

            params = mDigitView03.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView03.setLayoutParams(params);
            
            params = mDigitView04.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView04.setLayoutParams(params);
            
            params = mDigitView05.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView05.setLayoutParams(params);
            
            params = mDigitView06.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView06.setLayoutParams(params);
            
            params = mDigitView07.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView07.setLayoutParams(params);
            
            params = mDigitView08.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView08.setLayoutParams(params);
            
            params = mDigitView09.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView09.setLayoutParams(params);
            
            params = mDigitView11.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView11.setLayoutParams(params);
            
            params = mDigitView12.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView12.setLayoutParams(params);
            
            params = mDigitView13.getLayoutParams();
            params.width = oDisplayWidth/digitsonscreen;
            params.height = (int)(params.width*ratio);
            mDigitView13.setLayoutParams(params);

        }
    }
    
    /**
     * Helper routine to translate a given integer (aDigit) to an array of its decimal digits with a required length (aNeedLength).
     * Note: if required length is greater than number length, the array is padded with leading zeros. If required 
     * length is shorter than number length then only the least significant digits are represented in the array.
     */
    static private int[] digitConvert (int aDigit, int aNeedLength) {
        // Example: (7,2) gives diff 1 and returns [0,7]; (123,2) gives diff -1 and returns the
        // last two digits [2,3]. Callers pass only non-negative values, since updateTimer works on
        // the absolute difference.
        String digitstring = String.valueOf(aDigit);
        int[] returnarray = new int[aNeedLength];
        int diff  = aNeedLength - digitstring.length();
        for (int i=0;i<aNeedLength;i++) {
            if (i >= diff) {
                returnarray[i] = Integer.parseInt(digitstring.substring(i+0-diff,i+1-diff));               
            } else {
                returnarray[i] = 0;
            }
        }
        return returnarray;
    }   
    
    /**
     * Set or unset the screen wake lock
     */
    static private void setWakeLock(boolean aSetWakeLockOn) {
        // The lock is acquired only when both the preference and the request are true; any other
        // combination releases it if held, and a null wl after doExit is ignored.
        if ((mWakeLock) && (aSetWakeLockOn)) {
            if (wl != null) if (! wl.isHeld()) wl.acquire();
        } else {
            if (wl != null) if (wl.isHeld()) wl.release();
        }
    }   
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Records focus for other code to read; nothing else happens here.
        mHasFocus = hasFocus;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
          case 1:
            // Result of VCSetTimer; each extra falls back to the current value, so a missing extra
            // keeps the old setting.
            if (resultCode != RESULT_CANCELED) {
                mTimerTargetTimeInMillis   = data.getLongExtra("mTimerTargetTimeInMillis", mTimerTargetTimeInMillis);
                mTimerRadioChoice          = data.getIntExtra("mTimerRadioChoice", mTimerRadioChoice);
                mTimerTimeDays             = data.getIntExtra("mTimerTimeDays", mTimerTimeDays);
                mTimerTimeHours            = data.getIntExtra("mTimerTimeHours", mTimerTimeHours);
                mTimerTimeMinutes          = data.getIntExtra("mTimerTimeMinutes", mTimerTimeMinutes);
                mTimerTimeSeconds          = data.getIntExtra("mTimerTimeSeconds", mTimerTimeSeconds);
                
                updateDisplayFromApp();
                
                // Only choice 0 is recorded, and only when it differs from the newest entry; the
                // list shifts down one slot, dropping the oldest of the 20 entries.
                if ((mTimerRadioChoice == 0) && (mRecentDates[0] != mTimerTargetTimeInMillis)) {
                    // Add the new target time at the top of the recently used dates
                    for (int i=mRecentDatesNumber-1;i>0;i--) {
                        // Shifting runs from the end towards the front so no entry is overwritten
                        // before it has been copied.
                        mRecentDates[i] = mRecentDates[i-1];
                    }
                    mRecentDates[0] = mTimerTargetTimeInMillis;
                }
                
                // A new target can ring again, so the played flag is cleared before saving and
                // re-arming the alarms.
                mAlarmWasPlayed = false;
                
                saveConfig();
                
                setAlarms();
            }
            break;
          case 2:
            if (resultCode != RESULT_CANCELED) {
                // Result of VCOptionsDialog; the new values are saved first, then tags and alarms
                // are updated, since the T-20 and zero-alarm switches may have changed.
                mShowAppT20          = data.getBooleanExtra("mShowAppT20", mShowAppT20);
                mSpeechCountdownT15  = data.getBooleanExtra("mSpeechCountdownT15", mSpeechCountdownT15);
                mAlarmAtZero         = data.getBooleanExtra("mAlarmAtZero", mAlarmAtZero);
                mVibrationEnabled    = data.getBooleanExtra("mVibrationEnabled", mVibrationEnabled);
                mAlarmMediaPath      = data.getStringExtra("mAlarmMediaPath");
                mAlarmType           = data.getIntExtra("mAlarmType", mAlarmType);
                mAlarmVolume         = data.getIntExtra("mAlarmVolume", mAlarmVolume);
                mAlarmLength         = data.getIntExtra("mAlarmLength", mAlarmLength);
                mDigitColor          = data.getIntExtra("mDigitColor", mDigitColor);
                mDigitColorAfterZero = data.getIntExtra("mDigitColorAfterZero", mDigitColorAfterZero);
                mShowTags            = data.getBooleanExtra("mShowTags", mShowTags);
                
                saveConfig();
                
                setTagVisibility(mShowTags);
                
                setAlarms();
                
            }
            break;
          default:
            break;
        }
    }
    
    /**
     * This method cancels both alarms, then sets them again for the given target time if it is in the future: 
     * 1- if enabled and at least 20 seconds away, show this app 20 seconds before the target time.
     * 2- if enabled, launch VCPlayAlarm at the target time.
     */
    private void setAlarms() {

        Calendar nowTimeDate = new GregorianCalendar();
        long millisnow          = nowTimeDate.getTimeInMillis(); 
        
        AlarmManager alarmapp = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        
        // The "notfromuser" extra makes the launched activity skip ads.
        Intent intent1 = new Intent();
        // Both intents name their components explicitly, so the alarms start this activity and
        // VCPlayAlarm inside this package.
        intent1.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VirtualCountdown");
        intent1.putExtra("notfromuser", true);
        PendingIntent operation1 = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        // Cancelling first drops an earlier alarm, also one that is now switched off or past.
        alarmapp.cancel(operation1);
        
        Intent intent2 = new Intent();
        intent2.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VCPlayAlarm");
        // A PendingIntent equal to the one used when the alarm was set lets cancel remove that
        // alarm, so alarms never pile up across calls.
        PendingIntent operation2 = PendingIntent.getActivity(this, 0, intent2, 0);
        alarmapp.cancel(operation2);
        
        // Only set alarms for a target time in the future
        if (millisnow < mTimerTargetTimeInMillis) {
            
            // Only when the target is more than 20000 ms ahead; a target 15 s away gets no T-20
            // launch.
            if (mShowAppT20 && (millisnow < mTimerTargetTimeInMillis - 20000)) {
                // From KitKat on, set() may deliver late, so setExact is used to keep the
                // 20-second lead; RTC_WAKEUP wakes the device at that wall-clock time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmapp.setExact(AlarmManager.RTC_WAKEUP,mTimerTargetTimeInMillis - 20000,operation1);
                } else {
                    alarmapp.set(AlarmManager.RTC_WAKEUP,mTimerTargetTimeInMillis - 20000,operation1);
                }
            }
            // The zero alarm launches VCPlayAlarm exactly at the target time, when enabled.
            if (mAlarmAtZero) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmapp.setExact(AlarmManager.RTC_WAKEUP,mTimerTargetTimeInMillis,operation2);
                } else {
                    alarmapp.set(AlarmManager.RTC_WAKEUP,mTimerTargetTimeInMillis,operation2);
                }
            }
        }
    }

    /** Interface for onInit of Text-To-Speech */
    @Override
    public void onInit(int status) {
        // English is chosen only on success; on failure mTtsInitialized stays false.
        if (status == TextToSpeech.SUCCESS) {
            mTts.setLanguage(Locale.ENGLISH);
            mTtsInitialized = true;
        }
    }
    
    /**
     * This method speaks the given message if the ringer mode is normal.
     */
    private static void speak(String aString) {
        boolean audioUnMuted = false;
        // Speech only happens in normal ringer mode, so silent and vibrate keep the countdown
        // quiet; QUEUE_FLUSH drops any unfinished phrase, which keeps per-second numbers from
        // piling up.
        if (mAm.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) audioUnMuted = true; 
        if ((mTts != null) && (audioUnMuted)) mTts.speak(aString, TextToSpeech.QUEUE_FLUSH, null);
    }   
    
    /**
     * This method sets setSize view visibility. Visible is true or false
     */
    private void setSetSizeViewVisibility(boolean aVisible) {
        if (aVisible) {
            
            SeekBar ssseeker     = (SeekBar)mSetSizeView.findViewById(R.id.SeekBar01);
            Button saver         = (Button)mSetSizeView.findViewById(R.id.button1);
            
            // Initialise
            ssseeker.setProgress((int) (mDigitRatio*10) - 1);
            
            // Listeners are set again each time the panel opens, replacing the earlier ones.
            ssseeker.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) { }
                        
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) { }
                        
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Progress 0 maps to 0.1 and progress 24 to 2.5; each change redraws
                            // at once, with a forced size update, as a live preview.
                            mDigitRatio = ((progress + 1) / 10f);
                            updateDisplayFromApp();
                        }
                    }
                );
            
            View.OnClickListener okButtonListener = new View.OnClickListener() {
                public void onClick(View view) {
                    mSetSizeView.setVisibility(View.GONE);
                    // The ratio is written to preferences only when OK is pressed; until then a
                    // changed ratio stays in memory only.
                    saveConfig();
                } 
            };
            saver.setOnClickListener(okButtonListener);
            
            mSetSizeView.setVisibility(View.VISIBLE);       
        } else {
            mSetSizeView.setVisibility(View.GONE);
        }
    }   

    /* Show About alertdialog */
    @Override
    protected Dialog onCreateDialog(int id) {

      // Only id 1 builds a dialog; any other id returns null.
      AlertDialog dialog = null;
      switch (id) {
      case 1:
        dialog = getAboutDialog();
        break;
      default:
        break;
      }
      return dialog;
    }

    public AlertDialog getAboutDialog() {

      // Close needs no code, because an AlertDialog button dismisses the dialog by itself after
      // its listener runs.
      DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        } 
      };
      
      DialogInterface.OnClickListener buyButtonListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              // Opens an ACTION_VIEW intent with a market: search URI, which an installed store
              // app handles.
              Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:ix.com.android.VirtualCountdownPro"));
              startActivity(i);
          } 
        };
        
      // Round-tripping through toHtml and fromHtml keeps the styling of the about string resource
      // in the dialog message.
      String resultsText = Html.toHtml((Spanned) getResources().getText(R.string.about));
      CharSequence styledResults = Html.fromHtml(resultsText);

      AlertDialog infoDialog = new AlertDialog.Builder(this).create();
      infoDialog.setTitle("About");
      infoDialog.setMessage(styledResults);
      infoDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Buy adfree", buyButtonListener);
      infoDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", okButtonListener);
      return infoDialog;
    }       
    
    /**
     * When LinearLayout11 is clicked, read the countdown out loud
     */
    @Override
    public void onClick(View v) {
        
        // Builds a phrase from the non-zero parts only; e.g. 0 days, 2 h, 0 min, 5 s says "2 Hours
        // 5 Seconds", with "plus " in front once the target has passed.
        if (v.getId() == R.id.LinearLayout11) {
            String speakstr = "";
            if (! mTimeIsPositive) speakstr += "plus ";
            if (mDays >0) speakstr += String.valueOf(mDays) + " Days ";
            if (mHours >0) speakstr += String.valueOf(mHours) + " Hours ";
            if (mMinutes >0) speakstr += String.valueOf(mMinutes) + " Minutes ";
            if (mSeconds >0) speakstr += String.valueOf(mSeconds) + " Seconds ";
            speak(speakstr);
        }
        
    }
    
    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        super.openOptionsMenu();   
        // On screens larger than LARGE, the size bits are set to LARGE around the super call and
        // restored afterwards; the whole screenLayout value is saved and restored, so its other
        // bits come back too.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }
    
}
