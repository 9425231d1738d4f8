/*
 * Supplies NETWORK_EXECUTOR and the daemon ThreadFactory that both this pool and IgawCommon's
 * queue use.
 */
package com.igaworks.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Where the libraries' network work runs: off the caller's thread, each task on a thread of its
 * own pool, so a task that waits (for Play services, for a server) holds up no other.
 */
public class InternalAction {
    /**
     * A cached pool reuses an idle thread or starts a new one, with no upper limit, so many slow
     * requests mean as many threads.
     */
    public static ExecutorService NETWORK_EXECUTOR = Executors.newCachedThreadPool(daemonThreads("igawNetwork"));

    /** Daemon threads, so pending work does not keep the process alive. */
    public static ThreadFactory daemonThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Every thread of one factory gets the same name, such as "igawNetwork", so logs
                // cannot tell them apart by name.
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
