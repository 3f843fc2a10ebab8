/*
 * Tests the home-screen widget provider, the main screen opened as widget configuration, and the
 * boot receiver under Robolectric. Each test writes settings through the shared prefs helper, then
 * triggers a component by creating a widget, sending a broadcast or building the activity. It then
 * reads the results back through the AlarmManager, AppWidgetManager and Application shadows:
 * drawables shown in widget views, scheduled alarms, and the activity result or started intent.
 */
package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static ix.com.android.VirtualCountdown.AppTestSupport.alarmTimes;
import static ix.com.android.VirtualCountdown.AppTestSupport.alarms;
import static ix.com.android.VirtualCountdown.AppTestSupport.now;
import static ix.com.android.VirtualCountdown.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget and the alarms after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAndBootTest {

	/**
	 * Returns the resource id the ImageView's drawable was built from, so assertions compare
	 * drawable resources rather than pixels.
	 */
	private static int shownImage(View widget, int id) {
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Idling the main looper after sending makes the receiver run before the caller reads alarms
	 * or views.
	 */
	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The target offset is ((26 * 60) + 3) minutes, which is 1563 minutes or 1 day 2 hours 3
	 * minutes, plus 40500 ms.
	 */
	@Test
	public void placedWidgetShowsTheCountdownRefreshesAndOpensTheApp() throws Exception {
		// 1 day 2 hours 3 minutes and 40.5 seconds ahead, tags hidden, blue digits
		prefs().edit().putLong("mTimerTargetTimeInMillis", now() + ((26 * 60) + 3) * 60000L + 40500)
				.putBoolean("mShowTags", false).putInt("mDigitColor", 1).commit();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(VCWidgetProvider.class, R.layout.widget);
		View widget = widgets.getViewFor(id);

		// For that target the assertions expect the two leading positions blank and positions 03,
		// 05 and 07 to show 1, 2 and 3 in the color1 set chosen by mDigitColor 1.
		assertEquals(R.drawable.segment_digit_transparent, shownImage(widget, R.id.ImageView15));
		assertEquals(R.drawable.segment_digit_transparent, shownImage(widget, R.id.ImageView02));
		assertEquals(R.drawable.color1_segment_digit_1, shownImage(widget, R.id.ImageView03));
		assertEquals(R.drawable.color1_segment_digit_2, shownImage(widget, R.id.ImageView05));
		assertEquals(R.drawable.color1_segment_digit_3, shownImage(widget, R.id.ImageView07));
		// mShowTags false must hide the tag text entirely (GONE, not just invisible).
		assertEquals(View.GONE, widget.findViewById(R.id.TextView04).getVisibility());

		// The one-second update alarm comes back to the provider, which draws again.
		int second = shownImage(widget, R.id.ImageView09);
		// Sleeping past one second of real time lets the repeating update fall due.
		Thread.sleep(1100);
		ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
		// The next update must be due within a second of the current elapsed time.
		assertTrue(next.triggerAtTime <= SystemClock.elapsedRealtime() + 1000);
		// The host hands the alarm's broadcast to the provider: Robolectric's manifest receivers
		// keep a filter's actions but not its data scheme, which this update intent carries.
		widgets.getAppWidgetProviderFor(id).onReceive(RuntimeEnvironment.getApplication(), shadowOf(next.operation).getSavedIntent());
		// A fresh view is fetched because the redraw replaces the widget's views, and the seconds
		// digit must have moved on.
		assertNotEquals(second, shownImage(widgets.getViewFor(id), R.id.ImageView09));
		// Redrawing must not pile up alarms: exactly one stays scheduled.
		assertEquals(1, alarms().getScheduledAlarms().size());

		// Clicking the widget's root layout must start the main screen with this widget's id as an
		// extra.
		widgets.getViewFor(id).findViewById(R.id.LinearLayout01).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VirtualCountdown.class.getName(), opened.getComponent().getClassName());
		assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void removedWidgetStopsUpdating() throws Exception {
		// A target one minute in the past makes the widget show the plus sign, and its update
		// alarm is still set.
		prefs().edit().putLong("mTimerTargetTimeInMillis", now() - 60000).commit();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = widgets.createWidget(VCWidgetProvider.class, R.layout.widget);
		assertEquals(R.drawable.segment_digit_plus, shownImage(widgets.getViewFor(id), R.id.ImageView15));
		assertEquals(1, alarms().getScheduledAlarms().size());

		// The deletion broadcast is addressed to the provider by class name, and afterwards no
		// alarm may remain.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VCWidgetProvider")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void mainScreenAsConfigurationAcceptsTheWidgetAndStartsItsUpdates() throws Exception {
		AppTestSupport.freshProcess();
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VirtualCountdown")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		Activity app = Robolectric.buildActivity(VirtualCountdown.class, configure).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
		assertEquals(7, shadowOf(app).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		ShadowAlarmManager.ScheduledAlarm update = null;
		// Picks the repeating one-second alarm among all scheduled ones; if several match, the
		// last one wins.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (alarm.interval == 1000) update = alarm;
		}
		// The update intent's data URI carries the widget id 7 given in the configure intent.
		assertEquals("androixvirtualcountdown_widget://widget/id/7", shadowOf(update.operation).getSavedIntent().getDataString());
	}

	@Test
	public void bootSetsTheAlarmsAgainFromTheSavedSettings() throws Exception {
		// One hour ahead with both flags on, boot must set two alarms: one at the target and one
		// 20000 ms before it.
		long target = now() + 3600000L;
		prefs().edit().putLong("mTimerTargetTimeInMillis", target).putBoolean("mShowAppT20", true).putBoolean("mAlarmAtZero", true).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(2, alarmTimes().size());
		assertTrue(alarmTimes().contains(target));
		assertTrue(alarmTimes().contains(target - 20000));
	}

	@Test
	public void bootSetsNoAlarmForAPassedTargetOrSwitchedOffOnes() throws Exception {
		// A target already passed sets no alarm even with both flags on.
		prefs().edit().putLong("mTimerTargetTimeInMillis", now() - 1000).putBoolean("mShowAppT20", true).putBoolean("mAlarmAtZero", true).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(0, alarmTimes().size());

		long target = now() + 3600000L;
		// mAlarmAtZero is still true from the earlier commit, so only the alarm at the target
		// remains once mShowAppT20 is off.
		prefs().edit().putLong("mTimerTargetTimeInMillis", target).putBoolean("mShowAppT20", false).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, alarmTimes().size());
		assertTrue(alarmTimes().contains(target));
	}
}
