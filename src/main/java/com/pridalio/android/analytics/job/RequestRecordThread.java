/*
 * Moves RequestData items from an in-memory buffer into the SQL-backed queue on a worker thread,
 * so callers of addRequest only append and notify instead of touching the database. Producers and
 * the loop share mRequestDataBuffer under mRecordLock. The loop waits while the buffer is empty
 * and stores at most one item per pass. When the loop ends, postExecute drains what is left if
 * termination was reserved, then close releases the buffer.
 */
package com.pridalio.android.analytics.job;

import com.pridalio.android.analytics.common.SqlRequestQueue;
import com.pridalio.android.analytics.common.job.WorkerThread;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * Worker Thread for recording Request Data
 */
public class RequestRecordThread extends WorkerThread {
    static final String TAG = RequestRecordThread.NAME;
    public static final String NAME = "RequestRecordThread";

    volatile boolean mTerminateReserved;
    Object mRecordLock;

    List<RequestData> mRequestDataBuffer;

    public RequestRecordThread() {
        super();
        mName = NAME;
        mRecordLock = new Object();
        mRequestDataBuffer = new ArrayList<RequestData>();
    }

    /**
     * WorkerThread overrides
     */
    @Override
    public void execute() {
        try {
            while (mRunning) {
                synchronized (mRecordLock) {
                    try {
                        if (mRequestDataBuffer.size() == 0) {
                            // wait releases mRecordLock so addRequest can append. After waking,
                            // even by interrupt, recordData runs, and it does nothing on an empty
                            // buffer.
                            mRecordLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    recordData();
                }
            }
        } finally {
            postExecute();
        }
    }

    @Override
    protected void close() {
        // After close the buffer is null, so addRequest must not be called once the thread has
        // finished.
        mRequestDataBuffer.clear();
        mRequestDataBuffer = null;
        super.close();
    }

    /**
     * Add the parameter @requestData into buffer list
     *
     * @param requestData - RequestData type object
     */
    public void addRequest(RequestData requestData) {
        synchronized (mRecordLock) {
            mRequestDataBuffer.add(requestData);
            if (mRunning) {
                // The notify happens only while running. Otherwise the item stays buffered and is
                // stored by postExecute only if termination was reserved.
                mRecordLock.notifyAll();
            }
        }
    }

    private void recordData() {
        if (mRequestDataBuffer.size() > 0) {
            RequestData requestData = mRequestDataBuffer.get(0);
            if (requestData != null) {
                SqlRequestQueue.getInstance().addRequest(requestData);
                // The head item leaves the buffer only after it has been handed to
                // SqlRequestQueue, so items are stored in the order they were added.
                mRequestDataBuffer.remove(0);
            }
        }
    }

    private void postExecute() {
        Tracer.debug(TAG, "RequestRecordThread post execute()");
        if (mTerminateReserved) {
            do {
                recordData();
            } while (mRequestDataBuffer.size() != 0);
        }
        this.close();
    }
}
