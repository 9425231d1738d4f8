package com.pridalio.android.analytics.interfaces;

/**
 * The interface for Response Listener for notifying that an analytics request is done
 */
public interface IOnResponseListener {
    /**
     * Action invoked when an analytics request is done
     */
    void onResponse();
}
