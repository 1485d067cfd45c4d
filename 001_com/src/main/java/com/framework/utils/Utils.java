package com.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.live.ConstantLive;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static helpers for screen size, storage, play-window caption text, input checks and build info.
 * It holds no state.
 */
public class Utils
{
    /** 
    *
    * @fn name: isTablet
    * @describe: To determine versions
    * @param metric Screen density
    * @return true-tablet;false-other
    * @attention null
    */      
    public static boolean isTablet(DisplayMetrics metric) {  
        // Diagonal in pixels divided by dpi gives inches. 1080x1920 at 480 dpi is about 2203 px,
        // or 4.6 in, which counts as not a tablet. 1600x2560 at 320 dpi is about 9.4 in, which
        // counts as a tablet.
        double diagonalPixel = (Math.sqrt(Math.pow(metric.widthPixels,2)+Math.pow(metric.heightPixels, 2)));
        return (diagonalPixel/metric.densityDpi)>6;  
    }  
    
    /**
    * 
    * @fn name: isPointerInSpace
    * @describe: whether the point lies strictly inside the given rectangle
    * @param positionX
    * @param positionY
    * @param left
    * @param top
    * @param width
    * @param height
    * @return
    * @attention null
    */
    public static boolean isPointerInSpace(int positionX,int positionY,int left,int top,int width,int height)
    {
    	// The comparisons are strict, so edges count as outside. With left 10 and width 20, x of
    	// 10 or 30 returns false.
    	if(positionX>left&&positionX<(left+width)&&positionY>top&&positionY<(top+height))
    		return true;
    	return false;
    }
	
    
    /** 
    *
    * @fn name: getApplicationDisplayHeight
    * @describe: display height
    * @param activity Current activity object
    * @param isTablet true table,false mobile
    * @param isLandscape Whether horizontal screen
    * @return Screens
    * @attention null
    */       
    public static int getApplicationDisplayHeight(Activity activity, boolean isTablet, boolean isLandscape)
    {
    	WindowManager mWindowManager = activity.getWindowManager();
        int height;
        Display display = mWindowManager.getDefaultDisplay();
        int currentApiVersion = Build.VERSION.SDK_INT;
        
        boolean isNeedSubtractStatusBar = false;
        
        // The status bar is subtracted only for tablets below API 13 and for phones in portrait.
        // Every other case returns the full display height.
        if(isTablet){
        	
        	if (currentApiVersion < 13){
        		isNeedSubtractStatusBar = true;
        	}
        }
        else{
        	if(isLandscape==false){
        		isNeedSubtractStatusBar = true;
        	}
        }
        
        if(isNeedSubtractStatusBar){
        	int statusBarHeight = getStatusbarHeight(activity);
            @SuppressWarnings("deprecation")
			int displayHeightWithoutStatusBar = display.getHeight() - statusBarHeight;
            height = displayHeightWithoutStatusBar;
        }
        else{
        	@SuppressWarnings("deprecation")
			int cHeight=display.getHeight();
            height = cHeight;
        }
        
        return height;
    }
    
    /** 
    *
    * @fn name: getStatusbarHeight
    * @describe: getStatusbarHeight
    * @param context Current activity object
    * @return statusBar height
    * @attention null
    */    	
    public static int getStatusbarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// This reads the internal dimen through reflection. Any failure is caught and leaves
			// the result at 0, so callers then subtract nothing.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			// The static field holds a resource id. That id is resolved to pixels for this context
			// on the next line.
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
    
    /** 
    *
    * @fn name: isSDCardViable
    * @describe: isSDCardViable
    * @param null
    * @return Whether available
    * @attention null
    */      
    public static boolean isSDCardViable()
    {
    	boolean bIsSDCardViable = false;
    	
    	String state = Environment.getExternalStorageState();
    	// Only MEDIA_MOUNTED counts. A card mounted read-only or removed returns false.
    	if(state.equals(Environment.MEDIA_MOUNTED))
    		bIsSDCardViable = true; 
    	
    	return bIsSDCardViable;
    }
    
