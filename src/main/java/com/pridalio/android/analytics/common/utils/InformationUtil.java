package com.pridalio.android.analytics.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.googleplayservices.GooglePlayServicesManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static holder for device and session fields. Device name, OS type, OS version and time zone are
 * filled on first read and kept. The rest stay null until set, usually by
 * collectDeviceInformation(Context).
 */
public class InformationUtil {
    static final String TAG = "InformationUtil";

    private static final String OS_TYPE = "Android";

    static String sLocale = null;

    static String sLanguageCode = null;

    // 디바이스이름
    static String sDeviceName = null;
    // 사용하고 있는 통신사정보
    static String sCarrier = null;
    // 안드로이드인지 이오에스인지
    static String sOsType = null;
    // 안드로이드버젼이 들어있는 정보
    static String sOsVersion = null;
    // 국가코드가 들어있는 변수
    static String sCountryCode = null;
    // 타임존 정보가 들어있는 변수
    static String sTimeZone = null;
    // 아이피주소가 들어있는 변수
    static String sClientIp = null;


    /**
     * Unique device Id
     */
    static String sAppUid = null;

    /**
     * Volatile, so a completion flag set on one thread is seen by readers on other threads without
     * locking.
     */
    static volatile boolean mDeviceIdCollectionComplete = false;

    public static boolean sCanExecutePromotion;

    // Settings 에서 디바이스 아이디를 가지고오는함수
    public static String getDeviceId() {
        return Settings.getInstance().getDeviceId();
    }

    public static String getCampaignDeviceId() {
        // use Campaign userId for userIdentifier userId == campaginId
        return Settings.getInstance().getObjectForKey("campaign_userId");
    }

    public static boolean getCanExecutePromotion() {
        return Settings.getInstance().isPromotionEnabled();
    }

    // 폰 제조사와 모델명을 가지고오는 함수
    public static String getDeviceName() {
        if (sDeviceName == null) {
            // Manufacturer and model joined by a hyphen: manufacturer "acme" and model "X1" give
            // "acme-X1".
            sDeviceName = Build.MANUFACTURER + "-" + Build.MODEL;
        }

        return sDeviceName;
    }

    // 국/닌정보가져오는 함수
    public static String getCarrier() {
        return sCarrier;
    }

    // 국/닌정보 넣는함수
    public static void setCarrier(String carrier) {
        sCarrier = carrier;
    }

    // 디바이스 OS정보 가지고오기
    public static String getOsType() {
        if (sOsType == null) {
            sOsType = InformationUtil.OS_TYPE;
        }

        return sOsType;
    }

    // 디바이스 OS버젼 가지고오기
    public static String getOsVersion() {
        if (sOsVersion == null) {
            sOsVersion = Build.VERSION.RELEASE;
        }

        return sOsVersion;
    }

    // 폰아이피가져가기

    /**
     * IP Address
     *
     * @return String ip address
     */

    public static String getClientIp() {
        return sClientIp;
    }

    // 폰아이피 세팅하기
    public static void setClientIp(String ip) {
        sClientIp = ip;
    }


    // 국가코드 가지고오기

    /**
     * Country code
     *
     * @return countryCode
     */
    public static String getCountryCode() {
        return sCountryCode;
    }

    // 국가코드 세팅하기
    public static void setCountryCode(String code) {
        sCountryCode = code;
    }

    // 폰언어 가지고오기
    public static String getLanguageCode() {
        return sLanguageCode;
    }

    // 폰언어코드 세팅하기
    public static void setLanguageCode(String code) {
        sLanguageCode = code;
    }


    // 지역 코드 가지고오기
    public static String getLocale() {
        return sLocale;
    }

    // 지역코드코드 세팅하기
    public static void setLocale(String code) {
        sLocale = code;
    }


    // 푸시아이디 가지고오기
    static String sPushUserId = null;

    public static String getPushUserId() {
        return sPushUserId;
    }

    public static void setPushUserId(String code) {
        sPushUserId = code;
    }


    // 타임존지역 가지고 오기
    public static String getTimezone() {
        if (sTimeZone == null) {
            // Read once and cached, so a later change of the device time zone is not seen for the
            // life of the process.
            TimeZone tz = Calendar.getInstance().getTimeZone();
            sTimeZone = tz.getID();
        }
        return sTimeZone;
    }

    // 현재 시간 (초 단위)
    public static long getClientTimeStamp() {
        // Integer division truncates to whole seconds, so 12999 ms gives 12.
        return System.currentTimeMillis() / 1000L;
    }


    // campaign userId 가지고오기
    public static String getCampaignUserId() {
        return Settings.getInstance().getObjectForKey("campaign_userId");
    }

