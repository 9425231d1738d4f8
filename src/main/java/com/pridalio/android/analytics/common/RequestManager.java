package com.pridalio.android.analytics.common;

import android.content.Context;

import com.pridalio.android.analytics.common.interfaces.IScheduledJobListener;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.interfaces.IOnResponseListener;
import com.pridalio.android.analytics.interfaces.IRequestManager;
import com.pridalio.android.analytics.job.RequestRecordThread;
import com.pridalio.android.analytics.job.RequestWorkerThread;
import com.pridalio.android.analytics.model.RequestData;

/**
 * ToastAnalytics Host에 대한 요청과 응답을 제어한다.<br>
 * RequestRecordThread 와 RequestWorkerThread 를 통하여 요청을 수행한다.
 */
public class RequestManager implements IRequestManager, IScheduledJobListener {
	private static final String TAG = RequestManager.class.getSimpleName();
	static boolean sInitialized = false;
	static RequestManager sInstance = new RequestManager();
	IOnResponseListener mOnResponseListener;

	RequestRecordThread mRequestRecordThread;
	RequestWorkerThread mRequestWorkerThread;
	/**
	 * SqliteQueue 를 Application Context 로 초기화 한다.
	 *
	 * @param context Application Context
	 */
	public static void initialize(Context context) {
		// Only the first call has any effect, and it must come before getInstance. A later call
		// with another context is ignored.
		if (!sInitialized) {
			sInitialized = true;
			SqlRequestQueue.initialize(context);
		}
	}

	public static RequestManager getInstance() {
		// Throws until initialize has run, even though the instance itself already exists.
		if (!sInitialized) {
			throw new IllegalStateException("ApplicationContext in the RequestManager is not initialized!");
		}
		return sInstance;
	}

	private RequestManager() {

	}

	/**
	 * 전송 스레드를 시작한다.
	 */
	@Override
	public void start() {
		// Only threads that are null are created. completeScheduledJob clears a finished thread so
		// the next start makes a new one.
		if (mRequestRecordThread == null) {
			Tracer.debug(TAG, "RequestRecordThread will be started!");
			mRequestRecordThread = new RequestRecordThread();
			mRequestRecordThread.setScheduledJobListener(this);
			mRequestRecordThread.start();
		}

		if (mRequestWorkerThread == null) {
			Tracer.debug(TAG, "RequestWorkerThread will be started!");
			mRequestWorkerThread = new RequestWorkerThread();
			mRequestWorkerThread.setScheduledJobListener(this);
			mRequestWorkerThread.start();
		}
	}

	/**
	 * 전송 스레드를 중지한다.
	 */
	@Override
	public void stop() {
		// Only the worker thread is stopped here. The record thread keeps running.
		if (mRequestWorkerThread != null) {
			mRequestWorkerThread.stop();
			mRequestWorkerThread = null;
		}
	}

	/**
	 * 전송할 요청을 queue에 추가한다.
	 *
	 * @param requestData 전송할 요청
	 */
	public void addRequest(RequestData requestData) {
		// start must have run first, because the record thread is used without a null check. The
		// worker is woken only while the record thread reports running and a worker exists; after
		// stop the request stays queued for the next start.
		mRequestRecordThread.addRequest(requestData);
		RequestWorkerThread worker = mRequestWorkerThread;
		if (mRequestRecordThread.isRunning() && worker != null) {
			worker.awake();
		}
	}

	/**
	 * 서버 요청에 대한 응답 리스너 설정
	 *
	 * @param l 요청에 대한 응답 수신 Listener
	 */
	@Override
	public void setOnResponseListener(IOnResponseListener l) {
		if (mOnResponseListener != l) {
			mOnResponseListener = null;
		}
		mOnResponseListener = l;
	}

	/* (non-Javadoc)
	 * @see com.pridalio.android.analytics.common.interfaces.IScheduledJobListener#completeScheduledJob(java.lang.String)
	 */
	@Override
	public void completeScheduledJob(String jobName) {
		Tracer.debug(TAG, "completeScheduledJob!");
		// Job names are matched against the simple class names of the two thread classes. The
		// listener is detached before the field is cleared, so a finished thread cannot call back.
		if (jobName.equals(RequestWorkerThread.class.getSimpleName())) {
			if (mRequestWorkerThread != null) {
				mRequestWorkerThread.setScheduledJobListener(null);
				mRequestWorkerThread = null;
			}
		}
		else if (jobName.equals(RequestRecordThread.class.getSimpleName())) {
			if (mRequestRecordThread != null) {
				mRequestRecordThread.setScheduledJobListener(null);
				mRequestRecordThread = null;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			mOnResponseListener = null;
		} finally {
			super.finalize();
		}
	}

}
