/*
 * setUserId hands its work to igawPubQueue, so it runs after any task queued there earlier. It
 * then writes the id and logs the LiveOps user in.
 */
package com.igaworks;

import android.content.Context;
import android.util.Log;

import com.igaworks.core.RequestParameter;
import com.igaworks.impl.InternalAction;
import com.igaworks.liveops.core.LiveOpsUser;
import com.igaworks.liveops.pushservice.LiveOpsPushService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared by the igaworks libraries: the queue their public calls run on, one task at a time, in
 * the order they were made, and the game's user id.
 */
public class IgawCommon {
    /**
     * A single thread gives strict first-in, first-out order. The daemon factory keeps queued work
     * from holding the process open.
     */
    public static ExecutorService igawPubQueue = Executors.newSingleThreadExecutor(InternalAction.daemonThreads("igawPubQueue"));

    /**
     * Stores the game's user id where the libraries read it (preferences persistantDemoForTracking,
     * "userId") and logs the LiveOps user in with it, using the context handed to
     * IgawLiveOps.initialize; so initialize comes first.
     */
    public static void setUserId(final String userId) {
        igawPubQueue.execute(new Runnable() {
            @Override
            public void run() {
                // The context is read when the task runs, not when setUserId is called.
                Context context = LiveOpsPushService.getContext();
                if (context == null) {
                    Log.e("LiveOps", "setUserId: call IgawLiveOps.initialize first");
                    return;
                }
                // commit writes before returning, so "userId" is on disk when LiveOpsUser.login
                // runs and when CSDialog later reads it for a question.
                context.getSharedPreferences(RequestParameter.DEMO_PREFERENCES, Context.MODE_PRIVATE)
                        .edit().putString("userId", userId).commit();
                LiveOpsUser.login(context, userId, null);
            }
        });
    }
}
