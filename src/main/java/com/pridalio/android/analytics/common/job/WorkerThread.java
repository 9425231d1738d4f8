/*
 * Base for background jobs: start creates a thread named mName that runs execute. stop only clears
 * mRunning and interrupts the thread, so a subclass loop ends only by checking mRunning or by
 * handling the interrupt, and then calls close to notify the listener.
 */
package com.pridalio.android.analytics.common.job;

import com.pridalio.android.analytics.common.interfaces.IScheduledJobListener;

/**
 * Runs execute() on a thread of its own. stop() clears mRunning and interrupts the thread; the
 * subclass loop then ends and close() reports the job name to the listener.
 */
public abstract class WorkerThread implements Runnable {
    protected String mName;
    /**
     * volatile so the worker thread sees a stop called from another thread.
     */
    protected volatile boolean mRunning;
    protected Object mLock = new Object();
    protected Thread mThread;
    IScheduledJobListener mScheduledJobListener;

    public WorkerThread() {
    }

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }

    public void start() {
        // A start on a running job makes no second thread.
        if (mRunning) {
            return;
        }
        mRunning = true;
        mThread = new Thread(this, mName);
        mThread.start();
    }

    public void stop() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void setScheduledJobListener(IScheduledJobListener listener) {
        mScheduledJobListener = listener;
    }

    protected void close() {
        mRunning = false;
        // Copying the listener into a local keeps the null check and the call on the same object,
        // even if the listener is replaced in between.
        IScheduledJobListener listener = mScheduledJobListener;
        if (listener != null) {
            listener.completeScheduledJob(mName);
        }
    }
}
