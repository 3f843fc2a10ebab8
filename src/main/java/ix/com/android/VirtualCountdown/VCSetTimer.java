/*
 * Lets the user pick a countdown target either as an absolute date and time or as a duration from
 * now, then hands the choice back to the calling activity as result extras. onCreate binds every
 * view in init. It seeds the date fields from VirtualCountdown.mTimerTargetTimeInMillis, the timer
 * fields from VirtualCountdown's day, hour, minute and second values, and the mode from
 * VirtualCountdown.mTimerRadioChoice, then loads a banner ad. All clicks arrive in the single
 * onClick switch: the radio buttons swap which input panel is visible, paired up/down buttons step
 * one field with wrap-around, and Start turns the active mode's fields into a target time in
 * milliseconds before finishing. Recent targets stored in VirtualCountdown.mRecentDates can be
 * shown through a separate list activity or through an in-place dialog that copies a chosen entry
 * into the date fields.
 */
package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The activity is its own click listener, so every button and radio button registered in init is
 * dispatched by view id in onClick.
 */
public class VCSetTimer extends Activity implements View.OnClickListener {
	
    /**
     * Inclusive bounds for the date fields; the up/down handlers wrap from one end to the other,
     * so year 2284 plus one becomes 2010, and day stops at 31 whatever the month.
     */
    private static final int DATEYEARMIN = 2010;
    private static final int DATEYEARMAX = 2284;
    private static final int DATEMONTHMIN = 1;
    private static final int DATEMONTHMAX = 12;
    private static final int DATEDAYMIN = 1;
    private static final int DATEDAYMAX = 31;
    private static final int DATEHOURMIN = 0;
    private static final int DATEHOURMAX = 23;
    private static final int DATEMINUTEMIN = 0;
    private static final int DATEMINUTEMAX = 59;
    private static final int DATESECONDMIN = 0;
    private static final int DATESECONDMAX = 59;
    /**
     * Inclusive bounds for the timer fields, used only by the step buttons; text typed straight
     * into a timer field is not clamped, so Start adds a typed 90 minutes as 5,400,000 ms.
     */
    private static final int TIMERDAYMIN = 0;
    private static final int TIMERDAYMAX = 99999;
    private static final int TIMERHOURMIN = 0;
    private static final int TIMERHOURMAX = 23;
    private static final int TIMERMINUTEMIN = 0;
    private static final int TIMERMINUTEMAX = 59;
    private static final int TIMERSECONDMIN = 0;
    private static final int TIMERSECONDMAX = 59;
    
    
    /**
     * Holds the target computed by Start and sent back in the result. It is copied from
     * VirtualCountdown once, when this class is initialized, and in this class only Start writes
     * it afterwards, so if neither radio button is checked Start returns whatever it last held.
     */
    private static long mTimerTargetTimeInMillis = VirtualCountdown.mTimerTargetTimeInMillis;  //use variable in VirtualCountdown class
    
    /**
     * The two mode choices; each radio click checks one and unchecks the other, and Start reads
     * which is checked to choose between the date and timer calculations.
     */
    RadioButton mRadioButton01;
    RadioButton mRadioButton02;
    /**
     * Panels toggled by the radio buttons: the date panel goes with the recent-dates button in
     * date mode, the timer panel shows alone in timer mode.
     */
    LinearLayout mLayoutDatePicker;
    LinearLayout mLayoutEnterTimer;
    Button mButtonRecentDates;

    Button mButtonStart;
    Button mButtonCancel;
    
    Button mButtonTextDateYearUp;
    Button mButtonTextDateYearDown;
    Button mButtonTextDateMonthUp;
    Button mButtonTextDateMonthDown;
    Button mButtonTextDateDayUp;
    Button mButtonTextDateDayDown;
    Button mButtonTextDateHourUp;
    Button mButtonTextDateHourDown;
    Button mButtonTextDateMinuteUp;
    Button mButtonTextDateMinuteDown;
    Button mButtonTextDateSecondUp;
    Button mButtonTextDateSecondDown;
    Button mButtonTextTimerDaysUp;
    Button mButtonTextTimerDaysDown;
    Button mButtonTextTimerHoursUp;
    Button mButtonTextTimerHoursDown;
    Button mButtonTextTimerMinutesUp;
    Button mButtonTextTimerMinutesDown;
    Button mButtonTextTimerSecondsUp;
    Button mButtonTextTimerSecondsDown;
    
