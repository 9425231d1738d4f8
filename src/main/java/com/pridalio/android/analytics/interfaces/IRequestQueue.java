package com.pridalio.android.analytics.interfaces;

/**
 * The interface for Queue of Analytics Data
 */
public interface IRequestQueue<T> {
    /**
     * Pull the first data from Queue
     *
     * @return T instance
     */
    T getFirstRequest();

    /**
     * Add the data to Queue
     *
     * @param item T instance
     */
    void addRequest(T item);

    /**
     * Delete the data from Queue
     *
     * @param item T instance
     * @return true if the data was deleted
     */
    boolean deleteRequest(T item);
}
