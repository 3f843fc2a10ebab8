package ix.com.android.VirtualCountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick a file and returns its path as the result Uri. Clicking a directory browses
 * into it.
 */
public class VCFileBrowser extends Activity
{
	private enum DISPLAYMODE{ABSOLUTE, RELATIVE};
	private final DISPLAYMODE displayMode=DISPLAYMODE.RELATIVE;
	private List<VCDirString> directoryEntries = new ArrayList<VCDirString>();
	private File currentDirectory;
	private ListView mListView;
	private String mFilePath="";
	AdView mAdView;
	/**
	 * mAdView is only assigned at the end of onCreate, hence the null checks in these lifecycle
	 * forwards.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if (mAdView != null)
			{mAdView.resume();}
		}
	@Override
	public void onPause(){
		super.onPause();
		if (mAdView != null)
			{mAdView.pause();}
		}
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (mAdView != null)
			{mAdView.destroy();}
		}
	
	/** 
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle icicle) 
	{
        super.onCreate(icicle);
        //start in the alarm directory, fall back to the sdcard directory
        setDirectory(VirtualCountdown.VCALARM_DIRECTORY);
        // setDirectory does not check the path, so existence is tested here before falling back.
        if (!currentDirectory.isDirectory())
        	{setDirectory(VirtualCountdown.VCALARM_SDCARD_DIRECTORY);}
        //inflate the main layout
		final LayoutInflater layoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.filelist, null);
		//get the listview control from it
		mListView=(ListView)v.findViewById(R.id.ListView91);
		//fill it with the contents of the current directory
		browseTo(currentDirectory);
		//set it as the view
        setContentView(v);
    
        // Create the adView
        mAdView = (AdView)findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
	}
	
	/**
	 * Set the directory as the current directory
	 * 
	 * @param aDirectory to set
	 */
	private void setDirectory(String aDirectory)
	{
		currentDirectory=new File(aDirectory);
	}
	
	private void browseTo(final File aDirectory)
	{
		if (this.displayMode == DISPLAYMODE.RELATIVE)
			this.setTitle(aDirectory.getAbsolutePath() + " - " + getString(R.string.app_name));

		// A path that is neither a directory nor a file only changes the title.
		if (aDirectory.isDirectory())
		{
			currentDirectory = aDirectory;
			fill(aDirectory.listFiles());
		}
		else
		{
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
		        	//send the selected file back to the invoking activity
		            Intent i = getIntent();
		            i.setData(Uri.parse(mFilePath));
		            setResult(RESULT_OK, i);
		            // Remembered so that the next browse starts in the picked file's folder.
		            VirtualCountdown.VCALARM_DIRECTORY=aDirectory.getParentFile().getAbsolutePath();
					finish();
				}
			};
			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//Do nothing
				}
			};
			if (aDirectory.isFile())
			{
				// The OK listener reads mFilePath, so it must be set before the dialog is shown.
				mFilePath=aDirectory.getAbsolutePath();
				//only offer files larger than a single byte
				if (aDirectory.length() > 1)
				{
					new AlertDialog.Builder(this)
					.setMessage("Open File ?\n"+aDirectory.getName())
					.setPositiveButton("OK", okButtonListener)
					.setNegativeButton("Cancel", cancelButtonListener)
					.show();
				}
			}
		}
	}

	private void fill(File[] files)
	{
        String filesize;
		// Sizes are shown in MB with three decimals, e.g. 1572864 bytes gives 1.5, shown as
		// "1.500".
		NumberFormat formatter = new DecimalFormat("#,###0.000");
		// A relative name keeps its leading separator, e.g. "/sdcard/a.mp3" under "/sdcard" gives
		// "/a.mp3". onListItemClick rebuilds the path by plain concatenation, so that separator
		// must stay.
		int currentPathStringLength = currentDirectory.getAbsolutePath().length();
		this.directoryEntries.clear();
		//short pause
        try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The root has no parent, so it gets no ".." entry.
		if(this.currentDirectory.getParent() != null)
			//add the move up option "..", this is picked up in the onListItemClick()
			{
			VCDirString vrdir=new VCDirString("..");
			vrdir.setIsDirectory(true);
			this.directoryEntries.add(vrdir);
			}
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
		       public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
		       {
		            onListItemClick(v, pos, id);
		        }
		});
		// listFiles returns null when the directory cannot be read. The list then holds only "..".
		if(files != null)
		{
			for(File file : files)
			{
				switch(this.displayMode)
				{
				case ABSOLUTE:
					{
					VCDirString vrdir=new VCDirString(file.getPath());
					//file size in MB
					filesize = formatter.format(((float)file.length())/1024 / 1024);
					if (!file.isDirectory())
					{
						Time Filedatetime = new Time();
						Filedatetime.set(file.lastModified());
						String filedate = Filedatetime.format3339(true);
						vrdir.setInfo(filedate+" "+filesize+"MB");
					}
					else
					{
						vrdir.setIsDirectory(true);
						vrdir.setInfo("<DIR>");
					}
					this.directoryEntries.add(vrdir);
					break;
					}
				case RELATIVE: // Show the relative of the given file
					{
					//add the path relative to the current directory
					VCDirString vrdir=new VCDirString(file.getAbsolutePath().substring(currentPathStringLength));
					//get the filesize
					filesize = formatter.format(((float)file.length())/1024 / 1024);
					if (!file.isDirectory())
					{
						//get the last modified date
						Time Filedatetime = new Time();
						Filedatetime.set(file.lastModified());
						String filedate = Filedatetime.format3339(true);
						vrdir.setInfo(filedate+" "+filesize+"MB");
					}
					else
					{
						vrdir.setIsDirectory(true);
						vrdir.setInfo("<DIR>");
					}
					this.directoryEntries.add(vrdir);
					break;
					}
				}
			}
		}
		//Sort the list
	    Collections.sort(this.directoryEntries);
		//create the list adapter
		VCFileListAdapter directoryList=new VCFileListAdapter(this, this.directoryEntries);
		//Set the own adapter
		mListView.setAdapter(directoryList);
	}
	  
	protected void onListItemClick(View v, int position, long id)
	{
		// Matching ".." by name works because relative entries always start with a separator.
		if(this.directoryEntries.get(position).getRealString().equals(".."))
			{upOneLevel();}
		else
		{
			File clickedFile = null;
			switch(this.displayMode)
			{
			case ABSOLUTE:
				clickedFile = new File(this.directoryEntries.get(position).getRealString());
				break;
			case RELATIVE:
				clickedFile = new File(this.currentDirectory.getAbsolutePath() + this.directoryEntries.get(position).getRealString());
				break;
			}
			if(clickedFile != null)
				{browseTo(clickedFile);}
		}
	}
	  
	private void upOneLevel()
	{
		// At the root this does nothing.
		if(this.currentDirectory.getParent() != null)
			{browseTo(this.currentDirectory.getParentFile());}
	}
}
