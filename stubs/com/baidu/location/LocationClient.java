/*
 * Stand-in for the Baidu location SDK client (com.baidu.location.LocationClient), a device and
 * service that no package registry serves. It holds the access key that the launcher sets. Once
 * started, each requestLocation is answered on the main thread to the registered listeners: the
 * city is the system property uhome.location.city, read when asked; when none is set the answer
 * is the SDK's "no location" error (TypeCriteriaException).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** The setting that stands in for where the phone is: a city's name. */
    public static final String CITY_PROPERTY = "uhome.location.city";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private String mAccessKey;
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setAK(String accessKey) {
        mAccessKey = accessKey;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        mStarted = true;
    }

    /** Asks for the location; a client that was not started does not answer. */
    public void requestLocation() {
        if (!mStarted) {
            return;
        }
        String city = System.getProperty(CITY_PROPERTY);
        final BDLocation location = city == null || city.isEmpty()
                ? new BDLocation(BDLocation.TypeCriteriaException, null)
                : new BDLocation(BDLocation.TypeNetWorkLocation, city);
        mHandler.post(new Runnable() {
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
