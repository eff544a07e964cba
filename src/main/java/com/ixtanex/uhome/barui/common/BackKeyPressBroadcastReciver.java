/*
 * Receives a back-key-pressed broadcast and passes it on to every registered callback. Callbacks
 * are held only through weak references, so registering one does not keep it alive. initialize
 * appends a callback, recreating the list if clearReciver dropped it, and clearReciver removes
 * them all.
 */
package com.ixtanex.uhome.barui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BackKeyPressBroadcastReciver extends BroadcastReceiver {
	private final Object mLock = new Object();
	public interface  Callbacks{
		public void backPressAction();
	}
	private ArrayList<WeakReference<Callbacks>> mCallbacks = new ArrayList<WeakReference<Callbacks>>();
	
	/**
	 * After this runs, onReceive does nothing until initialize creates a new list.
	 */
	public void clearReciver(){
		if (mCallbacks != null) {
			mCallbacks.clear();
			mCallbacks = null;
		}
	}
	
	public void initialize(Callbacks callbacks) {
		synchronized (mLock) {
            if (mCallbacks == null) {
                mCallbacks = new ArrayList<WeakReference<Callbacks>>();
            }
        	// No duplicate check: a callback registered twice is called twice per broadcast.
        	mCallbacks.add(new WeakReference<Callbacks>(callbacks));
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		// Broadcasts with any other action are ignored. Callbacks whose referent has been
		// collected are skipped, and their list entries are not removed.
		if (intent.getAction().equals("com.ixtanex.uhome.barui.back_key_pressed")) {
			if(mCallbacks != null){
				for (int i = 0; i < mCallbacks.size(); i++) {
					Callbacks cb = mCallbacks.get(i).get();
					if(cb!= null){
						cb.backPressAction();
					}
				}
			}
		}
	}
}
