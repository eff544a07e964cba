/*
 * Gets the city for the weather item from the application's shared location client. requestCity
 * registers a one-time listener, starts the client and asks for a location. The listener then
 * passes the city name, or the location type code, to the CallBackListener.
 */
package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixtanex.uhome.LauncherApplication;

/**
 * Asks the location service for the city.
 */
public class CityRequestFromSDK {
    private final Context mContext;
    /**
     * Read only when the location arrives, so a listener set after requestCity still gets the
     * result. Null drops it.
     */
    private CallBackListener mListener;

    public CityRequestFromSDK(Context context) {
        mContext = context;
    }

    public void setCallBackListener(CallBackListener listener) {
        mListener = listener;
    }

    /** Tells the listener the city's name, or the location service's error code. */
    public void requestCity() {
        final LocationClient client = ((LauncherApplication) mContext.getApplicationContext())
                .getLocationClient();
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Unregisters at once, so each request reports only once and listeners do not pile
                // up on the shared client.
                client.unRegisterLocationListener(this);
                if (mListener == null) {
                    return;
                }
                // Only a network fix with a non-blank city counts. Any other location type goes to
                // onError as its code.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation
                        && !ToolUtils.isEmptyStr(location.getCity())) {
                    mListener.callBack(location.getCity());
                } else {
                    mListener.onError(location.getLocType());
                }
            }
        });
        client.start();
        client.requestLocation();
    }
}
