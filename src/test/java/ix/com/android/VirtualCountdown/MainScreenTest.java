/*
 * Drives the main screen through AppTestSupport.launch, with consent already stored or not. It
 * checks the first-run consent alert over the loading screen, the overflow menu and the wake lock,
 * the size slider, the about dialog, exit and back, spoken time, and the menu items that start
 * other screens for a result. Dialogs are found in ShadowDialog's list of shown dialogs, and the
 * main looper is idled after clicks so that posted work and dismissals finish before the
 * assertions. Wake lock, speech and sound are checked through Robolectric's shadows of
 * PowerManager, TextToSpeech and MediaPlayer.
 */
package ix.com.android.VirtualCountdown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowViewConfiguration;

import static ix.com.android.VirtualCountdown.AppTestSupport.consent;
import static ix.com.android.VirtualCountdown.AppTestSupport.launch;
import static ix.com.android.VirtualCountdown.AppTestSupport.now;
import static ix.com.android.VirtualCountdown.AppTestSupport.prefs;
import static ix.com.android.VirtualCountdown.AppTestSupport.registerDefaultSound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consent, the menu, the spoken countdown and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	// The main screen's menu item ids
	private static final int MENU_EXIT = 1, MENU_WAKELOCK = 2, MENU_SETTIMER = 3, MENU_SETSIZE = 4, MENU_OPTIONS = 5, MENU_ABOUT = 6;

	private static final long DAY = 24 * 3600000L;

	/**
	 * Returns the most recently shown dialog that is not an AlertDialog, or null when none was
	 * shown.
	 */
	private static Dialog loadingScreen() {
		Dialog latest = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!(d instanceof AlertDialog)) latest = d;
		}
		return latest;
	}

	/**
	 * Casts the latest dialog to AlertDialog, so it is only called right after an alert was shown.
	 * It idles the main looper before returning so that pending posted work has run.
	 */
	private static AlertDialog shownAlert() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void firstRunConsentAcceptStoresItAndLoadsTheAds() throws Exception {
		// Without stored consent, launch leaves both the consent alert and the loading screen
		// beneath it showing.
		VirtualCountdown app = launch(false, now() + DAY).get();
		AlertDialog consent = shownAlert();
		assertTrue(consent.isShowing());
		assertTrue(loadingScreen().isShowing());

		// The positive button stores areCookiesAccepted as true.
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(consent().getBoolean("areCookiesAccepted", false));
		// The start-up interstitial was asked for and answered with no ad: the loading screen goes.
		assertFalse(loadingScreen().isShowing());
		assertFalse(app.isFinishing());
	}

	@Test
	public void consentExitCancelOrBackLeavesTheApp() throws Exception {
		// Three ways out of the consent step, each on a new launch: the negative button,
		// cancelling the alert, and cancelling the loading screen. Each finishes the activity, and
		// consent is still not stored at the end.
		VirtualCountdown app = launch(false, now() + DAY).get();
		shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());

		app = launch(false, now() + DAY).get();
		shownAlert().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());

		app = launch(false, now() + DAY).get();
		loadingScreen().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
		assertFalse(consent().getBoolean("areCookiesAccepted", false));
	}

	@Test
	public void laterStartSkipsTheConsentDialog() throws Exception {
		launch(true, now() + DAY);
		// With consent stored, no alert is shown and the loading screen is not left showing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(loadingScreen().isShowing());
	}

	@Test
	public void overflowMenuOffersEveryItemAndTogglesTheWakeLock() throws Exception {
		// Without a hardware menu key there is an on-screen overflow button, found as the
		// touchable Button whose parent is a RelativeLayout.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		VirtualCountdown app = launch(true, now() + DAY).get();
		Button overflow = null;
		for (View v : app.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && v.getParent() instanceof RelativeLayout) overflow = (Button) v;
		}
		overflow.performClick();
		ShadowActivity screen = shadowOf(app);
		Menu menu = screen.getOptionsMenu();
		// Six items with ids 1 to 6, matching the constants above. The wake lock starts released,
		// so its item offers Enable.
		assertEquals(6, menu.size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Set Timer", menu.findItem(MENU_SETTIMER).getTitle().toString());
		assertEquals("Enable Screen WakeLock", menu.findItem(MENU_WAKELOCK).getTitle().toString());

		// Enabling holds the wake lock and stores mWakeLock as true. onPrepareOptionsMenu is
		// called directly before the title is checked for the Disable wording.
		screen.clickMenuItem(MENU_WAKELOCK);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(prefs().getBoolean("mWakeLock", false));
		app.onPrepareOptionsMenu(menu);
		assertEquals("Disable Screen WakeLock", menu.findItem(MENU_WAKELOCK).getTitle().toString());

		screen.clickMenuItem(MENU_WAKELOCK);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The default of true means this passes only if false was actually written.
		assertFalse(prefs().getBoolean("mWakeLock", true));
	}

	@Test
	public void setSizeSliderResizesTheDigitsAndOkSavesIt() throws Exception {
		VirtualCountdown app = launch(true, now() + DAY).get();
		View seconds = app.findViewById(R.id.ImageView09);
		// Height before the slider is touched, to compare against after the change.
		int height = seconds.getLayoutParams().height;
		shadowOf(app).clickMenuItem(MENU_SETSIZE);
		assertEquals(View.VISIBLE, VirtualCountdown.mSetSizeView.getVisibility());

		((SeekBar) VirtualCountdown.mSetSizeView.findViewById(R.id.SeekBar01)).setProgress(14);
		// The digits resize as the slider moves, before OK is pressed. OK then hides the panel and
		// stores 1.5 as mDigitRatio; freshProcess starts it at 2.5.
		assertTrue(seconds.getLayoutParams().height < height);
		VirtualCountdown.mSetSizeView.findViewById(R.id.button1).performClick();

		assertEquals(View.GONE, VirtualCountdown.mSetSizeView.getVisibility());
		// A delta of 0 requires the stored float to be exactly 1.5.
		assertEquals(1.5f, prefs().getFloat("mDigitRatio", 0), 0);
	}

	@Test
	public void aboutShowsStyledTextAndBuyOpensTheStore() throws Exception {
		VirtualCountdown app = launch(true, now() + DAY).get();
		shadowOf(app).clickMenuItem(MENU_ABOUT);
		AlertDialog about = shownAlert();
		assertTrue(about.isShowing());
		assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().contains("Virtual Countdown"));

		// The about dialog's negative button starts an ACTION_VIEW intent whose URI scheme is
		// market.
		about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
	}

	@Test
	public void exitOrBackStopsSoundSpeechWakeLockAndCloses() throws Exception {
		// Registered before MediaPlayer.create so that the shadow player can prepare the bundled
		// sound.
		registerDefaultSound();
		prefs().edit().putBoolean("mWakeLock", true).commit();
		VirtualCountdown app = launch(true, now() + DAY).get();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A playing player is put into the shared static so that exit has a sound to stop.
		VCPlayAlarm.mMp1 = MediaPlayer.create(app, R.raw.alarm);
		VCPlayAlarm.mMp1.start();

		// Exit finishes the activity, clears mMp1, releases the wake lock held since launch and
		// shuts down the TextToSpeech instance.
		shadowOf(app).clickMenuItem(MENU_EXIT);

		assertTrue(app.isFinishing());
		assertNull(VCPlayAlarm.mMp1);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());

		app = launch(true, now() + DAY).get();
		// Back, passed straight to onKeyDown, must also finish the activity and shut down speech.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(app.isFinishing());
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	public void tappingTheDigitsSpeaksTheTimeLeftUnlessSilenced() throws Exception {
		// 2 days, 3 hours and 30 s ahead, so the spoken text begins "2 Days 3 Hours ".
		VirtualCountdown app = launch(true, now() + 2 * DAY + 3 * 3600000L + 30000).get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

		app.findViewById(R.id.LinearLayout11).performClick();
		assertTrue(tts.getLastSpokenText().startsWith("2 Days 3 Hours "));

		tts.clearLastSpokenText();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Clearing first means a null result shows that nothing was spoken in silent ringer mode.
		app.findViewById(R.id.LinearLayout11).performClick();
		assertNull(tts.getLastSpokenText());
	}

	@Test
	public void lastFifteenSecondsAreSpoken() throws Exception {
		// 10.5 s ahead is inside the last fifteen seconds. After 1.1 s of real time and an idle,
		// the last spoken text must be a bare number from 1 to 10.
		launch(true, now() + 10500);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		int said = Integer.parseInt(tts.getLastSpokenText());
		assertTrue(said > 0 && said <= 10);
	}

	@Test
	public void setTimerAndOptionsOpenAfterTheInterstitial() throws Exception {
		VirtualCountdown app = launch(true, now() + DAY).get();
		ShadowActivity screen = shadowOf(app);

		// Set Timer starts VCSetTimer for a result with request code 1, and Options starts
		// VCOptionsDialog with request code 2.
		screen.clickMenuItem(MENU_SETTIMER);
		ShadowActivity.IntentForResult setTimer = screen.getNextStartedActivityForResult();
		assertEquals(VCSetTimer.class.getName(), setTimer.intent.getComponent().getClassName());
		assertEquals(1, setTimer.requestCode);

		screen.clickMenuItem(MENU_OPTIONS);
		ShadowActivity.IntentForResult options = screen.getNextStartedActivityForResult();
		assertEquals(VCOptionsDialog.class.getName(), options.intent.getComponent().getClassName());
		assertEquals(2, options.requestCode);
	}
}
