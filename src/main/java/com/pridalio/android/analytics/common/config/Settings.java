/*
 * Holds the library's configuration as one process-wide singleton, mostly as a String-to-String
 * map read with getObjectForKey. initialize must run first: it stores the context that the
 * preference-backed getters use, loads persisted "sent" flags, records the display rotation,
 * writes default hosts and a timeout, and adds package name, resolution and manifest values. Each
 * one-shot event uses a flag where "N" means still to send. Each update method writes "Y" both to
 * the default SharedPreferences and to the map, so the event is not sent again after a restart.
 * The advertising id and promotion switch are kept in fields and cached lazily from preferences.
 */
package com.pridalio.android.analytics.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pridalio.android.analytics.common.Analytics;
import com.pridalio.android.analytics.common.utils.ManifestUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 애플리케이션에서 제공하는 다양한 기능을 위하여 각종 설정을 한다.
 */
public class Settings {
	public static final String USER_AGENT = "userAgent";
	public static final String KEY_ANALYTICS_SERVER_HOST = "serverHost";
	public static final String KEY_PACKAGE = "packageName";
	public static final String KEY_ADVERTISING_ID = "KEY_ADVERTISING_ID";
	public static final String KEY_PROMOTION_ENABLE = "KEY_PROMOTION_LIMITED";
	public static final String KEY_APP_STORE = "appstore";
	public static final String KEY_ENTERPRISE_ID = "enterpriseId";
	public static final String KEY_APP_ID = "appId";
	public static final String KEY_APP_VERSION = "appVersion";
	public static final String KEY_PROTOCOL_VERSION = "protocolVersion";
	public static final String KEY_CAN_DISKCACHE = "canDiskCache";
	public static final String KEY_PROMOTION_SERVER_HOST = "promotionHost";
	public static final String KEY_PROMOTION_SERVER_EXEC_HOST = "promotionExecHost";
	public static final String KEY_PROMITION_SERVER_REFERRER_HOST = "promotionReferrerHost";
	public static final String KEY_PROMOTION_SERVER_INFO_HOST = "toastPromotionInfoHost";
	public static final String KEY_PUSH_CID_FOR_NOTI = "cid_for_notify";
	public static final String KEY_LOGGING_USER_ID = "logging_userId";
	public static final String KEY_USE_LOGGING_USER_ID = "useLoggingUserId";
	public static final String KEY_INSTALL_REFERRER_URL = "installReferrerurl";
	public static final String KEY_INSTALL_REFERRER_SENT = "installReferrersent";
	public static final String KEY_INSTALL_REFERRER_ANONYMOUS_SENT = "installReferrerAnonymoussent";
	public static final String KEY_LOCAL_INSTALL_REFERRER_SENT = "localInstallReferrersent";
	public static final String KEY_INSTALL_ANONYMOUS_SENT = "installAnonymousSent";
	public static final String KEY_FACEBOOK_DEEPLINK_INFO_SENT = "facebookDeeplinkInfoSent";
	public static final String KEY_FACEBOOK_DEEPLINK_INFO_ANONYMOUS_SENT = "facebookDeeplinkInfoAnonymoussent";
	public static final String KEY_PUSH_EXE = "pexe";
	public static final String KEY_PUSH_CID = "cid";
	public static final String KEY_PUSH_SEQ = "psq";
	public static final String KEY_CAMPAIGN_USER_ID = "campaign_userId";
	public static final String KEY_RESOLUTION_SCREEN = "resolutionScreen";
	public static final String KEY_TIME_OUT = "httpTimeout";

	private static final String TAG = Settings.class.getSimpleName();
	/**
	 * Created eagerly; there is no locking, so callers share one unsynchronized map and set of
	 * fields.
	 */
	static Settings sInstance = new Settings();
	Context mContext;
	int mDeviceOrientation = 0;
	/**
	 * Empty until updateUserAdvertisingId runs or getDeviceId loads it from preferences.
	 */
	String mDeviceId = "";
	/**
	 * Defaults to true, matching the fallback used when reading KEY_PROMOTION_ENABLE from
	 * preferences.
	 */
	boolean mCanPromotion = true;

