/*
 * Stores a last-error code for each thread and turns codes into display strings from the
 * application's resources. The setters write to a ThreadLocal, so each thread reads back only the
 * code it set itself. getErrorString maps known codes to messages, and several codes share one
 * message.
 */
package com.pelnezo.ivms8700.component.error;

import android.content.Context;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;

/**
 * Errors管理者
 * 
 */
public class ErrorsManager {


	private static ErrorsManager mInstance;
	private ThreadLocal<Integer> mThreadLocal = new ThreadLocal<Integer>();
	/**
	 * Taken once, when the singleton is first built, and used for every string lookup afterwards.
	 */
	private Context mContext = MyApplication.getInstance();

	public static synchronized ErrorsManager getInstance() {
		if (mInstance == null) {
			mInstance = new ErrorsManager();
		}
		return mInstance;
	}
	
	private ErrorsManager() {
	}

	public void setLastError(int nErr) {
		mThreadLocal.set(nErr);
	}

	public void setLastErrorRTSP(int nErr) {
		// RTSP codes are offset by 340000, so RTSP error 5 is stored as 340005.
		mThreadLocal.set(340000 + nErr);
	}
	public void setLastErrorPlaySDK(int nErr) {
		// Player SDK codes are offset by 8000: code 3 becomes 8003, and code 0 becomes 8000, the
		// only offset value that getErrorString lists.
		mThreadLocal.set(8000 + nErr);
	}

	public int getLastError() {
		Integer error = mThreadLocal.get();
		// A thread that never set an error reads 0.
		return error == null ? 0 : error.intValue();
	}

	public String getErrorString(int errorCode) {
		String msg;
		switch (errorCode) {
		
		case 5600:
			msg = mContext.getString(R.string.kErrorNetworkNotReachable);
			break;
		case 5609:
			msg = mContext.getString(R.string.kErrorGetNetDataFail);
			break;
		case 99991:
			msg = mContext.getString(R.string.kErrorNetworkNotReachable);
			break;
		case 99999:
			msg = mContext.getString(R.string.kServerError);
			break;
		case 5300:
			msg = mContext.getString(R.string.kErrorPlaybackNoRecording);
			break;
		case 5301:
			
			msg = mContext.getString(R.string.kErrorPlaybackException);
			break;
		case 5302:
			
			msg = mContext.getString(R.string.kErrorPlaybackException);
			break;
				
		case 8000:
			msg = mContext.getString(R.string.kErrorPlaybackException);
			break;
		case 5500:
			msg = mContext.getString(R.string.kErrorStartRecordFail);

			break;
		case 5501:
			msg = mContext.getString(R.string.kExternalStoragyInsufficientSpace);

			break;
		default:
			// Any code not listed, including most offset codes, shows the generic error label, a
			// colon and the number, as in "label: 340005".
			msg = mContext.getString(R.string.kErrorCode) + ": " + errorCode;

			break;
		}
		return msg;
	}
}
