/*
 * Runs one shared background thread that calls onTimerCallback on every registered callback, in
 * registration order, once per SPACE_TIME pause. Registering when no thread exists starts it, and
 * removing the last callback sets the quit flag and waits for the loop to end. The list has its
 * own lock, which the timer thread holds for a whole notification pass.
 */
package com.pelnezo.ivms8700.component;

import java.util.Iterator;
import java.util.LinkedList;

public class CTimer implements Runnable {

	/**
	 * Pause in milliseconds before each pass; 300 gives roughly three passes a second, fewer when
	 * callbacks are slow.
	 */
	public static final int SPACE_TIME = 300;
	/**
	 * Timer唯一实例
	 */
	private static CTimer mSingleton = null;
	/**
	 * 运行线程
	 */
	private Thread mThread = null;
	/**
	 * 计时触发器队列
	 */
	private LinkedList<ITimerCallback> mCallbackList = new LinkedList<ITimerCallback>();
	/**
	 * 退出标志
	 */
	private volatile boolean mQuitFlag = false;
	
	public static synchronized CTimer getInstance() {
		// 如果未生成唯一实例就生成
		if(mSingleton == null) {
			mSingleton = new CTimer();
		}
		return mSingleton;
	}
	
	/**
	 * 注册计时触发器
	 * @param callback
	 */
	public synchronized void registerCallback(ITimerCallback callback) {
		synchronized(mCallbackList) {
			mCallbackList.add(callback);
		}
		if(mThread == null) {
			// 线程退出标志失效
			mQuitFlag = false;
			mThread = new Thread(this);
			mThread.start();
		}
	}
	
	/**
	 * 注销计时触发器
	 * @param callback
	 */
	public synchronized void unregisterCallback(ITimerCallback callback) {
		synchronized(mCallbackList) {
			mCallbackList.remove(callback);
		}
		if(mCallbackList.isEmpty()) {
			// 退出线程
			mQuitFlag = true;
			// A thread cannot join itself, so when the last callback is removed from inside
			// onTimerCallback the join is skipped and the loop ends after the current pass.
			if(mThread != null && mThread != Thread.currentThread()) {
				try {
					mThread.join();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
			
			mThread = null;			
		}
	}
	
	@Override
	public void run() {
		while(!mQuitFlag) {
			try {
				Thread.sleep(SPACE_TIME);   // 按照设定的时间间隔发送通知to each i Callback
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			
			// 通知to each i Callback .
			synchronized(mCallbackList) {
				Iterator<ITimerCallback> iterator = mCallbackList.iterator();
				while(iterator.hasNext()) {
					iterator.next().onTimerCallback();
				}
			}
		}					
	}
	
	public interface ITimerCallback {
		/**
		 * 计时触发
		 */
		void onTimerCallback();
	}

}