	// 각종 설정 정보들을 담고 있다.
	// 예) packageName, appstore, 서버 주소 등
	HashMap<String, String> mSettingInformation = new HashMap<String, String>();

	private Settings() {
	}

	/**
	 * 설정된 정보를 가져온다.<br>
	 *
	 * @param key
	 *            원하는 정보의 key.
	 * @return key 와 매칭되는 정보
	 */
	public String getObjectForKey(String key) {
		// Returns null for keys never set, such as the install referrer keys when no referrer was
		// stored.
		return mSettingInformation.get(key);
	}

	public void removeObjectForKey(String key) {
		mSettingInformation.remove(key);
	}

	/**
	 * 설정 정보.
	 *
	 * @param key key
	 * @param value Value
	 */
	public void setValueForKey(String key, String value) {
		mSettingInformation.put(key, value);
	}

	/**
	 * 애플리케이션 설정을 위해 초기화 한다.<br>
	 * 설치 리퍼러, 단말 방향, 서버 주소, 패키지명, 해상도 정보 등을 세팅한다.<br>
	 *
	 * @param context 어플리케이션 컨텍스트
	 *
	 * @return 결과 코드
	 */
	public int initialize(Context context) {
		// Kept for methods that later read preferences without a context argument, such as
		// getDeviceId and getDeviceUUID.
		mContext = context;
		// Runs first so the persisted flags are in the map before any defaults are written. None
		// of the later steps overwrite these keys.
		verifyInstallReferrer(context);
		readDeviceOrientation(mContext);
		setValueForKey(KEY_PROTOCOL_VERSION, "1.0");
		setValueForKey(KEY_PROMOTION_SERVER_HOST, "https://api-campaign.example/promotion/v2/client/get_promotion_list");
		setValueForKey(KEY_PROMOTION_SERVER_EXEC_HOST, "https://api-campaign.example/promotion/v3/client/execute_promotion");
		setValueForKey(KEY_PROMOTION_SERVER_INFO_HOST, "https://api-campaign.example/promotion/v1/client/get_basic_promo_list");
		setValueForKey(KEY_ANALYTICS_SERVER_HOST, "https://api-log.example/am");
		setValueForKey(KEY_PROMITION_SERVER_REFERRER_HOST, "https://api-campaign.example/promotion/v1/referrer/notify_app_execution");
		// Stored as text like every other setting; callers must parse it.
		setValueForKey(Settings.KEY_TIME_OUT, "10");
		readPackageName(mContext);
		readResolution(context);
		// Runs last because it may replace the default hosts written above. Its result code
		// becomes the result of initialize.
		return readManifest(mContext);
	}

	private void readPackageName(Context context) {
		String packagName = context.getPackageName();
		if (packagName == null) {
			setValueForKey(Settings.KEY_PACKAGE, "");
		}
		else {
			setValueForKey(Settings.KEY_PACKAGE, packagName);
		}
	}

