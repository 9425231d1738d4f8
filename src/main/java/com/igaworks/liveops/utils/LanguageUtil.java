/*
 * Keeps a lazily created single instance holding three UI labels in the device's default language.
 * Korean, Japanese and Chinese have their own texts, and every other language uses English. The
 * language is read once when the instance is built, and lookups for unknown keys return an empty
 * string.
 */
package com.igaworks.liveops.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtil {
    public static final String STOP_SHOW_AGAIN_TODAY = "not_show_today_anymore";
    public static final String CLOSE_BTN_TEXT = "close_btn_text";
    public static final String LANDING_BTN = "Land_btn_text";
    private static LanguageUtil instance;

    /**
     * Holds the three label keys defined above, mapped to the text for the detected language.
     */
    private Map<String, String> lang = new HashMap<String, String>(0);

    /**
     * The context argument is neither used nor kept; construction only fills the map.
     */
    private LanguageUtil(Context context){
        setMessageByLocale();
    }

    public static LanguageUtil getInstance(Context context){
        // Built on the first call only, so a later change of device language is not picked up
        // unless setMessageByLocale is called again.
        if(instance == null) instance = new LanguageUtil(context);
        return instance;
    }

    public void setMessageByLocale(){
        String locale = Locale.getDefault().getLanguage();
        // Matches on the language code, so a default locale with language "ko" selects Korean
        // whatever its region.
        if(locale.contains("ko")){
            lang.put(STOP_SHOW_AGAIN_TODAY,"오늘 하루 그만보기");
            lang.put(CLOSE_BTN_TEXT, "닫기");
            lang.put(LANDING_BTN, "바로가기");
        } else if(locale.contains("ja")){
            lang.put(STOP_SHOW_AGAIN_TODAY,"今日は表示しない");
            lang.put(CLOSE_BTN_TEXT,"閉じる");
            lang.put(LANDING_BTN, "Go");

        } else if(locale.contains("zh")){
            lang.put(STOP_SHOW_AGAIN_TODAY,"今日内不再显示");
            lang.put(CLOSE_BTN_TEXT,"关闭");
            lang.put(LANDING_BTN,"Go");

        } else {
            lang.put(STOP_SHOW_AGAIN_TODAY,"Don't show me today");
            lang.put(CLOSE_BTN_TEXT,"Close");
            lang.put(LANDING_BTN,"Go");

        }
    }

    /**
     * An unknown key gives "" rather than null, so callers can set it directly as view text.
     */
    public String getMessageByLocale(String key){
        if(lang.containsKey(key))
            return lang.get(key);
        else
            return "";
    }

}
