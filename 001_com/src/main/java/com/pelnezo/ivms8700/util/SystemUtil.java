/*
 * Collects static helpers for screen size, storage, keyboard, version text, number and URL
 * parsing, map coordinates and device identity. Several setters build a PlayWindow's caption from
 * a name plus a status, error string, resource string or stream-quality label, then request a
 * relayout. The helpers hold no state of their own. Caption text comes through the MyApplication
 * and ErrorsManager singletons, and the map helper writes through the DbService singleton.
 */
package com.pelnezo.ivms8700.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.LastMapInfo;
import com.pelnezo.ivms8700.widget.PlayWindow;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * SYS工具类
 * 
 */
public class SystemUtil {
	/**
	 * 计算屏幕对角线尺寸
	 * 
	 * @param dm
	 *            屏幕DPI
	 * @return true：屏幕尺寸大于6英寸<br>
	 *         false：屏幕尺寸大不于6英寸
	 */
	public static boolean isTablet(DisplayMetrics dm) {
		// The diagonal in pixels divided by dots per inch gives inches. For example, 1080 x 1920
		// at 480 dpi is about 2202.9 px, or 4.6 in, so the result is false.
		double sqrt = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math
				.pow(dm.heightPixels, 2)) / dm.densityDpi;
		if (sqrt > 6)
			return true;
		return false;
	}
	
	/**
	 * 取得内容高
	 * @param act 活动页
	 * @param isSubtractStatusBar 是否减去Android系统状态栏
	 * @return 高度
	 */
	public static int getContentHeight(Activity act,boolean isSubtractStatusBar, boolean fullScreen) {
    	int contentHeightInt = 0;
        Display disp = act.getWindowManager().getDefaultDisplay();
        int osVersion = Build.VERSION.SDK_INT;
        
        // The status bar height is subtracted only when this flag ends up false. When subtracting
        // is requested, that happens only below SDK 13; otherwise it happens only when fullScreen
        // is false.
        boolean isJudgeOSHeight = false;
        if (isSubtractStatusBar) {
        	isJudgeOSHeight = (osVersion >= 13);
        } else {
        	isJudgeOSHeight = fullScreen;
        }
        if (!isJudgeOSHeight) {
        	contentHeightInt = disp.getHeight() - getStatusBarHeight(act);
        } else {
        	contentHeightInt = disp.getHeight();
        }
        return contentHeightInt;
	}

	/**
	 * 获取 屏幕状态栏高度（像素）
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight (Context context){
    	int statusBarHeight=0;
		try {
			// Reads the platform's internal dimension id for the status bar through reflection and
			// resolves it to pixels. Any failure on the way is caught and leaves the height at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();   
			Field field = c.getField("status_bar_height");   
			int x = Integer.parseInt(field.get(obj).toString());   
			statusBarHeight = context.getResources().getDimensionPixelSize(x);  
		} catch (Exception e) {
			e.printStackTrace();
		}  
		return statusBarHeight;
	}
	
	/**
	 * 判断SDcard是否可用
	 * 
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取可用存储空间.单位byte
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableStorage() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product does not overflow int on large volumes.
		return availableBlocks * blockSize;
	}
	
	/**
	 * 设置Window信息显示
	 */
	public static void setWindowInfo(PlayWindow window, String serialNum, int errorCode, boolean isAddOnWindow) {
		setWindowInfo(window,serialNum,errorCode,isAddOnWindow,null);
	}
	
	/**
	 * 设置Window信息显示
	 */
    public static void setWindowInfo(PlayWindow window,String serialNum,int errorCode,boolean isAddOnWindow,String message){
    	window.setAddOnWindow(isAddOnWindow);
    	String errMsg = "";
    	// A non-empty message takes precedence over errorCode. With neither, the brackets stay
    	// empty: serial "A1", code 0 and a null message give "A1 []".
    	if(TextUtils.isEmpty(message)){
    		if(errorCode > 0){
    			errMsg = ErrorsManager.getInstance().getErrorString(errorCode);
    		}
    	}else{
    		errMsg = message;
    	}
    	String info = serialNum+" ["+errMsg+"]";
    	window.getWindowView().getWindowInfoText().setText(info);
    	window.getWindowView().getWindowInfoText().requestLayout();
    }
    
    public static void setWindowInfoWithResource(PlayWindow window,String serialNum,int resId,boolean isAddOnWindow){
    	window.setAddOnWindow(isAddOnWindow);
    	String errMsg = "";
    	// A null serial leaves only the two spaces in front of the resource text.
    	if(serialNum != null){
    		errMsg = serialNum;
    	}
    	String info = errMsg+"  "+MyApplication.getInstance().getResources().getString(resId);
    	window.getWindowView().getWindowInfoText().setText(info);
    	window.getWindowView().getWindowInfoText().requestLayout();
    }

    public static void setWindowInfoWithBracket(PlayWindow window,String serialNum,int resId,boolean isAddOnWindow){
    	window.setAddOnWindow(isAddOnWindow);
    	String errMsg = "";
    	if(serialNum != null){
    		errMsg = serialNum;
    	}
    	// Same layout as setWindowInfoWithResource, but the resource text is wrapped in brackets.
    	String info = errMsg+"  "+"["+MyApplication.getInstance().getResources().getString(resId)+"]";
    	window.getWindowView().getWindowInfoText().setText(info);
    	window.getWindowView().getWindowInfoText().requestLayout();
    }
	
	public static void setStreamQualityInfo(PlayWindow window, String name) {
		if (StringUtil.isBlank(name)) {
			name = "";
		}
		StringBuffer s = new StringBuffer();
		s.append(name);
		// Without play info, only the name is shown. Stream type 1 adds the high label, 2 adds the
		// fluent label and any other value adds the standard label, each in parentheses.
		if (null != window.getPlayInfo()) {
			switch (window.getPlayInfo().getStreamType()) {
			case 1:
				s.append(" (");
				s.append(MyApplication.getInstance().getResources().getString(R.string.kQualityHigh));
                s.append(")");
				break;
			case 2:
				s.append(" (");
				s.append(MyApplication.getInstance().getResources().getString(R.string.kQualityFluent));
                s.append(")");
				break;	
			default:
				s.append(" (");
				s.append(MyApplication.getInstance().getResources().getString(R.string.kQualityStandard));
                s.append(")");
				break;
			}
		}
		
		window.getWindowView().getWindowInfoText().setText(s.toString());
		window.getWindowView().getWindowInfoText().requestLayout();
	}
	
    public static void setModifyingQualityInfo(String name,PlayWindow window){
    	String info = name == null?"":name;
    	// The label is appended directly after the name, with no separator.
    	info = info + MyApplication.getInstance().getResources().getString(R.string.kModifyingQuality);
		window.getWindowView().getWindowInfoText().setText(info);
		window.getWindowView().getWindowInfoText().requestLayout();
    }
    
    /**
     * 正在开始对讲的时候，在window上显示
     * 
     * */
    public static void setTalkingInfo(String name,PlayWindow window){
    	String info = name == null?"":name;
    	info = info + MyApplication.getInstance().getResources().getString(R.string.start_talking);
		window.getWindowView().getWindowInfoText().setText(info);
		window.getWindowView().getWindowInfoText().requestLayout();
    }
    
    /**
     * 计算两点间距离
     * 
     */
    public static float distance(float[] point1, float[] pointer2) {
		// Reads only the first two elements of each array, as x and y.
		float distanceX = point1[0] - pointer2[0];
		float distanceY = point1[1] - pointer2[1];
		return (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
	}

    /** 
     * android 6.0 以后 不能获取到真实的mac 地址
     * @param context
     * @return
     */
    // 需要 <uses-permission android:name="android.permission.READ_PHONE_STATE"/> 权限
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = info.getMacAddress();
        // When the Wi-Fi MAC reads as this fixed placeholder, a hashed device identifier is
        // returned instead.
        if ("02:00:00:00:00:00".equals(macAddress)) {
            return getDeviceIdentifier(context);
        }
        return macAddress;
    }

    private static String getDeviceIdentifier(Context context) {
        // Thirteen single digits follow the prefix, each a Build field's length modulo 10; for
        // example, a 12-character MODEL contributes 2.
        String szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10); // 13 位
        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        // A null device id is concatenated as the text "null". The method falls back to the raw
        // device id, or else the digit string, only when hashing returns null.
        String match = deviceId + szDevIDShort;
        match = StringUtil.md5HexUpper(match);
        return TextUtils.isEmpty(match) ? (deviceId != null ? deviceId : szDevIDShort)
                : match;
    }

	
   /**
    * 收起虚拟键盘
    * 
    */
    public static void hideKeyboard(Activity activity){
    	InputMethodManager inputMethodManager=(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	 View view = activity.getCurrentFocus();
    	 // With no focused view there is no window token to pass, so nothing happens; showKeyboard
    	 // uses the same guard.
    	 if(view!=null)
    	 inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
   /**
    * 显示虚拟键盘
    * 
    */
    public static void showKeyboard(Activity activity){
    	InputMethodManager inputMethodManager=(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	View view = activity.getCurrentFocus();
    	if(view!=null)
    	inputMethodManager.showSoftInput(view, 0);
    }
    
    
    /**
     * 获取版本号信息
     */
	public static String getVersionInfo(Context context) {
		String version = MyApplication.getInstance().getVersionName();
        String buildDate = context.getResources().getString(R.string.build_time);
        StringBuilder builder = new StringBuilder();
        builder.append("Version ");
        builder.append(version);
        builder.append(" build");
        // No space is added between "build" and the date, so the build_time string follows the
        // word directly.
        builder.append(buildDate);
        return builder.toString();
	}

    /**
     * 转码
     * 
     * @param str
     * @return
     */
	public static String decodeUrl(String str) {
		String res = "";
		try {
			// Any decoding failure is caught and yields the empty string.
			res = URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
    /**
     * 解析并按比例缩放
     * 
     * @param str
     * @return
     */
	public static float parseScaledFloat(String str,int scale) {
		// -0.1 is the result for empty input, the literal "null" or any parse failure.
		float res = -0.1f;
		try {
			if(!TextUtils.isEmpty(str) && !"null".equals(str)){
				float temp = Float.parseFloat(str)/scale;
				// US symbols force '.' as the decimal separator whatever the device locale, so the
				// re-parse succeeds. For example, "12345" with scale 1000 becomes "12.345" and
				// parses back to 12.345.
				String resStr = new DecimalFormat("#.000", new DecimalFormatSymbols(Locale.US)).format(temp);
				res = Float.parseFloat(resStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 更新上一次地图ID
	 */
	public static void updateLastMapId(String server,String mapId){
		if(TextUtils.isEmpty(server) || TextUtils.isEmpty(mapId)){
			return;
		}
		int index = server.lastIndexOf("/");
		if(-1 == index || index+1 >= server.length()){
			return;
		}
		server = server.substring(index+1);
		List<LastMapInfo> infos = null;
		try{
			// A failed query leaves infos null, so a new record is created for this server instead
			// of reusing a stored one.
			infos = DbService.getInstance().queryLastMapInfos("where SERVER= ?", server);
		}catch (Exception e) {
			e.printStackTrace();
		}
		LastMapInfo lastMapInfo = null;
		if(null != infos && infos.size() > 0){
			lastMapInfo = infos.get(0);
		}else{
			lastMapInfo = new LastMapInfo();
			lastMapInfo.setServer(server);
		}
		if(null != lastMapInfo){
			lastMapInfo.setID(mapId);
			// Both the first stored record and a new one are passed to insertLastMapInfo after the
			// map id is set.
			DbService.getInstance().insertLastMapInfo(lastMapInfo);
		}
	}
	
	/**
	 * 将墨卡托坐标转换为wgs经纬度坐标
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public static double[] toLatLng(double x, double y) {
		double lng = 0.0;
		double lat = 0.0;
		// Both coordinates are scaled so that 20037508.34 maps to 180 degrees, and latitude then
		// goes through the inverse Mercator formula. For example, y = 0 gives 2·atan(e^0) − π/2 =
		// 0 degrees.
		lng = x / 20037508.34 * 180.0;
		lat = y / 20037508.34 * 180.0;
		lat = 180.0 / Math.PI * (2.0 * Math.atan(Math.exp(lat * Math.PI / 180.0)) - Math.PI / 2.0);
		double point[] = new double[2];
		point[0] = lng;
		point[1] = lat;
		return point;
	}
	
	/**
	 * 判断str中是否含有2
	 * */
	public static boolean hasTypeTwo(String str){
		String []cmd=null;
		int ret=2;
		boolean hasTwo=false;
		if(null!=str&&str.length()>0){
		// Matches whole comma-separated tokens only: "1,2,3" and "2" give true, while "12" and "
		// 2" give false because tokens are not trimmed.
		if(str.indexOf(",")==-1){ //只有一个的情况
			if(str.equals(ret+""))
				hasTwo = true;
			
		}else{  //多个的情况
			cmd=str.split(",");
			for(String temp:cmd){
				if(temp.equals(ret+""))
					hasTwo = true;
			}
		}
	  }else{
		  hasTwo = false;
	  }
	  return hasTwo;	
	
	}

}
