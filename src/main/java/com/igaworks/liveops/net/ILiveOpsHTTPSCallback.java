/*
 * Callback contract for requests made through the LiveOps back-end manager.
 */
package com.igaworks.liveops.net;

/**
 * Receives the LiveOps back end's answer: its JSON text, or the exception that stopped the request.
 */
public interface ILiveOpsHTTPSCallback {
    void callback(String response, Exception exception);
}
