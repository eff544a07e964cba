package com.ixtanex.uhome.barui.layout.userlayout.weather;

import org.apache.http.HttpResponse;

/**
 * What an HttpAsyncTask asks and tells its owner.
 */
public interface HttpTaskLisenter {
    /** The URL to request. */
    String generateURL();

    /** Reads a successful response, on the worker thread. */
    Object onDealReceivedResponse(HttpResponse response) throws Exception;

    /** The read result, on the main thread. */
    void onTaskCompleted(Object result);

    /** The HTTP status of a failed request, or -1, on the main thread. */
    void onTaskError(int status);
}
