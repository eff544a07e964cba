/*
 * Reloads the note list when the note-written broadcast arrives. Every row of the note database is
 * read and pushed into the registered callbacks, after they are cleared. The callbacks are held
 * weakly, so once the listener is collected the broadcast does nothing. Nothing happens before
 * initialize is called.
 */
package com.ixtanex.uhome.barui.layout.userlayout.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixtanex.uhome.LauncherApplication;
import com.ixtanex.uhome.barui.common.NoteDatabase;

import java.lang.ref.WeakReference;

public class NoteAdapterBroadcastReciver extends BroadcastReceiver{

	private final Object mLock = new Object(); 
	private WeakReference<Callbacks> mCallbacks = null;
	
	public void initialize(Callbacks callbacks) {
		synchronized (mLock) {	//防止多线程同时操作变量
			mCallbacks = new WeakReference<Callbacks>(callbacks);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.ixtanex.uhome.barui.write_note_over")) {
			if (mCallbacks != null) {
				NoteDatabase ndb = ((LauncherApplication)context.getApplicationContext())
						.getNoteDatabase();
				ndb.open();
				Cursor c = ndb.getAllRecord();
				String[] tmp = null;
				if (c != null) {
					Callbacks callbacks = mCallbacks.get();
					if (callbacks != null) {
						callbacks.clearItem();
						// One array is reused for every row, and columns 0 to 3 fill its slots in
						// order. This works because the adapter's addItem copies the array.
						tmp = new String[4];
						while (c.moveToNext()) {
							tmp[0] = c.getString(0);
							tmp[1] = c.getString(1);
							tmp[2] = c.getString(2);
							tmp[3] = c.getString(3);
							callbacks.addItem(tmp);
						}
					}
					c.close();
				}
				ndb.close();
			}
		}
	}
	
	public interface Callbacks {
		public void addItem(String[] content);
		public void clearItem();
	}
}
