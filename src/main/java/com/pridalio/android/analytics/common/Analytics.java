/*
 * Keeps the SDK's global state in static fields and turns each trace call into a request map that
 * is queued on RequestManager. initializeSdk runs once and stores the app identifiers in Settings.
 * Nothing is sent until the SDK is initialized, device information has been collected and, if
 * enabled, a logging user id has been set. At that point sendKeepingTrace sends the start and
 * activation events a single time. traceActivation and traceDeactivation count visible activities,
 * opening the session and heartbeat when the count goes to one and closing them when it drops to
 * zero. Install and referrer events are gated by one-time Settings flags, which are updated only
 * after a send succeeds.
 */
package com.pridalio.android.analytics.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.InformationUtil;
import com.pridalio.android.analytics.common.utils.NetworkUtil;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.TimeLapseRecorder;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.googleplayservices.GooglePlayServicesManager;
import com.pridalio.android.analytics.heartbeat.HeartBeatManager;
import com.pridalio.android.analytics.model.RequestData;

import java.util.HashMap;

public class Analytics {
	
	private static final String TAG = "Analytics";

	private static final String VERSION = "1.5.1";

	/**
	 * Timer keys for TimeLapseRecorder. The activation timer measures one activity's visible time,
	 * and the start timer is what traceDeactivation falls back to when no activation timer is
	 * running.
	 */
	static final String DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE = "DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE";
	static final String DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH = "DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH";

    public static final int S_SUCCESS = 0;
	
	/**
	 * Returned in place of S_SUCCESS by a second initializeSdk call. It counts as success, but
	 * nothing is reinitialized.
	 */
	public static final int W_ALREADY_INITIALIZED = 0x00001000;

	// exception error : etc
	public static final int E_GOOGLE_PLAY_SERVICE_ERROR = 0x00002000;
	public static final int E_UNSUPPORTED_ANDROID_VERSION = 0x00002001;
	
	// exception error : check parameter
	public static final int E_NOT_INITIALIZED = 0x00008000;				// initializeSDK()
	public static final int E_SESSION_CLOSED = 0x00008001;				// trackActivation()
	public static final int E_INVALID_PARAMS = 0x00008002;				// parameter
	public static final int E_ALREADY_EXISTS = 0x00008003;
	public static final int E_INTERNAL_ERROR = 0x00008004;
	public static final int E_INSUFFICIENT_OPERATION = 0x00008005;
	public static final int E_APP_ID_IS_EMPTY = 0x00008006;
	public static final int E_ENTERPRISE_ID_IS_EMPTY = 0x00008007;
	public static final int E_APP_VERSION_IS_EMPTY = 0x00008008;
	public static final int E_TOKEN_EMPTY = 0x00008009;
	public static final int E_ACTIVITY_EMPTY = 0x0000800A;
	public static final int E_LOGGING_USER_ID_IS_EMPTY = 0x0000800B;
	public static final int E_MANIFEST_APPSTORE_MISSING = 0x0000800C;
	
	// campaign error	
	public static final int E_CAMPAIGN_SHOW_EXPIRED = 0x00007000;
	public static final int E_CAMPAIGN_SHOW_ALREADY = 0x00007001;
	public static final int E_CAMPAIGN_SHOW_PENDING = 0x00007002;
	public static final int E_CAMPAIGN_SHOW_FAIL = 0x00007003;
	public static final int E_CAMPAIGN_SHOW_BLOCKED = 0x00007004;
	public static final int E_CAMPAIGN_NOTEXIST = 0x00007005;
	public static final int E_CAMPAIGN_DISABLED = 0x00007006;			// whole campaign disabled
	public static final int E_CAMPAIGN_USER_ID_IS_EMPTY = 0x00007007;
	
	/**
	 * Set by startSession and cleared by endSession. traceAction refuses to queue anything while
	 * it is false.
	 */
	static boolean sSessionStarted;
	/**
	 * Becomes true only at the end of a fully successful initializeSdk, so any early return there
	 * leaves the SDK uninitialized and a later call can try again.
	 */
	static boolean sInitialized;
	/**
	 * Number of activated but not yet deactivated activities. It is changed only under sLock in
	 * activate and deactivate, and deactivate clamps it at zero.
	 */
	static int sMonitoringActivityCount = 0;
	static boolean isDebugging = false;
	/**
	 * Copy of the initializeSdk option. When false, setUserId stores the id but does not mark it
	 * set or push the pending traces.
	 */
	static boolean sUseLoggingUserId;
	/**
	 * Set once the advertising id (or another id) has been stored as campaign_userId.
	 * readyForPromotion requires it.
	 */
	static boolean sCampginUserIdSetted = false;
	/**
	 * Set only from the collectDeviceId callback, and only if the SDK was initialized by then.
	 */
	static boolean sDeviceIdCollected = false;
	/**
	 * Starts as the inverse of useLoggingUserId, so with the option off readyForTrace does not
	 * wait for setUserId.
	 */
	static boolean sLoggingUserIdSetted = false;
	private static Intent mPushIntent;
	/**
	 * Latches after a push user id has been traced successfully, which stops deliverPushUserId
	 * from sending it again.
	 */
	static boolean sDeliveredPushUserId = false;
	/**
	 * Guards sendKeepingTrace so that its start and activation events go out only once per
	 * process.
	 */
	static boolean sKeepingTraceSended = false;

	/**
	 * Application context captured by initializeSdk. It stays null before that call, and
	 * executeTraceRefferer returns early when it is null.
	 */
	static Context sApplicationContext;
	static int mDeviceOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
	/**
	 * Monitor shared by activate and deactivate so that the count change and the session start or
	 * end happen together.
	 */
	static Object sLock = new Object();
	
	public static Context getApplicationContext() {
		return sApplicationContext;
	}
	
	public static void setDebugMode(boolean isDebug) {
		isDebugging = isDebug;
	}
	
	public static boolean getDebugMode() {
		return isDebugging;
	}
	
