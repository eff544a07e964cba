/*
 * Stand-in for the Baidu location SDK's answer (com.baidu.location.BDLocation): how the place was
 * found, and its city. See LocationClient.
 */
package com.baidu.location;

public class BDLocation {
    /** Located through the network. */
    public static final int TypeNetWorkLocation = 161;
    /** No location could be found. */
    public static final int TypeCriteriaException = 62;

    private final int mLocType;
    private final String mCity;

    BDLocation(int locType, String city) {
        mLocType = locType;
        mCity = city;
    }

    public int getLocType() {
        return mLocType;
    }

    public String getCity() {
        return mCity;
    }
}
