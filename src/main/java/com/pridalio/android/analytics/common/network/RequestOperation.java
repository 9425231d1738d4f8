/*
 * Base for single server requests. A caller sets the two optional listeners and then calls
 * execute. The subclass reports its outcome through complete or fail, and each forwards to its
 * listener if one is set.
 */
package com.pridalio.android.analytics.common.network;

/**
 * One request to a server; execute() ends in exactly one onComplete or one onFail.
 */
public abstract class RequestOperation<T> {

    public interface IOnCompleteListener<T> {
        void onComplete(T result);
    }

    public interface IOnFailListener {
        void onFail(Exception exception);
    }

    IOnCompleteListener<T> mOnCompleteListener;
    IOnFailListener mOnFailListener;

    public void setOnCompleteListener(IOnCompleteListener<T> listener) {
        mOnCompleteListener = listener;
    }

    public void setOnFailListener(IOnFailListener listener) {
        mOnFailListener = listener;
    }

    public abstract void execute();

    /**
     * With no listener set, the result is dropped silently. The listener runs synchronously on
     * whatever thread called complete, normally the thread that ran execute.
     */
    protected void complete(T result) {
        if (mOnCompleteListener != null) {
            mOnCompleteListener.onComplete(result);
        }
    }

    /**
     * Same rule as complete: a missing listener makes the failure silent, so no exception escapes
     * execute through this path.
     */
    protected void fail(Exception exception) {
        if (mOnFailListener != null) {
            mOnFailListener.onFail(exception);
        }
    }
}
