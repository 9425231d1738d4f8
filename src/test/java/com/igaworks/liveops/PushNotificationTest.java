/*
 * Sends push payloads through LiveOpsTestSupport.push and checks the notifications that get
 * posted, the callbacks and broadcasts they trigger, the routing done by
 * IgawLiveOpsPushMessageLauncherActivity, and local push events scheduled on AlarmManager. Each
 * test starts from LiveOpsTestSupport.setUp. Tests that set options call drainQueue before
 * pushing, so the settings are in place when the message arrives. Payloads are alternating key and
 * value strings, and each message's ck value is the id its notification is read back under with
 * posted. Static fields on PushServiceImpl and PushMsgList carry state between steps, and tests
 * read or set them directly.
 */
package com.igaworks.liveops;

import static com.igaworks.liveops.LiveOpsTestSupport.posted;
import static com.igaworks.liveops.LiveOpsTestSupport.push;
import static com.igaworks.liveops.LiveOpsTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.igaworks.liveops.dao.PushMsgList;
import com.igaworks.liveops.pushservice.IgawLiveOpsPushMessageLauncherActivity;
import com.igaworks.liveops.pushservice.PushServiceImpl;
import com.igaworks.liveops.unity.IgawLiveOpsPushJsonEventManager;
import com.pridalio.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ArtServer;

