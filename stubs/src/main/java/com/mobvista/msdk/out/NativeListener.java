package com.mobvista.msdk.out;

import java.util.List;

/**
 * Stand-in for the ad SDK's native ad types: a template (its type and how many ads to make) and
 * the load and tracking callbacks.
 */
public interface NativeListener {
    class Template {
        final int templateType;
        final int adsNum;

        public Template(int templateType, int adsNum) {
            this.templateType = templateType;
            this.adsNum = adsNum;
        }
    }

    interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> frames);
    }

    interface NativeTrackingListener {
        void onStartRedirection(Campaign campaign, String url);

        void onRedirectionFailed(Campaign campaign, String url);

        void onFinishRedirection(Campaign campaign, String url);

        void onDownloadStart(Campaign campaign);

        void onDownloadProgress(int progress);

        void onDownloadFinish(Campaign campaign);

        boolean onInterceptDefaultLoadingDialog();

        void onDismissLoading(Campaign campaign);

        void onShowLoading(Campaign campaign);
    }
}
