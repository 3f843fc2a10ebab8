/*
 * Tests the main screen's segment-digit countdown. Each test launches with a target offset from
 * now and reads, through AppTestSupport.shown, which drawable each digit ImageView was given,
 * along with the visibility of the digit groups and the plus sign. Ticking is checked by sleeping
 * past one real second and then idling the main looper before reading again.
 */
package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static ix.com.android.VirtualCountdown.AppTestSupport.launch;
import static ix.com.android.VirtualCountdown.AppTestSupport.now;
import static ix.com.android.VirtualCountdown.AppTestSupport.prefs;
import static ix.com.android.VirtualCountdown.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live countdown on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CountdownDisplayTest {

	private static ImageView image(Activity a, int id) {
		return (ImageView) a.findViewById(id);
	}

	@Test
	public void showsTimeLeftAndTicksEachSecond() throws Exception {
		// 2 days 3 hours 4 minutes and 30.5 seconds ahead
		long target = now() + ((2 * 24 + 3) * 60 + 4) * 60000L + 30500;
		// The two-day target shows 2 in ImageView03. The hours, 3, show as 0 in ImageView04 and 3
		// in ImageView05, and the minutes, 4, show as 4 in ImageView07. ImageView11 gets the dd
		// drawable, and the plus sign ImageView15 stays hidden before zero.
		Activity a = launch(true, target).get();

		assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout04).getVisibility());
		assertEquals(View.GONE, image(a, R.id.ImageView14).getVisibility());
		assertEquals(View.GONE, image(a, R.id.ImageView02).getVisibility());
		assertEquals(R.drawable.segment_digit_2, shown(image(a, R.id.ImageView03)));
		assertEquals(R.drawable.segment_digit_0, shown(image(a, R.id.ImageView04)));
		assertEquals(R.drawable.segment_digit_3, shown(image(a, R.id.ImageView05)));
		assertEquals(R.drawable.segment_digit_4, shown(image(a, R.id.ImageView07)));
		assertEquals(R.drawable.segment_digit_dd, shown(image(a, R.id.ImageView11)));
		assertEquals(View.GONE, image(a, R.id.ImageView15).getVisibility());

		// The seconds digit is read, then the test sleeps 1.1 s and idles the main looper, and the
		// digit must now differ.
		int second = shown(image(a, R.id.ImageView09));
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(second, shown(image(a, R.id.ImageView09)));
	}

	@Test
	public void digitsShareTheWidthByTheCellsShown() throws Exception {
		// 1234 days: four day digits and nine cells for the colons, hours, minutes and seconds
		Activity a = launch(true, now() + 1234 * 24 * 3600000L + 60000).get();
		assertEquals(View.GONE, image(a, R.id.ImageView14).getVisibility());
		int width = a.getWindowManager().getDefaultDisplay().getWidth();
		// Thirteen cells share the width through integer division; for example, a 480 px display
		// gives 480 / 13 = 36 px per digit.
		assertEquals(width / 13, image(a, R.id.ImageView09).getLayoutParams().width);
	}

	@Test
	public void hidesZeroGroupsBeforeZero() throws Exception {
		// 45.5 s ahead, the groups LinearLayout04, 03 and 07 are all zero and hidden, and the tens
		// digit of the 45 seconds, 4, shows in ImageView08.
		Activity a = launch(true, now() + 45500).get();

		assertEquals(View.GONE, a.findViewById(R.id.LinearLayout04).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.LinearLayout03).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.LinearLayout07).getVisibility());
		assertEquals(R.drawable.segment_digit_4, shown(image(a, R.id.ImageView08)));
	}

	@Test
	public void showsPlusAndAfterZeroColourOncePassed() throws Exception {
		// mDigitColorAfterZero 1 switches the digits to the color1_ drawables once the target has
		// passed.
		prefs().edit().putInt("mDigitColorAfterZero", 1).commit();
		// 3 min 10.5 s past the target, the plus sign shows in colour 1 and LinearLayout03 is
		// hidden. The minutes, 3, show in ImageView07, and the tens digit of the 10 seconds, 1,
		// shows in ImageView08, both in colour 1.
		Activity a = launch(true, now() - (3 * 60000L + 10500)).get();

		assertEquals(View.VISIBLE, image(a, R.id.ImageView15).getVisibility());
		assertEquals(R.drawable.color1_segment_digit_plus, shown(image(a, R.id.ImageView15)));
		assertEquals(View.GONE, a.findViewById(R.id.LinearLayout03).getVisibility());
		assertEquals(R.drawable.color1_segment_digit_3, shown(image(a, R.id.ImageView07)));
		assertTrue(shown(image(a, R.id.ImageView08)) == R.drawable.color1_segment_digit_1);
	}
}
