/*
 * Turns the note-written broadcast into a call to the registered Callbacks, which NoteView
 * implements by reloading its latest-note preview.
 */
package com.ixtanex.uhome.barui.layout.userlayout.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class NoteViewBroadcastReciver extends BroadcastReceiver{
    
    public static interface Callbacks{
        void addLastNoteView(); 
    }
    
    private final Object mLock = new Object();
    /**
     * Held weakly, so the receiver does not keep the view from being garbage collected; once it is
     * collected, get() returns null and the broadcast is ignored.
     */
    private WeakReference<Callbacks> mCallbacks;
    
    public void initialize(Callbacks callbacks) {
        synchronized (mLock) {
            mCallbacks = new WeakReference<NoteViewBroadcastReciver.Callbacks>(callbacks);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("com.ixtanex.uhome.barui.write_note_over")){
            // Broadcasts that arrive before initialize is called are ignored.
            if(null != mCallbacks) {
                Callbacks callbacks = mCallbacks.get();
                if (callbacks!=null) {
                    callbacks.addLastNoteView(); 
                }
            }
        }
        
    }

    
}
