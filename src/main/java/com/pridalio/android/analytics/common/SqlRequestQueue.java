/*
 * Keeps pending RequestData records in a SQLite table through AnalyticsSQLHelper and hands them
 * out one at a time, blocking readers while the table is empty. initialize must run before
 * getInstance, which otherwise throws IllegalStateException. Every read and write goes through the
 * shared static sLock. addRequest wakes any thread waiting in getFirstRequest or deleteRequest, so
 * a consumer thread can loop on getFirstRequest then deleteRequest without polling.
 */
package com.pridalio.android.analytics.common;

import android.content.Context;

import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.interfaces.IRequestQueue;
import com.pridalio.android.analytics.model.RequestData;
import com.pridalio.android.analytics.model.dao.AnalyticsSQLHelper;

/**
 * Sqlite를 이용하여 RequestData를 저장하고 관리한다.<br>
 * 애플리케이션의 컨텍스트를 사용하여 DB를 access 한다.<br>
 */
public class SqlRequestQueue implements IRequestQueue<RequestData> {
	static final String TAG = "SqlRequestQueue";
	static Object sLock = new Object();
	static boolean sInitialized = false;
	static SqlRequestQueue sInstance;
	static Context sApplicationContext;
	AnalyticsSQLHelper mAnalyticsSQLHelper = null;

	public static void initialize(Context ctx) {
		if (!sInitialized) {
			sInitialized = true;
			sApplicationContext = ctx;
			sInstance = new SqlRequestQueue();
		}
	}

	public static SqlRequestQueue getInstance() {
		if (!sInitialized) {
			throw new IllegalStateException("ApplicationContext in the SQLRequestQueue is not initialized!");
		}
		if (sInstance == null) {
			sInstance = new SqlRequestQueue();
		}
		return sInstance;
	}

	private SqlRequestQueue() {
		mAnalyticsSQLHelper = new AnalyticsSQLHelper(sApplicationContext);
		// The context is used only to build the helper; the static reference is cleared right
		// after, so later constructions receive null.
		sApplicationContext = null;
	}

	@Override
	public void addRequest(RequestData requestData) {
		synchronized (sLock) {
			mAnalyticsSQLHelper.addLog(requestData);
			// Wakes every thread blocked in getFirstRequest or deleteRequest because the table has
			// just become non-empty.
			sLock.notifyAll();
		}
	}

	@Override
	public RequestData getFirstRequest() {
		synchronized (sLock) {
			if (mAnalyticsSQLHelper.getLogCount() == 0) {
				try {
					// Waits for addRequest to notify. If interrupted, the error is logged and the
					// call still falls through to getFirstLog.
					sLock.wait();
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					Tracer.error(TAG, e.getMessage());
				}
			}
			return mAnalyticsSQLHelper.getFirstLog();
		}
	}

	@Override
	public boolean deleteRequest(RequestData requestData) {
		synchronized (sLock) {
			try {
				if (mAnalyticsSQLHelper.getLogCount() == 0) {
					sLock.wait();
				}
				return mAnalyticsSQLHelper.deleteLog(requestData);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				Tracer.error(TAG, e.getMessage());
				return false;
			}
		}
	}


	/**
	 * 데이터베이스에 데이터가 있는지 확인한다.
	 *
	 * @return 데이터베이스에 데이터가 없는 경우 true 데이터가 있는 경우 false
	 */
	public boolean isEmpty() {
		synchronized (sLock) {
			return (mAnalyticsSQLHelper.getLogCount() == 0);
		}
	}

}
