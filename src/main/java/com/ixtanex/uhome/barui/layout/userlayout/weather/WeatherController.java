package com.ixtanex.uhome.barui.layout.userlayout.weather;

/**
 * Runs the weather item's clock while the item shows on the screen.
 */
public class WeatherController {
    public WeatherView mWeatherView;

    /** Starts the clock if the item shows, and stops it if not. */
    public void syncLiveClock() {
        if (mWeatherView != null) {
            mWeatherView.setLiveClock(mWeatherView.isShown());
        }
    }

    /** Stops the clock: the screen went off, or the item went out of sight. */
    public void pauseClock() {
        if (mWeatherView != null) {
            mWeatherView.setLiveClock(false);
        }
    }

    /** Starts the clock again, if the item shows. */
    public void resumeClock() {
        syncLiveClock();
    }
}
