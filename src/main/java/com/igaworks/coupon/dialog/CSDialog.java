/*
 * onCreate builds the whole view tree in code, in one vertical layout. Texts come from
 * CouponLanguage and sizes from SizeSetter's 1080-wide design scale. A click on send reads the
 * stored "userId" and posts the question through CouponHTTPManager.sendQuestion. The answer
 * arrives on the request's own thread, so it is moved to the UI thread through the activity before
 * it is shown.
 */
package com.igaworks.coupon.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.core.RequestParameter;
import com.igaworks.coupon.core.SizeSetter;
import com.igaworks.coupon.model.ValidationResultModel;
import com.igaworks.coupon.net.CouponHTTPManager;
import com.igaworks.coupon.util.CouponLanguage;
import com.igaworks.interfaces.HttpCallbackListener;

/**
 * Customer-service dialog: shows the coupon code, takes the user's question and sends both with
 * the user id to the coupon server, then shows the server's answer.
 */
public class CSDialog extends Dialog {
	private final Activity activity;
	private final String couponCode;

	public CSDialog(Activity activity, String couponCode) {
		super(activity);
		this.activity = activity;
		this.couponCode = couponCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CouponLanguage lang = CouponLanguage.getInstance(activity);
		// Example: 24 design pixels give 16 pixels of padding on every side on a 720-wide screen.
		int padding = SizeSetter.calNormPixel(getContext(), 24, true);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.parseColor("#38393B"));

		TextView titleTv = new TextView(getContext());
		titleTv.setText(lang.getMessageByLocale("customer_service"));
		titleTv.setTextColor(Color.WHITE);
		SizeSetter.setTextViewSize(getContext(), titleTv, 48);

		TextView codeTv = new TextView(getContext());
		// cs_coupon_code holds one %s, so in English the line reads "Coupon code: WELCOME-100".
		codeTv.setText(String.format(lang.getMessageByLocale("cs_coupon_code"), couponCode));
		codeTv.setTextColor(Color.WHITE);
		SizeSetter.setTextViewSize(getContext(), codeTv, 36);

		final EditText questionEt = new EditText(getContext());
		questionEt.setHint(lang.getMessageByLocale("cs_question"));
		questionEt.setTextColor(Color.BLACK);
		questionEt.setBackgroundColor(Color.WHITE);
		SizeSetter.setTextViewSize(getContext(), questionEt, 36);

		final TextView answerTv = new TextView(getContext());
		answerTv.setTextColor(Color.WHITE);
		SizeSetter.setTextViewSize(getContext(), answerTv, 36);

		Button sendButton = new Button(getContext());
		sendButton.setText(lang.getMessageByLocale("send"));
		SizeSetter.setTextViewSize(getContext(), sendButton, 40);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, so an id set after the dialog opened is still used. It is
				// null if setUserId never stored one.
				String userId = activity.getSharedPreferences(RequestParameter.DEMO_PREFERENCES, Context.MODE_PRIVATE)
						.getString("userId", null);
				// The question text is read at each click, and each click starts its own request.
				// Several clicks send several questions, whose answers may arrive in any order.
				new CouponHTTPManager().sendQuestion(RequestParameter.getATRequestParameter(activity), activity, couponCode, userId, questionEt.getText().toString(),
						new HttpCallbackListener() {
							@Override
							public void callback(final String result) {
								// Views may be touched only on the UI thread, and the callback
								// comes on the request thread.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A failed request gives "", which parse turns into an
										// empty message, so the answer text is cleared.
										answerTv.setText(ValidationResultModel.parse(result).getMessage());
									}
								});
							}
						});
			}
		});

		// The order of the addView calls is the top-to-bottom order on screen, with the answer
		// last, under the send button.
		layout.addView(titleTv);
		layout.addView(codeTv);
		layout.addView(questionEt);
		layout.addView(sendButton);
		layout.addView(answerTv);
		setContentView(layout);
	}
}