/**
 * LiveOps: push messages, notifications, deep links, local push events.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = LiveOpsTestSupport.setUp();
    }

    static String text(Notification notification, String key) {
        // Returns the extra as a String, or null when the notification has no such extra.
        CharSequence text = notification.extras.getCharSequence(key);
        return text == null ? null : text.toString();
    }

    int active() {
        // Counts only notifications still on screen as the notification manager reports them, so
        // cancelled ones do not count.
        return LiveOpsTestSupport.notifications(app).getActiveNotifications().length;
    }

    @Test
    public void pushPostsItsNotification() throws Exception {
        List<String> received = new ArrayList<>();
        // The callback receives ck, title and message; only ck and title are recorded, joined by a
        // space.
        IgawLiveOps.setLiveOpsNotificationCallback((ck, title, msg) -> received.add(ck + " " + title));
        push(app, "ck", "21", "title", "Sale", "msg", "Half price today");
        assertEquals("[21 Sale]", received.toString());
        // A message with a title and text is posted as big text on the com.igaworks.liveops
        // channel, under id 21 from its ck.
        Notification bigText = posted(app, 21);
        assertEquals("com.igaworks.liveops", bigText.getChannelId());
        assertEquals("Sale", text(bigText, Notification.EXTRA_TITLE));
        assertEquals("Half price today", text(bigText, Notification.EXTRA_BIG_TEXT));

        // This message has no title, so the posted title is Back end; the picture is loaded
        // asynchronously, which is why the test waits for EXTRA_PICTURE.
        push(app, "ck", "22", "msg", "Look", "img", "http://static.coupon-res.example/push/sale.png");
        Notification picture = posted(app, 22);
        waitFor("the picture", () -> posted(app, 22).extras.get(Notification.EXTRA_PICTURE) != null);
        // ArtServer counts downloads per path: the image must be fetched exactly once, even though
        // the wait reads the notification repeatedly.
        assertEquals(1, ArtServer.downloads("/push/sale.png"));
        assertEquals("Back end", text(picture, Notification.EXTRA_TITLE));

        // With the screen cleared, a second push with ck 21 must not be posted again, so no
        // notification is active afterwards.
        LiveOpsTestSupport.notifications(app).cancelAll();
        push(app, "ck", "21", "title", "Sale", "msg", "again");
        assertEquals(0, active());
    }

    @Test
    public void aConvertedPushIsNotShownAgain() throws Exception {
        // Marks ck 23 as the last conversion; a push with the same ck is then neither shown nor
        // kept in the stored message list.
        PushMsgList.setLastConversion("23");
        push(app, "ck", "23", "title", "Sale", "msg", "m");
        assertEquals(0, active());
        assertEquals(0, PushMsgList.getPushMsgList(app).size());
    }

    @Test
    public void optionsShowInWhatIsPosted() throws Exception {
        // Icons are given by drawable name and the colour as ARGB; the asserts below read them
        // back from the posted notification.
        IgawLiveOps.setNotificationIconStyle(app, "ic_launcher", "ic_launcher", 0xFF00AA00);
        IgawLiveOps.setNotificationOption(app, 5, 1);
        // The channel id passed here is not used: the channel read back is still
        // com.igaworks.liveops, renamed Game news, with lights on and vibration off as the two
        // flags set.
        IgawLiveOps.setNotificationChannel(app, "ignored-id", "Game news", false, true);
        LiveOpsTestSupport.drainQueue();
        push(app, "ck", "31", "title", "t", "msg", "m");
        Notification posted = posted(app, 31);
        assertEquals(R.drawable.ic_launcher, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        assertEquals(0xFF00AA00, posted.color);
        assertEquals(0, posted.priority);
        assertEquals(1, posted.visibility);
        NotificationChannel channel = LiveOpsTestSupport.notifications(app).getNotificationChannel("com.igaworks.liveops");
        assertEquals("Game news", channel.getName().toString());
        assertTrue(channel.shouldShowLights());
        assertFalse(channel.shouldVibrate());

        // custom notifications: none posted, the app's receivers get the message without ck and sub_ck
        Intent custom = new Intent("com.igaworks.liveops.gcm.intent.RECEIVE");
        // Registers an app receiver for the RECEIVE action, so custom notifications have a target;
        // the forwarded broadcast is addressed to it by class name.
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.applicationInfo = app.getApplicationInfo();
        receiver.activityInfo.name = "com.pridalio.game.PushReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(custom, receiver);
        IgawLiveOps.setCustomNotificationFlag(app, true);
        LiveOpsTestSupport.drainQueue();
        // With the custom flag on, ck 32 is not posted; the payload goes out as a broadcast that
        // drops ck and sub_ck but keeps the title.
        push(app, "ck", "32", "sub_ck", "3", "title", "custom", "msg", "m");
        assertNull(shadowOf(LiveOpsTestSupport.notifications(app)).getNotification(32));
        // The forwarded intent is taken as the most recent broadcast the application sent.
        Intent forwarded = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.pridalio.game.PushReceiver", forwarded.getComponent().getClassName());
        assertEquals("custom", forwarded.getStringExtra("title"));
        assertFalse(forwarded.hasExtra("ck") || forwarded.hasExtra("sub_ck"));
    }

    @Test
    public void inForegroundAMessageMayWaitAndAJsonDeepLinkGoesToUnity() throws Exception {
        // the game's order: its activity is resumed before its scripts initialize LiveOps
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IgawLiveOps.initialize(app);
        LiveOpsTestSupport.drainQueue();
        // genWhileRun false while the game activity is running: the message is not posted but is
        // kept in PushMsgList.
        push(app, "ck", "41", "title", "t", "msg", "m", "genWhileRun", "false");
        assertEquals(0, active());
        assertEquals(1, PushMsgList.getPushMsgList(app).size());

        // a payload kept before the listener exists is delivered once when it is set
        List<String> unity = new ArrayList<>();
        // Sets the static payload before any listener exists; constructing the manager must
        // deliver it on the main looper and then clear the field.
        PushServiceImpl.jsonPayload = "{\"reward\":1}";
        new IgawLiveOpsPushJsonEventManager(game, unity::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{\"reward\":1}]", unity.toString());
        assertNull(PushServiceImpl.jsonPayload);
        // Once the listener exists, a JSON deep link on a push goes straight to it and is not
        // placed on the tap intent.
        push(app, "ck", "42", "msg", "m", "deepLink", "{\"reward\":2}");
        assertEquals("[{\"reward\":1}, {\"reward\":2}]", unity.toString());
        assertFalse(shadowOf(posted(app, 42).contentIntent).getSavedIntent().hasExtra("com.igaworks.liveops.deepLink"));
    }

    @Test
    public void stackedMessagesMakeOneInboxNotification() throws Exception {
        // Stacking is switched on with the inbox's big title and summary text; the seven pushes
        // below must end up as one notification.
        IgawLiveOps.setStackingNotificationOption(app, true, true, null, "", "Your news", "7 messages");
        LiveOpsTestSupport.drainQueue();
        for (int i = 1; i <= 7; i++) {
            // ck values run 51 to 57; the short sleep spaces the messages apart in time so their
            // order is fixed.
            push(app, "ck", "5" + i, "title", "t" + i, "msg", "m" + i);
            Thread.sleep(5);
        }
        // The inbox is read under 57, the ck of the last push, and it is the only active
        // notification.
        Notification inbox = posted(app, 57);
        assertEquals(1, active());
        List<String> lines = new ArrayList<>();
        for (CharSequence line : inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) lines.add(line.toString());
        // Lines run newest first and list six of the seven titles, so t1, the oldest, is left out.
        assertEquals("[t7, t6, t5, t4, t3, t2]", lines.toString());
        // Title and text come from the newest message, t7 and m7, while the big title and summary
        // come from the stacking options.
        assertEquals("t7", text(inbox, Notification.EXTRA_TITLE));
        assertEquals("m7", text(inbox, Notification.EXTRA_TEXT));
        assertEquals("Your news", text(inbox, Notification.EXTRA_TITLE_BIG));
        assertEquals("7 messages", text(inbox, Notification.EXTRA_SUMMARY_TEXT));
    }

    @Test
    public void tapOpensTheLinkThroughTheLauncherActivity() throws Exception {
        push(app, "ck", "61", "title", "t", "msg", "m", "deepLink", "{\"shop\":\"gems\"}");
        // The tap intent targets the launcher activity, which must start the app's launcher with
        // the deep link extra and also keep the JSON in jsonPayload.
        Intent tap = shadowOf(posted(app, 61).contentIntent).getSavedIntent();
        assertEquals(IgawLiveOpsPushMessageLauncherActivity.class.getName(), tap.getComponent().getClassName());
        Intent opened = open(tap);
        assertEquals(LiveOpsTestSupport.launcher(app), opened.getComponent());
        assertEquals("{\"shop\":\"gems\"}", opened.getStringExtra("com.igaworks.liveops.deepLink"));
        assertEquals("{\"shop\":\"gems\"}", PushServiceImpl.jsonPayload);
    }

    /** Runs the launcher activity on the intent; returns what it started, once it finished. */
    Intent open(Intent intent) {
        // Called before the activity is created; its result is discarded here, and the same call
        // elsewhere gives the component to compare against.
        LiveOpsTestSupport.launcher(app);
        Activity activity = Robolectric.buildActivity(IgawLiveOpsPushMessageLauncherActivity.class, intent).create().get();
        // The launcher activity must finish during create, and the intent it started is then read
        // from its shadow.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherActivityRoutes() throws Exception {
        // An https deepLinkUrl opens as ACTION_VIEW with no categories. A custom-scheme URL adds
        // CATEGORY_BROWSABLE, and so does a non-JSON deepLink. An intent with neither extra starts
        // the app's launcher.
        Intent web = open(new Intent().putExtra("com.igaworks.liveops.deepLinkUrl", "https://shop.example/gems"));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://shop.example/gems"), web.getData());
        assertNull(web.getCategories());
        Intent scheme = open(new Intent().putExtra("com.igaworks.liveops.deepLinkUrl", "game://shop"));
        assertTrue(scheme.hasCategory(Intent.CATEGORY_BROWSABLE));
        Intent uri = open(new Intent().putExtra("com.igaworks.liveops.deepLink", "game://gems"));
        assertEquals(Uri.parse("game://gems"), uri.getData());
        assertTrue(uri.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(LiveOpsTestSupport.launcher(app), open(new Intent()).getComponent());

        List<String> unity = new ArrayList<>();
        // With a listener set, a JSON deepLink starts the app's launcher and goes to the listener
        // on the main looper, which leaves jsonPayload null.
        PushServiceImpl.mLiveOpsJsonDeeplinkPayloadForUnity = unity::add;
        assertEquals(LiveOpsTestSupport.launcher(app), open(new Intent().putExtra("com.igaworks.liveops.deepLink", "{\"a\":1}")).getComponent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{\"a\":1}]", unity.toString());
        assertNull(PushServiceImpl.jsonPayload);

        // With checkActivities on, starting an activity that no component resolves fails; the
        // https link must then fall back to the app's launcher.
        shadowOf(app).checkActivities(true);
        assertEquals(LiveOpsTestSupport.launcher(app), open(new Intent().putExtra("com.igaworks.liveops.deepLinkUrl", "https://shop.example/gems")).getComponent());
    }

    @Test
    public void localPushEventsPostWhenTheirAlarmFires() throws Exception {
        LiveOpsTestSupport.launcher(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // All four events trigger one minute ahead, and the last argument is true only for 71.
        IgawLiveOps.setNormalClientPushEvent(app, now + 60000, "Your energy is full", 71, true);
        IgawLiveOps.setBigTextClientPushEvent(app, now + 60000, "Event", "Starts now", "Big event", "All day long", 72, false);
        IgawLiveOps.setBigPictureClientPushEvent(app, now + 60000, "Sale", "Look", "Big sale", "http://static.coupon-res.example/push/sale.png", 73, false);
        IgawLiveOps.setNormalClientPushEvent(app, now + 60000, "cancelled", 74, false);
        // Cancelling 74 removes its alarm, which leaves three scheduled.
        IgawLiveOps.cancelClientPushEvent(app, 74);
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertEquals(now + 60000, alarm.triggerAtTime);
            // Each alarm is fired by hand at its trigger time; the notifications are checked after
            // the main looper is idled.
            shadowOf(alarms).fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your energy is full", text(posted(app, 71), Notification.EXTRA_TEXT));
        assertEquals("All day long", text(posted(app, 72), Notification.EXTRA_BIG_TEXT));
        waitFor("the picture", () -> posted(app, 73).extras.get(Notification.EXTRA_PICTURE) != null);
        assertNull(shadowOf(LiveOpsTestSupport.notifications(app)).getNotification(74));
        // One alarm remains after firing, for 71, one day after its first trigger (now + 60000 +
        // INTERVAL_DAY); 72 and 73 leave none.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(now + 60000 + AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        IgawLiveOps.cancelClientPushEvent(app, 71);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