    /**
     * Username for logging
     * return deviceId if not use loggingUserId
     *
     * @return loggingUserId
     */
    public static String getLoggingUserId() {
        // loggingId 를 사용하느냐
        String isUseLoggingId = Settings.getInstance().getObjectForKey("useLoggingUserId");
        // 사용안한다하면 디바이스아이디 리턴하고
        if (isUseLoggingId.equals("N")) {
            // Only the exact value "N" selects the device id. Any other value uses the logging id.
            // The setting must be present, because it is dereferenced without a null check.
            return InformationUtil.getDeviceId();
        } else {
            // 사용한다면 loggingID 검사하고 없으면 빈 문자열 아니면 걔 리턴
            String userId = Settings.getInstance().getObjectForKey("logging_userId");
            // A null or empty logging id is returned as "", never null.
            return StringUtil.isEmpty(userId) ? "" : userId;
        }
    }

    /**
     * Set loggingId
     *
     * @param userId
     */
    public static void setLoggingId(String userId) {
        Settings.getInstance().setValueForKey("logging_userId", userId);
    }


    /**
     * UserIdendifer ( UUID class call only once and the value can't be changed)
     * UUID 뽑아서 가지고오기
     *
     * @return String UUID
     */

    public static String getUUID() {
        // A non-empty cached value is returned as is. Settings is asked only while the cache is
        // null, so a stored empty string is returned without reloading.
        if (!StringUtil.isEmpty(sAppUid)) {
            return sAppUid;
        } else if (sAppUid == null) {
            sAppUid = Settings.getInstance().getDeviceUUID();
            Tracer.debug(TAG, "UUID (using UUID) : " + sAppUid);
        }
        return sAppUid;
    }

    // 디바이스 아이디 수집 완료 여부
    public static boolean isDeviceIdCollectionComplete() {
        return mDeviceIdCollectionComplete;
    }

    // 디바이스 아이디 수집 완료 표시
    public static void setDeviceIdCollectionComplete() {
        mDeviceIdCollectionComplete = true;
    }


    /**
     * Collect Devices Information
     * -Locale , Language code, carrier,  countryCode, ip 모으는 함수
     *
     * @param aContext the application context
     */
    // ## 기기 정보 불러오기
    public static void collectDeviceInformation(Context aContext) {
        // 지역코드 검색함수
        Locale locale = aContext.getResources().getConfiguration().locale;

        // Language and country joined by "_": English in the US gives "en_US", and a locale
        // without a country gives "en_".
        String locStr = (new StringBuffer(locale.getLanguage())).append("_").append(locale.getCountry()).toString();
        InformationUtil.setLocale(locStr);

        String lang = locale.getLanguage();
        InformationUtil.setLanguageCode(StringUtil.isEmpty(lang) ? "" : lang);

        // 중국어 간체/번체 로케일 보정
        if (locStr.equalsIgnoreCase("zh_CN")) {
            InformationUtil.setLocale("zh-Hans_CN");
            InformationUtil.setLanguageCode("zh-Hans");
        } else if (locStr.equalsIgnoreCase("zh_TW")) {
            InformationUtil.setLocale("zh-Hant_TW");
            InformationUtil.setLanguageCode("zh-Hant");
        }

        // 국가코드와 국/닌 정보

        String carrier = null;
        String countryIso = null;
        // The finally block runs even when TelephonyManager throws, so the carrier and country are
        // always set. On failure the carrier is "" and the country comes from the default locale.
        try {
            TelephonyManager manager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = manager.getNetworkOperatorName();
            countryIso = manager.getNetworkCountryIso();
        } catch (Exception e) {
            Tracer.error(TAG, "TelephonyManager Exception => " + e.getMessage());
        } finally {
            // setKey CarrierInfo

            InformationUtil.setCarrier(StringUtil.isEmpty(carrier) ? "" : carrier);

            if (!StringUtil.isEmpty(countryIso)) {
                // Country is uppercased, so "kr" becomes "KR".
                countryIso = countryIso.toUpperCase();
            } else {
                countryIso = Locale.getDefault().getCountry().toUpperCase();
            }
            // setKey countryIso
            InformationUtil.setCountryCode(countryIso);
        }
        // The address is captured only at collection time; it is "" when no usable address is
        // found.
        InformationUtil.setClientIp(NetworkUtil.getLocalIpAddress());
    }


    /**
     * Collect Devices Information through GooglePlayServicesManager
     *
     * @param aContext the application context
     * @param listener IOnLoadInformation
     */
    public static void collectDeviceInformation(Context aContext, final IOnLoadInformation listener) {
        // Collection runs in GooglePlayServicesManager; the caller learns of completion only
        // through listener.onComplete().
        GooglePlayServicesManager.collectDeviceInformation(aContext, listener);
    }

    public interface IOnLoadInformation {
        void onComplete();
    };

}
