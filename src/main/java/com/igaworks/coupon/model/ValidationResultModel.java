/*
 * Turns the coupon server's response text into a fixed result and message. parse never throws,
 * whatever text it gets.
 */
package com.igaworks.coupon.model;

import org.json.JSONObject;

/**
 * The coupon server's answer: {"result": true|false, "message": "..."}.
 */
public class ValidationResultModel {
	private final boolean result;
	private final String message;

	ValidationResultModel(boolean result, String message) {
		this.result = result;
		this.message = message;
	}

	/**
	 * A text that is not such an answer ("" when the request failed) gives result false and the
	 * text itself as the message.
	 */
	public static ValidationResultModel parse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Missing fields take defaults: {"result":true} gives true with message "", and {}
			// gives false with "".
			return new ValidationResultModel(json.optBoolean("result"), json.optString("message"));
		} catch (Exception e) {
			// A null response also lands here, giving result false and message null.
			return new ValidationResultModel(false, response);
		}
	}

	public boolean getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
