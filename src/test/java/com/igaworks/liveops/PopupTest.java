/*
 * Drives IgawLiveOps popup calls against a LiveOpsServer loaded with three campaigns, then checks
 * what PopUpHandler shows, which campaign it holds as current, and which clicks the server
 * records. Each test starts from LiveOpsTestSupport.setUp and a freshly built activity, and tests
 * that need a user call loggedIn first. The show helper clears PopUpHandler.popupDialog and then
 * waits for a new dialog to be on screen, so it never returns one left from an earlier step. press
 * finds a button by its label in the dialog's view tree and drains the main looper before
 * returning. Much of the state is static in PopUpHandler and PopupTrackingHttpManager, and tests
 * read or reset it directly.
 */
package com.igaworks.liveops;

import static com.igaworks.liveops.LiveOpsTestSupport.loggedIn;
import static com.igaworks.liveops.LiveOpsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.livepopup.LiveDialogContentsCreator;
import com.igaworks.liveops.livepopup.PopUpHandler;
import com.igaworks.liveops.net.PopupTrackingHttpManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.LiveOpsServer;

/**
 * LiveOps: popups and popup click tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    Application app;
    Activity game;
    /**
     * Every deep link a popup hands to the callback passed in show, in order, so a test can
     * compare the whole list.
     */
    List<String> deepLinks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = LiveOpsTestSupport.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // space1 holds one campaign with an image and a deep link, and space2 holds two page
        // campaigns, c2 then c3; the queue test and the hide test depend on that order.
        LiveOpsServer.addCampaign("space1", new JSONObject().put("campaignId", "c1").put("ck", "9001")
                .put("image", "http://static.coupon-res.example/push/sale.png").put("deepLink", "game://shop"));
        LiveOpsServer.addCampaign("space2", new JSONObject().put("campaignId", "c2").put("ck", "9002").put("page", "https://event.example/a"));
        LiveOpsServer.addCampaign("space2", new JSONObject().put("campaignId", "c3").put("ck", "9003").put("page", "https://event.example/b"));
    }

    /** Shows the space's popup and returns it, once on screen. */
    Dialog show(String space) throws Exception {
        // Cleared first so the wait below can tell the new popup from a dialog left by an earlier
        // show.
        PopUpHandler.popupDialog = null;
        IgawLiveOps.showPopUp(game, space, deepLinks::add);
        // The popup appears asynchronously, so this blocks until a dialog exists and is actually
        // showing.
        waitFor("the popup", () -> PopUpHandler.popupDialog != null && PopUpHandler.popupDialog.isShowing());
        return PopUpHandler.popupDialog;
    }

    /** The campaign id a popup shows. */
    static String campaign(Dialog popup) {
        // Reads the campaign PopUpHandler holds as current, not anything on the dialog, so the
        // answer matches the popup only while it is the one PopUpHandler shows.
        return PopUpHandler.currentPopupCp.campaignId;
    }

    static void press(Dialog popup, String text) {
        // The search starts at the decor view, so the button can sit at any depth; if no button
        // has the label, find returns null and the click throws.
        Button button = find(popup.getWindow().getDecorView(), text);
        button.performClick();
        // Click handlers may post work to the main looper; idling it runs that work, so the dialog
        // state is settled when press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Button find(View view, String text) {
        // Depth-first: a Button with exactly this text returns at once, otherwise each child of a
        // ViewGroup is searched in order and the first hit wins.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showPopUpShowsTheSpacesFirstCampaign() throws Exception {
        loggedIn(app);
        Dialog popup = show("space1");
        assertEquals("c1", campaign(popup));
        // The space1 popup renders its image through the web view's loadDataWithBaseURL, so the
        // loaded data must contain the image path.
        assertTrue(shadowOf(LiveDialogContentsCreator.popup_webview).getLastLoadDataWithBaseURL().data.contains("push/sale.png"));
        press(popup, "Close");
        assertFalse(popup.isShowing());

        // offline: nothing
        LiveOpsTestSupport.setOnline(app, false);
        // Offline, showPopUp must not contact the server at all, so the /popups request count must
        // be the same before and after the call.
        int asked = LiveOpsServer.requests("/popups");
        IgawLiveOps.showPopUp(game, "space1", deepLinks::add);
        // When no request should happen there is nothing to wait for, so the check runs after a
        // fixed pause.
        Thread.sleep(300);
        assertEquals(asked, LiveOpsServer.requests("/popups"));
    }

    @Test
    public void withNoUserYetItLogsInWithTheStoredIdFirst() throws Exception {
        // There is no loggedIn here: the user id exists only in these preferences, and showPopUp
        // must log in with it before any popup can appear.
        app.getSharedPreferences("persistantDemoForTracking", Context.MODE_PRIVATE).edit().putString("userId", "u1").commit();
        IgawLiveOps.showPopUp(game, "space1", deepLinks::add);
        // Moves the main looper's clock forward four seconds, running any delayed tasks posted in
        // that window, before waiting for the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor("the popup", () -> PopUpHandler.popupDialog != null && PopUpHandler.popupDialog.isShowing());
        assertEquals("u1", LiveOpsUser.getLiveOpsUser().getString("uid"));
    }

    @Test
    public void goTracksTheClickOnceAndOpensTheDeepLink() throws Exception {
        loggedIn(app);
        List<String> events = new ArrayList<>();
        // Records each event as "event campaign" so the order of shown, clicked and closed can be
        // checked as one string.
        IgawLiveOps.setLiveOpsPopupEventListener((event, space, campaign) -> events.add(event + " " + campaign));
        Dialog popup = show("space1");
        press(popup, "Go");
        assertFalse(popup.isShowing());
        assertEquals("[game://shop]", deepLinks.toString());
        assertEquals("[shown c1, clicked c1, closed c1]", events.toString());
        // The click reaches the server asynchronously; it must carry ck from the campaign, usn u1,
        // ak the app key and doConversion true for this first click.
        waitFor("the click", () -> LiveOpsServer.clicks().size() == 1);
        Map<String, String> click = LiveOpsServer.clicks().get(0);
        assertEquals("9001", click.get("ck"));
        assertEquals("u1", click.get("usn"));
        assertEquals("game-app-key", click.get("ak"));
        assertEquals("true", click.get("doConversion"));

        // A second Go on the same campaign in the same process must not send another click, so the
        // count stays at one after the pause.
        press(show("space1"), "Go");
        Thread.sleep(300);
        assertEquals(1, LiveOpsServer.clicks().size());

        // next process: tracked again, no longer a conversion; a failed request is kept for resume
        PopupTrackingHttpManager.TempProcessedConversionList.clear();
        popup = show("space1");
        // The next server request fails, so the click is stored in the LiveOpsPopupClickRestore
        // preferences and not recorded as a click.
        LiveOpsServer.failNext(1);
        press(popup, "Go");
        waitFor("the failed click kept", () -> app.getSharedPreferences("LiveOpsPopupClickRestore", Context.MODE_PRIVATE).getAll().size() == 1);
        // Cleared again before resume, as before the failed press, so the stored click meets an
        // empty list.
        PopupTrackingHttpManager.TempProcessedConversionList.clear();
        // resume must resend the stored click: it becomes the second recorded click, with
        // doConversion false because c1 was already converted.
        IgawLiveOps.resume(app);
        waitFor("the click resent", () -> LiveOpsServer.clicks().size() == 2);
        assertEquals("false", LiveOpsServer.clicks().get(1).get("doConversion"));
    }

    @Test
    public void dontShowMeTodayHidesTheCampaign() throws Exception {
        loggedIn(app);
        Dialog popup = show("space2");
        // Hides c2 for the day: every later show of space2 must give c3, including after c3 itself
        // is closed.
        press(popup, "Don't show me today");
        assertFalse(popup.isShowing());
        IgawLiveOps.destroyAllPopups();
        assertEquals("c3", campaign(show("space2")));
        press(PopUpHandler.popupDialog, "Close");
        assertEquals("c3", campaign(show("space2")));
    }

    @Test
    public void destroyPopupShowsTheNextQueuedCampaign() throws Exception {
        loggedIn(app);
        Dialog first = show("space2");
        assertEquals("c2", campaign(first));
        // While c2 is on screen, one campaign, c3, is still queued behind it.
        assertEquals(1, PopUpHandler.currentPopupCpList.size());
        // destroyPopup closes the current dialog and brings up the next queued campaign; idling
        // lets that finish before the checks.
        IgawLiveOps.destroyPopup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertEquals("c3", campaign(PopUpHandler.popupDialog));
        Dialog second = PopUpHandler.popupDialog;
        assertTrue(second.isShowing());

        show("space2");
        // destroyAllPopups must drop both the dialog and the queue, so both statics end up null.
        IgawLiveOps.destroyAllPopups();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PopUpHandler.popupDialog);
        assertNull(PopUpHandler.currentPopupCpList);
    }

    @Test
    public void requestPopupResourceHandsOverTheUsersCampaigns() throws Exception {
        loggedIn(app);
        // A one-element array lets the lambda store the result; null means it has not been
        // delivered yet.
        String[] resources = {null};
        IgawLiveOps.requestPopupResource(app, popups -> resources[0] = popups);
        waitFor("the resources", () -> resources[0] != null);
        JSONObject popups = new JSONObject(resources[0]);
        // The resources arrive as one JSON string keyed by space name, each value an array of that
        // space's campaigns in the order they were added.
        assertEquals("c1", popups.getJSONArray("space1").getJSONObject(0).getString("campaignId"));
        assertEquals(2, popups.getJSONArray("space2").length());
    }
}
