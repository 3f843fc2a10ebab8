/*
 * Supplies a list view with one row per date entry, inflating the datelistrow layout and putting
 * each entry's mString into its text view.
 */
package ix.com.android.VirtualCountdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * This is the date list adapter. This is used to display a list of date strings.
 */
public class VCDateListAdapter extends BaseAdapter
{
	  /**
	   * The list is held by reference, so the rows show whatever the caller's list holds when the
	   * view asks for them.
	   */
	  List<VCDateString> mUserlist;
	  Context mContext;
	  
	  public VCDateListAdapter(Context aContext, List<VCDateString> aDates)
	  {
		  mUserlist=aDates;
		  mContext=aContext;
	  }
	  
	  @Override
	  public int getCount() 
	  {
		  return mUserlist.size();
	  }
	
	  @Override
	  public Object getItem(int position) {
	    return mUserlist.get(position);
	  }
	
	  @Override
	  public long getItemId(int position) {
	    // The position doubles as the id, so ids carry no meaning beyond the row index.
	    return position;
	  }
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
		    // A recycled row is reused as is, and only its text is replaced.
		    if (convertView == null)
		    {
		      final LayoutInflater layoutInflater=	(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  convertView=layoutInflater.inflate(R.layout.datelistrow, null);
		    }
		    TextView text = (TextView) convertView.findViewById(R.id.TextView01);
		    text.setText(mUserlist.get(position).mString);
		    return convertView;
	  }
}
