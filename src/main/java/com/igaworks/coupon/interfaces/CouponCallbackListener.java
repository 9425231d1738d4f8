/*
 * CouponDialog_v2 is given this listener and calls run with itself and the parsed answer for each
 * redemption.
 */
package com.igaworks.coupon.interfaces;

import android.app.Dialog;

import com.igaworks.coupon.model.ValidationResultModel;

/**
 * Receives, on the UI thread, the coupon dialog and the server's answer to a redemption.
 */
public interface CouponCallbackListener {
	void run(Dialog dialog, ValidationResultModel result);
}
