package com.ixtanex.uhome.barui.layout.userlayout.weather;

import android.content.Context;

/**
 * Asks the location service for the city.
 */
public class CityRequestFromSDK {
    private final Context mContext;
    private CallBackListener mListener;

    public CityRequestFromSDK(Context context) {
        mContext = context;
    }

    public void setCallBackListener(CallBackListener listener) {
        mListener = listener;
    }

    public void requestCity() {
        // TODO(#7)
    }
}
