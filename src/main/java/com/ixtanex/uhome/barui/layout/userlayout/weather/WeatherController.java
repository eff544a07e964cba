package com.ixtanex.uhome.barui.layout.userlayout.weather;

/**
 * Runs the weather item's clock.
 */
public class WeatherController {
    public WeatherView mWeatherView;

    public void syncLiveClock() {
        // TODO(#7)
    }

    public void pauseClock() {
        // TODO(#7)
    }

    public void resumeClock() {
        // TODO(#7)
    }
}
