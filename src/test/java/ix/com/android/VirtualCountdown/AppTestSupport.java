package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app keeps its state in static fields, which outlive a test inside one
 * Robolectric sandbox, so each test starts from what a new process would hold.
 */
final class AppTestSupport {

	static void freshProcess() throws Exception {
		setStatic("mSetShowCookiesDialog", true);
		setStatic("mSetShowLoadingScreenDialog", false);
		setStatic("interstitialsessioncounter", 0);
		setStatic("interstitiallasttimedisplayed", 0L);
		setStatic("interstitial", null);
		setStatic("mLoadingScreenDialog", null);
		setStatic("mAlarmWasPlayed", false);
		setStatic("mDigitRatio", 2.5f);
		setStatic("mTts", null);
		setStatic("wl", null);
		setStatic("pm", null);
		Field timer = VirtualCountdown.class.getDeclaredField("timer1");
		timer.setAccessible(true);
		if (timer.get(null) != null) ((java.util.Timer) timer.get(null)).cancel();
		timer.set(null, null);
		VCPlayAlarm.mMp1 = null;
		VCOptionsDialog.mMp1 = null;
		VirtualCountdown.mWakeLock = false;
		VirtualCountdown.mTimerRadioChoice = 0;
		VirtualCountdown.mShowAppT20 = true;
		VirtualCountdown.mSpeechCountdownT15 = true;
		VirtualCountdown.mAlarmAtZero = true;
		VirtualCountdown.mVibrationEnabled = true;
		VirtualCountdown.mAlarmMediaPath = "";
		VirtualCountdown.mAlarmType = 1;
		VirtualCountdown.mAlarmVolume = 75;
		VirtualCountdown.mAlarmLength = 10;
		VirtualCountdown.mDigitColor = 0;
		VirtualCountdown.mDigitColorAfterZero = 0;
		VirtualCountdown.mShowTags = true;
	}

	static void setStatic(String name, Object value) throws Exception {
		Field f = VirtualCountdown.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Where the first-run consent is kept. */
	static SharedPreferences consent() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(VirtualCountdown.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static long now() {
		return new GregorianCalendar().getTimeInMillis();
	}

	/** Starts the main screen from the launcher, as Android does, with consent given or not. */
	static ActivityController<VirtualCountdown> launch(boolean consentGiven, long target) throws Exception {
		freshProcess();
		prefs().edit().putLong("mTimerTargetTimeInMillis", target).commit();
		consent().edit().putBoolean("areCookiesAccepted", consentGiven).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VirtualCountdown");
		return Robolectric.buildActivity(VirtualCountdown.class, launcher).setup();
	}

	/** Opens a screen from the main screen's menu, with the intent that the menu item starts. */
	static <T extends Activity> T openFromMenu(VirtualCountdown app, int menuItem, Class<T> screen) {
		shadowOf(app).clickMenuItem(menuItem);
		return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Presses a button and hands the screen's result back to the main screen. */
	static void returnResult(VirtualCountdown app, Activity screen, int button) {
		screen.findViewById(button).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(app).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Lets Robolectric's media player open the bundled alarm sound. */
	static void registerDefaultSound() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ix.com.android.VirtualCountdown/" + R.raw.alarm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Lets Robolectric's media player open a sound file. */
	static void registerSound(String path) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The times of the scheduled alarms. */
	static List<Long> alarmTimes() {
		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) times.add(alarm.triggerAtTime);
		return times;
	}

	/** The drawable resource that a digit view shows as its background, or 0. */
	static int shown(ImageView view) {
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