    /**
     * The date fields are static, so they outlive a single activity instance; init rebinds them to
     * the newest layout each time onCreate runs, and the item listener in showRecentDatesDialogOld
     * writes into them.
     */
    static EditText mTextDateYear;
    static EditText mTextDateMonth;
    static EditText mTextDateDay;
    static EditText mTextDateHour;
    static EditText mTextDateMinute;
    static EditText mTextDateSecond;
    /**
     * Timer fields hold days, hours, minutes and seconds as plain integers; Start reads them for
     * the duration and also returns each one as its own extra.
     */
    EditText mTextTimerDays;
    EditText mTextTimerHours;
    EditText mTextTimerMinutes;
    EditText mTextTimerSeconds;

    /**
     * Assigned only at the end of onCreate, so the lifecycle methods below check it for null
     * before forwarding to it.
     */
    AdView mAdView;



	/**
	 * Forwards the activity's resume to the ad view, matching the pause forwarded in onPause.
	 */
	@Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
			mAdView.resume();
		}
    }
	
	
    /**
     * Pauses the banner ad while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
			mAdView.pause();
		}
	  }

	
	 /** Called when leaving the activity */
	  @Override
	  public void onDestroy() {
		  // The ad view is destroyed after the super call, guarded the same way as pause and
		  // resume.
		  super.onDestroy();
		  if (mAdView != null) {
			mAdView.destroy();
		  }
		}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        setContentView(R.layout.settime);

        // init has to run first: the three update calls below and the ad lookup use views it
        // binds, and updateRadioChoice depends on the click listeners it registers.
        init();
        
        // Fields are filled before the mode is chosen; choosing the mode only changes visibility
        // and checked state, never field contents.
        updateTargetDate();
        
        updateTimerFields();
        
        updateRadioChoice();
        
        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) this.findViewById(R.id.ad);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Views
        mAdView.loadAd(adRequest);
        
    }
    
    
    /**
     * Restores the saved mode by calling performClick, which runs onClick for that radio button
     * and so applies the same visibility and checked-state changes as a user tap. A choice other
     * than 0 or 1 clicks nothing, leaving both buttons and panels as the layout defines them.
     */
    private void updateRadioChoice() {
    	 if (VirtualCountdown.mTimerRadioChoice == 0) 
         	mRadioButton01.performClick();  //Set Date
         else if (VirtualCountdown.mTimerRadioChoice == 1) 
         	mRadioButton02.performClick(); //Set Timer
	}

	/**
	 * Shows the saved timer duration as decimal strings, the form Start and the step buttons parse
	 * back with Integer.valueOf.
	 */
	private void updateTimerFields() {
		
		mTextTimerDays.setText(String.valueOf(VirtualCountdown.mTimerTimeDays));
		mTextTimerHours.setText(String.valueOf(VirtualCountdown.mTimerTimeHours));
		mTextTimerMinutes.setText(String.valueOf(VirtualCountdown.mTimerTimeMinutes));
		mTextTimerSeconds.setText(String.valueOf(VirtualCountdown.mTimerTimeSeconds));
			
	}

	/**
	 * Splits the saved target instant into calendar fields in the device's default time zone and
	 * writes them unpadded, so minute 5 shows as 5, not 05.
	 */
	private void updateTargetDate() {
		
		Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(VirtualCountdown.mTimerTargetTimeInMillis);
        int mTimerTargetTimeYear = calendar.get(Calendar.YEAR);
        int mTimerTargetTimeMonth = calendar.get(Calendar.MONTH);  //calendar months start at zero
        int mTimerTargetTimeMonthDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mTimerTargetTimeHour = calendar.get(Calendar.HOUR_OF_DAY);  //24 hour - use HOUR for am pm or 0-11
        int mTimerTargetTimeMinute = calendar.get(Calendar.MINUTE); 
        int mTimerTargetTimeSecond = calendar.get(Calendar.SECOND);
        
        mTextDateYear.setText(String.valueOf(mTimerTargetTimeYear));
        mTextDateMonth.setText(String.valueOf(mTimerTargetTimeMonth + 1)); //calendar starts from zero so add 1
        mTextDateDay.setText(String.valueOf(mTimerTargetTimeMonthDay));
        mTextDateHour.setText(String.valueOf(mTimerTargetTimeHour));
        mTextDateMinute.setText(String.valueOf(mTimerTargetTimeMinute));
        mTextDateSecond.setText(String.valueOf(mTimerTargetTimeSecond));
		
	}


	/**
	 * Looks up every control in the settime layout and registers this activity as click listener
	 * on the radio buttons and all buttons. The ten text fields get no listener because they are
	 * only read when Start or a step button fires. Which button steps which field depends only on
	 * the id stored in each field here, so onClick's case labels must use the same ids.
	 */
	private void init() {
    	
    	mRadioButton01 = (RadioButton) this.findViewById(R.id.RadioButton01);
    	mRadioButton01.setOnClickListener(this);
    	mRadioButton02 = (RadioButton) this.findViewById(R.id.RadioButton02);
    	mRadioButton02.setOnClickListener(this);
    	
    	mLayoutDatePicker = (LinearLayout) this.findViewById(R.id.LinearLayout02);
    	mLayoutEnterTimer = (LinearLayout) this.findViewById(R.id.LinearLayout16);
    	
    	mButtonRecentDates = (Button) this.findViewById(R.id.Button23);
    	mButtonRecentDates.setOnClickListener(this);
    	
    	mButtonStart = (Button) this.findViewById(R.id.Button21);
    	mButtonStart.setOnClickListener(this);
    	
    	mButtonCancel = (Button) this.findViewById(R.id.Button22);
    	mButtonCancel.setOnClickListener(this);
    	
    	mButtonTextDateYearUp = (Button) this.findViewById(R.id.Button01);
    	mButtonTextDateYearUp.setOnClickListener(this);
    	mButtonTextDateYearDown = (Button) this.findViewById(R.id.Button02);
    	mButtonTextDateYearDown.setOnClickListener(this);
    	mButtonTextDateMonthUp = (Button) this.findViewById(R.id.Button03);
    	mButtonTextDateMonthUp.setOnClickListener(this);
    	mButtonTextDateMonthDown = (Button) this.findViewById(R.id.Button04);
    	mButtonTextDateMonthDown.setOnClickListener(this);
    	mButtonTextDateDayUp = (Button) this.findViewById(R.id.Button05);
    	mButtonTextDateDayUp.setOnClickListener(this);
    	mButtonTextDateDayDown = (Button) this.findViewById(R.id.Button06);
    	mButtonTextDateDayDown.setOnClickListener(this);
    	mButtonTextDateHourUp = (Button) this.findViewById(R.id.Button12);
    	mButtonTextDateHourUp.setOnClickListener(this);
    	mButtonTextDateHourDown = (Button) this.findViewById(R.id.Button07);
    	mButtonTextDateHourDown.setOnClickListener(this);
    	mButtonTextDateMinuteUp = (Button) this.findViewById(R.id.Button08);
    	mButtonTextDateMinuteUp.setOnClickListener(this);
    	mButtonTextDateMinuteDown = (Button) this.findViewById(R.id.Button09);
    	mButtonTextDateMinuteDown.setOnClickListener(this);
    	mButtonTextDateSecondUp = (Button) this.findViewById(R.id.Button10);
    	mButtonTextDateSecondUp.setOnClickListener(this);
    	mButtonTextDateSecondDown = (Button) this.findViewById(R.id.Button11);
    	mButtonTextDateSecondDown.setOnClickListener(this);
    	
    	mButtonTextTimerDaysUp = (Button) this.findViewById(R.id.Button13);
    	mButtonTextTimerDaysUp.setOnClickListener(this);
    	mButtonTextTimerDaysDown = (Button) this.findViewById(R.id.Button14);
    	mButtonTextTimerDaysDown.setOnClickListener(this);
    	mButtonTextTimerHoursUp = (Button) this.findViewById(R.id.Button15);
    	mButtonTextTimerHoursUp.setOnClickListener(this);
    	mButtonTextTimerHoursDown = (Button) this.findViewById(R.id.Button16);
    	mButtonTextTimerHoursDown.setOnClickListener(this);
    	mButtonTextTimerMinutesUp = (Button) this.findViewById(R.id.Button17);
    	mButtonTextTimerMinutesUp.setOnClickListener(this);
    	mButtonTextTimerMinutesDown = (Button) this.findViewById(R.id.Button18);
    	mButtonTextTimerMinutesDown.setOnClickListener(this);
    	mButtonTextTimerSecondsUp = (Button) this.findViewById(R.id.Button19);
    	mButtonTextTimerSecondsUp.setOnClickListener(this);
    	mButtonTextTimerSecondsDown = (Button) this.findViewById(R.id.Button20);
    	mButtonTextTimerSecondsDown.setOnClickListener(this);
    	  
    	mTextDateYear = (EditText) this.findViewById(R.id.EditText01);
    	mTextDateMonth = (EditText) this.findViewById(R.id.EditText02);
    	mTextDateDay = (EditText) this.findViewById(R.id.EditText03);
    	mTextDateHour = (EditText) this.findViewById(R.id.EditText04);
    	mTextDateMinute = (EditText) this.findViewById(R.id.EditText05);
    	mTextDateSecond = (EditText) this.findViewById(R.id.EditText06);
    	mTextTimerDays = (EditText) this.findViewById(R.id.EditText07);
    	mTextTimerHours = (EditText) this.findViewById(R.id.EditText08);
    	mTextTimerMinutes = (EditText) this.findViewById(R.id.EditText09);
    	mTextTimerSeconds = (EditText) this.findViewById(R.id.EditText10);
    	
	}
    


	/**
	 * Builds display entries from the first VirtualCountdown.mRecentDatesNumber slots of
	 * VirtualCountdown.mRecentDates, skipping slots that hold 0, so the list keeps the array's
	 * order and can be empty. Each label is year/month/day, three spaces, then hour:minute:second
	 * in 24-hour form; the raw milliseconds travel alongside the label in the VCDateString.
	 */
	public List<VCDateString> getRecentDatesList() {
		
		 List<VCDateString> ret = new ArrayList<VCDateString>();
		    
		    for (int i = 0; i < VirtualCountdown.mRecentDatesNumber; i++) {
		    	if (VirtualCountdown.mRecentDates[i] != 0) {
		    		String strDate = "";
		    		Calendar calendar = new GregorianCalendar();
		            calendar.setTimeInMillis(VirtualCountdown.mRecentDates[i]);
		            strDate += String.valueOf(calendar.get(Calendar.YEAR));
		            strDate += "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1); //Month starts from zero so add 1
		            strDate += "/" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		            strDate += "   " + String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));  //24 Hour format
		            String strMin = String.valueOf(calendar.get(Calendar.MINUTE)); 
		            // Only minute and second are zero-padded: minute 4 becomes 04, while a month
		            // index of 2 appears as 3 and single-digit hours stay one digit.
		            if (strMin.length() < 2)
		            	strMin = "0" + strMin;
		            strDate += ":" + strMin;
		            String strSec = String.valueOf(calendar.get(Calendar.SECOND));
		            if (strSec.length() < 2)	
		            	strSec = "0" + strSec;
		            strDate += ":" + strSec;
		            VCDateString newdate = new VCDateString(strDate, VirtualCountdown.mRecentDates[i]);
		    		ret.add(newdate);
		    	}
		    }
		    
		    return ret;
	}
	
	/**
	 * Opens VCRecentDatesList by explicit package and class name and waits for its result under
	 * request code 1; Button23 uses this path rather than the dialog below.
	 */
	public void showRecentDatesDialog() {
		 
		 Intent intent = new Intent();
		 intent.setClassName("ix.com.android.VirtualCountdown", "ix.com.android.VirtualCountdown.VCRecentDatesList");
		 startActivityForResult(intent, 1);                 //  CALL THIS IF WANT TO WAIT FOR A BACK VALUE FROM THE CALLED ACTIVITY
	}


	/**
	 * Shows the recent dates in a dialog with the full-screen platform theme instead of a separate
	 * activity. The dialog and list view are final so the anonymous item listener can reach them.
	 */
	public void showRecentDatesDialogOld() {
		
		final Dialog mRecentDatesInfoDialog = new Dialog(this, android.R.style.Theme); 
		mRecentDatesInfoDialog.setOwnerActivity(this);
	    mRecentDatesInfoDialog.setTitle("Recent Dates Selection"); 

	    List<VCDateString> vcDates = getRecentDatesList();
	    
	    LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);    
	    View v = li.inflate(R.layout.datelistlayout, null);
	    final ListView datelistview  = (ListView) v.findViewById(R.id.ListView91);
	    VCDateListAdapter datelistadap  =  new VCDateListAdapter(mRecentDatesInfoDialog.getContext(), vcDates);
	    datelistview.setAdapter(datelistadap);
	    datelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	            // The clicked entry's mTime is split into the six date fields the same way
	            // updateTargetDate does, including adding 1 to the zero-based month.
	            final VCDateString oLink = (VCDateString) datelistview.getItemAtPosition(position);
	            final long oTimeMill = oLink.mTime;
	            Calendar calendar = new GregorianCalendar();
	            calendar.setTimeInMillis(oTimeMill);
	            
		        mTextDateYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		        mTextDateMonth.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1)); //calendar starts from zero so add 1
		        mTextDateDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		        mTextDateHour.setText(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
		        mTextDateMinute.setText(String.valueOf(calendar.get(Calendar.MINUTE)));
		        mTextDateSecond.setText(String.valueOf(calendar.get(Calendar.SECOND)));
		        
		        // Dismissing only closes the dialog; the mode is left as is and nothing is
		        // returned until Start is pressed.
		        mRecentDatesInfoDialog.dismiss();
	            
	        }
	        });
	    mRecentDatesInfoDialog.setContentView(v); 
	    
	    mRecentDatesInfoDialog.show();
	}

	
	/**
	 * Dispatches every click by view id. newval is shared by all step cases and reset to 0 in
	 * each, so when a field's text does not parse, the exception skips the +1 or -1 and the value
	 * entering the range checks is 0.
	 */
	@Override
	public void onClick(View v) {
		int newval;
		
		switch(v.getId()) {
		
		// Date mode: shows the date panel and the recent-dates button and hides the timer panel.
		// Both radio buttons are set explicitly, so after this case only the first is checked.
		case  R.id.RadioButton01: {
			
			mLayoutDatePicker.setVisibility(View.VISIBLE);
			mButtonRecentDates.setVisibility(View.VISIBLE);
            mLayoutEnterTimer.setVisibility(View.GONE);
            
            mRadioButton01.setChecked(true);
            mRadioButton02.setChecked(false);
            break;
		}
		
		
		// Timer mode mirrors the case above; hiding the recent-dates button here means that list
		// can only be opened in date mode.
		case  R.id.RadioButton02: {
			
			 mLayoutDatePicker.setVisibility(View.GONE);
		     mButtonRecentDates.setVisibility(View.GONE);
             mLayoutEnterTimer.setVisibility(View.VISIBLE);
			
             mRadioButton01.setChecked(false);
             mRadioButton02.setChecked(true);
             
             break;
	    }
			 
		
		case R.id.Button23: {	
				showRecentDatesDialog();
				break;
		}
			
                
			// Start: computes the target for whichever radio button is checked and returns it with
			// the timer fields. The extras are added to the intent this activity was started with,
			// and that same intent is passed to setResult.
			case R.id.Button21: {
				
				Intent intent = getIntent();
				
				// Mode stays 0 when neither radio button is checked.
				int oTimerRadioChoice = 0;
				if (mRadioButton01.isChecked()) {
					
					oTimerRadioChoice = 0;
					
					// Each date field is parsed on its own and falls back to 0 on any exception; a
					// blank month also yields 0, meaning January, because the exception skips the
					// -1.
					int mTimerTargetTimeYear = 0;
			   	    try {
			   	    	mTimerTargetTimeYear = Integer.valueOf(mTextDateYear.getText().toString());
			   		} catch(Exception e){}
			   	    
			   	 int mTimerTargetTimeMonth = 0;
				 try {
					 mTimerTargetTimeMonth = Integer.valueOf(mTextDateMonth.getText().toString()) - 1;
		   		} catch(Exception e){}
				
				 int mTimerTargetTimeMonthDay = 0;
				 try {
					 mTimerTargetTimeMonthDay = Integer.valueOf(mTextDateDay.getText().toString());
		   		} catch(Exception e){}
				 
				 int mTimerTargetTimeHour = 0;
				 try {
					 mTimerTargetTimeHour = Integer.valueOf(mTextDateHour.getText().toString());
		   		} catch(Exception e){}
				 
				 int mTimerTargetTimeMinute = 0;
				 try {
					 mTimerTargetTimeMinute = Integer.valueOf(mTextDateMinute.getText().toString());
		   		} catch(Exception e){}
					 
				 int mTimerTargetTimeSecond = 0;
				 try {
					 mTimerTargetTimeSecond = Integer.valueOf(mTextDateSecond.getText().toString());
		   		} catch(Exception e){}
				 
				 // GregorianCalendar takes a zero-based month and uses the default time zone, and
				 // it is lenient by default, so day 31 of a 30-day month becomes the 1st of the
				 // next month.
				 Calendar oTimerTargetTime = new GregorianCalendar(mTimerTargetTimeYear, mTimerTargetTimeMonth, mTimerTargetTimeMonthDay, mTimerTargetTimeHour, mTimerTargetTimeMinute, mTimerTargetTimeSecond);
		         mTimerTargetTimeInMillis = oTimerTargetTime.getTimeInMillis();
					
				} else if (mRadioButton02.isChecked()) {
					
					oTimerRadioChoice = 1;
					
					// Timer mode: the target is the current time plus the entered duration.
					// Example: 1 day, 2 hours, 3 minutes, 4 seconds adds 86,400,000 + 7,200,000 +
					// 180,000 + 4,000 = 93,784,000 ms.
					Calendar calendar = new GregorianCalendar();
					long milliseconds1 = calendar.getTimeInMillis();
						
					long lovalue = 0;
					
					// Each unit is added in its own try, so an unparseable field contributes
					// nothing while the others still count. Long arithmetic keeps the step-button
					// maximum of 99999 days, about 8.64e12 ms, far from overflow.
					try {
						lovalue += 86400000L * Long.valueOf(mTextTimerDays.getText().toString());
					} catch (Exception e){}
						
					try {
						lovalue += 3600000L * Long.valueOf(mTextTimerHours.getText().toString());
					} catch (Exception e){}
						
					try {
						lovalue += 60000L * Long.valueOf(mTextTimerMinutes.getText().toString());
					} catch (Exception e){}
						
					try {
						lovalue += 1000L * Long.valueOf(mTextTimerSeconds.getText().toString());
					} catch (Exception e){}
						
					mTimerTargetTimeInMillis = milliseconds1 + lovalue;
				}
			    
			    
			   
			 
			 // Extra keys reuse the names of VirtualCountdown's fields.
			 intent.putExtra("mTimerRadioChoice", oTimerRadioChoice);
			 intent.putExtra("mTimerTargetTimeInMillis", mTimerTargetTimeInMillis);
			 
			 // The four timer values are sent in both modes, each parsed independently with 0 for
			 // unparseable text, so the timer entries are returned even when date mode produced
			 // the target.
			 int newvalTextTimer = 0;
			 try {
				 newvalTextTimer = Integer.valueOf(mTextTimerDays.getText().toString());
	   			} catch(Exception e){}
			 intent.putExtra("mTimerTimeDays", newvalTextTimer);
			 
			 newvalTextTimer = 0;
			 try {
				 newvalTextTimer = Integer.valueOf(mTextTimerHours.getText().toString());
	   			} catch(Exception e){}
			 intent.putExtra("mTimerTimeHours", newvalTextTimer);
			 
			 newvalTextTimer = 0;
			 try {
				 newvalTextTimer = Integer.valueOf(mTextTimerMinutes.getText().toString());
	   			} catch(Exception e){}
			 intent.putExtra("mTimerTimeMinutes", newvalTextTimer);
			 
			 newvalTextTimer = 0;
			 try {
				 newvalTextTimer = Integer.valueOf(mTextTimerSeconds.getText().toString());
	   			} catch(Exception e){}
			 intent.putExtra("mTimerTimeSeconds", newvalTextTimer);
			 
			 
			 //***************  FOR RETURNING VALUE FROM NESTED ACTIVITY  ***************
	         setResult(RESULT_OK,intent);
	         // Closing here hands control back to the caller with the result just set.
	         finish();
           
			
			
		   break;
		}
			
			
		// Cancel: returns RESULT_CANCELED with the starting intent unchanged, so no new target or
		// timer values leave this screen.
		case R.id.Button22: {

			
		  	  Intent intentc = getIntent();
	          
	          //***************  FOR RETURNING VALUE FROM NESTED ACTIVITY  ***************
	          setResult(RESULT_CANCELED,intentc);
	  	      finish();
  	        
			 
		  break;
		}	
			
			
		// Year up: 2284 becomes 2285, which wraps to 2010; blank or non-numeric text gives 0,
		// which is below 2010 and so becomes 2284.
		case R.id.Button01: {
			
			newval =  0;
			try {
				newval = Integer.valueOf(mTextDateYear.getText().toString()) + 1;
	   			} catch(Exception e){}
	                 
	        if (newval > DATEYEARMAX) 
	        	newval = DATEYEARMIN;
	        if(newval < DATEYEARMIN) 
	        	newval = DATEYEARMAX;
	        
			mTextDateYear.setText(String.valueOf(newval));
	   	    
			
			break;
		}
			
			
		// Year down uses the same wrap, so 2010 minus one becomes 2284. Both bounds are checked in
		// each direction, so a typed 3000 stepped down to 2999 is pulled back to 2010.
		case R.id.Button02: {
			
			newval =  0;
			try {
				newval = Integer.valueOf(mTextDateYear.getText().toString()) - 1;
	   			} catch(Exception e){}
			
			if (newval > DATEYEARMAX) 
	        	newval = DATEYEARMIN;
	        if(newval < DATEYEARMIN) 
	        	newval = DATEYEARMAX;
	        
			mTextDateYear.setText(String.valueOf(newval));
			
			break;
		}	
			
				
			
		// Month up wraps 12 to 1; a blank field gives 0, which becomes 12.
		case R.id.Button03: {
			
			newval =  0;
			try {
				newval = Integer.valueOf(mTextDateMonth.getText().toString()) + 1;
	   			} catch(Exception e){}
			
			if (newval > DATEMONTHMAX) 
	        	newval = DATEMONTHMIN;
	        if(newval < DATEMONTHMIN) 
	        	newval = DATEMONTHMAX;
	        
			mTextDateMonth.setText(String.valueOf(newval));
			
			break;
		}
			
			// Month down turns 1 into 0, which wraps to 12.
			case R.id.Button04: {
				
				newval =  0;
				try {
					newval = Integer.valueOf(mTextDateMonth.getText().toString()) - 1;
		   			} catch(Exception e){}
				
				if (newval > DATEMONTHMAX) 
		        	newval = DATEMONTHMIN;
		        if(newval < DATEMONTHMIN) 
		        	newval = DATEMONTHMAX;
		        
				mTextDateMonth.setText(String.valueOf(newval));
				
				break;
			}	
			
			
			
				// Day up checks the lower bound first, but for any single value the outcome
				// matches the other fields: 31 becomes 32 and then 1, and a blank field gives 0
				// and then 31.
				case R.id.Button05: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextDateDay.getText().toString()) + 1;
			   			} catch(Exception e){}
					
					if (newval < DATEDAYMIN) 
			        	newval = DATEDAYMAX;
			        if(newval > DATEDAYMAX) 
			        	newval = DATEDAYMIN;
			        
					mTextDateDay.setText(String.valueOf(newval));
					
					
					break;
				}
				
				// Day down turns 1 into 0, which wraps to 31.
				case R.id.Button06: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextDateDay.getText().toString()) - 1;
			   			} catch(Exception e){}
					
					if (newval < DATEDAYMIN) 
			        	newval = DATEDAYMAX;
			        if(newval > DATEDAYMAX) 
			        	newval = DATEDAYMIN;
			        
					mTextDateDay.setText(String.valueOf(newval));
					
					
					break;
				}
				
				
				// Hour up is wired to Button12; 23 wraps to 0, and a blank field gives 0, which is
				// in range and so shows as 0.
				case R.id.Button12: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextDateHour.getText().toString()) + 1;
			   			} catch(Exception e){}
					
					 if (newval > DATEHOURMAX) 
				        	newval = DATEHOURMIN;
				     if(newval < DATEHOURMIN) 
				        	newval = DATEHOURMAX;
				        
					mTextDateHour.setText(String.valueOf(newval));
					
					
					break;
				}
				// Hour down turns 0 into -1, which wraps to 23.
				case R.id.Button07: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextDateHour.getText().toString()) - 1;
			   			} catch(Exception e){}
					
					 if (newval > DATEHOURMAX) 
				        	newval = DATEHOURMIN;
				     if(newval < DATEHOURMIN) 
				        	newval = DATEHOURMAX;
				        
					mTextDateHour.setText(String.valueOf(newval));
					
					
					break;
				}
				
				
				// Minute up wraps 59 to 0; since 0 is a valid minute, blank text just shows 0.
				case R.id.Button08: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextDateMinute.getText().toString()) + 1;
			   			} catch(Exception e){}
					
					 if (newval > DATEMINUTEMAX) 
				        	newval = DATEMINUTEMIN;
				     if(newval < DATEMINUTEMIN) 
				        	newval = DATEMINUTEMAX;
				        
					mTextDateMinute.setText(String.valueOf(newval));
					
					
					break;
				}
				// Minute down wraps 0 to 59.
				case R.id.Button09: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextDateMinute.getText().toString()) - 1;
			   			} catch(Exception e){}
					
					 if (newval > DATEMINUTEMAX) 
				        	newval = DATEMINUTEMIN;
				     if(newval < DATEMINUTEMIN) 
				        	newval = DATEMINUTEMAX;
				        
					mTextDateMinute.setText(String.valueOf(newval));
					
					
					break;
				}
				
				
				// Second up wraps 59 to 0, the same rule as minutes.
				case R.id.Button10: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextDateSecond.getText().toString()) + 1;
			   			} catch(Exception e){}
					
					 if (newval > DATESECONDMAX) 
				        	newval = DATESECONDMIN;
				     if(newval < DATESECONDMIN) 
				        	newval = DATESECONDMAX;
				        
					mTextDateSecond.setText(String.valueOf(newval));
					
					
					break;
				}
				
				// Second down wraps 0 to 59.
				case R.id.Button11: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextDateSecond.getText().toString()) - 1;
			   			} catch(Exception e){}
					
					 if (newval > DATESECONDMAX) 
				        	newval = DATESECONDMIN;
				     if(newval < DATESECONDMIN) 
				        	newval = DATESECONDMAX;
				        
					mTextDateSecond.setText(String.valueOf(newval));
					
					
					break;
				}
			
				
				
				// Timer days up wraps 99999 to 0; 0 is the lower bound, so blank text shows 0.
				case R.id.Button13: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextTimerDays.getText().toString()) + 1;
			   			} catch(Exception e){}
					
					 if (newval > TIMERDAYMAX) 
				        	newval = TIMERDAYMIN;
				     if(newval < TIMERDAYMIN) 
				        	newval = TIMERDAYMAX;
				        
					mTextTimerDays.setText(String.valueOf(newval));
					
					
					break;
				}
				
				// Timer days down from 0 jumps to 99999, the largest duration the buttons allow.
				case R.id.Button14: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextTimerDays.getText().toString()) - 1;
			   			} catch(Exception e){}
					
					 if (newval > TIMERDAYMAX) 
				        	newval = TIMERDAYMIN;
				     if(newval < TIMERDAYMIN) 
				        	newval = TIMERDAYMAX;
				        
					mTextTimerDays.setText(String.valueOf(newval));
					
					
					break;
				}
				
				
				// Timer hours up wraps 23 to 0 without carrying into days; more than 23 hours has
				// to go into the days field.
				case R.id.Button15: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextTimerHours.getText().toString()) + 1;
			   			} catch(Exception e){}
					
					 if (newval > TIMERHOURMAX) 
				        	newval = TIMERHOURMIN;
				     if(newval < TIMERHOURMIN) 
				        	newval = TIMERHOURMAX;
				        
					mTextTimerHours.setText(String.valueOf(newval));
					
					
					break;
				}
				
				// Timer hours down wraps 0 to 23.
				case R.id.Button16: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextTimerHours.getText().toString()) - 1;
			   			} catch(Exception e){}
					
					 if (newval > TIMERHOURMAX) 
				        	newval = TIMERHOURMIN;
				     if(newval < TIMERHOURMIN) 
				        	newval = TIMERHOURMAX;
				        
					mTextTimerHours.setText(String.valueOf(newval));
					
					
					break;
				}
				
				
				
				// Timer minutes up wraps 59 to 0 without carrying into hours.
				case R.id.Button17: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextTimerMinutes.getText().toString()) + 1;
			   			} catch(Exception e){}
					
					 if (newval > TIMERMINUTEMAX) 
				        	newval = TIMERMINUTEMIN;
				     if(newval < TIMERMINUTEMIN) 
				        	newval = TIMERMINUTEMAX;
				        
					mTextTimerMinutes.setText(String.valueOf(newval));
					
					
					break;
				}
				
				// Timer minutes down wraps 0 to 59.
				case R.id.Button18: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextTimerMinutes.getText().toString()) - 1;
			   			} catch(Exception e){}
					
					 if (newval > TIMERMINUTEMAX) 
				        	newval = TIMERMINUTEMIN;
				     if(newval < TIMERMINUTEMIN) 
				        	newval = TIMERMINUTEMAX;
				        
					mTextTimerMinutes.setText(String.valueOf(newval));
					
					
					break;
				}
				
				
				
				
				// Timer seconds up wraps 59 to 0 without carrying into minutes.
				case R.id.Button19: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextTimerSeconds.getText().toString()) + 1;
			   			} catch(Exception e){}
					
					 if (newval > TIMERSECONDMAX) 
				        	newval = TIMERSECONDMIN;
				     if(newval < TIMERSECONDMIN) 
				        	newval = TIMERSECONDMAX;
				        
					mTextTimerSeconds.setText(String.valueOf(newval));
					
					
					break;
				}
				
				// Timer seconds down wraps 0 to 59; ids with no case in this switch pass through
				// it with no effect.
				case R.id.Button20: {
					
					newval =  0;
					try {
						newval = Integer.valueOf(mTextTimerSeconds.getText().toString()) - 1;
			   			} catch(Exception e){}
					
					 if (newval > TIMERSECONDMAX) 
				        	newval = TIMERSECONDMIN;
				     if(newval < TIMERSECONDMIN) 
				        	newval = TIMERSECONDMAX;
				        
					mTextTimerSeconds.setText(String.valueOf(newval));
					
					
					break;
				}
			
		
		}
	}


		
	}
