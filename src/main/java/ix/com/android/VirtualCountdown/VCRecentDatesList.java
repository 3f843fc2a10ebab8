/*
 * Lists the nonzero timestamps in VirtualCountdown.mRecentDates as formatted local date strings, a
 * zero slot meaning empty. Tapping an entry writes its year, month, day, hour, minute and second
 * into the static date fields of VCSetTimer and closes the list. An options menu item sets every
 * slot to zero, saves the configuration and rebuilds the list.
 */
package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class VCRecentDatesList extends Activity {

	private static final int MENU_CLEARRECENT = Menu.FIRST;

	// ///////////////////////////////////////////////////////////////////////
	// Basic Lifecycle Functions
	// ///////////////////////////////////////////////////////////////////////

	// On activity creation
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Volume keys on this screen adjust the music stream, the stream the alarms play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		showRecentDatesDialog();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, so clearing first keeps the item from being
		// added twice.
		menu.clear();
		onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_CLEARRECENT, 0, "Clear Recent Dates").setIcon(
				R.drawable.midelete);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retv = false;
		switch (item.getItemId()) {
		case MENU_CLEARRECENT:
			clearAllRecents();
			retv = true;
			break;
		}
		return retv;
	}

	/**
	 * Zeroes the first mRecentDatesNumber slots, which getRecentDatesList then skips, persists
	 * that through saveConfig and redraws the list.
	 */
	private void clearAllRecents() {
		for (int i = 0; i < VirtualCountdown.mRecentDatesNumber; i++) {
			VirtualCountdown.mRecentDates[i] = 0L;
		}
		VirtualCountdown.saveConfig();

		showRecentDatesDialog();
	}

	/**
	 * Each call inflates a fresh layout and sets it as the content, so calling it again after a
	 * clear replaces the old list entirely.
	 */
	public void showRecentDatesDialog() {

		setTitle("Recent Dates Selection");

		List<VCDateString> vcDates = getRecentDatesList();

		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.datelistlayout, null);
		ListView datelistview = (ListView) v.findViewById(R.id.ListView91);

		VCDateListAdapter datelistadap = new VCDateListAdapter(this, vcDates);

		datelistview.setAdapter(datelistadap);

		datelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				VCDateString selDate = (VCDateString) datelistview
						.getItemAtPosition(arg2);
				long oTimeMill = selDate.mTime;

				Calendar calendar = new GregorianCalendar();

				// Converted in the default time zone, the same one used to build the list text;
				// MONTH is zero-based, hence the + 1 so the field matches the month shown in the
				// list.
				calendar.setTimeInMillis(oTimeMill);
				VCSetTimer.mTextDateYear.setText(String.valueOf(calendar
						.get(Calendar.YEAR)));
				VCSetTimer.mTextDateMonth.setText(String.valueOf(calendar
						.get(Calendar.MONTH) + 1));
				VCSetTimer.mTextDateDay.setText(String.valueOf(calendar
						.get(Calendar.DAY_OF_MONTH)));
				VCSetTimer.mTextDateHour.setText(String.valueOf(calendar
						.get(Calendar.HOUR_OF_DAY)));
				VCSetTimer.mTextDateMinute.setText(String.valueOf(calendar
						.get(Calendar.MINUTE)));
				VCSetTimer.mTextDateSecond.setText(String.valueOf(calendar
						.get(Calendar.SECOND)));

				// The picked values are already in the VCSetTimer fields when this activity ends.
				finish();
			}

		});

		setContentView(v);
	}

	/**
	 * Builds one entry per nonzero slot, in slot order, keeping the raw milliseconds for the click
	 * handler.
	 */
	public List<VCDateString> getRecentDatesList() {
		List<VCDateString> ret = new ArrayList<VCDateString>();
		for (int i = 0; i < VirtualCountdown.mRecentDatesNumber; i++) {
			if (VirtualCountdown.mRecentDates[i] != 0L) {

				String strDate = "";

				Calendar calendar = new GregorianCalendar();
				calendar.setTimeInMillis(VirtualCountdown.mRecentDates[i]);

				// The format is year/month/day, three spaces, then hour:minute:second. Month, day
				// and hour are not padded, while minute and second are padded to two digits, so
				// hour 9, minute 5, second 7 gives 9:05:07.
				strDate += String.valueOf(calendar.get(Calendar.YEAR));
				strDate += "/";
				strDate += String.valueOf(calendar.get(Calendar.MONTH) + 1);
				strDate += "/";
				strDate += String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
				strDate += "   ";
				strDate += String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
				strDate += ":";
				String strMin = String.valueOf(calendar.get(Calendar.MINUTE));
				if (strMin.length() < 2) {
					strMin = "0" + strMin;
				}
				strDate += strMin;
				strDate += ":";
				String strSec = String.valueOf(calendar.get(Calendar.SECOND));
				if (strSec.length() < 2) {
					strSec = "0" + strSec;
				}
				strDate += strSec;

				VCDateString newdate = new VCDateString(strDate,
						VirtualCountdown.mRecentDates[i]);
				ret.add(newdate);
			}
		}
		return ret;
	}

}
