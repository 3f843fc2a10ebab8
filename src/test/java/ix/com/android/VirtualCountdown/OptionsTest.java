/*
 * Opens VCOptionsDialog from the main screen's menu, edits its widgets and hands its result back
 * through AppTestSupport.returnResult. It then checks the saved preferences, the rescheduled
 * alarms and what the main screen shows. Other tests cover the media rows, the file browser
 * started from the browse button, and the test alarm played through the static
 * VCOptionsDialog.mMp1 with the shadow audio and vibrator services. The field app holds the main
 * screen from the latest openOptions call, so finish only works after openOptions in the same
 * test.
 */
package ix.com.android.VirtualCountdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static ix.com.android.VirtualCountdown.AppTestSupport.alarmTimes;
import static ix.com.android.VirtualCountdown.AppTestSupport.launch;
import static ix.com.android.VirtualCountdown.AppTestSupport.openFromMenu;
import static ix.com.android.VirtualCountdown.AppTestSupport.registerDefaultSound;
import static ix.com.android.VirtualCountdown.AppTestSupport.registerSound;
import static ix.com.android.VirtualCountdown.AppTestSupport.returnResult;
import static ix.com.android.VirtualCountdown.AppTestSupport.now;
import static ix.com.android.VirtualCountdown.AppTestSupport.prefs;
import static ix.com.android.VirtualCountdown.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options, the file browser and the test alarm. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private static final int MENU_OPTIONS = 5;

	private VirtualCountdown app;

	/** Opens Options from the main screen's menu. */
	private VCOptionsDialog openOptions() throws Exception {
		// One day ahead, so both the zero and the T-20 alarms are scheduled before any option
		// changes.
		app = launch(true, now() + 24 * 3600000L).get();
		return openFromMenu(app, MENU_OPTIONS, VCOptionsDialog.class);
	}

	private void finish(VCOptionsDialog options, int button) {
		returnResult(app, options, button);
	}

	/**
	 * The browser's list holds VCDirString items. getRealString returns the label compared below,
	 * such as ".." or "/tones".
	 */
	private static String entry(ListView files, int position) {
		return ((VCDirString) files.getItemAtPosition(position)).getRealString();
	}

	@Test
	public void applySavesTheOptionsAndTheMainScreenUsesThem() throws Exception {
		// The lines below clear the tags and the spoken countdown, set volume 40, length 5 and
		// colour position 1, and clear CheckBox03. Clearing CheckBox03 turns off the alarm at
		// zero, which is why the zero alarm disappears after Apply.
		VCOptionsDialog options = openOptions();
		((CheckBox) options.findViewById(R.id.checkBox1)).setChecked(false);
		((CheckBox) options.findViewById(R.id.CheckBox02)).setChecked(false);
		((SeekBar) options.findViewById(R.id.SeekBar01)).setProgress(40);
		((EditText) options.findViewById(R.id.EditText01)).setText("5");
		((Spinner) options.findViewById(R.id.Spinner01)).setSelection(1);
		((CheckBox) options.findViewById(R.id.CheckBox03)).setChecked(false);
		// The zero alarm is due at exactly the stored target before Apply.
		long target = prefs().getLong("mTimerTargetTimeInMillis", 0);
		assertTrue(alarmTimes().contains(target));

		// Button03 applies the edits and returns them to the main screen.
		finish(options, R.id.Button03);

		// The zero alarm that was set before is gone; the T-20 one stays.
		assertFalse(alarmTimes().contains(target));
		assertTrue(alarmTimes().contains(target - 20000));

		// Each widget lands in its own key: spinner position 1 becomes mDigitColor 1, and with
		// mShowTags off TextView04 is hidden.
		assertFalse(prefs().getBoolean("mShowTags", true));
		assertFalse(prefs().getBoolean("mSpeechCountdownT15", true));
		assertEquals(40, prefs().getInt("mAlarmVolume", 0));
		assertEquals(5, prefs().getInt("mAlarmLength", 0));
		assertEquals(1, prefs().getInt("mDigitColor", 0));
		assertEquals(View.GONE, app.findViewById(R.id.TextView04).getVisibility());
		// After a real second and an idle, the seconds digit has been redrawn; its resource entry
		// name shows it uses the colour-1 drawables.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		String digit = app.getResources().getResourceEntryName(shown((android.widget.ImageView) app.findViewById(R.id.ImageView09)));
		assertTrue(digit.startsWith("color1_segment_digit_"));
	}

	@Test
	public void cancelDropsTheEdits() throws Exception {
		VCOptionsDialog options = openOptions();
		((CheckBox) options.findViewById(R.id.checkBox1)).setChecked(false);
		// Button04 cancels, so mShowTags keeps freshProcess's value of true and the tags stay
		// visible.
		finish(options, R.id.Button04);
		assertTrue(VirtualCountdown.mShowTags);
		assertEquals(View.VISIBLE, app.findViewById(R.id.TextView04).getVisibility());
	}

	@Test
	public void mediaRowsFollowAlarmAtZeroAndTheSoundChoice() throws Exception {
		VCOptionsDialog options = openOptions();
		// With freshProcess's mAlarmType of 1, LinearLayout09 shows and LinearLayout08 is hidden.
		// RadioButton01 reveals LinearLayout08 and leaves the browse button, Button01, enabled.
		assertEquals(View.VISIBLE, options.findViewById(R.id.LinearLayout09).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.LinearLayout08).getVisibility());

		options.findViewById(R.id.RadioButton01).performClick();
		assertEquals(View.VISIBLE, options.findViewById(R.id.LinearLayout08).getVisibility());
		assertTrue(options.findViewById(R.id.Button01).isEnabled());

		// Clicking CheckBox03 turns off the alarm at zero, which hides LinearLayout07,
		// LinearLayout08 and CheckBox04 together.
		options.findViewById(R.id.CheckBox03).performClick();
		assertEquals(View.GONE, options.findViewById(R.id.LinearLayout07).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.LinearLayout08).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.CheckBox04).getVisibility());
	}

	@Test
	public void emptyLengthIsAppliedAsZero() throws Exception {
		VCOptionsDialog options = openOptions();
		((EditText) options.findViewById(R.id.EditText01)).setText("");
		finish(options, R.id.Button03);
		// An empty length field is applied as 0 and does not fail.
		assertEquals(0, VirtualCountdown.mAlarmLength);
	}

	@Test
	public void browsePicksASoundFileAndReturnsItsPath() throws Exception {
		// One 64-byte file is placed in a tones folder under the app's external storage directory,
		// so the browser has a file to pick.
		File sdcard = new File(VirtualCountdown.VCALARM_SDCARD_DIRECTORY);
		new File(sdcard, "tones").mkdirs();
		File song = new File(sdcard, "tones/ring.mp3");
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(new byte[64]);
		}
		// freshProcess does not reset VCALARM_DIRECTORY, so this static choice carries into the
		// browser built below.
		VirtualCountdown.VCALARM_DIRECTORY = VirtualCountdown.VCALARM_RINGTONE_DIRECTORY;
		VCOptionsDialog options = openOptions();
		options.findViewById(R.id.RadioButton01).performClick();
		options.findViewById(R.id.Button01).performClick();
		// The browse request is copied into a new Intent, and that copy starts VCFileBrowser; the
		// original is kept to pass the result back.
		Intent browse = shadowOf(options).getNextStartedActivityForResult().intent;
		VCFileBrowser browser = Robolectric.buildActivity(VCFileBrowser.class, new Intent(browse)).setup().get();
		ListView files = (ListView) browser.findViewById(R.id.ListView91);

		// The missing ringtone folder falls back to external storage: ".." first, then folders.
		assertEquals("..", entry(files, 0));
		// Other folders on storage can sit before "/tones", so its position is searched for,
		// starting after "..".
		int tones = 1;
		while (!entry(files, tones).equals("/tones")) tones++;
		// Opening tones lists ".." and then "/ring.mp3". Clicking ".." returns to the parent,
		// where "/tones" is at the same position again. The test then reopens tones and picks the
		// file, which raises a confirming alert.
		shadowOf(files).performItemClick(tones);
		assertEquals("/ring.mp3", entry(files, 1));
		shadowOf(files).performItemClick(0);
		assertEquals("/tones", entry(files, tones));
		shadowOf(files).performItemClick(tones);
		shadowOf(files).performItemClick(1);

		AlertDialog open = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(open.isShowing());
		// The positive button finishes the browser with a result. Handing that result to Options
		// with the original request puts the file's absolute path into TextView03.
		open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.isFinishing());

		shadowOf(options).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		assertEquals(song.getAbsolutePath(), ((TextView) options.findViewById(R.id.TextView03)).getText().toString());
	}

	@Test
	public void testAlarmPlaysForItsLengthAndStopStopsIt() throws Exception {
		registerDefaultSound();
		VCOptionsDialog options = openOptions();
		AudioManager audio = (AudioManager) options.getSystemService(Context.AUDIO_SERVICE);
		((SeekBar) options.findViewById(R.id.SeekBar01)).setProgress(100);
		((EditText) options.findViewById(R.id.EditText01)).setText("1");

		// Button02 plays the test alarm at volume 100 for a length of 1. The music stream goes to
		// its maximum, and mMp1 is cleared within the 1.5 s sleep.
		options.findViewById(R.id.Button02).performClick();
		assertTrue(VCOptionsDialog.mMp1.isPlaying());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Thread.sleep(1500);
		assertNull(VCOptionsDialog.mMp1);

		// Played again and stopped early with Button05, which clears mMp1 at once, with no wait.
		options.findViewById(R.id.Button02).performClick();
		assertTrue(VCOptionsDialog.mMp1.isPlaying());
		options.findViewById(R.id.Button05).performClick();
		assertNull(VCOptionsDialog.mMp1);
	}

	@Test
	public void testAlarmPlaysTheChosenFile() throws Exception {
		String path = "/sdcard/media/audio/ringtones/bell.ogg";
		registerSound(path);
		VCOptionsDialog options = openOptions();
		// RadioButton01 selects a custom file, and the path set in TextView03 is what the test
		// alarm opens.
		options.findViewById(R.id.RadioButton01).performClick();
		((TextView) options.findViewById(R.id.TextView03)).setText(path);

		options.findViewById(R.id.Button02).performClick();
		assertTrue(VCOptionsDialog.mMp1.isPlaying());
		options.findViewById(R.id.Button05).performClick();
	}

	@Test
	public void testAlarmVibratesInSilentMode() throws Exception {
		VCOptionsDialog options = openOptions();
		((AudioManager) options.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// In silent mode the test alarm creates no player and vibrates for 100 ms instead.
		options.findViewById(R.id.Button02).performClick();
		assertNull(VCOptionsDialog.mMp1);
		assertEquals(100, shadowOf((Vibrator) options.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
