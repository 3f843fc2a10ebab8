/*
 * Sounds the alarm at zero without showing a screen, reading the alarm settings from shared
 * preferences with the static values of VirtualCountdown as defaults. When alarm-at-zero is set
 * and the ringer is normal, it raises the music stream to the set percentage and loops the chosen
 * sound. From the prepared callback it starts a thread that stops the sound after the alarm length
 * and restores the volume saved at start. In other ringer modes it only vibrates for 100 ms if
 * enabled, and in every case the activity finishes at once.
 */
package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

public class VCPlayAlarm extends Activity {

	/**
	 * Static, so the stopper thread can still reach the player after this activity has finished.
	 */
	public static MediaPlayer mMp1;
	AudioManager mAm;
	private static Vibrator mVibrator;
	/**
	 * Music stream volume read before the alarm changes it; the stopper thread puts it back.
	 */
	int mOldVolume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Delegate this call to the main activity if this activity
		// was launched from history.
		final Intent launchIntent = getIntent();
		// Without this check, reopening the task from history would run the alarm branch again;
		// the main activity is started instead.
		if ((launchIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
		// it is
		{
			Intent intent = new Intent();
			intent.setClassName("ix.com.android.VirtualCountdown",
					"ix.com.android.VirtualCountdown.VirtualCountdown");
			startActivityForResult(intent, 1);
			finish(); // finish the parasite activity
		} else // it is not
		{
			setVisible(false);

			mAm = (AudioManager) getSystemService(AUDIO_SERVICE);
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			mOldVolume = mAm.getStreamVolume(AudioManager.STREAM_MUSIC);

			// Check master volume and silent mode
			boolean audioUnMuted = false;
			if (mAm.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				audioUnMuted = true;
			}

			// Read preferences
			SharedPreferences config = getSharedPreferences(VirtualCountdown.PREFS_NAME,
					MODE_PRIVATE);
			// The volume is a percentage of the stream maximum and the length is in seconds, which
			// the stopper turns into length * 1000 ms of sleep.
			final int volume = config.getInt("mAlarmVolume",
					VirtualCountdown.mAlarmVolume);
			final int length = config.getInt("mAlarmLength",
					VirtualCountdown.mAlarmLength);
			boolean vibrate = config.getBoolean("mVibrationEnabled",
					VirtualCountdown.mVibrationEnabled);
			String oMediaPath = config.getString("mAlarmMediaPath",
					VirtualCountdown.mAlarmMediaPath);
			int oAlarmType = config.getInt("mAlarmType",
					VirtualCountdown.mAlarmType);
			boolean oAlarmAtZero = config.getBoolean("mAlarmAtZero",
					VirtualCountdown.mAlarmAtZero);

			if (oAlarmAtZero) {
				if (audioUnMuted) {
					// Set alarm volume as percentage of the maximum
					mAm.setStreamVolume(AudioManager.STREAM_MUSIC,
							mAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
									* volume / 100, 0);

					// Type 1 plays the bundled alarm; any other value opens the stored media path
					// as a URI, and create returns null if that source cannot be opened.
					if (oAlarmType == 1) {
						mMp1 = MediaPlayer.create(this, R.raw.alarm);
					} else {
						mMp1 = MediaPlayer.create(this, Uri.parse(oMediaPath));
					}

					if (mMp1 != null) {

						// Start new thread
						// for stopping the alarm
						mMp1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								Thread soundstopper = new Thread(
										new Runnable() {
											public void run() {

												// delay
												try {
													Thread.sleep(length * 1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}

												if (mMp1 != null) {
													if (mMp1.isPlaying()) {
														mMp1.stop();
													}
													mMp1.release();
													mMp1 = null;
												}

												// Restore old volume
												if (mAm != null) {
													// The silent branch never changed the volume.
													mAm.setStreamVolume(
															AudioManager.STREAM_MUSIC,
															mOldVolume, 0);
												}

											}
										});

								soundstopper.start();
							}
						});

						mMp1.setVolume(1f, 1f);
						mMp1.setLooping(true);
						mMp1.start();
					} else {
						// Nothing plays, so the old volume comes back at once.
						mAm.setStreamVolume(AudioManager.STREAM_MUSIC, mOldVolume, 0);
					}

				} else // silent mode
				{
					if (vibrate) {
						mVibrator.vibrate(100);
					}
				}
			}

			// Finishing does not stop playback: the player is static and is released only by the
			// stopper thread.
			finish();
		}

	}

}
