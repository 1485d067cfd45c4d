/*
 * Java side of a native plate recognizer. Loading the class loads both native libraries, init
 * configures the recognizer from a RegParam, and plateRecognize takes a raw frame. JnicallBack
 * turns the result bytes into text and passes it to the registered callback.
 */
package com.pelnezo.ivms8700.park;

import android.text.TextUtils;

import com.pelnezo.ivms8700.park.bean.RegParam;

/**
 * 识别车牌号码的类
 */
public class GetCarNumberLib {
	
	// 对象子预加载的库
	static {
		System.loadLibrary("PR");
		System.loadLibrary("hikplaterecognition");
	}

	/**
	 * 初始化的方法
	 */
	public static native void init(RegParam prConfig);
	
	/**
	 * 识别车牌号码的方法
	 */
	public native void plateRecognize(byte[] FrameData);
	
	// 实现识别号码后回调方法的变量
	private RecognitionCallback jnicallBackInterface;
	
	/** 
	 * 初始化回调的方法
	 */
	public void setCallBack(RecognitionCallback callback) {
		jnicallBackInterface = callback;
	}

	/**
	 * 将识别回来的数据转换为字符串并回调
	 */
	public void JnicallBack(byte[] bArr) {
		// Result bytes are decoded as GBK. Empty text is not passed on, and a decoding failure is
		// only printed.
		try {
			String resultStr = new String(bArr, "gbk");
			System.out.println("resultStr---->" + resultStr);
			if (null != jnicallBackInterface && !TextUtils.isEmpty(resultStr)) {
				jnicallBackInterface.onPlateRecognized(resultStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对外提供的回调接口方法
	 */
	public interface RecognitionCallback {
		public void onPlateRecognized(String plate);
	}
}
