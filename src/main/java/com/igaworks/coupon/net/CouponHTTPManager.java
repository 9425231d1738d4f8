/*
 * Both public calls go through post. It fills a form with the manifest app key, coupon_code,
 * user_id and one extra field ("lang" or "question"). It then starts an
 * HttpsUrlConnectionThreadForLiveOps that POSTs the form to the matching path.
 */
package com.igaworks.coupon.net;

import android.content.Context;

import com.igaworks.core.RequestParameter;
import com.igaworks.interfaces.HttpCallbackListener;
import com.igaworks.liveops.net.HttpsUrlConnectionThreadForLiveOps;

import java.util.HashMap;

/**
 * Talks to the coupon server. Each call posts a JSON body on its own thread and hands the answer
 * text to the callback on that thread, or "" when the request failed.
 */
public class CouponHTTPManager {
	static final String COUPON_SERVER = "https://api-coupon.example";
	static final String USE_COUPON_URL = COUPON_SERVER + "/coupon/use";
	static final String QUESTION_URL = COUPON_SERVER + "/coupon/question";

	public void useCoupon(RequestParameter rp, Context context, String couponCode, String userId, String langStr,
			HttpCallbackListener callback) {
		post(rp, context, USE_COUPON_URL, couponCode, userId, "lang", langStr, callback);
	}

	/** Sends a customer-service question about a coupon code. */
	public void sendQuestion(RequestParameter rp, Context context, String couponCode, String userId, String question,
			HttpCallbackListener callback) {
		post(rp, context, QUESTION_URL, couponCode, userId, "question", question, callback);
	}

	private void post(RequestParameter rp, Context context, String url, String couponCode, String userId,
			String key, String value, HttpCallbackListener callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// HashMap accepts null values, so a missing app key or user id is put in the form as null.
		params.put("appkey", rp.getAppkey());
		params.put("coupon_code", couponCode);
		params.put("user_id", userId);
		// The extra field is written last. Its keys "lang" and "question" never clash with the
		// three fixed keys.
		params.put(key, value);
		// Each call starts a new thread, so requests run at the same time and their callbacks may
		// come back in any order.
		new HttpsUrlConnectionThreadForLiveOps(context, HttpsUrlConnectionThreadForLiveOps.POST, url, params, callback, true, false).start();
	}
}
