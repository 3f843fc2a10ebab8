/*
 * Opens VCSetTimer from the main screen's menu, fills its date or duration fields and hands its
 * result back through AppTestSupport.returnResult. It then checks the main screen's static target,
 * the saved preferences, the recent dates and the scheduled alarms. The recent-dates list is built
 * from the intent that VCSetTimer starts for a result, and each arrow button is checked by the
 * text it leaves in its field. openSetTimer sets the field app, so finish only works after it in
 * the same test.
 */
package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static ix.com.android.VirtualCountdown.AppTestSupport.alarmTimes;
import static ix.com.android.VirtualCountdown.AppTestSupport.launch;
import static ix.com.android.VirtualCountdown.AppTestSupport.openFromMenu;
import static ix.com.android.VirtualCountdown.AppTestSupport.returnResult;
import static ix.com.android.VirtualCountdown.AppTestSupport.now;
import static ix.com.android.VirtualCountdown.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new target by date or as a duration, and the recent dates. */
@RunWith(RobolectricTestRunner.class)
public class SetTimerTest {

	private static final int MENU_SETTIMER = 3;
	private static final long DAY = 24 * 3600000L;

	private VirtualCountdown app;

	/** Opens Set Timer from the main screen's menu. */
	private VCSetTimer openSetTimer(long target) throws Exception {
		app = launch(true, target).get();
		return openFromMenu(app, MENU_SETTIMER, VCSetTimer.class);
	}

