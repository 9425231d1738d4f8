/*
 * Callback that receives a JSON string result together with an error message string.
 */
package com.igaworks.liveops.pushservice;

public interface IPushTracking {
	void callback(String jsonString, String errorMsg);
}
