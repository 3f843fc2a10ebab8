/*
 * Re-arms the countdown alarms after the device restarts. On boot completion, onReceive loads the
 * target time and two switches from the private preferences into static fields, stores the
 * context, and then calls setAlarms, which reads those same statics. setAlarms therefore needs
 * mContext to be set first. While the target is still ahead, it schedules an activity launch 20
 * seconds before the target and an alarm-playing activity at the target, each one optional.
 */
package ix.com.android.VirtualCountdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class VCBootCompletedBroadcastReceiver extends BroadcastReceiver 
{
    /**
     * These are static so that the static setAlarms can reach them, and only onReceive fills them.
     */
    private static SharedPreferences mConfig = null;
    private static Context mContext = null;
    public static final String PREFS_NAME = "VirtualCountdownPrefs";
    //Target time
    public static long mTimerTargetTimeInMillis = 1356088271000L;
    public static boolean mShowAppT20 = true;
    public static boolean mAlarmAtZero = true;
    
	@Override
	public void onReceive (Context context, Intent intent)
    {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			mContext = context;
			mConfig = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Each stored value replaces the field, and the field's current value is the default
			// when the key is absent.
			mTimerTargetTimeInMillis=mConfig.getLong("mTimerTargetTimeInMillis", mTimerTargetTimeInMillis);
			mShowAppT20=mConfig.getBoolean("mShowAppT20", mShowAppT20);
			mAlarmAtZero=mConfig.getBoolean("mAlarmAtZero", mAlarmAtZero);
			setAlarms();
		}
    }
	
	public static void setAlarms()
	{
		//get current time
	    Calendar nowTimeDate = new GregorianCalendar();
		long millisnow = nowTimeDate.getTimeInMillis();
		// Nothing is scheduled once the target time has passed.
		if (millisnow < mTimerTargetTimeInMillis)
		{
			final AlarmManager alarmapp = (AlarmManager)mContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			// This alarm needs more than 20 s left: with target T, a time of T-30000 schedules
			// both alarms, while T-10000 skips this one and keeps only the zero alarm.
			if (mShowAppT20 && millisnow < (mTimerTargetTimeInMillis - 20*1000))
			{
				Intent alarmIntentApp = new Intent();
		    	alarmIntentApp.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VirtualCountdown");
		    	alarmIntentApp.putExtra("notfromuser", true);
		    	alarmIntentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	PendingIntent sender = PendingIntent.getActivity(mContext, 0, alarmIntentApp, PendingIntent.FLAG_CANCEL_CURRENT);
		    	// Drops any alarm already set for an equal pending intent before arming the new
		    	// one.
		    	alarmapp.cancel(sender);
		    	// From KitKat on, set may be delivered late, so setExact is used to keep the exact
		    	// trigger time.
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		    		{alarmapp.setExact(AlarmManager.RTC_WAKEUP, (mTimerTargetTimeInMillis - 20*1000), sender);}
		    	else
		    		{alarmapp.set(AlarmManager.RTC_WAKEUP, (mTimerTargetTimeInMillis - 20*1000), sender);}
			}
			if (mAlarmAtZero)
			{
				Intent alarmIntentPlay = new Intent();
				alarmIntentPlay.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VCPlayAlarm");
				PendingIntent sender = PendingIntent.getActivity(mContext, 0, alarmIntentPlay, 0);
		    	alarmapp.cancel(sender);
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		    		{alarmapp.setExact(AlarmManager.RTC_WAKEUP, mTimerTargetTimeInMillis, sender);}
		    	else
		    		{alarmapp.set(AlarmManager.RTC_WAKEUP, mTimerTargetTimeInMillis, sender);}
		    }
		}
	}
}