	private void finish(Activity screen, int button) {
		returnResult(app, screen, button);
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static String text(Activity screen, int field) {
		return ((TextView) screen.findViewById(field)).getText().toString();
	}

	@Test
	public void startByDateCountsDownToItSavesItAndSetsAlarms() throws Exception {
		VCSetTimer screen = openSetTimer(now() + DAY);
		// Next year keeps the typed date in the future. The fields hold year, month, day, hour,
		// minute and second.
		int year = new GregorianCalendar().get(Calendar.YEAR) + 1;
		type(screen, R.id.EditText01, String.valueOf(year));
		type(screen, R.id.EditText02, "6");
		type(screen, R.id.EditText03, "15");
		type(screen, R.id.EditText04, "12");
		type(screen, R.id.EditText05, "30");
		type(screen, R.id.EditText06, ""); // an empty field counts as 0

		finish(screen, R.id.Button21);

		// The month field is one-based, so the typed 6 becomes GregorianCalendar month index 5,
		// and the empty seconds field becomes 0.
		long expected = new GregorianCalendar(year, 5, 15, 12, 30, 0).getTimeInMillis();
		assertEquals(expected, VirtualCountdown.mTimerTargetTimeInMillis);
		assertEquals(expected, prefs().getLong("mTimerTargetTimeInMillis", 0));
		// The new date becomes the first recent date.
		assertEquals(expected, prefs().getLong("mRecentDate0", 0));
		assertEquals(View.VISIBLE, app.findViewById(R.id.LinearLayout04).getVisibility());
		// Exactly two alarms remain, at the new target and 20000 ms before it, so none of the
		// launch-time alarms is left.
		assertEquals(2, alarmTimes().size());
		assertTrue(alarmTimes().contains(expected));
		assertTrue(alarmTimes().contains(expected - 20000));
	}

	@Test
	public void cancelKeepsTheOldTarget() throws Exception {
		long old = now() + DAY;
		VCSetTimer screen = openSetTimer(old);
		type(screen, R.id.EditText01, "2030");
		// Button22 cancels, so the old target stays and no recent date is stored.
		finish(screen, R.id.Button22);
		assertEquals(old, VirtualCountdown.mTimerTargetTimeInMillis);
		assertEquals(0, prefs().getLong("mRecentDate0", 0));
	}

	@Test
	public void startAsDurationCountsDownFromNow() throws Exception {
		VCSetTimer screen = openSetTimer(now() + DAY);
		// RadioButton02 switches to duration mode, which hides the date row LinearLayout02 and
		// shows the duration row LinearLayout16.
		screen.findViewById(R.id.RadioButton02).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.LinearLayout02).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LinearLayout16).getVisibility());
		// The duration is 1 day, 2 hours, 3 minutes and 4 seconds.
		type(screen, R.id.EditText07, "1");
		type(screen, R.id.EditText08, "2");
		type(screen, R.id.EditText09, "3");
		type(screen, R.id.EditText10, "4");

		long before = now();
		finish(screen, R.id.Button21);

		// 86400000 + 7200000 + 180000 + 4000 = 93784000 ms. The 2 s tolerance covers the time
		// between reading before and the tap.
		long expected = before + 93784000L;
		assertTrue(Math.abs(VirtualCountdown.mTimerTargetTimeInMillis - expected) < 2000);
		// Duration mode is stored as mTimerRadioChoice 1, and its fields are saved too, for
		// example the 2 hours.
		assertEquals(1, prefs().getInt("mTimerRadioChoice", 0));
		assertEquals(2, prefs().getInt("mTimerTimeHours", 0));
		// Only a date goes into the recent dates.
		assertEquals(0, prefs().getLong("mRecentDate0", 0));
	}

	@Test
	public void recentDatePickFillsTheDateFieldsAndMenuClearsTheList() throws Exception {
		// Calendar months are zero-based, so index 2 is shown as 3 and index 10 as 11. A row reads
		// year/month/day, then the time with zero-padded minutes and seconds.
		long first = new GregorianCalendar(2031, 2, 5, 9, 7, 4).getTimeInMillis();
		long second = new GregorianCalendar(2032, 10, 20, 18, 45, 0).getTimeInMillis();
		prefs().edit().putLong("mRecentDate0", first).putLong("mRecentDate1", second).commit();
		VCSetTimer screen = openSetTimer(now() + DAY);

		// Button23 starts the recent-dates list for a result.
		screen.findViewById(R.id.Button23).performClick();
		Intent listRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
		VCRecentDatesList list = Robolectric.buildActivity(VCRecentDatesList.class, listRequest).setup().get();
		ListView dates = (ListView) list.findViewById(R.id.ListView91);
		assertEquals(2, dates.getAdapter().getCount());
		View row = dates.getAdapter().getView(0, null, dates);
		assertEquals("2031/3/5   9:07:04", ((TextView) row.findViewById(R.id.TextView01)).getText().toString());

		// Clicking position 1, the second date, finishes the list, and the Set Timer fields
		// already hold that date without the test passing a result back.
		shadowOf(dates).performItemClick(1);
		assertTrue(list.isFinishing());
		assertEquals("2032", text(screen, R.id.EditText01));
		assertEquals("11", text(screen, R.id.EditText02));
		assertEquals("20", text(screen, R.id.EditText03));
		assertEquals("45", text(screen, R.id.EditText05));

		// A second list is built from the same request. Its Menu.FIRST item empties the list and
		// writes 0 to mRecentDate1; the -1 default shows the key was written, not removed.
		list = Robolectric.buildActivity(VCRecentDatesList.class, listRequest).setup().get();
		shadowOf(list).clickMenuItem(android.view.Menu.FIRST);
		dates = (ListView) list.findViewById(R.id.ListView91);
		assertEquals(0, dates.getAdapter().getCount());
		assertEquals(0, prefs().getLong("mRecentDate1", -1));
	}

	/** Types a value, presses an arrow and checks what the field shows then. */
	private static void arrow(VCSetTimer screen, int field, String typed, int button, String expected) {
		// The field is typed first so that each arrow starts from a known value.
		type(screen, field, typed);
		screen.findViewById(button).performClick();
		assertEquals(expected, text(screen, field));
	}

	@Test
	public void arrowsWrapAroundAtTheirBounds() throws Exception {
		VCSetTimer screen = openSetTimer(now() + DAY);
		// Each arrow is pressed at a bound and wraps to the other end: the year in both
		// directions, day 1 to 31, hour 23 to 0, and duration days 0 to 99999.
		arrow(screen, R.id.EditText01, "2284", R.id.Button01, "2010");
		arrow(screen, R.id.EditText01, "2010", R.id.Button02, "2284");
		arrow(screen, R.id.EditText03, "1", R.id.Button06, "31");
		arrow(screen, R.id.EditText04, "23", R.id.Button12, "0");
		arrow(screen, R.id.EditText07, "0", R.id.Button14, "99999");
		// An unreadable month counts as 0, so the down arrow wraps it to 12.
		arrow(screen, R.id.EditText02, "", R.id.Button04, "12");
	}
}
