/*
 * Tests, under Robolectric, the alarms that the main screen schedules, from scheduling through
 * playback. launch stores a target and the consent flag, resets the app's static fields and starts
 * the main screen, which schedules its alarms on the shadow AlarmManager. fire sends every
 * scheduled PendingIntent due at a given time and returns the activity intent that was started.
 * playAlarm then builds VCPlayAlarm from that intent. The assertions read the static
 * VCPlayAlarm.mMp1 player, the shadow music-stream volume and the shadow vibrator; the zero alarm
 * is due at the target, and the T-20 alarm 20000 ms earlier.
 */
package ix.com.android.VirtualCountdown;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static ix.com.android.VirtualCountdown.AppTestSupport.alarms;
import static ix.com.android.VirtualCountdown.AppTestSupport.launch;
import static ix.com.android.VirtualCountdown.AppTestSupport.now;
import static ix.com.android.VirtualCountdown.AppTestSupport.prefs;
import static ix.com.android.VirtualCountdown.AppTestSupport.registerDefaultSound;
import static ix.com.android.VirtualCountdown.AppTestSupport.registerSound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarms that the main screen schedules, when they fire. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * The music-stream volume read through this service is what the alarm raises while playing and
	 * must put back once playback ends.
	 */
	private static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Fires the scheduled alarm due at the given time and returns the activity intent it starts. */
	private static Intent fire(long time) throws Exception {
		// Matches on the exact trigger time, so callers pass the same millisecond value that
		// launch stored, or that value minus 20000. getNextStartedActivity returns only the first
		// activity started since it was last read, or null when nothing started.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (alarm.triggerAtTime == time) alarm.operation.send();
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void playAlarm(Intent intent) {
		// setup() takes the activity through create, start and resume, so the sound or vibration
		// has begun by the time this returns.
		Robolectric.buildActivity(VCPlayAlarm.class, intent).setup();
	}

	@Test
	public void zeroAlarmPlaysTheSavedSoundAtItsVolumeForItsLength() throws Exception {
		registerDefaultSound();
		// Volume 100 and length 1: while playing, the music stream must be at its maximum, and the
		// alarm must stop after about one second, which the 1.5 s sleep below outlasts.
		prefs().edit().putInt("mAlarmVolume", 100).putInt("mAlarmLength", 1).commit();
		// One hour ahead, so launch schedules the zero alarm at exactly target.
		long target = now() + 3600000L;
		launch(true, target);
		// Read before the alarm plays so the test can check that the volume is restored after the
		// stop.
		int oldVolume = audio().getStreamVolume(AudioManager.STREAM_MUSIC);

		Intent zero = fire(target);
		assertEquals(VCPlayAlarm.class.getName(), zero.getComponent().getClassName());
		playAlarm(zero);

		assertTrue(VCPlayAlarm.mMp1.isPlaying());
		assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// Android reports the prepared player to the listener that the alarm set after create.
		shadowOf(VCPlayAlarm.mMp1).invokePreparedListener();
		// A real sleep with no looper idle: mMp1 must be cleared and the volume restored within
		// 1.5 s of wall-clock time.
		Thread.sleep(1500);
		assertNull(VCPlayAlarm.mMp1);
		assertEquals(oldVolume, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void zeroAlarmPlaysTheCustomSound() throws Exception {
		// The path is registered with the shadow player so that it can be opened. Type 0 together
		// with mAlarmMediaPath selects this file; freshProcess sets the type to 1.
		String path = "/sdcard/media/audio/ringtones/bell.ogg";
		registerSound(path);
		prefs().edit().putInt("mAlarmType", 0).putString("mAlarmMediaPath", path).commit();
		long target = now() + 3600000L;
		launch(true, target);
		playAlarm(fire(target));
		assertTrue(VCPlayAlarm.mMp1.isPlaying());
	}

	@Test
	public void zeroAlarmVibratesWhenSilencedAndIsQuietWhenOff() throws Exception {
		long target = now() + 3600000L;
		launch(true, target);
		// The intent is fired once and played twice below. The ringer is silenced after scheduling
		// and before either play.
		Intent zero = fire(target);
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

		// Changed in the preferences after launch and still honoured at play time. With
		// mAlarmAtZero off, silent mode must not vibrate, so the shadow reports 0 ms.
		prefs().edit().putBoolean("mAlarmAtZero", false).commit();
		playAlarm(zero);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		// With the flag back on, silent mode creates no player and vibrates for 100 ms.
		prefs().edit().putBoolean("mAlarmAtZero", true).commit();
		playAlarm(zero);
		assertNull(VCPlayAlarm.mMp1);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void alarmReopenedFromHistoryOpensTheMainScreenInstead() throws Exception {
		// Same component that the alarm starts, but flagged as relaunched from the recent-apps
		// list. The alarm must hand over to the main screen and create no player.
		Intent fromHistory = new Intent().setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VCPlayAlarm")
				.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		VCPlayAlarm alarm = Robolectric.buildActivity(VCPlayAlarm.class, fromHistory).setup().get();
		assertEquals(VirtualCountdown.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
		assertNull(VCPlayAlarm.mMp1);
	}

	@Test
	public void t20AlarmBringsUpTheMainScreenWithoutAds() throws Exception {
		long target = now() + 3600000L;
		launch(true, target);
		// The T-20 alarm is due 20000 ms before the target, and its intent carries
		// notfromuser=true.
		Intent early = fire(target - 20000);
		assertTrue(early.getBooleanExtra("notfromuser", false));

		// Statics go back to what a new process holds, so the main screen built next starts cold,
		// as it does when an alarm starts it. Dialogs are counted after the reset so that only new
		// ones are compared.
		AppTestSupport.freshProcess();
		int dialogs = ShadowDialog.getShownDialogs().size();
		VirtualCountdown shown = Robolectric.buildActivity(VirtualCountdown.class, early).setup().get();
		assertTrue(shown.mNotfromuser);
		// No ad view is created when the alarm, not the user, opened the screen.
		assertNull(shown.mAdView);
		// Neither the loading screen nor an interstitial comes up.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(shown.isFinishing());
	}
}
