/*
 * Debounces content-change notifications into one initCallLog call. Each change posts one shared
 * Runnable 1500 ms later, and a change that comes within 1500 ms of the previous one first removes
 * the pending post. A burst of changes therefore gives a single callback once it has been quiet
 * for 1500 ms. The callback and layout are weak references, so initialize must have run and both
 * must still be alive when the Runnable fires.
 */
package com.ixtanex.uhome.barui.common;

import android.database.ContentObserver;
import android.os.Handler;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class BarDialerObserver extends ContentObserver {

	public interface  ObserverCallback{
		public void initCallLog();
	}
	
	private WeakReference<ObserverCallback> mCallbacks;
	private WeakReference<LinearLayout> mLayout = null;
	private final Object mLock = new Object();
    private static final int MIN_UPDATE_TIME = 1500;
    private CountUpdateTime countUpdateTime = null;
    /**
     * Starts at -1 so the first change never counts as close to an earlier one.
     */
    private Long lastUpdateTime = -1L;
    /**
     * Built with no arguments, so it posts to the looper of the thread that constructed the
     * observer, not to the handler given to super.
     */
    private Handler mHandler = new Handler();
    
	public BarDialerObserver(Handler handler) {
		super(handler);
	}
	
	
	public void initialize(ObserverCallback callbacks,LinearLayout layout) {
		synchronized (mLock) {
        	mCallbacks = new WeakReference<BarDialerObserver.ObserverCallback>(callbacks);
        	mLayout = new WeakReference<LinearLayout>(layout);
        }
    }
	
	 @Override
	 public void onChange(boolean selfChange) {
		 long now = System.currentTimeMillis(); 
		 // Changes at t=0 and t=1000 remove the run pending for 1500 and post a new one for 2500.
		 // A change at t=2000 after one at t=0 removes nothing, because the first run was due at
		 // 1500.
		 if (now - lastUpdateTime < MIN_UPDATE_TIME) {
			 mHandler.removeCallbacks(countUpdateTime);
		 }
		 lastUpdateTime = now;
		 if (countUpdateTime == null) {
			countUpdateTime = new CountUpdateTime();
		}
		// countUpdateTime is always non-null here, so the same Runnable instance is posted each
		// time, which is what lets removeCallbacks cancel it.
		if (countUpdateTime != null) {
			mHandler.postDelayed(countUpdateTime, MIN_UPDATE_TIME);
		}
	 }
	 
	 private class CountUpdateTime implements Runnable{
		public void run() {
			// Stops silently when the callback or the layout was never set or has been collected.
			ObserverCallback callbacks = mCallbacks == null ? null : mCallbacks.get();
			if(mLayout == null || callbacks == null || mLayout.get() == null){
				return ;
			}
			callbacks.initCallLog();
		}
	}

}
