/*
 * Holds one back-end object's fields in a JSONObject behind synchronized accessors keyed by field
 * name. setResponse swaps in the server's JSON as a whole, and later put calls write into that
 * same object.
 */
package com.igaworks.liveops.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object of the LiveOps back end (such as "_User"), held as the JSON the server gave, with the
 * values set on it since.
 */
public class LiveOpsObject {
    private final String className;
    /**
     * Replaced outright by setResponse, so values put before a response arrives are dropped.
     * getResponse hands out this same object, so edits made through it and through put show in
     * each other.
     */
    private JSONObject data = new JSONObject();

    public LiveOpsObject(String className) {
        this.className = className;
    }

    public synchronized String getString(String key) throws JSONException {
        return data.getString(key);
    }

    public synchronized boolean has(String key) {
        return data.has(key);
    }

    public synchronized void put(String key, Object value) throws JSONException {
        data.put(key, value);
    }

    public synchronized void setResponse(Context context, JSONObject json) {
        data = json;
    }

    public synchronized Object getResponse() {
        return data;
    }
}
