/*
 * Callback that reports whether a connection attempt succeeded, as a boolean.
 */
package com.igaworks.liveops.pushservice;

public interface ConnectionEventListener {
	void onConnectionResponse(boolean result);
}
