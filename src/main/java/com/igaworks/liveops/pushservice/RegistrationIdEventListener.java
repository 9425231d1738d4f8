package com.igaworks.liveops.pushservice;

/**
 * Told the push registration id once Play services has given it.
 */
public interface RegistrationIdEventListener {
    void onReceiveRegistrationId(String registrationId);
}
