package com.ixtanex.uhome.barui.layout.userlayout.weather;

/**
 * Asks for a city's current weather and gives it to the weather item.
 */
public class WeatherInfoRequestTask {
    public WeatherInfoRequestTask(WeatherView view, String city) {
        // TODO(#7)
    }
}
