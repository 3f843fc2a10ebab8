/*
 * Draws a home-screen countdown widget as seven-segment digit images and redraws it every second.
 * onUpdate reads the target time and display options from shared preferences and splits the time
 * left (or, after the target, the time since) into days, hours, minutes and seconds. It maps each
 * digit to a drawable by name, pushes the views, then sets an alarm one second later that
 * broadcasts ACTION_APPWIDGET_UPDATE back to this provider. onReceive starts that alarm chain for
 * update broadcasts from elsewhere, cancels it on deletion through onDeleted, and opens the app's
 * main activity on a click. Each widget's alarm is told apart by a data URI built from URI_SCHEME
 * and the widget ID, and scheduling and cancelling must build that URI the same way.
 */
package ix.com.android.VirtualCountdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import java.util.GregorianCalendar;

public class VCWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Reassigned from the context on every pass of onUpdate and only read there, so nothing
	 * carries over between calls.
	 */
	private static SharedPreferences mConfig = null;
	
	public static final String PREFS_NAME = "VirtualCountdownPrefs";
	
	/**
	 * Scheme of the data URI on this provider's own alarm intents; onReceive compares against it
	 * to recognise those broadcasts.
	 */
	public static final String URI_SCHEME = "androixvirtualcountdown_widget";	 // NOTE: this is arbitrary

    @Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
        // Every widget reads the same preference keys, so all instances show the same countdown
        // and colours.
        for (int appWidgetId : appWidgetIds) {
            
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);
            
            mConfig = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            
            boolean tShowTags = mConfig.getBoolean("mShowTags", true);
        	// With no stored target the default of 0 makes the difference negative, so the widget
        	// shows time elapsed since the epoch with the plus sign.
        	long mTimerTargetTimeInMillis = mConfig.getLong("mTimerTargetTimeInMillis", 0);
        	// A colour index of 0 or less leaves the prefix empty and selects the uncoloured
        	// drawables.
        	int tDigitColor = mConfig.getInt("mDigitColor", 0);
        	int tDigitColorAfterZero = mConfig.getInt("mDigitColorAfterZero", 0);
        	
        	if (tShowTags == false)
        	{
        		remoteView.setViewVisibility(R.id.TextView01, View.GONE);
        		remoteView.setViewVisibility(R.id.TextView02, View.GONE);
        		remoteView.setViewVisibility(R.id.TextView03, View.GONE);
        		remoteView.setViewVisibility(R.id.TextView04, View.GONE);
        	}
        	else
        	{
        		remoteView.setViewVisibility(R.id.TextView01, View.VISIBLE);
        		remoteView.setViewVisibility(R.id.TextView02, View.VISIBLE);
        		remoteView.setViewVisibility(R.id.TextView03, View.VISIBLE);
        		remoteView.setViewVisibility(R.id.TextView04, View.VISIBLE);
        	}

        	// Wall-clock now in milliseconds; the difference is positive or zero until the target
        	// is reached.
        	long milliseconds = new GregorianCalendar().getTimeInMillis();
    		long difftest = mTimerTargetTimeInMillis - milliseconds;
    		
    		String tColorPrefix = "";
			// Before the target the normal colour applies, afterwards the after-zero colour, e.g.
			// tDigitColor 3 gives "color3_", so digits load as "color3_segment_digit_7".
			if (difftest >= 0 && tDigitColor > 0)
			{
				tColorPrefix  = "color" + String.valueOf(tDigitColor) + "_";
			}
			else if (difftest < 0 && tDigitColorAfterZero > 0)
			{
				tColorPrefix = "color" + String.valueOf(tDigitColorAfterZero) + "_";
			}
	    		
    		long diff;
    		// At or before the target the sign slot is blank; past it the absolute value is shown
    		// with a plus sign, so the display counts up from the target.
    		if (difftest >= 0)
    		{
	    		diff = difftest;
	    		
	    		remoteView.setImageViewResource(R.id.ImageView15, R.drawable.segment_digit_transparent);
    		}
    		else
    		{
    			diff = Math.abs(difftest);
    			
    			int resID15 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_plus", "drawable", "ix.com.android.VirtualCountdown");
	    		remoteView.setImageViewResource(R.id.ImageView15, resID15);
    		}
    		
    		// The three separator images are looked up on every update so they follow the current
    		// colour prefix.
    		int resID11 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_dd", "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView11, resID11);
    		
    		int resID12 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_dd", "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView12, resID12);
    		
    		int resID13 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_dd", "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView13, resID13);

    		// The int products (86,400,000 ms per day) fit in int and are promoted to long against
    		// diff; e.g. diff 93,784,000 gives 1 day, remainder 7,384,000 gives 2 hours, remainder
    		// 184,000 gives 3 minutes and 4 seconds.
    		int mDays = (int) (diff / (1000*60*60*24));
    		long moddays = diff % (1000*60*60*24);
			int mHours = (int) (moddays / (1000*60*60));
			long modhours = moddays % (1000*60*60);
			int mMinutes = (int) (modhours / (1000*60));
			int mSeconds = (int) (modhours % (1000*60) / 1000);
			
			// Days always use five slots, ImageView14, 10, 01, 02, 03 from most to least
			// significant, zero-padded by digitConvert.
			int[] oDays = digitConvert(mDays, 5);
			
			// A day slot is blanked only when it and every higher slot are zero, so 42 shows as
			// "42" and 102 keeps its inner zero.
			if (oDays[0] == 0)
    		{
    			remoteView.setImageViewResource(R.id.ImageView14, R.drawable.segment_digit_transparent);
    		}
    		else
    		{
    			int resID14 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oDays[0]), "drawable", "ix.com.android.VirtualCountdown");
    			remoteView.setImageViewResource(R.id.ImageView14, resID14);
    		}
    		
    		if (oDays[0] == 0 && oDays[1] == 0)
    		{
    			remoteView.setImageViewResource(R.id.ImageView10, R.drawable.segment_digit_transparent);
    		}
    		else
    		{
    			int resID10 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oDays[1]), "drawable", "ix.com.android.VirtualCountdown");
    			remoteView.setImageViewResource(R.id.ImageView10, resID10);
    		}
    		
    		if (oDays[0] == 0 && oDays[1] == 0 && oDays[2] == 0)
    		{
    			remoteView.setImageViewResource(R.id.ImageView01, R.drawable.segment_digit_transparent);
    		}
    		else
    		{
    			int resID1 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oDays[2]), "drawable", "ix.com.android.VirtualCountdown");
    			remoteView.setImageViewResource(R.id.ImageView01, resID1);
    		}
    		
    		if (oDays[0] == 0 && oDays[1] == 0 && oDays[2] == 0 && oDays[3] == 0)
    		{
    			remoteView.setImageViewResource(R.id.ImageView02, R.drawable.segment_digit_transparent);
    		}
    		else
    		{
    			int resID2 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oDays[3]), "drawable", "ix.com.android.VirtualCountdown");
    			remoteView.setImageViewResource(R.id.ImageView02, resID2);
    		}
    		
    		// The lowest day digit is never blanked, so zero days still shows "0".
    		int resID3 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oDays[4]), "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView03, resID3);
    		
    		// Hours (0 to 23), minutes and seconds (0 to 59) always show both digits, so 7
    		// displays as "07".
    		int[] oHours = digitConvert(mHours, 2);
    		int resID4 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oHours[0]), "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView04, resID4);
    		
    		int resID5 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oHours[1]), "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView05, resID5);
    		
    		int[] oMinutes = digitConvert(mMinutes, 2);
    		int resID6 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oMinutes[0]), "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView06, resID6);
    		
    		int resID7 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oMinutes[1]), "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView07, resID7);
    		
    		int[] oSeconds = digitConvert(mSeconds, 2);
    		int resID8 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oSeconds[0]), "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView08, resID8);
    		
    		int resID9 = context.getResources().getIdentifier(tColorPrefix + "segment_digit_" + String.valueOf(oSeconds[1]), "drawable", "ix.com.android.VirtualCountdown");
    		remoteView.setImageViewResource(R.id.ImageView09, resID9);
    		
            // The click broadcast comes back to this provider and is handled in onReceive.
            Intent clickintent = new Intent("ix.com.android.VirtualCountdown.widget.CLICK");
            clickintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Only the widget ID extra differs between widgets here, so the ID is the request code.
            PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, appWidgetId, clickintent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The whole layout is the click target.
            remoteView.setOnClickPendingIntent(R.id.LinearLayout01, pendingIntentClick);
            
            // The views are pushed before the next tick is scheduled, so each alarm follows a
            // completed redraw.
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
            
            // schedule the next update of this widget in one second
            Intent widgetUpdate = new Intent();
            widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
            widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));	// NOTE: this makes the intent unique. without this, the system will treat AppWidgetManager.ACTION_APPWIDGET_UPDATE intents for different provider IDs as equal
            
            // Request code 0 is shared by all widgets; the data URI keeps them apart, and
            // FLAG_UPDATE_CURRENT with AlarmManager replacing alarms for an equal PendingIntent
            // means each widget has at most one pending tick.
            PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);        	

            AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);            
            // From KitKat on, set() may be deferred or batched, so setExact keeps the one-second
            // rhythm; ELAPSED_REALTIME does not wake the device, and the tick arrives once it is
            // awake.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
            	alarms.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, newPending);
            }
            else
            {
            	alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, newPending);
            }
        }		
	}
	
	/**
	 * Splits a non-negative number into decimal digits, left-padded with zeros to aNeedLength;
	 * e.g. (7, 2): "7", diff 1, slot 0 gets 0, slot 1 parses substring(0, 1), giving [0, 7]. A
	 * number with more digits than aNeedLength makes diff negative and yields only its leading
	 * aNeedLength digits.
	 */
	private static int[] digitConvert(int aDigit, int aNeedLength)
	{
		int[] returnarray;
		String digitstring;
		digitstring = String.valueOf(aDigit);
		returnarray = new int[aNeedLength];
		
		int diff = aNeedLength - digitstring.length();
		for(int i=0; i < aNeedLength; i++)
		{			
			if (i >= diff)
			{
				returnarray[i] = Integer.parseInt(digitstring.substring(i + 0 - diff, i + 1 - diff));
			}
			else
			{
				returnarray[i] = 0;
			}
		}
		return returnarray;
	}

	/**
	 * Rebuilds the same action and data URI as the scheduling code; PendingIntent matching ignores
	 * extras, so this cancels the pending tick even though it carries EXTRA_APPWIDGET_ID instead
	 * of EXTRA_APPWIDGET_IDS.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		for (int appWidgetId : appWidgetIds) {
            Intent widgetUpdate = new Intent();
            widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));	// NOTE: this makes the intent unique
            PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
            
            AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);            
            alarms.cancel(newPending);
        }
		
		super.onDeleted(context, appWidgetIds);
	}
	
	/**
	 * Dispatches by action: deletions, update ticks, widget clicks, and everything else to the
	 * base class.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Deletion is handled here by calling onDeleted directly and is not passed to super.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
		{
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				this.onDeleted(context, new int[] { appWidgetId });
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action))
		{			
			if (! URI_SCHEME.equals(intent.getScheme()))	// NOTE: intents from our own alarms carry URI_SCHEME and are rescheduled in onUpdate; only schedule alarms for other update intents
			{
		        // check for null ids array
		        int[] appIds = null;
		        // Broadcasts without extras make getExtras() return null; the catch leaves appIds
		        // null so no alarm is set.
		        try
		        {
		        	appIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		        }
		        catch (NullPointerException e)
		        {
		            // suppress exception, appIds is null so bail
		        }

		        if (appIds != null)
		        {
			        for (int appWidgetId : appIds)
			        {
			        	// The refresh interval is fixed at one second here.
			        	int updateRateSeconds = 1;
			        	
			        	if (updateRateSeconds != -1) {
            				Intent widgetUpdate = new Intent();
            				widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            				// Built the same way as in onUpdate, so an alarm set here and one set
            				// there replace each other instead of adding up.
            				widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
            				widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));	// NOTE: this makes the intent unique. without this, the system will treat AppWidgetManager.ACTION_APPWIDGET_UPDATE intents for different provider IDs as equal
            				PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
            				
            				AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);            
            				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            				{
            					alarms.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, newPending);
            				}
            				else
            				{
            					alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, newPending);
            				}
			        	}
				    }
				}
			}
			
			// Both our own ticks and outside update broadcasts reach the base class, which calls
			// onUpdate to redraw and reschedule.
			super.onReceive(context, intent);
		}
		else if (action.equals("ix.com.android.VirtualCountdown.widget.CLICK"))
		{
			Intent intent1 = new Intent();
			intent1.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VirtualCountdown");
			
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			}

			// Required because the activity is started from a broadcast receiver context, not from
			// an activity.
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
		}
		else
		{
			// Enable, disable and other widget broadcasts get the base class's default handling.
			super.onReceive(context, intent);
		}
	}
}
