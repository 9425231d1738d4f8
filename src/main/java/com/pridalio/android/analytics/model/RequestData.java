/*
 * Holds one analytics record as a JSON string, plus the row id it has in the local database, which
 * deletion uses to find the row.
 */
package com.pridalio.android.analytics.model;

import com.pridalio.android.analytics.common.utils.JsonUtils;

import java.util.Map;

/**
 * Class for Request Data Model
 */
public class RequestData {
    static final String TAG = RequestData.class.getSimpleName();

    int mId;
    String mJsonData;

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public String getJsonData() {
        return mJsonData;
    }

    public void setJsonData(String jsonData) {
        if (mJsonData != jsonData) {
            mJsonData = null;
        }
        mJsonData = jsonData;
    }

    /**
     * Serializes the map through JsonUtils. The id stays 0 until the record is read back from the
     * database.
     */
    public static RequestData createWithMapData(Map<?, ?> item) {
        RequestData requestData = new RequestData();
        requestData.setJsonData(JsonUtils.mapToJson(item).toString());
        return requestData;
    }

    @Override
    public String toString() {
        // Pretty-prints the stored JSON so a record can be read in logs.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\njson : \n")
                .append(JsonUtils.getPrettyJson(mJsonData))
                .append("\n");
        return stringBuffer.toString();
    }
}
