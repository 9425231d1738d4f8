package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view, the game activity's content view.
 * UnitySendMessage records each message as {gameObject, method, message}, for the tests and the
 * example to read (and clear), and logs it.
 */
public class UnityPlayer extends FrameLayout {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Unity calls that method on the named game object; nothing here receives it.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
        messages.add(new String[] {gameObject, methodName, message});
    }
}
