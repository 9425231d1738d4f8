package com.igaworks.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.igaworks.coupon.dialog.CSDialog;
import com.igaworks.coupon.util.CouponLanguage;
import com.igaworks.util.image.ImageCacheFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ArtServer;
import stubs.server.CouponServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CouponDialogTest {
    Activity game;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        CouponServer.reset();
        ArtServer.reset();
        // a fresh process: no texts or images kept from an earlier test
        ReflectionHelpers.setStaticField(CouponLanguage.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageCacheFactory.class, "instance", null);
        RuntimeEnvironment.getApplication().getSharedPreferences("persistantDemoForTracking", 0)
                .edit().putString("userId", "player-7").commit();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void customerServiceSendsTheQuestionAndShowsTheAnswer() throws Exception {
        Dialog cs = new CSDialog(game, "SPRING-24");
        cs.show();
        assertTrue(texts(cs).contains("Coupon code: SPRING-24"));
        views(cs, EditText.class).get(0).setText("My gems did not arrive");
        button(cs, "Send").performClick();
        waitFor(() -> texts(cs).contains("Question #1 about coupon SPRING-24 received"));
        JSONObject question = CouponServer.questions().get(0);
        assertEquals("SPRING-24", question.getString("coupon_code"));
        assertEquals("player-7", question.getString("user_id"));
        assertEquals("My gems did not arrive", question.getString("question"));
    }

    static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), type, found);
        return found;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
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

    static Button button(Dialog dialog, String text) {
        for (Button button : views(dialog, Button.class)) {
            if (button.getText().toString().equals(text)) return button;
        }
        throw new AssertionError("no button " + text + " in " + texts(dialog));
    }

    /** Runs the main looper while waiting, as the app's main thread would, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
