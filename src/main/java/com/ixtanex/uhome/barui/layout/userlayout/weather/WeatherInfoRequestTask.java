package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks for a city's current weather and gives it to the weather item. The answer is JSON:
 * {"city": …, "status": …, "high": …, "low": …}.
 */
public class WeatherInfoRequestTask implements HttpTaskLisenter {
    private static final String TAG = "WeatherInfoRequestTask";

    private final WeatherView mView;
    private final String mCity;

    /** Starts the request at once. */
    public WeatherInfoRequestTask(WeatherView view, String city) {
        mView = view;
        mCity = city;
        HttpAsyncTask task = new HttpAsyncTask(view.getContext());
        task.setHttpTaskListener(this);
        task.execute(HttpAsyncTask.METHOD_GET);
    }

    @Override
    public String generateURL() {
        return ToolUtils.getUrlByCity(mCity);
    }

    @Override
    public Object onDealReceivedResponse(HttpResponse response) throws Exception {
        JSONObject weather = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        return new String[] {weather.getString("status"), weather.getString("high"),
                weather.getString("low")};
    }

    @Override
    public void onTaskCompleted(Object result) {
        String[] weather = (String[]) result;
        mView.setWeatherBean(weather[0], weather[1], weather[2]);
        mView.updateWeatherUI();
    }

    /** The item keeps its face until the next refresh. */
    @Override
    public void onTaskError(int status) {
        Log.w(TAG, "no current weather for " + mCity + ": " + status);
    }
}
