/*
 * Forwards screen-off and screen-on broadcasts to every registered listener. Listeners are held
 * through weak references, so registering one does not keep it alive. initialize appends a
 * listener and recreates the list after clearReciver has discarded it. Any other broadcast action
 * is ignored.
 */
package com.ixtanex.uhome.barui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScreenOffBroadcastReciver extends BroadcastReceiver {
    private final Object mLock = new Object();
    /**
     * Entries whose referent has been collected stay in the list and are skipped in onReceive.
     * clearReciver sets the list to null.
     */
    private ArrayList<WeakReference<Callbacks>> mCallbacks = new ArrayList<WeakReference<Callbacks>>();

    public interface Callbacks {
        public void screenOffAction();
        public void screenOnAction();
    }

    public void clearReciver(){
        if(mCallbacks != null)
        {
            mCallbacks.clear();
            mCallbacks = null;
        }
    }

    public void initialize(Callbacks callbacks) {
        synchronized (mLock) {
            if (mCallbacks == null) {
               mCallbacks = new ArrayList<WeakReference<Callbacks>>();
            }

            // Adding the same listener twice makes it run twice per broadcast.
            mCallbacks.add(new WeakReference<Callbacks>(callbacks));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A null list, as after clearReciver and before the next initialize, means the broadcast
        // is dropped.
        if(action.equals(Intent.ACTION_SCREEN_OFF) && mCallbacks != null){
            for (int i = 0; i < mCallbacks.size(); i++) {
                // get() returns null once the listener has been garbage-collected.
                Callbacks callbacks = mCallbacks.get(i).get();
                if (callbacks != null) {
                        callbacks.screenOffAction();
                }
            }
        }else if(action.equals(Intent.ACTION_SCREEN_ON) && mCallbacks != null){
            for (int i = 0; i < mCallbacks.size(); i++) {
                Callbacks callbacks = mCallbacks.get(i).get();
                if (callbacks != null) {
                        callbacks.screenOnAction();
                }
            }
        }

    }

}
