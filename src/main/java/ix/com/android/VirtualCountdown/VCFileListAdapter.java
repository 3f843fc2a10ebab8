/*
 * Supplies the file browser's list with one row per file entry. Each row shows an icon chosen from
 * the entry's type and name ending, the displayed name, and the entry's info text. getView
 * resolves the drawables by name at run time and reuses recycled rows, so every bound view is
 * overwritten on each call.
 */
package ix.com.android.VirtualCountdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * This is the file list adapter. This is used by the file browser activity to display files and directories
 */
public class VCFileListAdapter extends BaseAdapter
{
	  List<VCDirString> mFilelist;
	  Context mContext;
	  
	  public VCFileListAdapter(Context aContext, List<VCDirString> aFilelist)
	  {
		  mFilelist=aFilelist;
		  mContext=aContext;
	  }
	  
	  @Override
	  public int getCount() 
	  {
		  return mFilelist.size();
	  }
	
	  @Override
	  public Object getItem(int position) {
	    return mFilelist.get(position);
	  }
	
	  @Override
	  public long getItemId(int position) {
	    return position;
	  }
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
		int resID;
		VCDirString vrfile=mFilelist.get(position);
		// The plain file icon is the default, and the checks below replace it for directories and
		// for known audio endings.
		resID=mContext.getResources().getIdentifier("filelistfile", "drawable", "ix.com.android.VirtualCountdown");
		//display a directory or file icon depending on the type
		if (vrfile.isDir())
		    {resID=mContext.getResources().getIdentifier("filelistdir", "drawable", "ix.com.android.VirtualCountdown");}
		else
		{
			// Only names of at least three characters have an ending to test, so shorter file
			// names keep the plain icon.
			if(vrfile.getRealString().length() >= 3)
			{
			    // Takes the last three characters with no dot check and matches them
			    // case-insensitively; for "/Song.MP3" the ending is "MP3", which gives the audio
			    // icon.
			    String filenameending = vrfile.getRealString().substring(vrfile.getRealString().length()-3, vrfile.getRealString().length());
			    //pcm is a microphone icon
				if (filenameending.equalsIgnoreCase("pcm"))
			        {resID=mContext.getResources().getIdentifier("filelistfilemic", "drawable", "ix.com.android.VirtualCountdown");}
			    else if (filenameending.equalsIgnoreCase("mp3") || filenameending.equalsIgnoreCase("ogg") || filenameending.equalsIgnoreCase("wav") || filenameending.equalsIgnoreCase("m4a"))
			        {resID=mContext.getResources().getIdentifier("filelistfileaudio", "drawable", "ix.com.android.VirtualCountdown");}
			}
		}
	    if (convertView == null)
	    {
	      final LayoutInflater layoutInflater=	(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  convertView=layoutInflater.inflate(R.layout.filelistrow, null);
	    }
	    ImageView icon = (ImageView) convertView.findViewById(R.id.ImageView01);
	    icon.setImageResource(resID);
	    String oFileNameString;
	    TextView textstring = (TextView) convertView.findViewById(R.id.TextView01);
	    // The move-up entry is shown unchanged, while other names lose one leading slash, so
	    // "/ring.ogg" shows as "ring.ogg".
	    if (vrfile.getRealString().equals(".."))
	    {oFileNameString=vrfile.getRealString();}
	    else
	    {
	        //strip the leading /
	        if (vrfile.getRealString().charAt(0) == '/')
	        {oFileNameString=vrfile.getRealString().substring(1);}
	        else
            {oFileNameString=vrfile.getRealString();}
	    }
	    //set the string
	    textstring.setText(oFileNameString);
	    // Info holds the date and size, or the directory marker, as set when the browser built the
	    // entry.
	    TextView textinfo = (TextView) convertView.findViewById(R.id.TextView02);
	    textinfo.setText(mFilelist.get(position).mInfo);
	    return convertView;
	  }
}
