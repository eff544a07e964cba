package com.ixtanex.uhome;

import android.content.ComponentName;

/**
 * Represents a widget or application that can be added to the workspace.
 */
class PendingAddItemInfo extends ItemInfo {
    /**
     * Identifies the activity or widget provider to add.
     */
    ComponentName componentName;
}
