package com.ixtanex.uhome.barui.layout.userlayout.weather;

/**
 * Receives the result of a request, or its error.
 */
public interface CallBackListener {
    void callBack(Object object);

    void onError(int stateCode);
}
