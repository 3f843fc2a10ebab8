/*
 * Options screen for the countdown. It loads the current settings from static fields of
 * VirtualCountdown into its controls and shows the alarm sound controls only while alarm-at-zero
 * is checked. On Apply it returns every setting as extras on the launching intent with RESULT_OK,
 * and the browse button starts VCFileBrowser and takes the returned data string as the custom
 * media path. The test and stop buttons play the chosen sound through the shared static player
 * mMp1, which a background thread stops after the alarm length. That thread and stopTestAlarm lock
 * on the class so they do not release the player at the same time.
 */
package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class VCOptionsDialog extends Activity implements View.OnClickListener {

	// status variables
	AdView mAdView;

	// controls
	static RadioButton mRadioButtonCustomSound;
	static RadioButton mRadioButtonDefaultSound;
	static TextView mTextMediaPath;
	static SeekBar mSeekBarVolume;
	static EditText mEditTextAlarmLength;

	static CheckBox mCheckBoxShowTags;
	static CheckBox mCheckBoxShowFromT20;
	static CheckBox mCheckBoxSpeechFromT15;
	static CheckBox mCheckBoxAlarmAt0;
	static CheckBox mCheckBoxVibrateWhenSilenced;

	static Spinner mSpinnerDigitColor;
	static Spinner mSpinnerDigitColorAfterZero;

	static Button mButtonBrowse;
	static Button mButtonTestAlarm;
	static Button mButtonStopTestAlarm;
	static Button mButtonApply;
	static Button mButtonCancel;

	/**
	 * Containers for the alarm sound options; updateVisibilities shows or hides all four together
	 * by the alarm-at-zero checkbox.
	 */
	static LinearLayout mLayoutMediaRadio;
	static LinearLayout mLayoutMediaPath;
	static LinearLayout mLayoutMediaVolume;
	static LinearLayout mLayoutMediaLength;

	// ///////////////////////////////////////////////////////////////////////
	// Basic Lifecycle Functions
	// ///////////////////////////////////////////////////////////////////////

	// On resume
	public void onResume() {
		super.onResume();
		// Passes resume to the ad view; the null guard covers an activity whose ad view was never
		// assigned, and pause and destroy below are guarded the same way.
		if (mAdView != null)
			mAdView.resume();
	}

	// On pause
	public void onPause() {
		super.onPause();
		if (mAdView != null)
			mAdView.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdView != null)
			mAdView.destroy();
	}

	// On activity creation
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// mAm is static and is read later by playTestAlarm, so it must be set before any click can
		// arrive.
		mAm = (AudioManager) getSystemService(AUDIO_SERVICE);

		setContentView(R.layout.options);

		// Order matters: the controls must be bound before updateValues fills them, and
		// updateVisibilities reads the checked states that updateValues has just set.
		initControls();
		updateValues();
		updateVisibilities();

		mAdView = (AdView) findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);

	}

	private void initControls() {

		// Linear layouts
		mLayoutMediaRadio = (LinearLayout) findViewById(R.id.LinearLayout07);
		mLayoutMediaPath = (LinearLayout) findViewById(R.id.LinearLayout08);
		mLayoutMediaVolume = (LinearLayout) findViewById(R.id.LinearLayout09);
		mLayoutMediaLength = (LinearLayout) findViewById(R.id.LinearLayout10);

		// Checkboxes
		mCheckBoxShowTags = (CheckBox) findViewById(R.id.checkBox1);
		mCheckBoxShowFromT20 = (CheckBox) findViewById(R.id.CheckBox01);
		mCheckBoxSpeechFromT15 = (CheckBox) findViewById(R.id.CheckBox02);
		mCheckBoxAlarmAt0 = (CheckBox) findViewById(R.id.CheckBox03);
		// This is the only checkbox given the click listener; its clicks fall to the final else in
		// onClick, which recomputes the visibilities.
		mCheckBoxAlarmAt0.setOnClickListener(this);
		mCheckBoxVibrateWhenSilenced = (CheckBox) findViewById(R.id.CheckBox04);

		// radio buttons
		mRadioButtonCustomSound = (RadioButton) findViewById(R.id.RadioButton01);
		// Both radio buttons are handled in onClick, which sets the pair by hand so one is checked
		// and the other cleared, then recomputes the visibilities.
		mRadioButtonCustomSound.setOnClickListener(this);
		mRadioButtonDefaultSound = (RadioButton) findViewById(R.id.RadioButton02);
		mRadioButtonDefaultSound.setOnClickListener(this);

		// Media selection
		mTextMediaPath = (TextView) findViewById(R.id.TextView03);

		// volume
		mSeekBarVolume = (SeekBar) findViewById(R.id.SeekBar01);

		// Alarm Length
		mEditTextAlarmLength = (EditText) findViewById(R.id.EditText01);

		// Buttons
		mButtonBrowse = (Button) findViewById(R.id.Button01);
		mButtonBrowse.setOnClickListener(this);

		mButtonTestAlarm = (Button) findViewById(R.id.Button02);
		mButtonTestAlarm.setOnClickListener(this);
		mButtonStopTestAlarm = (Button) findViewById(R.id.Button05);
		mButtonStopTestAlarm.setOnClickListener(this);
		mButtonApply = (Button) findViewById(R.id.Button03);
		mButtonApply.setOnClickListener(this);
		mButtonCancel = (Button) findViewById(R.id.Button04);
		mButtonCancel.setOnClickListener(this);

		// Digit color spinner init.
		mSpinnerDigitColor = (Spinner) findViewById(R.id.Spinner01);
		// Both spinners use the same color array, so their selections are positions in it;
		// updateValues and Apply exchange those positions as ints, not color values.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.digitcolors,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerDigitColor.setAdapter(adapter);

		// Digit color spinner (zero) init.
		mSpinnerDigitColorAfterZero = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
				this, R.array.digitcolors,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerDigitColorAfterZero.setAdapter(adapter2);
	}

	/**
	 * Copies the current settings from the static fields of VirtualCountdown into the controls;
	 * nothing here writes back, so Cancel leaves those fields as they were.
	 */
	private void updateValues() {
		mCheckBoxShowTags.setChecked(VirtualCountdown.mShowTags);
		mCheckBoxShowFromT20.setChecked(VirtualCountdown.mShowAppT20);
		mCheckBoxSpeechFromT15.setChecked(VirtualCountdown.mSpeechCountdownT15);
		mCheckBoxAlarmAt0.setChecked(VirtualCountdown.mAlarmAtZero);
		mCheckBoxVibrateWhenSilenced
				.setChecked(VirtualCountdown.mVibrationEnabled);

		// mAlarmType 1 selects the built-in alarm sound; any other value, such as 0, selects the
		// custom media option.
		if (VirtualCountdown.mAlarmType == 1) {
			mRadioButtonCustomSound.setChecked(false);
			mRadioButtonDefaultSound.setChecked(true);
		} else {
			mRadioButtonCustomSound.setChecked(true);
			mRadioButtonDefaultSound.setChecked(false);
		}
		mTextMediaPath.setText(VirtualCountdown.mAlarmMediaPath);
		// The seek bar progress is later used as a percentage of the music stream maximum.
		mSeekBarVolume.setProgress(VirtualCountdown.mAlarmVolume);

		mEditTextAlarmLength.setText(String
				.valueOf(VirtualCountdown.mAlarmLength));

		mSpinnerDigitColor.setSelection(VirtualCountdown.mDigitColor);
		mSpinnerDigitColorAfterZero
				.setSelection(VirtualCountdown.mDigitColorAfterZero);
	}

	/**
	 * Works from the controls' current checked states, not from the stored settings, so it must
	 * run again after any of those controls change.
	 */
	private void updateVisibilities() {
		// General options visibilities
		if (mCheckBoxAlarmAt0.isChecked()) {
			mCheckBoxVibrateWhenSilenced.setVisibility(View.VISIBLE);

			mLayoutMediaPath.setVisibility(View.VISIBLE);
			mLayoutMediaRadio.setVisibility(View.VISIBLE);
			mLayoutMediaVolume.setVisibility(View.VISIBLE);
			mLayoutMediaLength.setVisibility(View.VISIBLE);

		} else {
			mCheckBoxVibrateWhenSilenced.setVisibility(View.GONE);

			mLayoutMediaPath.setVisibility(View.GONE);
			mLayoutMediaRadio.setVisibility(View.GONE);
			mLayoutMediaVolume.setVisibility(View.GONE);
			mLayoutMediaLength.setVisibility(View.GONE);
		}
		// Select Media
		if (mRadioButtonCustomSound.isChecked() && mCheckBoxAlarmAt0.isChecked()) {
			mLayoutMediaPath.setVisibility(View.VISIBLE);
			mButtonBrowse.setEnabled(true);
		} else {
			mLayoutMediaPath.setVisibility(View.GONE);
			mButtonBrowse.setEnabled(false);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Global Vars
	// /////////////////////////////////////////////////////////////////////////
	static MediaPlayer mMp1;
	/**
	 * Shared test-alarm state: mMp1 is the player now sounding and mSoundstopper the latest thread
	 * set to stop it; each new test replaces both.
	 */
	static AudioManager mAm;
	private static Thread mSoundstopper;

	// /////////////////////////////////////////////////////////////////////////
	// Event Handlers
	// /////////////////////////////////////////////////////////////////////////

	public void onClick(View v) {
		// Apply
		if (v.getId() == R.id.Button03) {
			// Manage Intent
			Intent intent = getIntent();
			// The launching intent is reused as the result, so its existing extras go back
			// together with these; each key is the name of the VirtualCountdown field that
			// updateValues read.
			intent.putExtra("mShowTags", mCheckBoxShowTags.isChecked());
			intent.putExtra("mShowAppT20", mCheckBoxShowFromT20.isChecked());
			intent.putExtra("mSpeechCountdownT15",
					mCheckBoxSpeechFromT15.isChecked());
			intent.putExtra("mAlarmAtZero", mCheckBoxAlarmAt0.isChecked());
			intent.putExtra("mVibrationEnabled",
					mCheckBoxVibrateWhenSilenced.isChecked());
			intent.putExtra("mAlarmMediaPath", mTextMediaPath.getText()
					.toString());
			int oAlarmType;
			// Same encoding as updateValues: 0 for the custom sound, 1 for the built-in alarm.
			if (mRadioButtonCustomSound.isChecked()) {
				oAlarmType = 0;
			} else {
				oAlarmType = 1;
			}
			intent.putExtra("mAlarmType", oAlarmType);
			intent.putExtra("mAlarmVolume", mSeekBarVolume.getProgress());

			// Empty or non-integer text is stored as 0; for example "abc" gives an alarm length of
			// 0.
			int oAlarmLength = 0;
			try {
				oAlarmLength = Integer.parseInt(mEditTextAlarmLength.getText()
						.toString());
			} catch (Exception ex) {
			}

			intent.putExtra("mAlarmLength", oAlarmLength);

			intent.putExtra("mDigitColor",
					mSpinnerDigitColor.getSelectedItemPosition());
			intent.putExtra("mDigitColorAfterZero",
					mSpinnerDigitColorAfterZero.getSelectedItemPosition());

			// Set caller Activity result
			setResult(RESULT_OK, intent);
			finish();
		}
		// Cancel
		else if (v.getId() == R.id.Button04) {
			// Cancel hands back the launching intent unchanged with RESULT_CANCELED.
			Intent intent = getIntent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		// Browse
		else if (v.getId() == R.id.Button01) {
			Intent intent = new Intent();
			intent.setClassName("ix.com.android.VirtualCountdown",
					"ix.com.android.VirtualCountdown.VCFileBrowser");
			// Request code 1 is the case handled in onActivityResult.
			startActivityForResult(intent, 1);
		}
		// test Alarm
		else if (v.getId() == R.id.Button02) {
			playTestAlarm();
		}
		// stop test Alarm
		else if (v.getId() == R.id.Button05) {
			stopTestAlarm();
		} else if (v.getId() == R.id.RadioButton01) {
			mRadioButtonCustomSound.setChecked(true);
			mRadioButtonDefaultSound.setChecked(false);
			updateVisibilities();
		} else if (v.getId() == R.id.RadioButton02) {
			mRadioButtonCustomSound.setChecked(false);
			mRadioButtonDefaultSound.setChecked(true);
			updateVisibilities();
		} else {
			// Of the registered listeners, only the alarm-at-zero checkbox reaches this branch;
			// toggling it shows or hides the sound options.
			updateVisibilities();
		}
	}

	/**
	 * Can be called when nothing is playing. Errors from stop are swallowed so that release and
	 * the null reset still run. Interrupting the stopper ends its sleep early, and it then finds
	 * mMp1 no longer its own player. Synchronized with the stopper on the class.
	 */
	private static synchronized void stopTestAlarm() {
		if (mMp1 != null) {
			try {
				if (mMp1.isPlaying()) {
					mMp1.stop();
				}
			} catch (Exception ex) {
			}
			try {
				mMp1.release();
			} catch (Exception ex) {
			}
			mMp1 = null;
		}

		if (mSoundstopper != null) {
			mSoundstopper.interrupt();
		}
	}

	/**
	 * Plays the alarm as the controls are set now, not as saved, for the alarm length in seconds.
	 * In any ringer mode other than normal nothing plays, and a 100 ms vibration is made only when
	 * the vibrate box is checked.
	 */
	private void playTestAlarm() {
		// Stopping first keeps a single test player at a time and interrupts the previous stopper
		// thread.
		stopTestAlarm();

		final Vibrator mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Check master volume and silent mode
		boolean audioUnMuted = false;
		if (mAm.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			audioUnMuted = true;
		}

		int volume = mSeekBarVolume.getProgress();

		int oAlarmLength = 0;
		try {
			oAlarmLength = Integer.parseInt(mEditTextAlarmLength.getText()
					.toString());
		} catch (Exception ex) {
		}
		// Copied into a final local so the stopper thread can read it; a length of 0 from
		// unparsable text makes the thread stop the sound almost at once.
		final int length = oAlarmLength;

		boolean vibrate = mCheckBoxVibrateWhenSilenced.isChecked();

		String oMediaPath = mTextMediaPath.getText().toString();
		int oAlarmType;
		if (mRadioButtonCustomSound.isChecked()) {
			oAlarmType = 0;
		} else {
			oAlarmType = 1;
		}

		// Integer math truncates the volume: with a stream maximum of 15 and progress 50 the
		// stream gets 15 * 50 / 100 = 7.
		if (audioUnMuted) {
			// Set alarm volume as percentage of the maximum
			mAm.setStreamVolume(AudioManager.STREAM_MUSIC,
					mAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume
							/ 100, 0);

			// MediaPlayer.create returns null when the source cannot be opened, such as a bad
			// custom path, and playback is then skipped.
			if (oAlarmType == 1) {
				mMp1 = MediaPlayer.create(VCOptionsDialog.this, R.raw.alarm);
			} else {
				mMp1 = MediaPlayer.create(VCOptionsDialog.this,
						Uri.parse(oMediaPath));
			}

			if (mMp1 != null) {
				mMp1.setVolume(1f, 1f);
				// Looping keeps the sound going, whatever the clip's length, until the stopper
				// thread or the stop button ends it.
				mMp1.setLooping(true);
				mMp1.start();
			}

			// Start new thread for stopping this player after its length
			final MediaPlayer player = mMp1;
			mSoundstopper = new Thread(new Runnable() {
				public void run() {

					// delay
					try {
						Thread.sleep(length * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Locks the same class monitor as the static synchronized stopTestAlarm, so
					// this check, stop and release do not interleave with a stop from the UI.
					synchronized (VCOptionsDialog.class) {
						if (mMp1 != null && mMp1 == player) {
							if (mMp1.isPlaying()) {
								mMp1.stop();
							}
							mMp1.release();
							mMp1 = null;
						}
					}

				}
			});

			mSoundstopper.start();

		} else {
			// The vibrate flag is read from the checkbox even while that checkbox is hidden.
			if (vibrate) {
				mVibrator.vibrate(100);
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Handler for sub-activities callbacks
	// /////////////////////////////////////////////////////////////////////////

	// Callback from other activities
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only request code 1, sent by the browse button, is handled; other codes are ignored.
		switch (requestCode) {
		case 1:
			// Any result other than RESULT_CANCELED is taken as a chosen file. Its data string
			// becomes the media path.
			if (resultCode != RESULT_CANCELED) {
				updateVisibilities();

				mTextMediaPath.setText(data.getDataString());

			}
		}
	}

}
