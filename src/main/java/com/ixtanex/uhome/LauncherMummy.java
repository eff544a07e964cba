package com.ixtanex.uhome;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that finishes immediately after it is created.
 */
public class LauncherMummy extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing inside onCreate skips onStart and onResume, so this activity never shows any
        // UI.
        finish();
    }
}