	private void readResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dm == null) {
			setValueForKey(Settings.KEY_RESOLUTION_SCREEN, "");
		} else {
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			// For example, widthPixels 1080 and heightPixels 1920 give "1080x1920".
			setValueForKey(Settings.KEY_RESOLUTION_SCREEN, String.valueOf(width) + "x" + String.valueOf(height));
		}
	}

	private int readManifest(Context context) {
		// The appstore meta-data is required. Without it, E_MANIFEST_APPSTORE_MISSING is returned and
		// no server override is read.
		String storeValue = ManifestUtil.getMetaValue(context, "com.pridalio.android.analytics.appstore");
		if (storeValue == null) {
			Tracer.error(TAG,
					new StringBuilder()
					.append("<meta-data android:name=\"com.pridalio.android.analytics.appstore\" android:value=\"#store#\"/>")
					.append(" is missing in AndroidManifest.xml")
					.toString());

			return Analytics.E_MANIFEST_APPSTORE_MISSING;
		}

		// Stored before the host overrides are attempted, so the appstore value is kept even if no
		// override is applied.
		mSettingInformation.put(KEY_APP_STORE, storeValue);

		try {
			ApplicationInfo ai =
					context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			// If the manifest has no meta-data at all, metaData is null and the resulting
			// exception falls into the catch below, leaving the default hosts.
			String analyticsServer = ai.metaData.getString("com.pridalio.android.analytics.analyticsServer");
			String promotionServer = ai.metaData.getString("com.pridalio.android.analytics.campaignServer");
			String promotionExecServer = ai.metaData.getString("com.pridalio.android.analytics.campaignExecServer");
			String promotionInfoServer = ai.metaData.getString("com.pridalio.android.analytics.campaignInfocServer");

			// The overrides are all-or-nothing: if any of the four values is empty or missing, the
			// throw skips every put, so the defaults are never partly replaced.
			if (StringUtil.isEmpty(promotionServer)
					|| StringUtil.isEmpty(promotionExecServer)
					|| StringUtil.isEmpty(promotionInfoServer)
					|| StringUtil.isEmpty(analyticsServer)) {
				throw new Exception();
			}

			Tracer.info(TAG, "- Using Alpha Server Setting!!!!");

			mSettingInformation.put(KEY_ANALYTICS_SERVER_HOST, analyticsServer);
			mSettingInformation.put(KEY_PROMOTION_SERVER_HOST, promotionServer);
			mSettingInformation.put(KEY_PROMOTION_SERVER_EXEC_HOST, promotionExecServer);
			mSettingInformation.put(KEY_PROMOTION_SERVER_INFO_HOST, promotionInfoServer);
		}
		catch (Exception e) {
			// Failing to override the hosts is not an error; both paths return S_SUCCESS.
			return Analytics.S_SUCCESS;
		}

		return Analytics.S_SUCCESS;
	}

	public boolean shouldSendExecReferrer() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Treats a missing preference as "N", so this returns true until updateExecReferrer has
		// run once.
		return "N".equalsIgnoreCase(sp.getString("EXEC_REFERRER_SENT", "N"));
	}

	public void updateExecReferrer() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		sp.edit().putString("EXEC_REFERRER_SENT", "Y").apply();
	}

	public void setIntallRefererRecieved() {
		// Marks the install referrer as pending in memory only; the persisted flag changes only
		// when updateInstallReferrer runs.
		mSettingInformation.put(KEY_INSTALL_REFERRER_SENT, "N");
	}

	public void setInstallReferrerAnonymous(String val) {
		mSettingInformation.put(KEY_INSTALL_REFERRER_ANONYMOUS_SENT, val);
	}

	public boolean shouldSendInstallReferrer() {
		// Unlike the other flags, this key is put in the map only when a referrer URL is stored
		// and unsent, or by setIntallRefererRecieved. Otherwise get returns null and the result is
		// false.
		return "N".equalsIgnoreCase(mSettingInformation.get(KEY_INSTALL_REFERRER_SENT));
	}

	public boolean shouldSendLocalInstallReferrer() {
		return "N".equalsIgnoreCase(mSettingInformation.get(KEY_LOCAL_INSTALL_REFERRER_SENT));
	}

	public void updateLocalInstallReferrer(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(KEY_LOCAL_INSTALL_REFERRER_SENT, "Y").apply();
		mSettingInformation.put(KEY_LOCAL_INSTALL_REFERRER_SENT, "Y");
	}

	public boolean shouldSendInstallReferrerAnonymous() {
		return "N".equalsIgnoreCase(mSettingInformation.get(KEY_INSTALL_REFERRER_ANONYMOUS_SENT));
	}

	public String getInstallReferrer() {
		// Reads the same preference key that verifyInstallReferrer checks, returning "unknown"
		// when nothing has been stored.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString("INSTALL_REFERRER_URL", "unknown");
	}

	public void updateInstallReferrerAnonymous(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(KEY_INSTALL_REFERRER_ANONYMOUS_SENT, "Y").apply();
		mSettingInformation.put(KEY_INSTALL_REFERRER_ANONYMOUS_SENT, "Y");
	}


	public boolean shouldSendInstallReferrerFacebookAnonymous() {
		return "N".equalsIgnoreCase(mSettingInformation.get(KEY_FACEBOOK_DEEPLINK_INFO_ANONYMOUS_SENT));
	}

	public String getInstallReferrerFacebook() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString("FACEBOOK_DEEPLINK_INFO", "unknown");
	}

	public void updateInstallReferrerFacebookAnonymous(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(KEY_FACEBOOK_DEEPLINK_INFO_ANONYMOUS_SENT, "Y").apply();
		mSettingInformation.put(KEY_FACEBOOK_DEEPLINK_INFO_ANONYMOUS_SENT, "Y");
	}

	public void updateInstallReferrer(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Persists under the literal "INSTALL_REFERRER_SENT", the key verifyInstallReferrer reads,
		// while the in-memory flag uses KEY_INSTALL_REFERRER_SENT.
		sp.edit().putString("INSTALL_REFERRER_SENT", "Y").apply();
		mSettingInformation.put(KEY_INSTALL_REFERRER_SENT, "Y");
	}

	public void updateFacebookDeeplinkInfoSent(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(KEY_FACEBOOK_DEEPLINK_INFO_SENT, "Y").apply();
		mSettingInformation.put(KEY_FACEBOOK_DEEPLINK_INFO_SENT, "Y");
	}

	public boolean shouldSendFacebookDeeplinkInfo() {
		return "N".equalsIgnoreCase(mSettingInformation.get(KEY_FACEBOOK_DEEPLINK_INFO_SENT));
	}


	public boolean shouldSendInstallAnonymous() {
		return "N".equalsIgnoreCase(mSettingInformation.get(KEY_INSTALL_ANONYMOUS_SENT));
	}

	public void updateInstallAnonymous(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putString(KEY_INSTALL_ANONYMOUS_SENT, "Y").apply();
		mSettingInformation.put(KEY_INSTALL_ANONYMOUS_SENT, "Y");
	}

	public void updateUserAdvertisingId(Context context, String deviceId, boolean canPromotion) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_ADVERTISING_ID, deviceId);
		editor.putBoolean(KEY_PROMOTION_ENABLE, canPromotion);
		// Written asynchronously with apply, but the fields below are updated at once, so
		// getDeviceId sees the new id immediately.
		editor.apply();
		mDeviceId = deviceId;
		mCanPromotion = canPromotion;

		Tracer.debug(TAG, "deviceId: " + mDeviceId + ", promotion: " + mCanPromotion);
	}

	public String getDeviceId() {
		// Loads from preferences only while the cached id is empty. A stored empty id is therefore
		// re-read on each call.
		if (StringUtil.isEmpty(mDeviceId)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			mDeviceId = sp.getString(KEY_ADVERTISING_ID, "");
			// Also refreshes the promotion switch, so isPromotionEnabled reflects stored state
			// only after getDeviceId or updateUserAdvertisingId has run.
			mCanPromotion = sp.getBoolean(KEY_PROMOTION_ENABLE, true);
		}
		return mDeviceId;
	}

	public boolean isPromotionEnabled() {
		return mCanPromotion;
	}

	private void verifyInstallReferrer(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String referrerUrl = sp.getString("INSTALL_REFERRER_URL", "unknown");
		String sent = sp.getString("INSTALL_REFERRER_SENT", "N");
		Tracer.debug(TAG, "referrer url: " + referrerUrl + ", sent:" + sent);
		// The URL and its flag are copied into the map only when a referrer was stored and not yet
		// sent. Otherwise both keys stay absent.
		if (!referrerUrl.equalsIgnoreCase("unknown") && "N".equalsIgnoreCase(sent)) {
			mSettingInformation.put(KEY_INSTALL_REFERRER_URL, referrerUrl);
			mSettingInformation.put(KEY_INSTALL_REFERRER_SENT, sent);
		}

		// Each remaining flag is always copied, with "N" when the preference is absent, so a fresh
		// install reports each of these events as pending.
		sent = sp.getString(KEY_LOCAL_INSTALL_REFERRER_SENT, "N");
		mSettingInformation.put(KEY_LOCAL_INSTALL_REFERRER_SENT, sent);

		sent = sp.getString(KEY_INSTALL_ANONYMOUS_SENT, "N");
		mSettingInformation.put(KEY_INSTALL_ANONYMOUS_SENT, sent);

		sent = sp.getString(KEY_FACEBOOK_DEEPLINK_INFO_SENT, "N");
		mSettingInformation.put(KEY_FACEBOOK_DEEPLINK_INFO_SENT, sent);

		sent = sp.getString(KEY_FACEBOOK_DEEPLINK_INFO_ANONYMOUS_SENT, "N");
		mSettingInformation.put(KEY_FACEBOOK_DEEPLINK_INFO_ANONYMOUS_SENT, sent);
	}

	/**
	 * 애플리케이션에 다음 권한 등록여부를 확인한다.<br>
	 * ACCESS_NETWORK_STATE<br>
	 * INTERNET<br>
	 * READ_PHONE_STATE<br>
	 * ACCESS_WIFI_STATE<br>
	 *
	 */
	private void verifyApplicationPermission(Context context) {
		if (mContext != context)
			mContext = null;
		mContext = context;
		HashMap<String, Integer> possibleManifestCheck = new HashMap<String, Integer>();
		possibleManifestCheck.put(android.Manifest.permission.ACCESS_NETWORK_STATE, context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE));
		possibleManifestCheck.put(android.Manifest.permission.INTERNET, context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET));
		possibleManifestCheck.put(android.Manifest.permission.READ_PHONE_STATE, context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE));
		possibleManifestCheck.put(android.Manifest.permission.ACCESS_WIFI_STATE, context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE));

		Set<Map.Entry<String, Integer>> entryset = possibleManifestCheck.entrySet();
		Iterator<Map.Entry<String, Integer>> iterator = entryset.iterator();
		Map.Entry<String, Integer> entry;

		// 권한이 하나라도 허용된 경우 디스크캐시 사용을 표시
		while (iterator.hasNext()) {
			entry = iterator.next();
			if (entry.getValue() == PackageManager.PERMISSION_GRANTED) {
				mSettingInformation.put(KEY_CAN_DISKCACHE, "Y");
				if (entry.getKey().equalsIgnoreCase(android.Manifest.permission.READ_PHONE_STATE)) {
				}
			}
		}
	}

	/**
	 * 요청받은 컨텍스트를 이용하여 현재 기기의 방향 정보를 가져온다.<br>
	 * 애플리케이션 설정 시 사용된다.<br>
	 *
	 * @param context 애플리케이션 컨텍스트
	 * @return 기기의 방향정보
	 */
	public int getDeviceOrientation(Context context) {
		// Returns the Surface rotation constant of the default display, not a portrait or
		// landscape value.
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	public String getExecReferrer() {
		String referrerUrl = PreferenceManager.getDefaultSharedPreferences(mContext).getString("EXEC_REFERRER_URL", "unknown");
		// Maps both null and the "unknown" default to an empty string, so callers can send the
		// value as-is.
		if (referrerUrl == null || referrerUrl.equalsIgnoreCase("unknown"))
			return "";
		return referrerUrl;
	}

	/**
	 * 요청받은 컨텍스트를 이용하여 현재 기기의 방향 정보를 가져온다.<br>
	 * 애플리케이션 설정 시 사용된다.<br>
	 *
	 */
	private void readDeviceOrientation(Context context) {
		mDeviceOrientation = getDeviceOrientation(context);
	}

	/**
	 * 기기의 UUID 를 반환한다. 저장된 값이 없으면 새로 생성하여 저장한다.<br>
	 *
	 * @return 기기의 UUID 정보
	 */
	public String getDeviceUUID() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		String deviceUUID = sp.getString("DEVICE_UUID", null);
		if (deviceUUID == null) {
			Tracer.debug(TAG, "Device UUID is empty. Generate new UUID");
			// Generated once and persisted, so later calls return the same UUID until the app's
			// preferences are cleared.
			deviceUUID = UUID.randomUUID().toString();
			sp.edit().putString("DEVICE_UUID", deviceUUID).apply();
		}
		Tracer.debug(TAG, "Device UUID : " + deviceUUID);
		return deviceUUID;
	}

	/**
	 * 유일한 Settings를 반환한다.
	 *
	 * @return Settings 객체
	 */
	public static Settings getInstance() {
		// Can be called before initialize. Methods that read preferences through mContext need
		// initialize to have run first.
		return sInstance;
	}
}
