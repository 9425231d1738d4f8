/*
 * Builds a popup's view tree for PopUpHandler.showPopup: a vertical layout with a WebView above a
 * row of three equal-width buttons. All sizes are design pixels multiplied by a display scale.
 * Each button's listener closes the popup through IgawLiveOps.destroyPopup. Before that, "Don't
 * show me today" records a hide time in PopupHistoryDAO, and "Go" sends click tracking, fires the
 * CLICKED event and passes on the deep link.
 */
package com.igaworks.liveops.livepopup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.dao.PopupHistoryDAO;
import com.igaworks.liveops.model.LiveOpsPopupCampaign;
import com.igaworks.liveops.net.PopupTrackingHttpManager;
import com.igaworks.liveops.utils.ApDisplaySetterForXHigh;
import com.igaworks.liveops.utils.LanguageUtil;

import java.util.Calendar;

/**
 * A popup's content: the campaign's page or image in a WebView, over the buttons "Don't show me
 * today", "Close" and "Go".
 */
public class LiveDialogContentsCreator {
    /**
     * Replaced by each create call, so it refers to the WebView of the most recently built popup
     * and, through it, to that activity.
     */
    public static WebView popup_webview;

    public static View create(final Activity activity, final LiveOpsPopupCampaign campaign, final LiveOpsDeepLinkEventListener callback) {
        // For example, a scale of 0.5 gives a 300 by 400 WebView and buttons at least 50 pixels
        // high.
        double scale = ApDisplaySetterForXHigh.getInverseOfScale(activity);
        LanguageUtil language = LanguageUtil.getInstance(activity);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // at this size, centred over the game
        layout.setLayoutParams(new FrameLayout.LayoutParams((int) (600 * scale), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        WebView web = new WebView(activity);
        web.setLayoutParams(new LinearLayout.LayoutParams((int) (600 * scale), (int) (800 * scale)));
        // LiveOpsPopupCampaign fields are never null, so an absent page is "" and the image is
        // used. A campaign with neither value loads an img with an empty src.
        if (!campaign.page.equals("")) {
            web.loadUrl(campaign.page);
        } else {
            web.loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><img src=\"" + campaign.image + "\" width=\"100%\"/></body></html>", "text/html", "UTF-8", null);
        }
        popup_webview = web;
        layout.addView(web);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button(activity, scale, language.getMessageByLocale(LanguageUtil.STOP_SHOW_AGAIN_TODAY), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computes the start of the next local day. For example, a tap at 23:10 hides the
                // campaign until 00:00, about 50 minutes later.
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                tomorrow.set(Calendar.HOUR_OF_DAY, 0);
                tomorrow.set(Calendar.MINUTE, 0);
                tomorrow.set(Calendar.SECOND, 0);
                tomorrow.set(Calendar.MILLISECOND, 0);
                // PopUpHandler skips the campaign while this time is later than the current time.
                PopupHistoryDAO.getDAO(activity).setHiddenUntil(campaign.spaceId, campaign.campaignId, tomorrow.getTimeInMillis());
                IgawLiveOps.destroyPopup();
            }
        }));
        buttons.addView(button(activity, scale, language.getMessageByLocale(LanguageUtil.CLOSE_BTN_TEXT), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IgawLiveOps.destroyPopup();
            }
        }));
        buttons.addView(button(activity, scale, language.getMessageByLocale(LanguageUtil.LANDING_BTN), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is sent first, then the CLICKED event, then the deep link, and only
                // after that is the popup closed.
                new PopupTrackingHttpManager().trackPopupClick(activity, campaign.ck, campaign.spaceId, campaign.campaignId);
                PopUpHandler.notifyEvent(LiveOpsPopupEventListener.CLICKED, campaign);
                // The deep link is passed on only when the caller supplied a callback and the
                // campaign has a non-empty link.
                if (callback != null && !campaign.deepLink.equals("")) {
                    callback.onReceiveDeeplinkData(campaign.deepLink);
                }
                IgawLiveOps.destroyPopup();
            }
        }));
        layout.addView(buttons);
        return layout;
    }

    static Button button(Activity activity, double scale, String text, View.OnClickListener onClick) {
        Button button = new Button(activity);
        button.setText(text);
        // a label that wraps makes all three buttons taller
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        button.setMinHeight((int) (100 * scale));
        button.setOnClickListener(onClick);
        return button;
    }
}
