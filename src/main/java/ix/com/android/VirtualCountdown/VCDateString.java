package ix.com.android.VirtualCountdown;

/**
 * This class is used by the list views to hold a date string
 */
public class VCDateString implements Comparable 
{
	  public String mString="";
	  public long mTime=0;
	  
	  public VCDateString(String aName, long aTime) 
	  {
	    mString=aName;
	    mTime=aTime;
	  }
	  
	  /**
	   * Compares char by char over the shared length only, so "ab" against "abc" gives 0. The
	   * argument must be a VCDateString.
	   */
	  public int compareTo(Object o) 
	  {
	    VCDateString comparator = (VCDateString)o;
	    
	    String compstring=comparator.mString;
	    int complength=compstring.length();
	    
	    int returnvalue=0;
	    for (int i=0; i<complength && i<mString.length(); i++)
	    {
	        char corg=mString.charAt(i);
	        char ccomp=compstring.charAt(i);
	        if (corg > ccomp)
	        {
	    	    //String must be higher than the compared on (by char)
	    	    returnvalue=1;
	    	    break;
	        }
	        else if (corg < ccomp)
	        {
	    	    //String must be lower than the compared on (by char)
	    	    returnvalue=-1;
	    	    break;
	        }
	    }
	    return returnvalue;
	  }
}
