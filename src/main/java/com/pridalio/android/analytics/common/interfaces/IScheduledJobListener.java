/*
 * WorkerThread.close calls it with the job's name as the job ends.
 */
package com.pridalio.android.analytics.common.interfaces;

/**
 * Told when a scheduled worker job has ended.
 */
public interface IScheduledJobListener {
    void completeScheduledJob(String jobName);
}
