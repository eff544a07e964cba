package com.ixtanex.uhome.barui.layout.userlayout.weather;

/**
 * A city's weather.
 */
public class WeatherBean {
    public String mCity;
    public String mStatus;
    /** The other way the status is said, when mStatus is empty. */
    public String mAlternateStatus;
    /** The temperature now, or null when only the high and low are known. */
    public String mTemperature;
    /** The day's high. */
    public String mFirstTemperature;
    /** The day's low. */
    public String mSecondTemperature;
}