	public static boolean readyForTraceWithoutLoggingId() {
		return sInitialized && sDeviceIdCollected;
	}
	
	public static boolean readyForTrace() {
		Tracer.debug(TAG, "Ready for Trace : init=" + sInitialized + " / didCollect=" + sDeviceIdCollected + " / setUserId=" + sLoggingUserIdSetted );
		return sInitialized && sDeviceIdCollected && sLoggingUserIdSetted;
	}
	
	public static boolean readyForPromotion() {
		return sInitialized && sDeviceIdCollected && sCampginUserIdSetted && isActive();
	}
	
	public static boolean isLoggingUserIdSetted() {
		Tracer.debug(TAG, "Logging User ID Setted : " + sLoggingUserIdSetted);
		return sLoggingUserIdSetted;
	}
	
    // ------------------------------------------------------------------------
    //
    // INITIALIZATION
    //
    // ------------------------------------------------------------------------
	
	/**
	 *
	 * Initialize all elements to log.
	 *
	 * This method should be called only once in the entire session.
	 * 응용프로그램 진입시 한번 호출하면 된다.
	 *
	 * @param 	context	Context which is to be initialized.
	 *
	 * @param 	appId	Game Analytics 웹사이트에서 발급받은 appId.
	 * @param 	enterpriseId	엔터프라이즈ID.
	 * @param 	appVersion	앱의 버전.
	 * @param 	useLoggingUserId	옵셔널 값의 로깅아이디관련 설정값.
	 *
	 * @return 	result code
	 * <table>
	 * <tr><td>S_SUCCESS				</td>	<td>0x00000000</td>	<td>SUCCESS						</td></tr>
	 * <tr><td>W_ALREADY_INITIALIZED	</td>	<td>0x00001000</td>	<td>일반 성공, 초기화가 이미 된 경우	</td></tr>
	 * <tr><td>E_GOOGLE_PLAY_SERVICE_ERROR</td>	<td>0x00002000</td>	<td>GooglePlay 설정되지 않았음</td></tr>
	 * <tr><td>E_UNSUPPORTED_ANDROID_VERSION</td>	<td>0x00002001</td>	<td>지원되지 않는 안드로이드 버전	</td></tr>
	 * <tr><td>E_APP_ID_IS_EMPTY		</td>	<td>0x00008006</td>	<td>appId is empty					</td></tr>
	 * <tr><td>E_ENTERPRISE_ID_IS_EMPTY	</td>	<td>0x00008007</td>	<td>enterpriseId is empty 			</td></tr>
	 * <tr><td>E_APP_VERSION_IS_EMPTY	</td>	<td>0x00008008</td>	<td>appversion is empty			</td></tr>
	 * </table>
	 *
	 */
	public static int initializeSdk(final Context context, final String appId, final String enterpriseId,
			final String appVersion, final boolean useLoggingUserId) {
		
		// Overwritten by the Settings result below. It stays S_SUCCESS only if Settings
		// initializes cleanly.
		int result = S_SUCCESS;
		
		// A second call skips the whole body and yields W_ALREADY_INITIALIZED.
		if (!sInitialized) {
			Tracer.notice(TAG, "Analytics SDK Version : " + Analytics.getVersion());
			Tracer.notice(TAG, "*********** initializSdk start **********");
			Tracer.debug(TAG, "- Analytics SDK Version : " + Analytics.getVersion());
			Tracer.debug(TAG, "- App ID : " + appId);
			Tracer.debug(TAG, "- Company ID : " + enterpriseId);
			Tracer.debug(TAG, "- App Version : " + appVersion);
			
			// API levels below GINGERBREAD_MR1 are rejected before any state is touched.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
				Tracer.debug(TAG, "os version " + Build.VERSION.SDK_INT + " " +  getResultMessage(E_UNSUPPORTED_ANDROID_VERSION));
				Tracer.debug(TAG, "*********** initializSdk end (fail) **********");
				return E_UNSUPPORTED_ANDROID_VERSION;
			}
			
			// Stores the application context rather than the caller's context, because later
			// background work and preference reads run after the caller's activity may be gone.
			sApplicationContext = context.getApplicationContext();

			Settings settings = Settings.getInstance();
			// The network, request and device-information setup below runs even when Settings
			// failed. The failure is returned only after that setup.
			result = settings.initialize(sApplicationContext);
			NetworkUtil.initialize(context);
			RequestManager.initialize(sApplicationContext);
			InformationUtil.collectDeviceInformation(context);

			if (result != S_SUCCESS) {
				Tracer.debug(TAG, "*********** initializSdk end (fail) **********");
				return result;
			}   
			
			// set option
			if (useLoggingUserId) {
				settings.setValueForKey("useLoggingUserId", "Y");
			} else {
				settings.setValueForKey("useLoggingUserId", "N");
			}
			
			// set base data
			settings.setValueForKey("appId", appId);
			// Each identifier is read back from Settings, and a null read ends initialization with
			// the matching E_ code. The values already written stay in Settings, but sInitialized
			// stays false.
			settings.setValueForKey("enterpriseId", enterpriseId);
			settings.setValueForKey("appVersion", appVersion);
			
			// check appId
			if (settings.getObjectForKey("appId") == null) {
				return E_APP_ID_IS_EMPTY;
			}
			
			// check enterprise id
			if (settings.getObjectForKey("enterpriseId") == null) {
				return E_ENTERPRISE_ID_IS_EMPTY;
			}
			
			// check appVersion
			if (settings.getObjectForKey("appVersion") == null) {
				return E_APP_VERSION_IS_EMPTY;
			}

			// check google play service
			if (!GooglePlayServicesManager.keepGoing(sApplicationContext)) {
				// GooglePlayServicesManager.keepGoing decides whether the SDK can run. A false
				// result leaves the SDK uninitialized.
				return E_GOOGLE_PLAY_SERVICE_ERROR;
			}
			
	       	//set flags
        	sInitialized = true;
        	// Example: useLoggingUserId=false gives sLoggingUserIdSetted=true, so readyForTrace
        	// only waits for device collection.
        	sLoggingUserIdSetted = !useLoggingUserId;
			sUseLoggingUserId = useLoggingUserId;
			
			Tracer.notice(TAG, "- Use Logging Flag : " + settings.getObjectForKey("useLoggingUserId"));
			Tracer.debug(TAG, "- Log Server : " + settings.getObjectForKey("serverHost"));
			Tracer.debug(TAG, "- Promotion List Server : " + settings.getObjectForKey("promotionHost"));
			Tracer.debug(TAG, "- Promotion Exec Server : " + settings.getObjectForKey("promotionExecHost"));
			Tracer.debug(TAG, "- Promotion Info Server : " + settings.getObjectForKey("toastPromotionInfoHost"));
			
			// The advertising id is fetched on a separate thread, so initializeSdk returns before
			// it is known. Without a logging user id, the advertising id becomes the campaign user
			// id, which readyForPromotion needs.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final GooglePlayServicesManager manager = GooglePlayServicesManager.getInstance();
					final String advertisingId = manager.getAdvertiseID(context);
					
					// default cases
					if (!useLoggingUserId) {
						setCampaignUserId(advertisingId);				
					}
				}
			}).start();
			
		} else {
			result = W_ALREADY_INITIALIZED;
		}

		Tracer.notice(TAG, "*********** initializSdk end (success) **********");
		
		return result;
	}
	
	/**
	 * Returns the first failing gate in this order: missing logging user id (only when the option
	 * is "Y"), then not initialized, then no active activity.
	 */
	protected static int checkLoggingUserId() {
		if( Settings.getInstance().getObjectForKey("useLoggingUserId").equals("Y") ) {
			if(!isLoggingUserIdSetted() ){
				return E_LOGGING_USER_ID_IS_EMPTY;
			}
		}

	    if (!isInitialized()) {
	        return E_NOT_INITIALIZED;
	    }
	    
	    if (!isActive()) {
	    	return E_SESSION_CLOSED;
	    }
	    
	    return S_SUCCESS;
	}
	
	/**
	 * sets logging user id.
	 * 
	 * @param userId	해당 게임 사이트에서 발급된 context 로깅아이디
	 * @param ignoreLoggingIdSetting	only written to the log.
	 */
	public static int setUserId(final String userId, boolean ignoreLoggingIdSetting) {
        // The second parameter only appears in this log line. The id is stored even when
        // useLoggingUserId is off.
        Tracer.notice(TAG, "Set User ID : " + userId + " / "  + ignoreLoggingIdSetting);
        if(!isInitialized()) {
        	return E_NOT_INITIALIZED;
        }
		
		setLoggingUserId(userId);
		
		// With the logging user id option off, the id is recorded, but the flag is not set and the
		// keeping trace is not triggered here.
		if(!sUseLoggingUserId) return S_SUCCESS;
		
		// Setting the flag first lets readyForTrace pass inside sendKeepingTrace, provided the
		// device information has already been collected.
		sLoggingUserIdSetted = true;
		sendKeepingTrace();

		return S_SUCCESS;
	}
	
	/**
	 * Passes the id to InformationUtil, which supplies the "uid" field of every event. Any return
	 * code is ignored by setUserId.
	 */
	private static int setLoggingUserId(final String userId) {
        Tracer.notice(TAG, "setLoggingUserId(" + userId + ")");

        if (!isInitialized()) {
        	return E_NOT_INITIALIZED;
        }

		InformationUtil.setLoggingId(userId);
		
		return S_SUCCESS;
	}
	
	/**
	 * Marks the campaign id as set even when userId is null. Whatever value is passed is stored as
	 * campaign_userId.
	 */
	private static int setCampaignUserId(String userId) {
        Tracer.notice(TAG, "setCampaignUserId(" + userId + ")");

        if (!isInitialized()) {
        	return E_NOT_INITIALIZED;
        }
    	sCampginUserIdSetted = true;
        Settings.getInstance().setValueForKey("campaign_userId", userId);
		return S_SUCCESS;
	}

	/**
	 * Return the standard release API data from setting objects
	 *
	 * composing the basic format defined protocol JSON
	 */
	public static HashMap<String, Object> traceCommonInformation(String action) {
		// Builds the fields shared by every event from Settings, InformationUtil, NetworkUtil and
		// GooglePlayServicesManager. The action code goes in "t". If any getter throws, the
		// exception is logged and the partly filled map is still returned.
		HashMap<String, Object> data = new HashMap<String, Object>();
		Settings settings = Settings.getInstance( );
		String loggingUserId = settings.getObjectForKey("logging_userId");
		
		GooglePlayServicesManager manager = GooglePlayServicesManager.getInstance();
		NetworkUtil networkUtil = NetworkUtil.getInstance();

		try {
			// Add the default information on protocol version
			data.put("pv",			settings.getObjectForKey("protocolVersion"));
			data.put("cid",			settings.getObjectForKey("enterpriseId"));
			data.put("aid",			settings.getObjectForKey("appId"));
			data.put("av",			settings.getObjectForKey("appVersion"));
			data.put("pb",			settings.getObjectForKey("packageName"));
			data.put("rs",			settings.getObjectForKey("resolutionScreen"));

			// Add device information
			data.put("did",		InformationUtil.getDeviceId());
			data.put("ip",		InformationUtil.getClientIp());
			data.put("ts",		InformationUtil.getClientTimeStamp());
			data.put("cc",		InformationUtil.getCountryCode());
			data.put("os",		InformationUtil.getOsType());
			// The logging id stored in Settings is sent as an empty string rather than null.
			data.put("app-uid",	(loggingUserId != null) ? loggingUserId : "");
			data.put("uuid",	InformationUtil.getUUID());
			data.put("uid",	InformationUtil.getLoggingUserId());
			data.put("lc",		InformationUtil.getLocale());
			data.put("dnm",	InformationUtil.getDeviceName());
			data.put("cr",		InformationUtil.getCarrier());
			data.put("osv",		InformationUtil.getOsVersion());
			data.put("tz",	InformationUtil.getTimezone());
			data.put("store",		settings.getObjectForKey("appstore"));
			data.put("nw",        networkUtil.getNetworkType());
			
			// Default "ex" block holding only the track fields. traceStart and traceActivation may
			// replace it with their own "ex" map.
			HashMap<String, Object> ex = new HashMap<String, Object>();
			ex.put("track-id",  manager.getTrackId(sApplicationContext));
			ex.put("track-enable",  manager.getTrackEnable(sApplicationContext));
			data.put("ex", ex);
			
			data.put("t",      action);
		} catch ( Exception e ) {
			Tracer.error(TAG, e.getMessage());
			e.printStackTrace();
		}
		
		return data;
	}

    // ------------------------------------------------------------------------
    //
    // TRACE
    //
    // ------------------------------------------------------------------------
	
	/**
	 * trace application start
	 *
	 * This method should be called when the application (actually the first activity)
	 * starts.
	 *
	 * @return result code
	 * <table>
	 * <tr><td>S_SUCCESS			</td> 	<td>0x00000000</td>	<td>SUCCESS              </td></tr>
	 * <tr><td>E_NOT_INITIALIZED	</td>	<td>0x00008000</td>	<td>SDK가 초기화되지 않음</td></tr>
	 * <tr><td>E_SESSION_CLOSED	</td>	<td>0x00008001</td>	<td>앱과 SDK가 actvation되지 않음</td></tr>
	 * <tr><td>E_INTERNAL_ERROR	</td>	<td>0x00008004</td>	<td>내부적 에러</td></tr>
	 * </table>
	 */
	private static int traceStart() {
		// Opens the session only; the activity itself is counted by the traceActivation that
		// follows.
		int result = startSession();
		// A failure here means the SDK was not initialized, and it is returned before any install
		// event or timer is started.
		if (result != S_SUCCESS) {
			return result;
		}
		// Runs after startSession, because the install events go through traceActionByForce and do
		// not need the session.
		executeTraceInstallation();
		
		// Starts the fallback timer that traceDeactivation reads when no activation timer exists.
		TimeLapseRecorder.getIntance().startTimer(DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH, true);
		
		final Settings settings = Settings.getInstance();
		final GooglePlayServicesManager manager = GooglePlayServicesManager.getInstance();

		try {
			HashMap<String, Object> body = traceCommonInformation("s");
			body.put("ua", settings.getObjectForKey("userAgent"));
			
			HashMap<String, Object> ex = new HashMap<String, Object>();
			ex.put("track-id",  manager.getTrackId(sApplicationContext));
			ex.put("track-enable",  manager.getTrackEnable(sApplicationContext));

			// cam_id, seq
			String cid = settings.getObjectForKey("cid");
			// A campaign id stored from push extras is added as "cpid", with "psq" converted to an
			// Integer "seq". A non-numeric psq throws and turns the result into E_INTERNAL_ERROR.
			// Unlike in traceActivation, cid is not removed here.
			if( cid != null ) {
				ex.put("cpid", cid);
				String seq = settings.getObjectForKey("psq");
				if( seq != null )
					ex.put("seq", Integer.valueOf(seq));
			}
			
			body.put("ex", ex);

			// Requires sSessionStarted, which startSession set at the top of this method.
			result = traceAction(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			e.printStackTrace();
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	/**
	 * Copies the cid, pexe and psq extras of the launching intent into Settings. Only non-null
	 * values overwrite stored ones, and cid is also kept under cid_for_notify, which
	 * traceActivation does not remove.
	 */
	private static void setPushData(Bundle bundle) {
		if( bundle != null ) {
			String cid = bundle.getString("cid");
			if( cid != null ) {
				Settings.getInstance().setValueForKey("cid", cid);
				Settings.getInstance().setValueForKey("cid_for_notify", cid);
			}
			String pexe = bundle.getString("pexe");
			if( pexe != null ) {
				Settings.getInstance().setValueForKey("pexe", pexe);
			}
			String psq = bundle.getString("psq");
			if( psq != null ) {
				Settings.getInstance().setValueForKey("psq", psq);
			}
		}
	}

	// parses the exec referrer ("key_value,key_value,...") into a map
	private static HashMap<String, String> getExecReferrerMap() {
		
		// Returns null unless Settings says the exec referrer should be sent and it is non-empty.
		// A null result tells traceActivation to skip the referrer branch.
		HashMap<String, String> execReferrer = null;
		Settings settings = Settings.getInstance();
		
		if (settings.shouldSendExecReferrer() && settings.getExecReferrer().length() > 0) {
			execReferrer = new HashMap<String, String>();
			String referrer = settings.getExecReferrer();
			Tracer.debug(TAG, "Referrer@Activation : " + referrer);
			
			String[] referrers = referrer.split(",");
			for (String param : referrers) {
				// Only the first two underscore parts are kept. Example: "a_1,b_2_3,c" gives {a=1,
				// b=2}, because "c" has no underscore and is dropped. A repeated key keeps its
				// last value.
				String[] values = param.split("_");
				if (values.length >= 2) {
					execReferrer.put(values[0], values[1]);
				}
			}
		}
		
		return execReferrer;
	}
	
	/**
	 * Reads push extras and the user agent before the initialization check, so a launching intent
	 * is recorded even when it arrives early. The rest of the work needs a fully ready SDK.
	 */
	public static int traceActivation(final Activity activity) {
        Tracer.notice(TAG, "traceActivation(" + activity + ")");

        Bundle bundle;
        // A null activity, as passed by sendKeepingTrace, skips the intent and user-agent work.
        if ( activity != null && activity.getIntent() != null ) {
			bundle = activity.getIntent().getExtras();
			setPushData(bundle);
        	getUserAgent(activity);
		}
		// check whether SDK is initialized or not
		if (!sInitialized) {
			// Returned before any counting, so an uninitialized call is never paired with a
			// counted activation.
			return E_NOT_INITIALIZED;
		}
		
		// When not yet ready, the activation is not counted. Device collection is started instead,
		// and its callback later sends start and activation through sendKeepingTrace. S_SUCCESS is
		// still returned.
		if (!readyForTrace()) {
			collectDeviceId();
			return S_SUCCESS;
		}
		
		// deliver the push user id if not yet delivered
		deliverPushUserId();
		
		// activate
		int result = activate();
		// activate fails only when the SDK is not initialized. On success the count is already
		// raised, and the first activation has opened the session.
		if (result != S_SUCCESS) {
			return result;
		}
		
		// install referrer
		executeTraceRefferer();

		// for facebook deeplink
		sendFacebookDeeplinkInfo();
		
		// Restarts the activation timer that the matching traceDeactivation stops to compute "du".
		TimeLapseRecorder.getIntance().startTimer(DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE, true);		

		final Settings settings = Settings.getInstance();
		final GooglePlayServicesManager manager = GooglePlayServicesManager.getInstance();
		// Read before the try block so that the exec referrer is sent only when no push campaign
		// id is pending.
		final HashMap<String, String> execReferrer = getExecReferrerMap();
		
		try {
			HashMap<String, Object> body = traceCommonInformation("a");
			body.put("ua", settings.getObjectForKey("userAgent"));
			// A pending push campaign id takes priority over the exec referrer. It is sent once as
			// "cpid" and then removed from Settings.
			final String refferer = settings.getObjectForKey("cid");

			// trackId 전송
			if( refferer != null ) {
				HashMap<String, Object> ex = new HashMap<String, Object>();
				ex.put("track-id", manager.getTrackId(sApplicationContext));
				ex.put("track-enable", manager.getTrackEnable(sApplicationContext));
				ex.put("cpid", refferer);
				body.put("ex", ex);
				
				// cid consumed
				settings.removeObjectForKey("cid");

				// seq
				String seq = settings.getObjectForKey("psq");
				// Example: psq "7" is sent as the Integer seq 7 and then removed. A non-numeric
				// value throws before traceAction and gives E_INTERNAL_ERROR.
				if( seq != null ) {
					ex.put("seq", Integer.valueOf(seq));
					settings.removeObjectForKey("psq");
				}
			} else if( execReferrer != null )  {
				// Replaces the default "ex" map with the parsed referrer pairs. updateExecReferrer
				// is then called, which Settings uses for its send-once gate.
				body.put("ex", execReferrer);
				settings.updateExecReferrer();
			}
			// Queued only while a session is open. Otherwise the result is E_SESSION_CLOSED.
			result = traceAction(body);
        	
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	/**
	 * Sends the deeplink string stored in default shared preferences through GameAnalytics, once
	 * for each of two Settings flags. Each flag is updated only when a stored string existed, so a
	 * missing string leaves both sends pending for a later call.
	 */
	public static void sendFacebookDeeplinkInfo() {
		
		Settings settings = Settings.getInstance();
		
		// The anonymous variant is checked first, and both blocks read the same preference value.
		if (settings.shouldSendInstallReferrerFacebookAnonymous()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(sApplicationContext);
			String storedString = preferences.getString("FACEBOOK_DEEPLINK_INFO", null);
			if (storedString != null) {
				Tracer.debug(TAG, "Send facebook deeplink info anonymous : " + storedString);
				GameAnalytics.traceInstallationReferrerByAnonymous(storedString);
				settings.updateInstallReferrerFacebookAnonymous(sApplicationContext);
			}
		}
		
		if (settings.shouldSendFacebookDeeplinkInfo()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(sApplicationContext);
			String storedString = preferences.getString("FACEBOOK_DEEPLINK_INFO", null);
			if (storedString != null) {
				Tracer.debug(TAG, "Send facebook deeplink info : " + storedString);
				GameAnalytics.traceInstallationReferrer(storedString);
				settings.updateFacebookDeeplinkInfoSent(sApplicationContext);
			}
		}
	}
	
	private static void getUserAgent(final Activity activity) {
		String userAgent = Settings.getInstance().getObjectForKey("userAgent");
		// The user agent is cached in Settings, so the WebView is created only while no non-empty
		// value is stored.
		if (userAgent == null || userAgent.length() == 0) {
			Tracer.debug(TAG, "Get UserAgent");
        	// A WebView is created on the UI thread, which makes this lookup asynchronous. The
        	// activation event sent right after the first call can therefore carry a null "ua".
        	activity.runOnUiThread(new Runnable() {
        	   @Override
        	    public void run() {
					String ua = "";
        		    try {
        		    	// get User Agent set
        		    	ua = new WebView(sApplicationContext).getSettings().getUserAgentString();
        		    } catch (Exception e) {
        		    	// On failure a descriptive text with the OS release and device model is
        		    	// stored instead. This also stops later calls from retrying.
        		    	ua = String.format("Fail to get User Agent (OS Version:%s) (Device Model:%s)", android.os.Build.VERSION.RELEASE, android.os.Build.MODEL);
        		    	e.printStackTrace();
        		    }
        		    
        		    Tracer.debug(TAG, "UserAgent : " + ua);
        		    Settings.getInstance().setValueForKey("userAgent",ua);
        	    }   
        	});
		}
	}
	
	/**
	 * trace activity end to calculate activity duration.
	 * 
	 * This method should be paired with traceActivation to correctly monitor duration of application using
	 */
	public static int traceDeactivation(Activity activity) {
        // Unlike traceActivation, this runs without an initialization check until deactivate.
        // traceAction then refuses the "d" event if the SDK is not initialized or no session is
        // open.
        Tracer.notice(TAG, "traceDeactivation(" + activity + ")");

        // stop timer & get duration (activation -> deactivation)
        long activityTime = TimeLapseRecorder.getIntance().stopTimer(DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE);
        // stopTimer returns -1 when the key has no running timer.
        if (activityTime == -1) {
			
        	// fall back to the start timer if there was no activation timer
        	activityTime = TimeLapseRecorder.getIntance().stopTimer(DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH);
		}

		// Pending install-referrer and push-id sends are retried here as well, so they can go out
		// even if the activation path never reached them.
		executeTraceRefferer();
		deliverPushUserId();

		try {
			HashMap<String, Object> body = traceCommonInformation("d");
			// Milliseconds are converted to whole seconds by integer division. For example, 65432
			// becomes 65, and -1 from two missing timers becomes 0.
			body.put("du", activityTime/1000);
			traceAction(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			return E_INTERNAL_ERROR;
		}

		// Called after the event has been queued, so the "d" event still sees the open session
		// when this was the last activity.
		return deactivate();
	}
	
	/**
	 * Synchronized so that the device-collection callback and setUserId cannot both pass the
	 * once-only gate and send the start and activation events twice.
	 */
	private static synchronized void sendKeepingTrace() {
		Tracer.debug(TAG, "Send Keeping Trace");
		// The anonymous install, anonymous referrer and push-id sends need only initialization and
		// device collection, not a logging user id.
		if( readyForTraceWithoutLoggingId() ) {
			executeTraceInstallationAnonymous();
			executeTraceInstallationReferrerAnonymous();
			deliverPushUserId();
			
		}
		
		// Runs once per process, after the last gate opens. traceStart opens the session,
		// traceActivation(null) counts one activity, and the heartbeat is started again.
		if( readyForTrace() && sKeepingTraceSended == false) {
			traceStart();
			traceActivation(null);
			sendFacebookDeeplinkInfo();
			HeartBeatManager.getInstance().start();
			sKeepingTraceSended = true;
		}
	}
	
	/**
	 * Starts the asynchronous device collection. Its callback marks collection done and retries
	 * the pending traces.
	 */
	private static void collectDeviceId() {
		InformationUtil.collectDeviceInformation(sApplicationContext, new InformationUtil.IOnLoadInformation() {
			public void onComplete() {
				// A callback that arrives while the SDK is uninitialized is ignored, so
				// sDeviceIdCollected stays false.
				if (sInitialized) {
					sDeviceIdCollected = true;
					sendKeepingTrace();
				}
			}
		} );
	}
	
    // ------------------------------------------------------------------------
    //
    // TRACE - EVENT
    //
    // ------------------------------------------------------------------------

	public static int traceInstallation() {
		// Builds the install event "i" with the user agent. It uses traceActionByForce so that it
		// can be queued before any session exists.
		Settings settings = Settings.getInstance();
		
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("i");
			body.put("ua", settings.getObjectForKey("userAgent"));

			// traceActionByForce starts RequestManager when no session is open, instead of
			// rejecting the event.
			result = traceActionByForce(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	/**
	 * The install path is sent as "inpath" on event "ir". It is forced, so it does not need an
	 * open session.
	 */
	public static int traceInstallationReferrer(String installPath) {
		Settings settings = Settings.getInstance();
		
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("ir");
			body.put("ua", settings.getObjectForKey("userAgent"));
			body.put("inpath", installPath);

			result = traceActionByForce(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	/**
	 * Anonymous form of the referrer event, with "iar" as the action code.
	 */
	public static int traceInstallationReferrerByAnonymous(String installPath) {
		Settings settings = Settings.getInstance();
		
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("iar");
			body.put("ua", settings.getObjectForKey("userAgent"));
			body.put("inpath", installPath);

			result = traceActionByForce(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	/**
	 * Anonymous install event "ia". It is sent only through executeTraceInstallationAnonymous.
	 */
	private static int traceInstallationByAnonymous() {
		Settings settings = Settings.getInstance();
		
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("ia");
			body.put("ua", settings.getObjectForKey("userAgent"));

			result = traceActionByForce(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	/**
	 * Sends the install event once, and only when an appstore value is configured. The Settings
	 * flag is updated only on success, so a failed queue is retried on the next start.
	 */
	private static void executeTraceInstallation() {
		Settings settings = Settings.getInstance();

		String store = settings.getObjectForKey("appstore");
		if (store != null && settings.shouldSendLocalInstallReferrer()) {
			if (traceInstallation() == S_SUCCESS) {
				Tracer.debug(TAG, "install trace success!! ... store: " + store);
				settings.updateLocalInstallReferrer(sApplicationContext);
			}
		}
		
		// The referrer send follows the install send. Both are repeated by traceActivation and
		// traceDeactivation until they succeed.
		executeTraceRefferer();
	}
	
	private static void executeTraceRefferer() {
		Settings settings = Settings.getInstance();

		if (settings.shouldSendInstallReferrer()) {
			// Nothing is sent before initializeSdk has stored the context.
			if (sApplicationContext == null)
				return;
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(sApplicationContext);
			// A missing preference reads as "unknown", which is treated the same as an empty
			// referrer and not sent.
			String installPath = preferences.getString("INSTALL_REFERRER_URL", "unknown");

			if (installPath != null && !installPath.equalsIgnoreCase("unknown")) {
				// The flag is updated only after the event was queued successfully, so a failure
				// leaves the referrer pending for the next call.
				if (traceInstallationReferrer(installPath) == S_SUCCESS) {
					Tracer.notice(TAG, "install referrer trace success!! ... install path: " + installPath);
					settings.updateInstallReferrer(sApplicationContext);
				}
			} else {
				Tracer.debug(TAG, "install referrer is empty. do not send.");
			}
		}
	}
	
	private static void executeTraceInstallationAnonymous() {
		Settings settings = Settings.getInstance();

		String store = settings.getObjectForKey("appstore");
		// Needs both the local install flag and the anonymous install flag. Only the anonymous
		// flag is updated here, which leaves the named install in executeTraceInstallation still
		// pending.
		if (store != null && settings.shouldSendLocalInstallReferrer()
							&& settings.shouldSendInstallAnonymous()) {
			if (traceInstallationByAnonymous() == S_SUCCESS) {
				Tracer.debug(TAG, "install anonymous trace success!! ... store: " + store);
				settings.updateInstallAnonymous(sApplicationContext);
			}
		}
	}
	
	/**
	 * Sends up to two anonymous referrer events: first the stored install referrer, then the
	 * stored deeplink referrer. Each has its own once-only Settings flag.
	 */
	private static void executeTraceInstallationReferrerAnonymous() {
		Settings settings = Settings.getInstance();
		
		if (settings.shouldSendInstallReferrerAnonymous()) {
			String preferenceVal = settings.getInstallReferrer();

			if (preferenceVal != null && !preferenceVal.equalsIgnoreCase("unknown")) {
				if (traceInstallationReferrerByAnonymous(preferenceVal) == S_SUCCESS) {
					Tracer.debug(TAG, "install referrer anonymous trace success!! ... installationPath : " + preferenceVal);
					settings.updateInstallReferrerAnonymous(sApplicationContext);
				}
			} else {
				Tracer.debug(TAG, "install referrer anonymous is empty. do not send.");
				// Returning here also skips the deeplink block below while the install referrer is
				// pending but still missing.
				return;
			}
		}
		
		// for facebook's deeplink information
		if (settings.shouldSendInstallReferrerFacebookAnonymous()) {
			// Uses the same "unknown" convention as the install referrer. The flag is updated only
			// on a successful send.
			String preferenceVal = settings.getInstallReferrerFacebook();
			
			if (preferenceVal != null && !preferenceVal.equalsIgnoreCase("unknown")) {
				if (traceInstallationReferrerByAnonymous(preferenceVal) == S_SUCCESS) {
					Tracer.debug(TAG, "install referrer anonymous facebook trace success!! ... installationPath : " + preferenceVal);
					settings.updateInstallReferrerFacebookAnonymous(sApplicationContext);
				}
			} else {
				Tracer.debug(TAG, "install referrer anonymous facebook is empty. do not send.");
			}
		}
	}

	/**
	 * The push user id is sent as "tk" on event "k", which is forced so it does not need a
	 * session.
	 */
	public static int tracePushUserId(String pushUserId) {
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("k");
			body.put("tk", pushUserId);

			result = traceActionByForce(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	/**
	 * Campaign events need an open session through traceAction. They differ only in the action
	 * code ("c", "h", "w", "x" or "wc") and all carry the id as "cpid".
	 */
	public static int traceCampaignClick(String cpid) {
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("c");
			
			body.put("cpid", cpid);

			result = traceAction(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	public static int traceCampaignAchievement(String cpid) {
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("h");
			
			body.put("cpid", cpid);

			result = traceAction(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	public static int traceCampaignReward(String cpid) {
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("w");
			
			body.put("cpid", cpid);

			result = traceAction(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	public static int traceCampaignExposure(String cpid) {
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("x");
			
			body.put("cpid", cpid);

			result = traceAction(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
	
	public static int traceRewardClick(String cpid) {
		int result = S_SUCCESS;

		try {
			HashMap<String, Object> body = traceCommonInformation("wc");
			
			body.put("cpid", cpid);

			result = traceAction(body);
		} catch (Exception e) {
			Tracer.error(TAG, e.getMessage());
			result = E_INTERNAL_ERROR;
		}

		return result;
	}
    // ------------------------------------------------------------------------
    //
    //-------------------------------------------------------------------------

	/**
	 * Start a new session and heartbeat check.
	 */
	private static int startSession() {

		// Both session calls check only initialization. activate calls this when the count reaches
		// one, and traceStart calls it directly.
		if (!sInitialized)
			return E_NOT_INITIALIZED;

		
		// RequestManager and the heartbeat are both started here. endSession stops only the
		// heartbeat, so queued requests keep flowing after the last activity closes.
		RequestManager.getInstance().start();
		HeartBeatManager.getInstance().start();
		
		sSessionStarted = true;
		
		return S_SUCCESS;
	}
	
	/**
	 * Terminate the current session and heartbeat check.
	 */
	private static int endSession() {
		// Returned only when the SDK is not initialized.
		if (!sInitialized)
			return E_NOT_INITIALIZED;

		HeartBeatManager.getInstance().stop();		

		sSessionStarted = false;
		return S_SUCCESS;
	}
	
	/**
	 * Reference count of active screens. Example: two activations give a count of 2, one
	 * deactivation leaves 1 with the session open, and the next one reaches 0 and ends the
	 * session.
	 */
	private static int activate() {
		if (!sInitialized)
			return E_NOT_INITIALIZED;
		
		synchronized (sLock) {
	    	sMonitoringActivityCount++;
	        Tracer.debug(TAG, "Active : " + sMonitoringActivityCount);
	    	// Only the 0 to 1 transition starts a session, so further activations do not restart
	    	// RequestManager or the heartbeat.
	    	if (sMonitoringActivityCount == 1) {
	    		startSession();
			}
		}
		
		return S_SUCCESS;
	}

	/**
	 * Decrements the same count under the same lock, so it pairs with activate even when the calls
	 * come from different threads.
	 */
	private static int deactivate() {
		if (!sInitialized)
			return E_NOT_INITIALIZED;

		synchronized (sLock) {
			sMonitoringActivityCount--;
	        Tracer.debug(TAG, "Deactive : " + sMonitoringActivityCount);
	        // Using <= and resetting to 0 means an extra deactivation, for example one whose
	        // activation was never counted, cannot push the count negative.
	        if (sMonitoringActivityCount <= 0) {
	    		endSession();
	        	sMonitoringActivityCount = 0;
	        }
		}
		return S_SUCCESS;
	}

	/**
	 * Shared tail of every session-bound event. It tags the map with the debug flag and the SDK
	 * version in "kv", wraps it in RequestData and queues it.
	 */
	protected static int traceAction(HashMap<String, Object> map) {
		if (!sInitialized)
			return E_NOT_INITIALIZED;

		// E_SESSION_CLOSED is returned while no session is open, for example before traceStart or
		// after the last deactivation.
		if (!sSessionStarted)
			return E_SESSION_CLOSED;

		if( GameAnalytics.getDebugMode() == true )
			map.put("debug",  "on");
		
		map.put("kv", getVersion());
		
		// A null RequestData means the map could not be turned into a request, which is reported
		// as E_INVALID_PARAMS and nothing is queued.
		RequestData data = RequestData.createWithMapData(map);
		if (data != null) {
			RequestManager.getInstance().addRequest(data);
		} else {
			return E_INVALID_PARAMS;
		}
		
		return S_SUCCESS;
	}
	
	/**
	 * Same as traceAction, except that a closed session starts RequestManager instead of failing.
	 * This lets install, referrer and push-id events be sent outside a session.
	 */
	protected static int traceActionByForce(HashMap<String, Object> map) {
		if (!sInitialized)
			return E_NOT_INITIALIZED;

		// sSessionStarted is left false, so later session-bound events are still rejected until a
		// real session starts.
		if (!sSessionStarted) {
			RequestManager.getInstance().start();
		}
		
		if( GameAnalytics.getDebugMode() == true )
			map.put("debug",  "on");
		
		map.put("kv", getVersion());
		
		RequestData data = RequestData.createWithMapData(map);
		if (data != null) {
			RequestManager.getInstance().addRequest(data);
		} else {
			return E_INVALID_PARAMS;
		}
		
		return S_SUCCESS;
	}
	
	/**
	 * Stored for later use by other callers. Nothing in this class reads it except getPushIntent.
	 */
	public static void setPushIntent(Intent intent) {
		mPushIntent = intent;
	}
	
	public static Intent getPushIntent() {
		return mPushIntent;
	}
	
	private static void redrawPromotion(Activity activity) {
	}
	
	/**
	 * Retried on every call until a non-empty push user id has been queued successfully. The flag
	 * then latches.
	 */
	private static void deliverPushUserId() {
		if( sDeliveredPushUserId == false ) {
			String pushUserId = InformationUtil.getPushUserId();			
			if( StringUtil.isEmpty(pushUserId) == false) { 
				int result = tracePushUserId(pushUserId);				
				if (result == S_SUCCESS) {
					sDeliveredPushUserId = true;
					Tracer.debug(TAG, "Push User ID Delivered : " + pushUserId);
				}
			}
		}
	}
    // ------------------------------------------------------------------------
    //
    //-------------------------------------------------------------------------
    /**
     * Check whether the game activity is alive or not.
     * Currently the game is showing the screen
     * @return true for alive state
     */
	public static boolean isActive() {
    	// The count changes under sLock, but it is read here without the lock.
    	Tracer.debug(TAG, "Monitoring Activity Count : " + sMonitoringActivityCount);
		return (sMonitoringActivityCount > 0 );
	}
    
    /**
     * Check whether initialization has been done.
     * @return true or false
     */
	public static boolean isInitialized() {
    	Tracer.debug(TAG, "Initialized : " + sInitialized);
    	return sInitialized;
    }

    // ------------------------------------------------------------------------
    //
    //-------------------------------------------------------------------------
    /**
     * Get result message.
     * @return a message string.
     */
	public static String getResultMessage(int resultCode) {
		// Any code not listed below returns this default text.
		String message = "Unsupported Error Code";
		
		switch (resultCode) {
		case S_SUCCESS:
			message = "Success";
			break;
		case W_ALREADY_INITIALIZED:
			message = "Was already Initalized";
			break;
		case E_GOOGLE_PLAY_SERVICE_ERROR:
			message = "google play service error";
			break;
		case E_UNSUPPORTED_ANDROID_VERSION:
			message = "unsupported android version";
			break;
		case E_NOT_INITIALIZED:
			message = "SDK is not initialized. please call initializeSdk first";
			break;
		case E_SESSION_CLOSED:
			message = "SDK is not started session. please call trackActivation first";
			break;
		case E_INVALID_PARAMS:
			message = "Invalid parameter(s)";
			break;
		case E_ALREADY_EXISTS:
			message = "Already exists";
			break;
		case E_INTERNAL_ERROR:
			message = "Internal error";
			break;
		case E_INSUFFICIENT_OPERATION:
			message = "Insufficient operation";
			break;
		case E_APP_ID_IS_EMPTY:
			message = "Application id cannot be empty";
			break;
		case E_ENTERPRISE_ID_IS_EMPTY:
			message = "enterprise id cannot be empty";
			break;
		case E_APP_VERSION_IS_EMPTY:
			message = "Application version cannot be empty";
			break;
		case E_TOKEN_EMPTY:
			message = "device token cannot be empty";
			break;
		case E_ACTIVITY_EMPTY:
			message = "activity cannot be empty";
			break;
		case E_LOGGING_USER_ID_IS_EMPTY:
			message = "logging user id cannot be empty";
			break;
		case E_MANIFEST_APPSTORE_MISSING:
			message = "appstore meta tag is missing check AndroidManifest.xml";
			break;
		case E_CAMPAIGN_SHOW_EXPIRED:
			message = "campaign show exipred";
			break;
		case E_CAMPAIGN_SHOW_ALREADY:
			message = "campaign show already";
			break;
		case E_CAMPAIGN_SHOW_PENDING:
			message = "campaign show pending";
			break;
		case E_CAMPAIGN_SHOW_FAIL:
			message = "campaign show fail";
			break;
		case E_CAMPAIGN_SHOW_BLOCKED:
			message = "campaign is blocked or completed";
			break;
		case E_CAMPAIGN_NOTEXIST:
			message = "campaign do not exist";
			break;
		case E_CAMPAIGN_DISABLED:
			message = "whole campaign of device is disabled by user";
			break;
		case E_CAMPAIGN_USER_ID_IS_EMPTY:
			message = "campaign user id cannot be empty";
			break;
		default:
			break;
		}
		return message;
	}

    // ------------------------------------------------------------------------
    //
    //-------------------------------------------------------------------------
    /**
     * Get current SDK Version.
     * @return a version string.
     */
	public static String getVersion() {
		// get Library Version here.
		return VERSION;
	}

}
