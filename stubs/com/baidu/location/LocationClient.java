/*
 * Stand-in for the Baidu location SDK client (com.baidu.location.LocationClient), a device and
 * service that no package registry serves. It holds the access key that the launcher sets; the
 * weather issue gives it the members that the city request calls.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private final Context mContext;
    private String mAccessKey;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setAK(String accessKey) {
        mAccessKey = accessKey;
    }
}