    /** 
    *
    * @fn name: getSDCardRemainSize
    * @describe: getSDCardRemainSize
    * @param null
    * @return getSDCardRemainSize
    * @attention null
    */      
    public static long getSDCardRemainSize()
    {
    	StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    	long nBlocSize = statFs.getBlockSize();
	    long	nBlocSize2 = statFs.getAvailableBlocks();
		// Both factors are long before multiplying, so large cards do not wrap. For example, 4096
		// bytes times 1,000,000 blocks is 4,096,000,000 bytes, which is past the int range.
		return nBlocSize*nBlocSize2;
    }
    
    public static void showWindowErrorInfo(WindowStruct windowStruct, String strPlayTitle, int nErrorNo, boolean bNeedUploadErrorLog)
    {
        // A null notice makes the caption fall back to the title and error text.
        showWindowErrorInfo(windowStruct, strPlayTitle, nErrorNo, bNeedUploadErrorLog, null);
    }
    
    /** 
    *
    * @fn name: showWindowErrorInfo
    * @describe: Displays an error message.
    * @param windowStruct Play control attribute
    * @param strPlayTitle Play the title of the window
    * @param nErrorNo error codes
    * @param bNeedUploadErrorLog Whether to save logs
    * @return null
    * @attention null
    */      
    public static void showWindowErrorInfo(WindowStruct windowStruct, String strPlayTitle, int nErrorNo, boolean bNeedUploadErrorLog, String strSpecNotice)
    {
        String strPlayError = "";
        // An error code of 0 or below leaves the bracket text empty, giving "Title []".
        if (nErrorNo > 0)
        {
            strPlayError = ErrorsManager.getInstance().getErrorString(nErrorNo);
        }
        
        windowStruct.showLiveErrorInfo(bNeedUploadErrorLog);
        
        String strContent;
        
        // A non-empty notice replaces the whole title and error caption.
        if(!TextUtils.isEmpty(strSpecNotice))
        	strContent = strSpecNotice;
        else{
        	StringBuffer strBuffer = new StringBuffer();
	        strBuffer.append(strPlayTitle);
	        strBuffer.append(" ");
	        strBuffer.append("[");
	        strBuffer.append(strPlayError);
	        strBuffer.append("]");
	        strContent = strBuffer.toString();
        }
        windowStruct.getPlayViewItemContainer().getWindowInfoText().setText(strContent);
        windowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
    }
    
    /**
	 * 
	 * @fn name: updateOSD
	 * describe: update OSD data
	 */
	public static void updateOSD(WindowStruct windowStruct, String cameraName, int id, boolean bNeedUploadErrorLog)
	{
		windowStruct.showLiveErrorInfo(bNeedUploadErrorLog);
	    // id is a string resource id. The caption becomes the camera name, two spaces, then that
	    // text.
	    String infoStr = MyApplication.getInstance().getResources().getString(id);
	    windowStruct.getPlayViewItemContainer().getWindowInfoText().setText(cameraName + "  " + infoStr);

	    windowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
	}
	
	
    
