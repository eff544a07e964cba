package com.ixtanex.uhome;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves the key focus among the hotseat's icons.
 */
class FocusHelper {
    /** Left and right move the focus to the neighbouring icon; true when the key was used. */
    static boolean handleHotseatButtonKeyEvent(View v, int keyCode, KeyEvent e) {
        if (e.getAction() != KeyEvent.ACTION_DOWN || !(v.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) v.getParent();
        int index = parent.indexOfChild(v);
        int next;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            next = index - 1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            next = index + 1;
        } else {
            return false;
        }
        if (next < 0 || next >= parent.getChildCount()) {
            return false;
        }
        parent.getChildAt(next).requestFocus();
        return true;
    }
}
