package ix.com.android.VirtualCountdown;

/**
 * This class is used by the file list views to hold a file string (including directories)
 */
public class VCDirString implements Comparable 
{
	  String mString="";
	  String mInfo="";
	  private boolean mIsDir=false;
	  
	  VCDirString(String aString) 
	  {
		mString=aString;
	  }
	  
	  /**
	   * Directories sort before files, then entries sort by char code. ".." starts with '.' (46),
	   * which comes before '/' (47), so it sorts first. The directory check sits inside the loop,
	   * so it only applies when both strings are non-empty.
	   */
	  public int compareTo(Object o) 
	  {
	    VCDirString comparator = (VCDirString)o;
	    
	    String compstring=comparator.getRealString();
	    int complength=compstring.length();
	    
	    int returnvalue=0;
	    for (int i=0; i<complength && i<mString.length(); i++)
	    {
	    	
	    	if (isDir() && !comparator.isDir())
	    	{
	    		returnvalue=-1;
	    	    break;
	    	}
	    	else if (!isDir() && comparator.isDir())
	    	{
	    		returnvalue=1;
	    	    break;
	    	}
	        
	    	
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
	  
	  
	  /**
	   * Returns true if this is a directory
	   */
	  public boolean isDir()
	  {
		  return mIsDir;
	  }
	  
	  /**
	   * Set whether this string is a directory or not
	   * @param aIsDir to set
	   */
	  public void setIsDirectory(boolean aIsDir)
	  {
		  mIsDir=aIsDir;
	  }
	  
	  /** 
	   * Set the info string
	   * 
	   * @param aString is the string to use
	   */
	  public void setInfo(String aString)
	  {
		  mInfo=aString;
	  }
	  
	  @Override
	  public String toString()
	  {
		  String oFileNameString;
		  if (mString == "..")
		  {oFileNameString=mString;}
		  else
		  {
		      // Entries other than ".." must be non-empty here.
		      if (mString.charAt(0) == '/')
		      {oFileNameString=mString.substring(1);}
		      else
			  {oFileNameString=mString;}
		      oFileNameString+="\n"+mInfo;
		  }
		  return oFileNameString;
	  }
	  
		/** 
		 * Get the relative string
		 * 
		 * @return is the relative string
		 */
	  public String getRealString()
	  {
		  return mString;
	  }
}
