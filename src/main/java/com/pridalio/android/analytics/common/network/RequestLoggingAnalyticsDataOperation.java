/*
 * Runs a prepared AFlatHttpsRequest on the calling thread and reports the result through
 * RequestOperation. The response text goes to complete, and any exception goes to fail.
 */
package com.pridalio.android.analytics.common.network;

/**
 * Sends one analytics event to the log server on the calling thread.
 */
public class RequestLoggingAnalyticsDataOperation extends RequestOperation<String> {
    AFlatHttpsRequest mRequest;

    public void setRequest(AFlatHttpsRequest request) {
        mRequest = request;
    }

    @Override
    public void execute() {
        String response;
        try {
            response = mRequest.send();
        } catch (Exception e) {
            fail(e);
            // Returning here means a failed send never reaches complete, so only one listener
            // fires.
            return;
        }
        complete(response);
    }
}
