/*
 * getInstance creates the object on first call. Its constructor picks the language from
 * Locale.getDefault and, through put, fills the map with ten texts under fixed keys.
 * getMessageByLocale and getLangStr only read what was set then.
 */
package com.igaworks.coupon.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton holding the coupon dialogs' texts for the device language as it was when first
 * created: Korean, Japanese and Chinese get their own texts, every other language English.
 */
public class CouponLanguage {
	private static CouponLanguage instance;

	private Map<String, String> lang = new HashMap<String, String>();
	private String langStr;

	private CouponLanguage(Context context) {
		setMessageByLocale();
	}

	public static CouponLanguage getInstance(Context context) {
		// Once created, the instance never changes, so later locale changes and later contexts
		// have no effect.
		if (instance == null) instance = new CouponLanguage(context);
		return instance;
	}

	/**
	 * "minimum_input_length" holds one %d, "cs_coupon_code" one %s.
	 */
	private void setMessageByLocale() {
		String locale = Locale.getDefault().getLanguage();
		// Korean, Japanese and Chinese are checked in that order, and the first match wins.
		if (locale.contains("ko")) {
			langStr = "ko";
			put("쿠폰", "쿠폰 번호 입력", "받으신 쿠폰 번호를 입력하면 보상을 받을 수 있습니다.", "확인",
					"%d자 이상 입력해 주세요.", "취소", "고객센터", "쿠폰 번호: %s", "문의 내용", "보내기");
		} else if (locale.contains("ja")) {
			langStr = "ja";
			put("クーポン", "クーポンコード入力", "受け取ったクーポンコードを入力すると報酬を受け取れます。", "確認",
					"%d文字以上入力してください。", "キャンセル", "お問い合わせ", "クーポンコード: %s", "お問い合わせ内容", "送信");
		} else if (locale.contains("zh")) {
			langStr = "zh";
			put("优惠券", "输入优惠券代码", "输入您收到的优惠券代码即可领取奖励。", "确认",
					"请至少输入%d个字符。", "取消", "客服中心", "优惠券代码: %s", "问题内容", "发送");
		} else {
			langStr = "en";
			put("Coupon", "Enter coupon code", "Enter the coupon code you received to get your reward.", "Confirm",
					"Enter at least %d characters.", "Cancel", "Customer service", "Coupon code: %s", "Your question", "Send");
		}
	}

	/**
	 * Arguments map to keys by position, so all four calls must list the ten texts in the same
	 * order.
	 */
	private void put(String title, String input, String detail, String confirm, String minimum, String cancel,
			String customerService, String csCode, String csQuestion, String send) {
		lang.put("input_coupon_title", title);
		lang.put("input_coupon", input);
		lang.put("input_coupon_detail", detail);
		lang.put("confirm", confirm);
		// Example: the English "Enter at least %d characters." formatted with 4 reads "Enter at
		// least 4 characters."
		lang.put("minimum_input_length", minimum);
		lang.put("cancel", cancel);
		lang.put("customer_service", customerService);
		lang.put("cs_coupon_code", csCode);
		lang.put("cs_question", csQuestion);
		lang.put("send", send);
	}

	/**
	 * Unknown keys return an empty string, never null.
	 */
	public String getMessageByLocale(String key) {
		String message = lang.get(key);
		// Example: getMessageByLocale("title") gives "", because the key is "input_coupon_title".
		return message == null ? "" : message;
	}

	/** The language sent with a redemption: "ko", "ja", "zh" or "en". */
	public String getLangStr() {
		return langStr;
	}
}
