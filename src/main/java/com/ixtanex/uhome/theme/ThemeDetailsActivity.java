package com.ixtanex.uhome.theme;

import android.app.Activity;

/**
 * A theme's details: its previews, and Apply.
 */
public class ThemeDetailsActivity extends Activity {
    // TODO(#13)
}
