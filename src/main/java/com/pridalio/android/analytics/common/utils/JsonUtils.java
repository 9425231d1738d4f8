/*
 * Converts maps into org.json objects for request bodies and reformats JSON text for readable log
 * output.
 */
package com.pridalio.android.analytics.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON helpers for request data.
 */
public class JsonUtils {

    /**
     * Nested maps and collections become JSON objects and arrays; null values are left out.
     */
    public static JSONObject mapToJson(Map<?, ?> map) {
        return new JSONObject(map);
    }

    public static String getPrettyJson(String json) {
        try {
            // Indents nested levels by two spaces. Text that does not parse as a JSON object, such
            // as an array or a malformed body, comes back unchanged.
            return new JSONObject(json).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }
}
