package com.mobvista.msdk.out;

import android.content.Context;
import android.view.View;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's native ad handler (no network): load makes adsNum campaigns for each
 * template it was given and hands each template's campaigns to the ad listener. A click on a
 * registered view is passed on as the ad click, the redirection to the campaign's store page and
 * the download of its app.
 */
public class MvNativeHandler {
    private final Map<String, Object> properties;
    private final List<NativeListener.Template> templates = new ArrayList<NativeListener.Template>();
    private NativeListener.NativeAdListener adListener;
    private NativeListener.NativeTrackingListener trackingListener;
    private int made;

    public static String getTemplateString(List<NativeListener.Template> templates) {
        StringBuilder s = new StringBuilder();
        for (NativeListener.Template t : templates) {
            s.append(s.length() > 0 ? "," : "").append(t.templateType).append(':').append(t.adsNum);
        }
        return s.toString();
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public void addTemplate(NativeListener.Template template) {
        templates.add(template);
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        adListener = listener;
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
        trackingListener = listener;
    }

    /**
     * Builds the campaigns in memory and calls onAdLoaded before load returns, once per template,
     * whereas the real handler fetches ads over the network and answers later.
     */
    public void load() {
        for (NativeListener.Template t : templates) {
            List<Campaign> campaigns = new ArrayList<Campaign>();
            for (int i = 0; i < t.adsNum; i++) {
                campaigns.add(new CampaignEx(properties.get("unit_id") + "-" + made++, t.templateType));
            }
            adListener.onAdLoaded(campaigns, t.templateType);
        }
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(v -> {
            adListener.onAdClick(campaign);
            String url = "market://details?id=" + campaign.getId();
            trackingListener.onStartRedirection(campaign, url);
            trackingListener.onFinishRedirection(campaign, url);
            trackingListener.onDownloadStart(campaign);
            trackingListener.onDownloadProgress(100);
            trackingListener.onDownloadFinish(campaign);
        });
    }

    public void unregisterView(View view, Campaign campaign) {
        view.setOnClickListener(null);
    }
}
