package com.ixtanex.uhome.barui.layout.userlayout.weather;

/**
 * Told when the weather page reloads.
 */
public interface ReloadCallback {
    void reloadCallback();
}
