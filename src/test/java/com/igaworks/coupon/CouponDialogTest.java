/*
 * Robolectric tests of CouponDialog_v2 against StubServer, CouponServer and ArtServer. They cover
 * the opening texts and art, redeeming a code, customer service, dismissal, art without storage
 * permissions, and a failed request. Each test opens a dialog through open on a fresh Activity and
 * finds its views by walking the window's view tree. It then polls with waitFor, which idles the
 * main looper between checks so results posted to the UI thread get delivered. Every redeem answer
 * is appended to results as result, message and, when the callback ran on the main looper, " on
 * the UI thread".
 */
package com.igaworks.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.coupon.dialog.CSDialog;
import com.igaworks.coupon.dialog.CouponDialog_v2;
import com.igaworks.coupon.dialog.RoundedRepeatShapDrawable;
import com.igaworks.coupon.util.CouponLanguage;
import com.igaworks.util.image.ImageCacheFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ArtServer;
import stubs.server.CouponServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CouponDialogTest {
    Activity game;
    /**
     * Answers recorded by the dialog listener in arrival order; tests wait on its size.
     */
    final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // CouponServer and ArtServer are reset after the start, so request, use and download
        // counts begin at zero for each test.
        StubServer.start();
        CouponServer.reset();
        ArtServer.reset();
        // a fresh process: no texts or images kept from an earlier test
        ReflectionHelpers.setStaticField(CouponLanguage.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageCacheFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(CouponDialog_v2.class, "imageDownloader", null);
        // Seeds the stored user id that redeem and customer-service requests later send as
        // user_id, where player-7 is asserted.
        RuntimeEnvironment.getApplication().getSharedPreferences("persistantDemoForTracking", 0)
                .edit().putString("userId", "player-7").commit();
        // setup() drives the activity through create, start and resume, so dialogs can attach to a
        // shown window.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "ko")
    public void openShowsTheTextsInTheDeviceLanguageAndTheArtOnce() throws Exception {
        grantPermissions();
        // The dialog is opened twice so the download counts after the loop can show that the
        // second opening did not fetch the images again.
        for (int opening = 0; opening < 2; opening++) {
            Dialog coupon = open();
            // All six Korean labels must be present, and the dialog must hold exactly one input
            // field.
            assertTrue(texts(coupon).containsAll(Arrays.asList("쿠폰", "쿠폰 번호 입력",
                    "받으신 쿠폰 번호를 입력하면 보상을 받을 수 있습니다.", "취소", "확인", "고객센터")));
            assertEquals(1, views(coupon, EditText.class).size());
            ImageView close = closeIcon(coupon);
            // The customer-service button's parent is taken as the contents area, whose background
            // must become a RoundedRepeatShapDrawable.
            View contents = (View) button(coupon, "고객센터").getParent();
            // Images arrive asynchronously. The wait ends only when the close icon, its parent's
            // background and the contents background all hold loaded drawables.
            waitFor(() -> close.getDrawable() instanceof BitmapDrawable
                    && ((View) close.getParent()).getBackground() instanceof BitmapDrawable
                    && contents.getBackground() instanceof RoundedRepeatShapDrawable);
            // Reads the top-left pixel of the decoded close-icon bitmap and compares it with a
            // fixed colour.
            assertEquals(0xFFD9534F, ((BitmapDrawable) close.getDrawable()).getBitmap().getPixel(0, 0));
            coupon.dismiss();
        }
        for (String image : new String[] {"topbar_bg", "close_btn", "contents_bg"}) {
            // The first argument labels which image failed. One download per image across two
            // openings means the second opening reused the images already fetched.
            assertEquals(image, 1, ArtServer.downloads("/images/" + image + ".png"));
        }
    }

    @Test
    public void redeemSendsAGoodCodeOnceAndReportsEachAnswer() throws Exception {
        // Registers SPRING-24 on CouponServer as a valid code with the reward text "100 gems".
        CouponServer.give("SPRING-24", "100 gems");
        Dialog coupon = open();
        Button confirm = button(coupon, "Confirm");
        EditText code = views(coupon, EditText.class).get(0);
        code.setText("AB1");
        // A three-character code is rejected inside the dialog with a toast, and zero requests
        // confirm nothing was sent.
        confirm.performClick();
        assertEquals("Enter at least 4 characters.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CouponServer.requests());

        code.setText("SPRING-24");
        confirm.performClick();
        // Confirm is disabled while the request is in flight, which blocks a second send of the
        // same code.
        assertFalse(confirm.isEnabled());
        waitFor(() -> results.size() == 1);
        // The listener got result true with the server's message and ran on the main looper.
        assertEquals("true Coupon SPRING-24 redeemed: 100 gems on the UI thread", results.get(0));
        assertEquals("Coupon SPRING-24 redeemed: 100 gems", ShadowToast.getTextOfLatestToast());
        // A successful redeem clears the field; the failed answers below keep the code instead.
        assertEquals("", code.getText().toString());
        JSONObject use = CouponServer.use("SPRING-24");
        // The request carries the app key passed to the dialog, the stored user id, and lang en
        // from the default locale of this test.
        assertEquals("game-app-key player-7 en", use.getString("appkey") + " " + use.getString("user_id") + " " + use.getString("lang"));
        // Confirm is enabled again only after the answer, so the wait is needed before the second
        // click.
        waitFor(confirm::isEnabled);

        code.setText("SPRING-24");
        confirm.performClick();
        waitFor(() -> results.size() == 2);
        // Redeeming the same code again returns false with the server's already-used message.
        assertEquals("false Coupon SPRING-24 was already used on the UI thread", results.get(1));
        assertEquals("SPRING-24", code.getText().toString());
    }

    @Test
    public void customerServiceOpensWithTheCodeAndSendsTheQuestion() throws Exception {
        Dialog coupon = open();
        views(coupon, EditText.class).get(0).setText("SPRING-24");
        // Customer service closes the coupon dialog and shows a CSDialog, which becomes the latest
        // shown dialog.
        button(coupon, "Customer service").performClick();
        Dialog cs = ShadowDialog.getLatestDialog();
        assertTrue(cs instanceof CSDialog && cs.isShowing());
        assertFalse(coupon.isShowing());
        // The typed code is carried over and shown in the CSDialog.
        assertTrue(texts(cs).contains("Coupon code: SPRING-24"));
        views(cs, EditText.class).get(0).setText("My gems did not arrive");
        button(cs, "Send").performClick();
        // The confirmation text appears in the CSDialog only after the server answered the
        // question.
        waitFor(() -> texts(cs).contains("Question #1 about coupon SPRING-24 received"));
        // The stored question body has the code, the seeded user id and the typed text.
        JSONObject question = CouponServer.questions().get(0);
        assertEquals("SPRING-24", question.getString("coupon_code"));
        assertEquals("player-7", question.getString("user_id"));
        assertEquals("My gems did not arrive", question.getString("question"));
    }

    @Test
    public void cancelAndTheCloseIconDismiss() throws Exception {
        Dialog coupon = open();
        // Cancel and the close icon are each tested on their own freshly opened dialog.
        button(coupon, "Cancel").performClick();
        assertFalse(coupon.isShowing());
        coupon = open();
        closeIcon(coupon).performClick();
        assertFalse(coupon.isShowing());
    }

    /** A user who refused the storage permissions: each image is fetched on a bare thread instead. */
    @Test
    public void artLoadsWithoutTheStoragePermissions() throws Exception {
        // No permissions are granted in this test, so the images must still arrive through the
        // path used without storage access.
        Dialog coupon = open();
        ImageView close = closeIcon(coupon);
        // Only arrival is checked here; download counts are not compared.
        waitFor(() -> close.getDrawable() instanceof BitmapDrawable
                && ((View) button(coupon, "Customer service").getParent()).getBackground() instanceof RoundedRepeatShapDrawable);
    }

    /** No answer from the server: the user is told it failed, keeps the code and can confirm again. */
    @Test
    public void aFailedRequestReportsFalseAndEnablesConfirmAgain() throws Exception {
        CouponServer.give("SPRING-24", "100 gems");
        // The next CouponServer request fails, so the redeem gets no usable answer.
        CouponServer.failNext(1);
        Dialog coupon = open();
        Button confirm = button(coupon, "Confirm");
        views(coupon, EditText.class).get(0).setText("SPRING-24");
        confirm.performClick();
        waitFor(() -> results.size() == 1 && confirm.isEnabled());
        // The empty message leaves two spaces between false and the UI-thread suffix.
        assertEquals("false  on the UI thread", results.get(0));
        assertEquals("SPRING-24", views(coupon, EditText.class).get(0).getText().toString());
        // use returns null because the code was never redeemed on the server.
        assertNull(CouponServer.use("SPRING-24"));
    }

    /**
     * Builds and shows a new CouponDialog_v2 with the app key game-app-key. The listener records
     * every answer into results and notes whether it ran on the main looper.
     */
    Dialog open() {
        Dialog coupon = new CouponDialog_v2(game, "game-app-key", (dialog, result) -> results.add(result.getResult() + " "
                + result.getMessage() + (Looper.myLooper() == Looper.getMainLooper() ? " on the UI thread" : "")), true);
        coupon.show();
        return coupon;
    }

    void grantPermissions() {
        // Grants network and external-storage permissions through the shadow application before
        // the dialog opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The close icon is identified as the first ImageView, in tree order, that has a click
     * listener.
     */
    static ImageView closeIcon(Dialog dialog) {
        for (ImageView view : views(dialog, ImageView.class)) {
            if (view.hasOnClickListeners()) return view;
        }
        throw new AssertionError("no close icon");
    }

    /**
     * Searches from the decor view so the whole dialog window is covered; get(0) in the tests
     * therefore means the first match in depth-first order.
     */
    static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A matching ViewGroup is added before its children, which gives pre-order, and the search
        // still descends into it.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(dialog, TextView.class)) texts.add(view.getText().toString());
        return texts;
    }

    /**
     * Matches the exact visible label, so the label depends on the locale. The failure message
     * lists every text found, to show what was there.
     */
    static Button button(Dialog dialog, String text) {
        for (Button button : views(dialog, Button.class)) {
            if (button.getText().toString().equals(text)) return button;
        }
        throw new AssertionError("no button " + text + " in " + texts(dialog));
    }

    /** Runs the main looper while waiting, as the app's main thread would, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Example: a condition still false after 10000 ms fails with "timed out". Each pass idles
        // the looper and sleeps 20 ms, so a condition is checked at most about 500 times.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the tasks already posted to the main looper, which is where background
            // work delivers results to views and listeners.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