    /** 
    *
    * @fn name: updateQualityText
    * @describe: update Quality Text
    * @param windowStruct Play control attribute
    * @param camearName  Camera name
    * @return null
    * @attention null
    */         
	public static void updateQualityText(WindowStruct windowStruct, String camearName)
	{

		// An empty name is replaced with "" so the caption starts with the quality only.
		String srtCameraName = StringUtil.isBlank(camearName) ? "":camearName;
		
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(srtCameraName);
		
		// Stream type 1, 2 and 3 add " (high)", " (fluent)" or " (standard)" from resources. Any
		// other value shows the name alone.
		switch(ConstantLive.STREAM_TYPE)
		{
		case 1:
			 strBuffer.append(" ");
			 strBuffer.append("(");
			strBuffer.append(MyApplication.getInstance().getResources().getString(R.string.kQualityHigh));
			strBuffer.append(")");
			break;
		case 2:
			 strBuffer.append(" ");
			 strBuffer.append("(");
			strBuffer.append(MyApplication.getInstance().getResources().getString(R.string.kQualityFluent));
			strBuffer.append(")");
			break;
		case 3:
			 strBuffer.append(" ");
			 strBuffer.append("(");
			strBuffer.append(MyApplication.getInstance().getResources().getString(R.string.kQualityStandard));
			strBuffer.append(")");
			break;
		default:
			break;
		}
		
		windowStruct.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());
	    windowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
	}
	

    
	/** 
	*
	* @fn name: updateWindowTextStreamConfig
	* @describe: updateWindowTextStreamConfig
	* @param camearName Camera name
	* @param windowStruct Play control attribute
	* @return null
	* @attention null
	*/      	
	public static void updateWindowTextStreamConfig(String camearName, WindowStruct windowStruct)
	{
	    StringBuffer strBuffer = new StringBuffer();
	    // No separator is added between the name and the resource text.
	    strBuffer.append(camearName);
	    strBuffer.append(MyApplication.getInstance().getResources().getString(R.string.kModifyingQuality));
	    windowStruct.getPlayViewItemContainer().getWindowInfoText().setText(strBuffer.toString());

		windowStruct.getPlayViewItemContainer().getWindowInfoText().requestLayout();
	}
	
	 
    /** 
    *
    * @fn name: calTwoPointerSpace
    * @describe: calTwoPointerSpace
    * @param first 
    * @param second 
    * @return distance between the two points
    * @attention null
    */    	
	public static float calTwoPointerSpace(float[] first,float[] second)
	{
	    // Index 0 is x and index 1 is y, so both arrays need at least two elements. (0,0) and
	    // (3,4) give 5.
	    float spaceX = first[0]-second[0];
	    float spaceY = first[1]-second[1];
	    return (float)Math.sqrt(spaceX*spaceX+spaceY*spaceY);
	}

    /**
    * 
    * @fn name: isContainSpace
    * @describe: To determine if there is a space
    * @param str
    * @return
    * @attention null
    */
	public static boolean isContainSpace(String str)
	{
		boolean bReturn = false;
		
		// Any Character.isWhitespace match counts, including tab and newline. An empty string
		// returns false.
		for(int i=0;i<str.length();i++){
			char charTemp = str.charAt(i);
			if(Character.isWhitespace(charTemp)){
				bReturn = true;
				break;
			}
		}
		
		return bReturn;
	}
	
	
	/**
	 * Indicates whether the password consists of one repeated character
	 * @param str
	 * @return true if every character equals the first one
	 */
	public static boolean isContainSameoneChar(String str)
	{
		
		boolean bReturn = true;
		
		// str must be non-empty, because charAt(0) throws on "". A single character returns true.
		char chartemp = str.charAt(0);
		
		for(int i=0;i<str.length();i++){
			char charTemp = str.charAt(i);
			if(chartemp != charTemp){
				bReturn = false;
				break;
			}
		}
		
		return bReturn;
	}
	
	/**
	 * Indicates that the password contains only upper or lower case letters
	 * @param str
	 * @return true if it contains letters only
	 */
	public static boolean isContainCharaterOnly(String str)
	{
		boolean bReturn = false;
		
		// Because of the star, an empty string matches and returns true. Only ASCII letters pass.
		if(str.matches("[a-zA-Z]*"))
		{
			bReturn = true;
		}
			
		return bReturn;
	}
    
    /** 
    *
    * @fn name: isContainDigitalOnly
    * @describe: isContainDigitalOnly
    * @param pwd
    * @return boolean
    * @attention null
    */    	
    public static boolean isContainDigitalOnly(String pwd) 
    {
      // An empty string matches and returns true. Only ASCII digits pass.
      Pattern pattern = Pattern.compile("[0-9]*");
      Matcher isNum = pattern.matcher(pwd);
      return isNum.matches();
    }
	
    /** 
    *
    * @fn name: usernameFilter
    * @describe: usernameFilter
    * @param str 
    * @return the string with all other characters removed
    * @attention null
    */    	
	public static String usernameFilter(String str) throws PatternSyntaxException
	{
		// 清楚掉所有特殊字符
		String regEx = "[^0-9a-zA-Z_]";
		// This keeps only ASCII letters, digits and underscore. "a-b c_1" becomes "abc_1".
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}
	
	/**
	 * Determines whether the string consists only of underlines
	 * @return true : only comprises underlines
	 */
	public static boolean isContainUnderlineOnly(String str) throws PatternSyntaxException
	{
		// An empty string matches and returns true.
		String regEx = "[_]*";
	    Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(str);
	    return m.matches();
	}
	
	public static String passwordFilter(String str) throws PatternSyntaxException
	{
		// This removes every whitespace character. "a b\tc" becomes "abc".
		String regEx="[\\s]";
		Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(str);
	    return m.replaceAll("");
	}
	
	/**
	* validate email address
	* @param str
	* @return boolean
	*/
	public static boolean isEmailInvalid(String str) throws PatternSyntaxException
	{
		String regEx = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	/**
	 * Filter device name special character
	 * @param str
	 * @return strTemp
	 */
	public static String specialCharFilter(String str) throws PatternSyntaxException
	{
		//not allow slash(/), colon(:), asterisk(*), question mark(?), double quote("), greater than(>), less than(<), backslash(\), pipe(|)
		String regEx = "[/:*?\"<>\\\\|]";
	    // The four backslashes in the source form one literal backslash in the regex. "a/b:c\d"
	    // becomes "abcd".
	    String strTemp = str.replaceAll(regEx, "");
	    return strTemp;
	}
	
	/** 
    *
    * @fn name: getMac
    * @describe: Get the current user mac address
    * @param context
    * @return
    * @attention null
    */        
    public static String getMac(Context context) 
	{  
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
        String macValue = wm.getConnectionInfo().getMacAddress();  
        // Callers get "" instead of null when no address is reported.
        if(macValue == null)  
            macValue = "";  
        return macValue;  
    } 
    
    
    /** 
     *
     * @fn name: hideKeyboard
     * @describe: hide Keyboard
     * @param activity
     * @return
     * @attention null
     */           
	public static void hideKeyboard(Activity activity) {  
	    // Check if no view has focus:
	    InputMethodManager imm = (InputMethodManager)activity.getSystemService(
	                  Context.INPUT_METHOD_SERVICE);
	    View view = activity.getCurrentFocus();
	    if (view != null) {
	        // Flag 0 hides the keyboard unconditionally.
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}
	
	
	/**
	 * 
	 * @fn name: getBuildInfo
	 * @describe: get the build info
	 * @return
	 * @attention null
	 */
	public static String getBuildInfo(Context context)
	{
		long buildTime = MyApplication.getApkUpdateTime(context);
		Date date = new Date(buildTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 below. Index 9 and above gives 10 to 12,
        // which already has two digits.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        
        String syear = new StringBuilder(String.valueOf(year)).toString();
        String smonth, sday;
        if (month > 8)
        {
            smonth = new StringBuilder(String.valueOf(month+1)).toString();
        }
        else
        {
            smonth = "0" + (month + 1);
        }
        // Days 1 to 9 are padded, so month index 2 with day 5 yields "0305".
        if (day > 9)
        {
            sday = new StringBuilder(String.valueOf(day)).toString();
        }
        else
        {
            sday = "0" + day;
        }
        
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("Version");
		strBuffer.append(" ");
		strBuffer.append(MyApplication.getInstance().getVersionName());
		strBuffer.append(" ");
		// There is no space between "build" and the date. The result reads "Version <name>
		// build<year><MM><dd>" in the default time zone.
		strBuffer.append("build");
		strBuffer.append(syear);
		strBuffer.append(smonth);
		strBuffer.append(sday);
        
        return strBuffer.toString();
	}
}
