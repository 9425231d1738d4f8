/*
 * CSDialog passes one to CouponHTTPManager, whose request thread then calls it.
 */
package com.igaworks.interfaces;

/**
 * Receives the response text of an HTTP request; the thread it comes on is not fixed.
 */
public interface HttpCallbackListener {
    void callback(String result);
}
