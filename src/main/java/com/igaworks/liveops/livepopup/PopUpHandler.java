/*
 * Fetches a space's popup campaigns, leaves out those hidden for now, and shows the first one in a
 * Dialog. The chosen campaign, the opener, the listener and the dialog are kept in static fields
 * shared with LiveDialogContentsCreator. checkAvailableCampaign sets that state before showPopup
 * runs, and closePopup reads popupDialog and currentPopupCp from it. The fetch answer arrives on a
 * network thread, and showPopup moves the dialog work onto the activity's UI thread.
 */
package com.igaworks.liveops.livepopup;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.igaworks.liveops.dao.PopupHistoryDAO;
import com.igaworks.liveops.model.LiveOpsPopupCampaign;
import com.igaworks.liveops.model.PopupHistoryModel;
import com.igaworks.liveops.net.BackendRequestManager;
import com.igaworks.liveops.utils.LiveOpsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup on screen, the campaigns queued behind it, and where its events go.
 */
public class PopUpHandler {
    /**
     * The campaigns left after the first one is removed for display, in the back end's order.
     */
    public static List<LiveOpsPopupCampaign> currentPopupCpList;
    public static LiveOpsPopupCampaign currentPopupCp;
    public static Activity dialogOpenner;
    /** The popup dialog's theme, from LiveOpsUtils.getDialogStyle. */
    public static int currentPlacementType;
    public static String currentSpaceId;
    public static LiveOpsDeepLinkEventListener callback;
    public static Dialog popupDialog;
    public static LiveOpsPopupEventListener mLiveOpsPopupEventListener;

    /**
     * Asks the back end for the user's campaigns of the space, leaves out those hidden for today,
     * shows the first and queues the others.
     */
    public static void checkAvailableCampaign(final Activity opener, final String spaceKey, final LiveOpsDeepLinkEventListener listener) {
        // This listener runs on the network executor thread. It never runs when the request fails
        // or the answer lacks "popups", so in those cases nothing is shown.
        BackendRequestManager.getBackendRequestManager().getPopupInfo(opener, new LiveOpsPopupResourceEventListener() {
            @Override
            public void onReceivePopupResource(String popups) {
                List<LiveOpsPopupCampaign> available = new ArrayList<LiveOpsPopupCampaign>();
                try {
                    // A space key missing from the answer gives null, so the loop is skipped and
                    // the empty-list branch returns.
                    JSONArray campaigns = new JSONObject(popups).optJSONArray(spaceKey);
                    PopupHistoryDAO history = PopupHistoryDAO.getDAO(opener);
                    for (int i = 0; campaigns != null && i < campaigns.length(); i++) {
                        LiveOpsPopupCampaign campaign = new LiveOpsPopupCampaign(spaceKey, campaigns.getJSONObject(i));
                        PopupHistoryModel model = history.getSingleCampaignHistory(spaceKey, campaign.campaignId);
                        // A hide time of 0 or one already past lets the campaign through. For
                        // example, a campaign hidden until midnight is skipped when checked at
                        // 18:00.
                        if (model == null || model.getHiddenUntil() <= System.currentTimeMillis()) {
                            available.add(campaign);
                        }
                    }
                } catch (Exception e) {
                    // Campaigns gathered before the failure are still shown.
                    Log.e("LiveOps", "checkAvailableCampaign >> " + e.getMessage());
                }
                if (available.isEmpty()) {
                    Log.d("LiveOps", "No popup campaign to show at space key = " + spaceKey);
                    return;
                }
                // The shared state changes only when something will be shown, so an empty answer
                // leaves the current popup's fields as they were.
                dialogOpenner = opener;
                currentSpaceId = spaceKey;
                callback = listener;
                currentPlacementType = LiveOpsUtils.getDialogStyle(opener);
                LiveOpsPopupCampaign first = available.remove(0);
                currentPopupCpList = available;
                showPopup(opener, currentPlacementType, spaceKey, first, listener);
            }
        });
    }

    public static void showPopup(final Activity opener, final int placementType, String spaceId, final LiveOpsPopupCampaign campaign, final LiveOpsDeepLinkEventListener callback) {
        opener.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // placementType is passed as the dialog theme.
                Dialog dialog = new Dialog(opener, placementType);
                // Back and outside taps do not close the popup; only its buttons or closePopup do.
                dialog.setCancelable(false);
                View content = LiveDialogContentsCreator.create(opener, campaign, callback);
                // Passing the content's own layout params keeps its scaled width and centred
                // gravity inside the dialog.
                dialog.setContentView(content, content.getLayoutParams());
                // Both fields are set before show, so closePopup and the CLOSED event refer to
                // this dialog and this campaign.
                popupDialog = dialog;
                currentPopupCp = campaign;
                dialog.show();
                notifyEvent(LiveOpsPopupEventListener.SHOWN, campaign);
            }
        });
    }

    public static void closePopup() {
        Dialog dialog = popupDialog;
        // The isShowing check means a second call does not report CLOSED a second time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            notifyEvent(LiveOpsPopupEventListener.CLOSED, currentPopupCp);
        }
    }

    static void notifyEvent(String event, LiveOpsPopupCampaign campaign) {
        // Events are dropped when no listener is registered or when there is no current campaign.
        if (mLiveOpsPopupEventListener != null && campaign != null) {
            mLiveOpsPopupEventListener.onPopupEvent(event, campaign.spaceId, campaign.campaignId);
        }
    }
}
