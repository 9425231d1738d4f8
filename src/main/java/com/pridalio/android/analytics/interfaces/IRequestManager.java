package com.pridalio.android.analytics.interfaces;

/**
 * The interface for RequestManager to save and send data
 */
public interface IRequestManager {
    /**
     * Start sending logging data
     */
    void start();

    /**
     * Stop sending logging data
     */
    void stop();

    /**
     * Set the listener for analytics responses
     *
     * @param responseListener IOnResponseListener
     */
    void setOnResponseListener(IOnResponseListener responseListener);
}
