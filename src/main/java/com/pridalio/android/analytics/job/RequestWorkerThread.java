/*
 * Sends queued analytics records to the server one at a time on a worker thread, removing a record
 * from SqlRequestQueue only after its request completes. Each pass of processData holds mLock,
 * waits while a request is in flight, sleeps for the retry delay after a failure, then starts the
 * next request. The completion and failure callbacks update the shared flags under the same lock
 * and notify the waiting thread. A failed record stays at the head of the queue and is retried
 * with a doubling delay. On stop, postExecute keeps sending until the queue is empty or a send
 * fails.
 */
package com.pridalio.android.analytics.job;

import com.pridalio.android.analytics.common.SqlRequestQueue;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.job.WorkerThread;
import com.pridalio.android.analytics.common.network.AFlatHttpsRequest;
import com.pridalio.android.analytics.common.network.RequestLoggingAnalyticsDataOperation;
import com.pridalio.android.analytics.common.network.RequestOperation;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

/**
 * Worker Thread for Sending Request to the Analytics Server
 */
public class RequestWorkerThread extends WorkerThread {
    static final String TAG = RequestWorkerThread.NAME;
    public static final String NAME = "RequestWorkerThread";

    /**
     * Base retry delay in milliseconds; the actual wait is this value times mRetryCount.
     */
    static final int RETRY_INTERVAL = 10000;
    volatile boolean mShouldWaitForFail;
    volatile boolean mIsWaitingForRequestResult;
    volatile boolean mTerminateReserved;
    volatile boolean mIsProcessPostExecute;

    int mWaitingForRetryMilliSecond;
    volatile int mRetryCount;

    public RequestWorkerThread() {
        super();
        mName = NAME;
        mRetryCount = 1;
    }

    /**
     * WorkerThread overrides
     */
    @Override
    public void execute() {
        try {
            while (mRunning) {
                processData();
            }
        } finally {
            postExecute();
        }
    }

    @Override
    public void stop() {
        // Both flags are set before the base stop so that postExecute, which runs when the loop
        // exits, drains the queue.
        mIsProcessPostExecute = true;
        mTerminateReserved = true;
        super.stop();
    }

    /**
     * Resets the retry state and interrupts the wait after a failed request,
     * so the next request is sent at once
     */
    public void awake() {
        if (mShouldWaitForFail) {
            rollBackfromRetryingCondition();
            mThread.interrupt();
        }
    }

    private void processData() {
        synchronized (mLock) {
            try {
                if (mIsWaitingForRequestResult) {
                    // wait releases mLock so a callback can take it, clear
                    // mIsWaitingForRequestResult and notify this thread.
                    mLock.wait();
                }
                try {
                    if (mShouldWaitForFail) {
                        // Sleeps for the delay computed in onFail. awake interrupts this sleep;
                        // the exception is logged and the request is sent at once.
                        Thread.sleep(mWaitingForRetryMilliSecond);
                    }
                } catch (InterruptedException e) {
                    Tracer.error(TAG, e.getMessage());
                }
                requestData();
            } catch (InterruptedException e) {
                Tracer.error(TAG, e.getMessage());
            }
        }
    }

    private void requestData() {
        final RequestData data = SqlRequestQueue.getInstance().getFirstRequest();
        final String serverHost = Settings.getInstance().getObjectForKey("serverHost");

        // When the queue is empty nothing is sent, and the next processData pass tries again.
        if (data != null) {
            mIsWaitingForRequestResult = true;

            RequestLoggingAnalyticsDataOperation requestOperation = new RequestLoggingAnalyticsDataOperation();
            requestOperation.setOnCompleteListener(new RequestOperation.IOnCompleteListener<String>() {

                @Override
                public void onComplete(String result) {
                    synchronized (mLock) {
                        // Only a completed request removes its record, so a failed one stays first
                        // in the queue and is picked up again.
                        SqlRequestQueue.getInstance().deleteRequest(data);
                        if (mShouldWaitForFail) {
                            mRetryCount = 1;
                            mShouldWaitForFail = false;
                        }
                        mIsWaitingForRequestResult = false;
                        mLock.notifyAll();
                    }
                }
            });
            requestOperation.setOnFailListener(new RequestOperation.IOnFailListener() {
                @Override
                public void onFail(Exception exception) {
                    synchronized (mLock) {
                        if (mTerminateReserved) {
                            // During shutdown a failure ends the drain loop in postExecute and
                            // interrupts any wait or sleep, so unsent records remain stored
                            // instead of being retried.
                            mIsProcessPostExecute = false;
                            mThread.interrupt();
                        }

                        Tracer.debug(TAG, "onFail: response data is => " + exception.getMessage());
                        // Example: the count goes 1, 2, 4 and on to 2048, giving waits of 10 s, 20
                        // s, 40 s and on to 20,480 s. The next doubling, 4096, is capped to 3600,
                        // so every later wait is 36,000,000 ms, which is ten hours.
                        mWaitingForRetryMilliSecond = mRetryCount * RETRY_INTERVAL;
                        Tracer.debug(TAG, "== retry interval : " + mWaitingForRetryMilliSecond);
                        mRetryCount *= 2;
                        if(mRetryCount > 3600) {
                            mRetryCount = 3600;
                        }
                        mShouldWaitForFail = true;
                        mIsWaitingForRequestResult = false;
                        mLock.notifyAll();
                    }
                }
            });
            AFlatHttpsRequest request = new AFlatHttpsRequest(data, serverHost);
            requestOperation.setRequest(request);
            requestOperation.execute();
        }
    }

    private void postExecute() {
        Tracer.debug(TAG, "RequestNewWorkerThread post execute()");
        try {
            if (mTerminateReserved) {
                do {
                    // Draining stops as soon as the queue is empty; otherwise each pass sends one
                    // record and waits for its result as usual.
                    if (SqlRequestQueue.getInstance().isEmpty()) {
                        break;
                    }
                    this.processData();
                } while (mIsProcessPostExecute);
            }
        } finally {
            this.close();
        }
    }

    private void rollBackfromRetryingCondition() {
        // Resetting the count to 1 means the next failure waits only the base 10 seconds again.
        mRetryCount = 1;
        mShouldWaitForFail = false;
    }
}
