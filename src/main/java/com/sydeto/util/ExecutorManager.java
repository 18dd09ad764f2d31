package com.sydeto.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background requests, such as server probes, on a shared pool.
 */
public class ExecutorManager {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void postRequest(Runnable runnable) {
        executor.execute(runnable);
    }
}
