package com.ixtanex.uhome;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener for the hotseat buttons; the key handling is delegated to
 * {@link FocusHelper}.
 */
class HotseatIconKeyEventListener implements View.OnKeyListener {
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Resources res = v.getResources();
        @SuppressWarnings("unused")
        Configuration config = res.getConfiguration();
        // The return value tells Android whether the key was consumed, so it is passed straight
        // through from FocusHelper.
        return FocusHelper.handleHotseatButtonKeyEvent(v, keyCode, event);
    }
}
