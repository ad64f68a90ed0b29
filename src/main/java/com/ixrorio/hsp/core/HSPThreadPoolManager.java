/*
 * Runs SDK background tasks on one shared cached pool, which makes threads as needed and reuses
 * idle ones.
 */
package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The platform SDK's worker threads.
 */
public final class HSPThreadPoolManager {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private HSPThreadPoolManager() {
    }

    public static void execute(Runnable task) {
        pool.execute(task);
    }
}
